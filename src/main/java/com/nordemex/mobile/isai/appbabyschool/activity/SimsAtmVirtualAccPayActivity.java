/*
 * Shows how to pay one bill by ATM transfer: it loads the total amount, bank code, virtual account
 * number and a list of notes from the API, and lets the user copy the account number to the
 * clipboard. onCreate reads the login credentials and sets up the views, then passes the launch
 * intent to onNewIntent. That way the first launch and any later intent both read the bill and
 * student numbers and call loadData. loadData runs the request on an IO thread and fills the views
 * on the main thread.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsBillAtmVirtualAcc;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SimsAtmVirtualAccPayActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_NAME_SIMS_BILL_BILL_NO = "EXTRA_NAME_SIMS_BILL_BILL_NO";
    public static final String EXTRA_NAME_SIMS_BILL_STUDENT_NO = "EXTRA_NAME_SIMS_BILL_STUDENT_NO";
    private TextView mTotalAmtTv;
    private TextView mBankCodeTv;
    private TextView mVirtualAccTv;
    private Button mCopyBtn;
    private LinearLayout mNoteLl;

    /**
     * Read once in onCreate from the login user and sent with every request, so loadData depends
     * on onCreate having set them first.
     */
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    private String mBillNo;
    private String mStudNo;

    /**
     * Written only when a response reports success.
     */
    private SimsBillAtmVirtualAcc mSimsBillAtm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_atm_virtual_acc_pay);

        initView();

        setHeaderTitle(getString(R.string.title_fragment_school_sims_bill));
        mHeaderLeftBtn.setBackgroundResource(R.drawable.sims_bill_header_left_btn_back_bg);
        hiddenHeaderRightBtn();

        mUserId = getLoginUser().userId;
        mSchoolId = getLoginUser().schoolId;
        mApiToken = getLoginUser().apiToken.token;

        mCopyBtn.setOnClickListener(this);

        // Must come after initView and the credential reads, because loadData sends those
        // credentials and onNext writes into the views.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Missing extras come back as null and are passed to the request unchanged.
        mBillNo = intent.getStringExtra(EXTRA_NAME_SIMS_BILL_BILL_NO);
        mStudNo = intent.getStringExtra(EXTRA_NAME_SIMS_BILL_STUDENT_NO);
        loadData();
    }

    private void loadData() {
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getSimsBillAtm(mUserId, mSchoolId, mBillNo, mStudNo, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<SimsBillAtmVirtualAcc>>(getApplicationContext(), true) {
                    @Override
                    public void onNext(RequestResult<SimsBillAtmVirtualAcc> result) {
                        // A null result returns quietly, so the views keep whatever they showed
                        // before.
                        if (result == null) {
                            return;
                        }
                        if (result.success) {
                            mSimsBillAtm = result.content;
                            List<String> note_list = result.content.note_list;
                            // The amount is formatted by Tool.formatMoney and inserted into an
                            // HTML format string, and Html.fromHtml turns that into styled text.
                            mTotalAmtTv.setText(Html.fromHtml(getString(R.string.sims_bill_pay_amount_html_format, Tool.formatMoney(mSimsBillAtm.pay_amt))));
                            mBankCodeTv.setText(mSimsBillAtm.bank_code);
                            mVirtualAccTv.setText(mSimsBillAtm.virtual_account);
                            // With a null or empty note list, the note views and reminder heading
                            // are left as they were from the layout or an earlier load.
                            if (note_list != null && note_list.size() > 0) {
                                // Old notes are cleared so a reload does not add the same notes
                                // twice. The heading is hidden first, so it shows only if at least
                                // one note has text. For example, notes ["", "a"] give two rows
                                // with the heading visible, and [""] gives one blank row with no
                                // heading.
                                mNoteLl.removeAllViews();
                                findViewById(R.id.sims_bill_remind_view).setVisibility(View.GONE);
                                String noteStr;
                                for (int i = 0; i < note_list.size(); i++) {
                                    noteStr = note_list.get(i);
                                    // Any note with text shows the reminder heading.
                                    if (!TextUtils.isEmpty(noteStr)) {
                                        findViewById(R.id.sims_bill_remind_view).setVisibility(View.VISIBLE);
                                    }

                                    // Each note gets its own row, empty notes included, with
                                    // padding of 15 px on the sides and 3 px above and below, and
                                    // text size 18 sp.
                                    TextView textView = new TextView(getApplicationContext());
                                    textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    textView.setPadding(15, 3, 15, 3);
                                    textView.setTextColor(Color.BLACK);
                                    textView.setTextSize(18);
                                    textView.setText(noteStr);
                                    mNoteLl.addView(textView);
                                }
                            }
                        } else {
                            // On failure the server's message is shown as a toast.
                            Tool.toastMsg(getApplicationContext(), result.message);
                        }
                    }
                });
    }

    @Override
    @SuppressWarnings("all")
    public void initView() {
        super.initView();

        mTotalAmtTv = (TextView) findViewById(R.id.total_amount_tv);
        mBankCodeTv = (TextView) findViewById(R.id.bank_code_tv);
        mVirtualAccTv = (TextView) findViewById(R.id.virtual_account_tv);
        mCopyBtn = (Button) findViewById(R.id.copy_account_btn);
        mNoteLl = (LinearLayout) findViewById(R.id.remind_note_list);
    }

    @Override
    @SuppressWarnings("all")
    public void onClick(View v) {
        // The copy button is the only view handled. It copies whatever text the account view
        // currently shows, which is the layout's text if no load has succeeded yet.
        switch (v.getId()) {
            case R.id.copy_account_btn: {
                String virtualAccount = mVirtualAccTv.getText().toString();
                Tool.copyTextToClipboard(getApplicationContext(), virtualAccount, getString(R.string.sims_bill_account_copied_success));
            }
        }
    }
}
