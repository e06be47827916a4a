/*
 * Shows the school's bank account for paying bills by transfer and records a transfer the user
 * reports against a list of bill numbers. Each intent stores the bill numbers and total amount and
 * triggers loadData, which fetches the account and its notes and keeps the account in mAtmBankAcc.
 * The date picker writes into mCalendar and the date text, and the submit click checks the typed
 * amount, date and account digits before posting them with the school account from mAtmBankAcc. A
 * successful post shows a toast and finishes the screen; a refused one shows the server message.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.ParentBillCheckTransfer;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsBillAtmBankAcc;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SimsAtmBankAccPayActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_NAME_SIMS_BILL_BILL_NO = "EXTRA_NAME_SIMS_BILL_BILL_NO";
    public static final String EXTRA_NAME_SIMS_BILL_BILL_NO_LIST = "EXTRA_NAME_SIMS_BILL_BILL_NO_LIST";
    public static final String EXTRA_NAME_SIMS_BILL_STUDENT_NO = "EXTRA_NAME_SIMS_BILL_STUDENT_NO";
    public static final String EXTRA_NAME_SIMS_BILL_AMOUNT = "EXTRA_NAME_SIMS_BILL_AMOUNT";

    private TextView mTotalAmtTv;
    private TextView mBankNameTv;
    private TextView mBankCodeTv;
    private TextView mBranchNameTv;
    private TextView mAccHeaderTv;
    private TextView mAccNumberTv;
    private Button mCopyBtn;
    private EditText mRemitAmtEt;
    private TextView mRemitDateTv;
    private EditText mLastFiveDigitsEt;
    private LinearLayout mPickRemitDateLl;
    private Button mSubmitBtn;
    private LinearLayout mNoteLl;

    /**
     * Display format only, in the device's default locale so the weekday name follows the device
     * language; the request date is formatted separately from mCalendar, so this text never feeds
     * the request.
     */
    private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy/MM/dd(EEE)");
    /**
     * Starts at the current time in onCreate and then holds the last picked remit date; the date
     * picker reopens on it.
     */
    private Calendar mCalendar;

    private String mBillNo;
    private String mStudNo;
    private List<String> mBillNoList;
    /**
     * Stays null until loadData gets a successful reply; submit refuses to post while it is null.
     */
    private SimsBillAtmBankAcc mAtmBankAcc;

    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    /**
     * Total from the intent, 0 when the extra is missing, and shown only after the account load
     * succeeds.
     */
    private int mTotalAmt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sims_atm_bank_acc_pay);

        initView();
        setHeaderTitle(getString(R.string.title_fragment_school_sims_bill));
        hiddenHeaderRightBtn();
        mHeaderLeftBtn.setBackgroundResource(R.drawable.sims_bill_header_left_btn_back_bg);

        mUserId = getLoginUser().userId;
        mSchoolId = getLoginUser().schoolId;
        mApiToken = getLoginUser().apiToken.token;
        mCalendar = Calendar.getInstance();
        mCopyBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        mPickRemitDateLl.setOnClickListener(this);
        // The first load runs through onNewIntent, the same path later intents take.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mBillNo = intent.getStringExtra(EXTRA_NAME_SIMS_BILL_BILL_NO);
        mStudNo = intent.getStringExtra(EXTRA_NAME_SIMS_BILL_STUDENT_NO);
        mBillNoList = intent.getStringArrayListExtra(EXTRA_NAME_SIMS_BILL_BILL_NO_LIST);
        mTotalAmt = intent.getIntExtra(EXTRA_NAME_SIMS_BILL_AMOUNT, 0);
        // Each new intent reloads the account and redraws the notes.
        loadData();
    }

    @Override
    public void initView() {
        super.initView();
        mTotalAmtTv = (TextView) findViewById(R.id.total_amount_tv);
        mBankNameTv = (TextView) findViewById(R.id.bank_name_tv);
        mBankCodeTv = (TextView) findViewById(R.id.bank_code_tv);
        mBranchNameTv = (TextView) findViewById(R.id.branch_name_tv);
        mAccHeaderTv = (TextView) findViewById(R.id.account_header_tv);
        mAccNumberTv = (TextView) findViewById(R.id.account_number_tv);
        mCopyBtn = (Button) findViewById(R.id.copy_account_btn);
        mRemitAmtEt = (EditText) findViewById(R.id.remit_amount_et);
        mPickRemitDateLl = (LinearLayout) findViewById(R.id.pick_bill_remit_ll);
        mRemitDateTv = (TextView) findViewById(R.id.remit_date_tv);
        mLastFiveDigitsEt = (EditText) findViewById(R.id.account_last_five_digits);
        mSubmitBtn = (Button) findViewById(R.id.submit_btn);
        mNoteLl = (LinearLayout) findViewById(R.id.remind_note_list);
    }

    private void loadData() {
        showProgressDialog(R.string.loading);
        // Fetches on the io scheduler and updates views on the main thread.
        ApiHelper.getApiService()
                .getSimsBillAtmTransfer(mUserId, mSchoolId, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<SimsBillAtmBankAcc>>(getApplicationContext(), true) {
                    @Override
                    public void onNext(RequestResult<SimsBillAtmBankAcc> result) {
                        if (result == null) {
                            return;
                        }
                        if (result.success) {
                            mAtmBankAcc = result.content;
                            List<String> noteList = mAtmBankAcc.note_list;
                            // The total is set here rather than in onNewIntent, so this code
                            // leaves its view unset until the account load succeeds.
                            mTotalAmtTv.setText(Html.fromHtml(getString(R.string.sims_bill_pay_amount_html_format, Tool.formatMoney(mTotalAmt))));
                            mBankNameTv.setText(mAtmBankAcc.bank_name);
                            mBankCodeTv.setText(mAtmBankAcc.bank_code);
                            mBranchNameTv.setText(mAtmBankAcc.branch_name);
                            mAccHeaderTv.setText(mAtmBankAcc.account_title);
                            mAccNumberTv.setText(mAtmBankAcc.account_no);

                            // With a null or empty note list, neither the heading nor the note
                            // rows are touched, so they keep what the layout or an earlier load
                            // left.
                            if (noteList != null && noteList.size() > 0) {
                                // The heading is hidden first and shown again only if some note
                                // has text; for example two notes, one empty and one with text,
                                // add two rows and show the heading, while all-empty notes still
                                // add rows but keep it hidden.
                                findViewById(R.id.sims_bill_remind_view).setVisibility(View.GONE);
                                // Clearing first keeps a reload from stacking a second copy of the
                                // notes.
                                mNoteLl.removeAllViews();
                                // 多条 note
                                for (int i = 0; i < noteList.size(); i++) {
                                    String item = noteList.get(i);
                                    // Any note with text shows the reminder heading.
                                    if (!TextUtils.isEmpty(item)) {
                                        findViewById(R.id.sims_bill_remind_view).setVisibility(View.VISIBLE);
                                    }
                                    TextView tv = new TextView(getApplicationContext());
                                    tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    // Plain numbers here mean padding in pixels and, through
                                    // setTextSize(float), text size in scaled points.
                                    tv.setPadding(15, 3, 15, 3);
                                    tv.setTextColor(Color.BLACK);
                                    tv.setTextSize(18);
                                    tv.setText(item);
                                    mNoteLl.addView(tv);
                                }

                            }
                        } else {
                            Tool.toastMsg(getApplicationContext(), result.message);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copy_account_btn:
                // Copies whatever the account number view shows, which loadData fills from the
                // fetched account.
                String accNumber = mAccNumberTv.getText().toString();
                Tool.copyTextToClipboard(getApplicationContext(), accNumber, getString(R.string.sims_bill_account_copied_success));
                break;
            case R.id.pick_bill_remit_ll:
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based like Calendar.MONTH, so the picked
                        // month goes in unchanged.
                        mCalendar.set(Calendar.YEAR, year);
                        mCalendar.set(Calendar.MONTH, month);
                        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        mRemitDateTv.setText(mSdf.format(mCalendar.getTime()));
                    }
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.submit_btn:
                String remitAmount = mRemitAmtEt.getText().toString().trim();
                String remitDate = mRemitDateTv.getText().toString().trim();
                String remitLastAccount = mLastFiveDigitsEt.getText().toString().trim();
                // In this code the date text is written only by the picker callback, so this check
                // needs a date to have been picked at least once.
                if (TextUtils.isEmpty(remitAmount) || TextUtils.isEmpty(remitDate) || TextUtils.isEmpty(remitLastAccount)) {
                    Tool.toastMsg(getApplicationContext(), R.string.please_input_remit_information);
                    return;
                } else if (remitLastAccount.length() < 5) {
                    Tool.toastMsg(getApplicationContext(), R.string.please_input_last_account_digits);
                    return;
                } else if (mAtmBankAcc == null) {
                    // The school account has not loaded (still loading, failed or refused).
                    Tool.toastMsg(getApplicationContext(), R.string.network_error);
                    return;
                }
                // The progress dialog comes up only after every check has passed.
                showProgressDialog(R.string.loading);
                BodyParam.SimsBillAtmBankAcc atmBankAcc = new BodyParam.SimsBillAtmBankAcc();
                atmBankAcc.userId = mUserId;
                atmBankAcc.schoolId = mSchoolId;
                // The school account fields repeat what loadData fetched, so this submit waits for
                // that load to set mAtmBankAcc.
                atmBankAcc.school_bank_code = mAtmBankAcc.bank_code;
                atmBankAcc.school_bank_account = mAtmBankAcc.account_no;
                // The typed amount is sent as a whole number.
                atmBankAcc.transfer_amt = Integer.parseInt(remitAmount);
                // A fixed US locale keeps the digits ASCII, and reading mCalendar gives the same
                // day the date text shows once one is picked.
                atmBankAcc.transfer_date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(mCalendar.getTime());
                atmBankAcc.transfer_account = remitLastAccount;
                atmBankAcc.billNoList = mBillNoList;
                atmBankAcc.apiToken = mApiToken;
                ApiHelper.getApiService()
                        .postParentBillCheckTransfer(atmBankAcc)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<RequestResult<ParentBillCheckTransfer>>(getApplicationContext(), true) {
                            @Override
                            public void onNext(RequestResult<ParentBillCheckTransfer> result) {
                                if (result == null) {
                                    return;
                                }
                                // On success the screen closes; on refusal it stays open with the
                                // entered values so they can be corrected and sent again.
                                if (result.success) {
                                    Tool.toastMsg(getApplicationContext(), R.string.code_success);
                                    finish();
                                } else {
                                    Tool.toastMsg(getApplicationContext(), result.message);
                                }
                            }
                        });
                break;
        }
    }
}
