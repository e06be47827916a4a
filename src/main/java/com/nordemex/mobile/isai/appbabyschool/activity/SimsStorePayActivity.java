/*
 * Shows the convenience-store payment slip for one bill. onCreate copies the login user's ids and
 * token and sets up the header. It then hands the launching intent to onNewIntent and raises this
 * window to full brightness. onNewIntent stores the bill and student numbers, blanks part of the
 * screen with resetUI and calls loadData. loadData fetches the slip off the main thread. On the
 * main thread it fills the code fields, store logos, three base64 barcode images and the fee-note
 * rows. A failed result shows the server message as a toast. Any later intent repeats the
 * reset-and-load sequence for the new bill.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsBillConvStore;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SimsStorePayActivity extends BaseActivity {
    public static final String EXTRA_NAME_SIMS_BILL_BILL_NO = "EXTRA_NAME_SIMS_BILL_BILL_NO";
    public static final String EXTRA_NAME_SIMS_BILL_STUDENT_NO = "EXTRA_NAME_SIMS_BILL_STUDENT_NO";

    private ImageView mBarcode1Iv;
    private ImageView mBarcode2Iv;
    private ImageView mBarcode3Iv;
    private TextView mDeadLineRocTv;
    private TextView mShopCodeTv;
    private TextView mOrgCodeTv;
    private TextView mVirtualAccTv;
    private TextView mPrintMonthTv;
    private TextView mCheckCodeTv;
    private TextView mTotalAmtTv;
    private TextView mDeadLineAdTv;
    private TextView mAmountTv;
    private ImageView mSevenStoreIv;
    private ImageView mFamilyStoreIv;
    private ImageView mOkStoreIv;
    private ImageView mHiLifeStoreIv;
    private LinearLayout mNoteListLl;

    /**
     * Copied from the login user in onCreate and sent with every slip request.
     */
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    /**
     * Bill and student numbers from the latest intent; a missing extra is passed to the request as
     * null.
     */
    private String mBillNo;
    private String mStudNo;

    /**
     * Last successful response; it is only written and read inside loadData's onNext.
     */
    private SimsBillConvStore mConvStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store_pay);

        User user = getLoginUser();
        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;

        initView();
        setHeaderTitle(getString(R.string.title_fragment_school_sims_bill));
        mHeaderLeftBtn.setBackgroundResource(R.drawable.sims_bill_header_left_btn_back_bg);
        hiddenHeaderRightBtn();

        // init data
        onNewIntent(getIntent());
        setScreenBrightness();
    }

    /**
     * The full-brightness override is set on this activity's window attributes, so it lasts only
     * while this window is shown.
     */
    private void setScreenBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(lp);
    }

    @Override
    public void initView() {
        super.initView();

        mBarcode1Iv = (ImageView) findViewById(R.id.store_pay_barcode1_iv);
        mBarcode2Iv = (ImageView) findViewById(R.id.store_pay_barcode2_iv);
        mBarcode3Iv = (ImageView) findViewById(R.id.store_pay_barcode3_iv);
        mDeadLineRocTv = (TextView) findViewById(R.id.bill_deadline_roc_tv);
        mShopCodeTv = (TextView) findViewById(R.id.bill_shop_code_tv);
        mOrgCodeTv = (TextView) findViewById(R.id.bill_organization_code_tv);
        mVirtualAccTv = (TextView) findViewById(R.id.bill_virtual_account_tv);
        mPrintMonthTv = (TextView) findViewById(R.id.bill_print_month_tv);
        mCheckCodeTv = (TextView) findViewById(R.id.bill_check_code_tv);
        mTotalAmtTv = (TextView) findViewById(R.id.bill_total_amount_tv);
        mDeadLineAdTv = (TextView) findViewById(R.id.bill_deadline_ad_tv);
        mAmountTv = (TextView) findViewById(R.id.bill_amount_tv);
        mSevenStoreIv = (ImageView) findViewById(R.id.seven_eleven_logo_iv);
        mFamilyStoreIv = (ImageView) findViewById(R.id.family_logo_iv);
        mOkStoreIv = (ImageView) findViewById(R.id.ok_logo_iv);
        mHiLifeStoreIv = (ImageView) findViewById(R.id.hi_life_logo_iv);
        mNoteListLl = (LinearLayout) findViewById(R.id.bill_pay_fee_note_list);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        mBillNo = intent.getStringExtra(EXTRA_NAME_SIMS_BILL_BILL_NO);
        mStudNo = intent.getStringExtra(EXTRA_NAME_SIMS_BILL_STUDENT_NO);

        // Clearing the AD deadline, amount, store logos and fee notes first keeps a new intent
        // from showing the previous bill's values in those fields.
        resetUI();
        loadData();
    }

    private void resetUI() {
        mDeadLineAdTv.setText(getString(R.string.sims_bill_store_pay_deadline_format, ""));
        // The amount string is HTML, so even the reset value of formatted zero goes through
        // Html.fromHtml.
        mAmountTv.setText(Html.fromHtml(getString(R.string.sims_bill_pay_amount_html_format, Tool.formatMoney(0D))));
        mSevenStoreIv.setVisibility(View.GONE);
        mFamilyStoreIv.setVisibility(View.GONE);
        mOkStoreIv.setVisibility(View.GONE);
        mHiLifeStoreIv.setVisibility(View.GONE);
        findViewById(R.id.sims_bill_pay_fee_note_tv).setVisibility(View.GONE);
        mNoteListLl.removeAllViews();
    }

    private void loadData() {
        // The dialog opens before the request is built; onNext here never closes it.
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getSimsBillConvStore(mUserId, mSchoolId, mBillNo, mStudNo, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<SimsBillConvStore>>(getApplicationContext(), true) {
                    @Override
                    public void onNext(RequestResult<SimsBillConvStore> requestResult) {
                        if (requestResult == null) {
                            return;
                        }
                        if (requestResult.success) {
                            mConvStore = requestResult.content;

                            // The ROC deadline goes through formatStrDate, which hands back null
                            // when the text cannot be parsed.
                            mDeadLineRocTv.setText(getString(R.string.sims_bill_store_pay_deadline_format, formatStrDate(mConvStore.due_date_roc)));
                            mShopCodeTv.setText(getString(R.string.sims_bill_shop_code_format, mConvStore.shop_code));
                            mOrgCodeTv.setText(getString(R.string.sims_bill_organization_code_format, mConvStore.enterprise_code));
                            mVirtualAccTv.setText(getString(R.string.sims_bill_virtual_account_format, mConvStore.virtual_account));
                            mPrintMonthTv.setText(getString(R.string.sims_bill_print_month_format, mConvStore.print_month));
                            mCheckCodeTv.setText(getString(R.string.sims_bill_check_code_format, mConvStore.check_code));
                            mTotalAmtTv.setText(getString(R.string.sims_bill_total_amount_format, Tool.formatMoney(mConvStore.pay_amt)));

                            // The AD deadline is shown exactly as received, with no parsing.
                            mDeadLineAdTv.setText(getString(R.string.sims_bill_store_pay_deadline_format, mConvStore.due_date_ad));
                            mAmountTv.setText(Html.fromHtml(getString(R.string.sims_bill_pay_amount_html_format, Tool.formatMoney(mConvStore.pay_amt))));
                            // Each of the four logos is shown only when its own flag is true; a
                            // store whose flag is false stays hidden.
                            mSevenStoreIv.setVisibility(mConvStore.note_enable_711 ? View.VISIBLE : View.GONE);
                            mFamilyStoreIv.setVisibility(mConvStore.note_enable_fami ? View.VISIBLE : View.GONE);
                            mOkStoreIv.setVisibility(mConvStore.note_enable_ok ? View.VISIBLE : View.GONE);
                            mHiLifeStoreIv.setVisibility(mConvStore.note_enable_hilife ? View.VISIBLE : View.GONE);

                            // Barcodes are scaled to each view's measured size, or shown as
                            // decoded before the first layout pass; a decoding error leaves that
                            // image unchanged.
                            setBarcode(mBarcode1Iv, mConvStore.barcode1);
                            setBarcode(mBarcode2Iv, mConvStore.barcode2);
                            setBarcode(mBarcode3Iv, mConvStore.barcode3);

                            // Only the first list entry is used, and it holds every note separated
                            // by CRLF. When the list is null or empty, the note heading and rows
                            // stay cleared by resetUI.
                            if (mConvStore.note_fee_list != null && mConvStore.note_fee_list.size() > 0) {
                                // set fee note list
                                String feeNotes = mConvStore.note_fee_list.get(0);
                                // An empty first entry hides the heading and adds no rows.
                                if (!TextUtils.isEmpty(feeNotes)) {
                                    findViewById(R.id.sims_bill_pay_fee_note_tv).setVisibility(View.VISIBLE);
                                    // Clearing again here keeps a second response for the same
                                    // screen from appending duplicate rows.
                                    mNoteListLl.removeAllViews();
                                    // Only CRLF separates notes: "A\r\nB" gives two rows, "A" and
                                    // "B", while a bare "\n" stays inside one row; trailing empty
                                    // pieces are dropped by split.
                                    String[] feeNoteArr = feeNotes.split("\r\n");
                                    String feeNote;
                                    for (int i = 0, len = feeNoteArr.length; i < len; i++) {
                                        feeNote = feeNoteArr[i];
                                        // Each row is inflated without a parent and added to the
                                        // list, one per note in order.
                                        View noteView = LinearLayout.inflate(getApplicationContext(), R.layout.list_item_sims_bill_pay_fee_note, null);
                                        TextView displayNote = (TextView) noteView.findViewById(R.id.pay_fee_note_tv);
                                        displayNote.setText(feeNote);
                                        mNoteListLl.addView(noteView);
                                    }
                                } else {
                                    findViewById(R.id.sims_bill_pay_fee_note_tv).setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // On failure the fields keep the values set by resetUI or by an
                            // earlier load.
                            Tool.toastMsg(getApplicationContext(), requestResult.message);
                        }
                    }
                });
    }

    /**
     * Width and height are read before decoding. If the view is laid out at 600 by 120, the bitmap
     * is stretched to exactly 600 by 120 whatever its own aspect ratio. Before layout both are 0
     * and the decoded size is used.
     */
    private void setBarcode(ImageView barcodeImgIv, String base64Barcode) {
        int width = barcodeImgIv.getMeasuredWidth();
        int height = barcodeImgIv.getMeasuredHeight();
        try {
            byte[] imageBytes = Base64.decode(base64Barcode, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            barcodeImgIv.setImageBitmap(width > 0 && height > 0 ? Bitmap.createScaledBitmap(bitmap, width, height, false) : bitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses with a three-letter year pattern and prints with a two-letter one, so "112/05/01" is
     * read as year 112 and printed as "12/05/01". Month and day pass through unchanged. Text that
     * fails to parse is logged and null is returned.
     */
    public static String formatStrDate(String strDate) {
        SimpleDateFormat outFormat = new SimpleDateFormat("yy/MM/dd");
        SimpleDateFormat inFormat = new SimpleDateFormat("yyy/MM/dd");
        String date = null;
        try {
            date = outFormat.format(inFormat.parse(strDate));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return date;
    }
}
