/*
 * Holds what every screen shares: a header wired by initView, the signed-in user read back from
 * shared preferences as JSON, one progress dialog kept in a static field so it can be closed from
 * outside an activity, and toast and dialog helpers. A subclass calls setContentView, then
 * initView, before any header method, since the header fields stay null until initView finds them
 * in the layout. onCreate also initialises ApiHelper with the application context, so subclasses
 * can use the API right after super.onCreate.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

/**
 * The base of every screen: the header (back button, title, right button), the signed-in user,
 * the progress dialog that BaseSubscriber closes, and the list paging sizes.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    public static final String SP_KEY_USER = "SP_KEY_USER";
    /** The longest recording, in seconds, that the recorder screens allow. */
    public static int AUDIO_MAX_DURATION = 300;
    /**
     * The video recorder's cap in seconds, passed as EXTRA_DURATION_LIMIT by
     * VideoRecordingActivity.
     */
    public static int VIDEO_MAX_DURATION = 300;

    /**
     * Static, so one dialog exists across all screens and the static dismissProgressDialog can
     * close it without an activity at hand.
     */
    private static ProgressDialog sProgressDialog;

    protected Button mHeaderLeftBtn;
    protected TextView mHeaderTitleTv;
    protected Button mHeaderRightBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiHelper.init(getApplicationContext());
    }

    public void initView() {
        mHeaderLeftBtn = (Button) findViewById(R.id.header_left_btn);
        mHeaderTitleTv = (TextView) findViewById(R.id.header_title_tv);
        mHeaderRightBtn = (Button) findViewById(R.id.header_right_btn);
        // Layouts without a back button are allowed; this null check, and those in setHeaderTitle
        // and hiddenHeaderRightBtn, skip missing views.
        if (mHeaderLeftBtn != null) {
            mHeaderLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /** The screens' own clicks; the header's back button has its own listener. */
    @Override
    public void onClick(View view) {
    }

    public void setHeaderTitle(String title) {
        if (mHeaderTitleTv != null) {
            mHeaderTitleTv.setText(title);
        }
    }

    public void hiddenHeaderRightBtn() {
        if (mHeaderRightBtn != null) {
            // INVISIBLE rather than GONE keeps the button's space in the header layout.
            mHeaderRightBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unlike hiddenHeaderRightBtn, this method and setHeaderRightBtnOnClickListener expect the
     * layout to have the right button and initView to have run.
     */
    public void setHeaderRightBtnTitle(int resId) {
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setText(resId);
    }

    public void setHeaderRightBtnOnClickListener(View.OnClickListener listener) {
        mHeaderRightBtn.setOnClickListener(listener);
    }

    /**
     * The signed-in user that sign-in stored, or null when nobody is signed in. The platform's
     * Context.getUser() (a UserHandle) takes the plain name getUser.
     */
    public User getLoginUser() {
        String json = ZyoSharePrefence.getStringValue(this, SP_KEY_USER);
        // An absent or empty stored value counts as signed out; otherwise the JSON is parsed with
        // ApiHelper's shared Gson.
        return json == null || json.isEmpty() ? null : ApiHelper.getGson().fromJson(json, User.class);
    }

    public void showProgressDialog(int resId) {
        // Closing any dialog still open first keeps one dialog at a time; it is not cancelable, so
        // it stays until dismissProgressDialog is called.
        dismissProgressDialog();
        sProgressDialog = new ProgressDialog(this);
        sProgressDialog.setMessage(getString(resId));
        sProgressDialog.setCancelable(false);
        sProgressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (sProgressDialog != null && sProgressDialog.isShowing()) {
            sProgressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later call never reaches a dialog
        // that belonged to an earlier screen.
        sProgressDialog = null;
    }

    public void showToast(int resId) {
        Tool.toastMsg(this, resId);
    }

    public void showToast(String msg) {
        Tool.toastMsg(this, msg);
    }

    public void showAlertDialog(AlertDialog.Builder builder) {
        // A late callback can arrive after the screen has started finishing; the dialog is then
        // skipped.
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * Items loaded per list page; with getListMaxCount capping the total, a list holds at most 10
     * pages of 10.
     */
    public int getListPageCount() {
        return 10;
    }

    public int getListMaxCount() {
        return 100;
    }
}
