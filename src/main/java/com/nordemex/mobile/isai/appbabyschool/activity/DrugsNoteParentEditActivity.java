/*
 * Lets a parent create a medication note for a child, or edit or delete an existing one, through
 * the API service. onNewIntent copies the note from the intent extra into checkboxes, text fields
 * and three per-category option arrays. validView then shows or hides the dependent fields, and
 * fillData copies the screen back into the note before the header button's checks run. A
 * right-side sliding menu hosts a target list fragment for picking the child or the classes, and
 * mTargetType records which pick is open. Signature and medicine image come back through
 * onActivityResult, and on confirmation any image is uploaded before the note is created or
 * updated.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.fragment.BaseFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.PickMsgTargetListFragment;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.QiniuUploadHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.PreviewImageDialog;
import com.nordemex.mobile.isai.appbabyschool.vo.DrugsNote;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.UploadFile;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements the sliding-menu contract by delegating each of its calls to mHelper, and receives
 * the picker fragment's onDone and onCancel. Every view click on this screen routes through the
 * single onClick switch, keyed by view id.
 */
public class DrugsNoteParentEditActivity extends BaseActivity implements SlidingActivityBase, BaseFragment.OnFragmentInteractionListener, PickMsgTargetListFragment.Callback, View.OnClickListener {

    /**
     * Intent extra key for the DrugsNote to edit. When the extra is absent, onNewIntent starts a
     * blank note in create mode.
     */
    public static final String EXTRA_NAME_DRUGS_NOTE = "EXTRA_NAME_DRUGS_NOTE";

    /**
     * The pattern renders year/month/day followed by the full weekday name in parentheses, in the
     * device locale. validView uses it for the date label once a date counts as chosen.
     */
    private final SimpleDateFormat mSdf = new SimpleDateFormat("yyyy/MM/dd (EEEEE)", Locale.getDefault());

    private SlidingMenu mSlidingMenu;
    /**
     * Owns the sliding menu and both the above and behind views. Every SlidingActivityBase method
     * and every setContentView override forwards to it, so it must exist before any view is set.
     */
    private SlidingActivityHelper mHelper;
    /**
     * The chosen child. It is set from the loaded note in validView or from the picker in onDone,
     * and it must be set before the class picker may open.
     */
    private MsgTarget mChild;
    /**
     * Classes chosen for the child; null until loaded or picked. Submit joins their ids into
     * studentCourseId and refuses to go on while this is null or empty.
     */
    private List<MsgTarget> mClasses;
    /**
     * Picker fragment inside the behind view. showMenu reconfigures it for either the child pick
     * or the class pick before opening the menu.
     */
    private PickMsgTargetListFragment mMainmenuList;
    /**
     * Set to 8 before the child pick and to 180316 before the class pick. showMenu and onDone both
     * branch on it to tell the two picks apart.
     */
    private int mTargetType;

    private DrugsNote mDrugsNote;
    /**
     * True when the intent carried no note. It decides which fields are clickable, whether the
     * delete button shows, and which signature rule submit applies.
     */
    private boolean mCreatedMode;
    private ImageView mSignatureIv;

    /**
     * Request code for the signature screen, matched in onActivityResult.
     */
    private static final int PARENT_SIGNATURE = 1;

    /**
     * Signature as it was when the note was loaded in edit mode.
     */
    private String mOriParentSign;
    /**
     * Internal-medicine time options, held as parallel arrays indexed by option position: the view
     * rows, whether each option is chosen, each option's remark, and the labels shown in the
     * chooser dialog. There are six view rows, so the value arrays must not be longer than that.
     */
    private ViewGroup[] mIntMedViewGroups;
    private boolean[] mIntMedOptionVals;
    private String[] mIntMedOptionRemarkVals;
    private String[] mIntMedOptions;

    /**
     * Same parallel layout for the three ointment time options.
     */
    private ViewGroup[] mOinViewGroups;
    private boolean[] mOinOptionVals;
    private String[] mOinOptionRemarkVals;
    private String[] mOinOptions;

    /**
     * Same parallel layout for the six eye-drop time options.
     */
    private ViewGroup[] mEyeDropsViewGroups;
    private boolean[] mEyeDropsOptionVals;
    private String[] mEyeDropsOptionRemarkVals;
    private String[] mEyeDropsOptions;

    private ImageView mMedicineImgIv;
    /**
     * Target file for the camera. It is created just before the capture intent and read back under
     * request code 1012.
     */
    private File mTakeFile;
    /**
     * Current medicine image: a local pick or photo with imgPath, or a server image with only
     * serverPic. Null means there is no image, so a tap opens the source chooser and submit skips
     * the upload.
     */
    private PickPicListAdapter.Item mTempPic;
    /**
     * Holds the image list shared with the picker screen and the uploader. The list's first entry
     * supplies the final medicineImage after upload.
     */
    private UploadFile mUploadFile;
    private QiniuUploadHelper mQiniuUploadHelper;
    /**
     * Labels for 5 down to 1 days. Index i maps to noteDays = 5 - i.
     */
    private String[] mNoteDaysOptions;
    /**
     * Date the note applies to. It is loaded from the note, changed by the date picker, and
     * written back by fillData.
     */
    private Calendar mNoteDate;
    private CheckBox mAgreeCb;
    private RelativeLayout mAddSignBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the Above View
        mHelper = new SlidingActivityHelper(this);
        // The helper is created and given onCreate before setContentView, because the overridden
        // setContentView registers the view with mHelper.
        mHelper.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drugs_note_parent_edit);

        // set the Behind View
        setBehindContentView(R.layout.sliding_main_menu);
        // On first launch a new picker fragment is added. After recreation the fragment manager
        // has already restored it, so the existing instance is looked up by container id instead
        // of a second one being added.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            mMainmenuList = PickMsgTargetListFragment.newInstance(true);
            t.replace(R.id.main_menu_content, mMainmenuList);
            t.commit();
        } else {
            mMainmenuList = (PickMsgTargetListFragment) this.getSupportFragmentManager().findFragmentById(R.id.main_menu_content);
        }

        // customize the SlidingMenu
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.setMode(SlidingMenu.RIGHT);
        mSlidingMenu.setTouchModeAbove(2);

        // Today by default; onNewIntent overwrites it with the note's own date.
        mNoteDate = Calendar.getInstance();
        // Listed from largest to smallest, so the dialog's first item is 5 days. The noteDays
        // handler in onClick relies on this order.
        mNoteDaysOptions = new String[5];
        mNoteDaysOptions[0] = getString(R.string.day_format, 5);
        mNoteDaysOptions[1] = getString(R.string.day_format, 4);
        mNoteDaysOptions[2] = getString(R.string.day_format, 3);
        mNoteDaysOptions[3] = getString(R.string.day_format, 2);
        mNoteDaysOptions[4] = getString(R.string.day_format, 1);

        // Labels for the internal-medicine chooser. The boolean and remark arrays are sized to
        // match here, then replaced by the note's own arrays in onNewIntent.
        mIntMedOptions = new String[6];
        mIntMedOptions[0] = getString(R.string.drugs_note_label_drug_time_int_med_01);
        mIntMedOptions[1] = getString(R.string.drugs_note_label_drug_time_int_med_02);
        mIntMedOptions[2] = getString(R.string.drugs_note_label_drug_time_int_med_03);
        mIntMedOptions[3] = getString(R.string.drugs_note_label_drug_time_int_med_04);
        mIntMedOptions[4] = getString(R.string.drugs_note_label_drug_time_int_med_05);
        mIntMedOptions[5] = getString(R.string.drugs_note_label_drug_time_int_med_06);
        mIntMedOptionVals = new boolean[mIntMedOptions.length];
        mIntMedOptionRemarkVals = new String[mIntMedOptions.length];

        // Created before onNewIntent, which may add the note's server image to its list.
        mUploadFile = new UploadFile();

        mOinOptions = new String[3];
        mOinOptions[0] = getString(R.string.drugs_note_label_drug_time_oin_01);
        mOinOptions[1] = getString(R.string.drugs_note_label_drug_time_oin_02);
        mOinOptions[2] = getString(R.string.drugs_note_label_drug_time_oin_03);
        mOinOptionVals = new boolean[mOinOptions.length];
        mOinOptionRemarkVals = new String[mOinOptions.length];

        mEyeDropsOptions = new String[6];
        mEyeDropsOptions[0] = getString(R.string.drugs_note_label_drug_time_eye_drops_01);
        mEyeDropsOptions[1] = getString(R.string.drugs_note_label_drug_time_eye_drops_02);
        mEyeDropsOptions[2] = getString(R.string.drugs_note_label_drug_time_eye_drops_03);
        mEyeDropsOptions[3] = getString(R.string.drugs_note_label_drug_time_eye_drops_04);
        mEyeDropsOptions[4] = getString(R.string.drugs_note_label_drug_time_eye_drops_05);
        mEyeDropsOptions[5] = getString(R.string.drugs_note_label_drug_time_eye_drops_06);
        mEyeDropsOptionVals = new boolean[mEyeDropsOptions.length];
        mEyeDropsOptionRemarkVals = new String[mEyeDropsOptions.length];

        // initView runs first because onNewIntent and validView use the image views and option
        // view groups it looks up.
        initView();
        onNewIntent(getIntent());

        // 获取备注事项
        ApiHelper.getApiService().getDrugsNoteRemarkList(getLoginUser().userId, getLoginUser().schoolId, getLoginUser().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<String>>(getApplicationContext(), false) {
                    @Override
                    public void onNext(List<String> drugsNoteRemarkList) {
                        // A null list leaves the remark section as laid out, and an empty list
                        // adds nothing.
                        if (drugsNoteRemarkList == null) {
                            return;
                        }

                        LayoutInflater inflater = getLayoutInflater();
                        LinearLayout llRemarkList = (LinearLayout) findViewById(R.id.drugs_note_drug_remark_ll);
                        // Fetched remarks are numbered from 5 upward, so a list of two entries
                        // gets the labels "5." and "6.".
                        int i = 5;
                        for (String drugsNoteRemark : drugsNoteRemarkList) {
                            View v = inflater.inflate(R.layout.inc_drugs_note_remark, null, false);
                            TextView tvNo = (TextView) v.findViewById(R.id.no_tv);
                            TextView tvRemark = (TextView) v.findViewById(R.id.remark_tv);

                            tvNo.setText(i + ".");
                            tvRemark.setText(drugsNoteRemark);
                            llRemarkList.addView(v);

                            i++;
                        }
                    }
                });
    }

    /**
     * Loads the note from the intent into the form. It is called from onCreate with the launch
     * intent, and by the framework whenever the activity receives a new intent; each call replaces
     * mDrugsNote.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A missing extra means create mode with a blank note. Otherwise the passed note is edited
        // in place and its fields fill the form.
        mDrugsNote = (DrugsNote) intent.getSerializableExtra(EXTRA_NAME_DRUGS_NOTE);
        if (mDrugsNote == null) {
            mCreatedMode = true;
            mDrugsNote = new DrugsNote();

            // Create mode: child, class, date and day count can all be chosen, and the delete
            // button is hidden because nothing is saved yet.
            mHeaderRightBtn.setText(R.string.submit);
            findViewById(R.id.drugs_note_pick_student_ll).setClickable(true);
            findViewById(R.id.drugs_note_student_name_iv).setVisibility(View.VISIBLE);
            findViewById(R.id.drugs_note_pick_class_ll).setClickable(true);
            findViewById(R.id.drugs_note_class_name_iv).setVisibility(View.VISIBLE);
            findViewById(R.id.drugs_note_date_tv).setClickable(true);

            findViewById(R.id.drugs_note_note_days_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.drugs_note_note_days_tv).setClickable(true);
            findViewById(R.id.drugs_note_del_btn).setVisibility(View.GONE);

        } else {
            // Edit mode: child, date and day count are locked and only the classes stay editable.
            // The delete button gets its listener here because this is the only mode that shows
            // it.
            mCreatedMode = false;
            mHeaderRightBtn.setText(R.string.modify);
            findViewById(R.id.drugs_note_pick_student_ll).setClickable(false);
            findViewById(R.id.drugs_note_student_name_iv).setVisibility(View.INVISIBLE);
            findViewById(R.id.drugs_note_pick_class_ll).setClickable(true);
            findViewById(R.id.drugs_note_class_name_iv).setVisibility(View.VISIBLE);
            findViewById(R.id.drugs_note_date_tv).setClickable(false);
            findViewById(R.id.drugs_note_note_days_ll).setVisibility(View.GONE);
            findViewById(R.id.drugs_note_note_days_tv).setClickable(false);
            findViewById(R.id.drugs_note_del_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.drugs_note_del_btn).setOnClickListener(this);

            // Kept before any new signature can overwrite parentSignImage, so submit can tell
            // whether the parent signed again.
            mOriParentSign = mDrugsNote.parentSignImage;

            // studentCourseId holds comma-separated class ids; for example "12, 15" parses to 12
            // and 15 after trimming. A token that fails to parse is logged and skipped rather than
            // aborting the load.
            final List<Long> selectedCourseIdList = new ArrayList<>();
            if (mDrugsNote.studentCourseId != null) {
                String[] cids = mDrugsNote.studentCourseId.split(",");
                for (String cid : cids) {
                    try {
                        selectedCourseIdList.add(Long.parseLong(cid.trim()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // With at least one saved id, the targets for the note's student are fetched, and only
            // those whose id is in the saved list become mClasses, which fillClassName then shows.
            // With no ids, mClasses stays null until the user picks.
            if (selectedCourseIdList.size() > 0) {
                ApiHelper.getApiService().getMsgTarget(getLoginUser().userId, getLoginUser().schoolId, 1, "", "", String.valueOf(mDrugsNote.studentId), getLoginUser().apiToken.token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<List<MsgTarget>>(this, false) {
                            @Override
                            public void onNext(List<MsgTarget> msgTargets) {
                                if (msgTargets == null) {
                                    return;
                                }

                                mClasses = new ArrayList<>();
                                for (MsgTarget msgTarget : msgTargets) {
                                    if (selectedCourseIdList.contains(msgTarget.targetId)) {
                                        mClasses.add(msgTarget);
                                    }
                                }
                                fillClassName();
                            }
                        });
            }
        }

        // noteDate from the note drives the date label, and isNoteDateChanged decides whether it
        // counts as chosen. In the lines that follow, a checkbox is ticked whenever its note field
        // is non-null, even an empty string; fillData writes the same convention back.
        mNoteDate.setTime(mDrugsNote.noteDate);

        ((CheckBox) findViewById(R.id.drugs_note_drug_type_01_cb)).setChecked(mDrugsNote.drugType01 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_type_02_cb)).setChecked(mDrugsNote.drugType02 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_reason_01_cb)).setChecked(mDrugsNote.drugReason01 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_reason_02_cb)).setChecked(mDrugsNote.drugReason02 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_reason_03_cb)).setChecked(mDrugsNote.drugReason03 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_reason_04_cb)).setChecked(mDrugsNote.drugReason04 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_reason_05_cb)).setChecked(mDrugsNote.drugReason05 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_reason_06_cb)).setChecked(mDrugsNote.drugReason06 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_reason_07_cb)).setChecked(mDrugsNote.drugReason07 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_reason_08_cb)).setChecked(mDrugsNote.drugReason08 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_reason_09_cb)).setChecked(mDrugsNote.drugReason09 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_reason_10_cb)).setChecked(mDrugsNote.drugReason10 != null);
        ((EditText) findViewById(R.id.drugs_note_drug_reason_09_et)).setText(mDrugsNote.drugReason09);
        ((EditText) findViewById(R.id.drugs_note_drug_reason_10_et)).setText(mDrugsNote.drugReason10);
        ((CheckBox) findViewById(R.id.drugs_note_drug_content_01_cb)).setChecked(mDrugsNote.drugContent01 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_content_02_cb)).setChecked(mDrugsNote.drugContent02 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_content_03_cb)).setChecked(mDrugsNote.drugContent03 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_content_04_cb)).setChecked(mDrugsNote.drugContent04 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_content_05_cb)).setChecked(mDrugsNote.drugContent05 != null);
        ((EditText) findViewById(R.id.drugs_note_drug_content_01_et)).setText(mDrugsNote.drugContent01);
        ((EditText) findViewById(R.id.drugs_note_drug_content_02_et)).setText(mDrugsNote.drugContent02);
        ((EditText) findViewById(R.id.drugs_note_drug_content_03_et)).setText(mDrugsNote.drugContent03);
        ((EditText) findViewById(R.id.drugs_note_drug_content_04_et)).setText(mDrugsNote.drugContent04);
        ((EditText) findViewById(R.id.drugs_note_drug_content_05_et)).setText(mDrugsNote.drugContent05);
        ((CheckBox) findViewById(R.id.drugs_note_drug_time_int_med_cb)).setChecked(!mDrugsNote.noIntMed());
        // The option arrays are replaced by the note's own arrays rather than copied into. From
        // here on, the chooser dialogs, validView and fillData all read the loaded selections and
        // remarks.
        mIntMedOptionVals = mDrugsNote.getIntMedOptVals();
        mIntMedOptionRemarkVals = mDrugsNote.getIntMedOptRemarkVals();
        ((CheckBox) findViewById(R.id.drugs_note_drug_time_oin_cb)).setChecked(!mDrugsNote.noOin());
        mOinOptionVals = mDrugsNote.getOinOptVals();
        mOinOptionRemarkVals = mDrugsNote.getOinOptRemarkVals();
        ((CheckBox) findViewById(R.id.drugs_note_drug_time_eye_drops_cb)).setChecked(!mDrugsNote.noEyeDrops());
        mEyeDropsOptionVals = mDrugsNote.getEyeDropsOptVals();
        mEyeDropsOptionRemarkVals = mDrugsNote.getEyeDropsOptRemarkVals();

        // A server image is displayed, and listed for the upload, which keeps its serverPic. mTempPic
        // carries serverPic and no local path, so a tap opens the preview.
        if (!TextUtils.isEmpty(mDrugsNote.medicineImage)) {
            mTempPic = new PickPicListAdapter.Item();
            mTempPic.serverPic = mDrugsNote.medicineImage;
            mUploadFile.imageList.add(mTempPic);
            Glide.with(this).load(ApiHelper.getQiniuUrl(mDrugsNote.medicineImage)).override(500, 500).into(mMedicineImgIv);
        }

        ((CheckBox) findViewById(R.id.drugs_note_drug_remark_01_cb)).setChecked(mDrugsNote.drugRemark01 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_remark_02_cb)).setChecked(mDrugsNote.drugRemark02 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_remark_03_cb)).setChecked(mDrugsNote.drugRemark03 != null);
        ((EditText) findViewById(R.id.drugs_note_drug_remark_03_et)).setText(mDrugsNote.drugRemark03);
        ((CheckBox) findViewById(R.id.drugs_note_drug_remark_04_cb)).setChecked(mDrugsNote.drugRemark04 != null);
        ((EditText) findViewById(R.id.drugs_note_drug_remark_04_et)).setText(mDrugsNote.drugRemark04);

        // fillRemarks is true only here, so the loaded remarks fill the remark fields once. Later
        // refreshes pass false and keep whatever the user has typed.
        validView(true);
    }

    @Override
    public void initView() {
        super.initView();
        setHeaderTitle(getString(R.string.drugs_note_detail));
        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        // Every clickable control reports to this activity's onClick, which dispatches on the view
        // id.
        findViewById(R.id.header_right_btn).setOnClickListener(this);
        findViewById(R.id.drugs_note_pick_student_ll).setOnClickListener(this);
        findViewById(R.id.drugs_note_pick_class_ll).setOnClickListener(this);
        findViewById(R.id.drugs_note_date_tv).setOnClickListener(this);
        findViewById(R.id.drugs_note_note_days_tv).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_reason_09_cb).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_reason_10_cb).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_content_01_cb).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_content_02_cb).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_content_03_cb).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_content_04_cb).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_content_05_cb).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_time_int_med_cb).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_time_oin_cb).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_time_eye_drops_cb).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_time_int_med_ll).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_time_oin_ll).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_time_eye_drops_ll).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_remark_03_cb).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_remark_04_cb).setOnClickListener(this);
        // Row order must match the option label arrays, because both are indexed by the same
        // option position.
        mIntMedViewGroups = new ViewGroup[]{
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_int_med_01),
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_int_med_02),
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_int_med_03),
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_int_med_04),
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_int_med_05),
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_int_med_06)
        };
        mOinViewGroups = new ViewGroup[]{
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_oin_01),
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_oin_02),
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_oin_03)
        };
        mEyeDropsViewGroups = new ViewGroup[]{
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_eye_drops_01),
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_eye_drops_02),
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_eye_drops_03),
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_eye_drops_04),
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_eye_drops_05),
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_eye_drops_06)
        };
        mAgreeCb = (CheckBox) findViewById(R.id.drugs_note_agree_medicine_detail_cb);
        mAddSignBtn = (RelativeLayout) findViewById(R.id.drugs_note_add_signature_btn);
        mSignatureIv = (ImageView) findViewById(R.id.drugs_note_parent_sign_iv);
        mAddSignBtn.setOnClickListener(this);
        // The medicine image view doubles as the button that either previews the current image or
        // starts picking one.
        mMedicineImgIv = (ImageView) findViewById(R.id.drugs_note_medicine_img_iv);
        mMedicineImgIv.setOnClickListener(this);
    }

    /**
     * Refreshes labels and visibility from the current checkbox states and option arrays, and is
     * called after every change that could show or hide a field. With fillRemarks true it also
     * writes the remark arrays into each row's EditText.
     */
    public void validView(boolean fillRemarks) {
        // A positive studentId means a child is set, so mChild is rebuilt from the note and the
        // class picker becomes usable.
        if (mDrugsNote.studentId > 0) {
            ((TextView) findViewById(R.id.drugs_note_student_name_tv)).setText(mDrugsNote.studentName);

            mChild = new MsgTarget();
            mChild.targetId = mDrugsNote.studentId;
            mChild.targetName = mDrugsNote.studentName;
        }

        boolean drugTimeIntMed = ((CheckBox) findViewById(R.id.drugs_note_drug_time_int_med_cb)).isChecked();
        boolean drugTimeOin = ((CheckBox) findViewById(R.id.drugs_note_drug_time_oin_cb)).isChecked();
        boolean drugTimeEyeDrops = ((CheckBox) findViewById(R.id.drugs_note_drug_time_eye_drops_cb)).isChecked();

        String noteDateStr;
        // Until a date is chosen, the label shows a prompt instead of the formatted date.
        if (isNoteDateChanged()) {
            noteDateStr = mSdf.format(mNoteDate.getTime());
        } else {
            noteDateStr = getString(R.string.drugs_note_btn_drug_date_tip);
        }
        ((TextView) findViewById(R.id.drugs_note_date_tv)).setText(noteDateStr);
        ((TextView) findViewById(R.id.drugs_note_note_days_tv)).setText(String.valueOf(mDrugsNote.noteDays));

        // Each free-text field is shown only while its checkbox is ticked. A hidden field keeps
        // its text, but fillData ignores it while the box is unticked.
        findViewById(R.id.drugs_note_drug_reason_09_et).setVisibility(((CheckBox) findViewById(R.id.drugs_note_drug_reason_09_cb)).isChecked() ? View.VISIBLE : View.GONE);
        findViewById(R.id.drugs_note_drug_reason_10_et).setVisibility(((CheckBox) findViewById(R.id.drugs_note_drug_reason_10_cb)).isChecked() ? View.VISIBLE : View.GONE);
        findViewById(R.id.drugs_note_drug_content_01_et).setVisibility(((CheckBox) findViewById(R.id.drugs_note_drug_content_01_cb)).isChecked() ? View.VISIBLE : View.GONE);
        findViewById(R.id.drugs_note_drug_content_02_et).setVisibility(((CheckBox) findViewById(R.id.drugs_note_drug_content_02_cb)).isChecked() ? View.VISIBLE : View.GONE);
        findViewById(R.id.drugs_note_drug_content_03_et).setVisibility(((CheckBox) findViewById(R.id.drugs_note_drug_content_03_cb)).isChecked() ? View.VISIBLE : View.GONE);
        findViewById(R.id.drugs_note_drug_content_04_et).setVisibility(((CheckBox) findViewById(R.id.drugs_note_drug_content_04_cb)).isChecked() ? View.VISIBLE : View.GONE);
        findViewById(R.id.drugs_note_drug_content_05_et).setVisibility(((CheckBox) findViewById(R.id.drugs_note_drug_content_05_cb)).isChecked() ? View.VISIBLE : View.GONE);
        // Each time-category block is shown only while its category checkbox is ticked.
        findViewById(R.id.drugs_note_drug_time_int_med_ll).setVisibility(drugTimeIntMed ? View.VISIBLE : View.GONE);
        findViewById(R.id.drugs_note_drug_time_oin_ll).setVisibility(drugTimeOin ? View.VISIBLE : View.GONE);
        findViewById(R.id.drugs_note_drug_time_eye_drops_ll).setVisibility(drugTimeEyeDrops ? View.VISIBLE : View.GONE);
        findViewById(R.id.drugs_note_drug_remark_03_et).setVisibility(((CheckBox) findViewById(R.id.drugs_note_drug_remark_03_cb)).isChecked() ? View.VISIBLE : View.GONE);
        findViewById(R.id.drugs_note_drug_remark_04_et).setVisibility(((CheckBox) findViewById(R.id.drugs_note_drug_remark_04_cb)).isChecked() ? View.VISIBLE : View.GONE);

        // A row is visible only when its category is ticked and its option is chosen. The remark
        // EditText is the row's second child, a layout rule that fillData depends on too.
        for (int i = 0; i < mIntMedOptionVals.length; i++) {
            mIntMedViewGroups[i].setVisibility(drugTimeIntMed && mIntMedOptionVals[i] ? View.VISIBLE : View.GONE);
            if (fillRemarks) {
                ((EditText) mIntMedViewGroups[i].getChildAt(1)).setText(mIntMedOptionRemarkVals[i]);
            }
        }

        for (int i = 0; i < mOinOptionVals.length; i++) {
            mOinViewGroups[i].setVisibility(drugTimeOin && mOinOptionVals[i] ? View.VISIBLE : View.GONE);
            if (fillRemarks) {
                ((EditText) mOinViewGroups[i].getChildAt(1)).setText(mOinOptionRemarkVals[i]);
            }
        }

        for (int i = 0; i < mEyeDropsOptionVals.length; i++) {
            mEyeDropsViewGroups[i].setVisibility(drugTimeEyeDrops && mEyeDropsOptionVals[i] ? View.VISIBLE : View.GONE);
            if (fillRemarks) {
                ((EditText) mEyeDropsViewGroups[i].getChildAt(1)).setText(mEyeDropsOptionRemarkVals[i]);
            }
        }

        // The signature is stored as Base64 image bytes. When it decodes to no bitmap, the hint is
        // still hidden and the view keeps its previous image.
        if (!TextUtils.isEmpty(mDrugsNote.parentSignImage)) {
            findViewById(R.id.add_handwritten_signature_hint_tv).setVisibility(View.GONE);
            try {
                byte[] bitmapArray = Base64.decode(mDrugsNote.parentSignImage, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

                if (bitmap == null) return;
                mSignatureIv.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the form into mDrugsNote so the checks and the API call see the current screen.
     * Options without text become "" when ticked and null otherwise. Options with a text field
     * store that field's text, so a ticked but blank field is still "" and therefore non-null.
     */
    private void fillData() {
        if (mDrugsNote == null) return;

        // The date picker only edits mNoteDate, so this is where the chosen date reaches the note.
        mDrugsNote.noteDate = mNoteDate.getTime();

        mDrugsNote.drugType01 = ((CheckBox) findViewById(R.id.drugs_note_drug_type_01_cb)).isChecked() ? "" : null;
        mDrugsNote.drugType02 = ((CheckBox) findViewById(R.id.drugs_note_drug_type_02_cb)).isChecked() ? "" : null;
        mDrugsNote.drugReason01 = ((CheckBox) findViewById(R.id.drugs_note_drug_reason_01_cb)).isChecked() ? "" : null;
        mDrugsNote.drugReason02 = ((CheckBox) findViewById(R.id.drugs_note_drug_reason_02_cb)).isChecked() ? "" : null;
        mDrugsNote.drugReason03 = ((CheckBox) findViewById(R.id.drugs_note_drug_reason_03_cb)).isChecked() ? "" : null;
        mDrugsNote.drugReason04 = ((CheckBox) findViewById(R.id.drugs_note_drug_reason_04_cb)).isChecked() ? "" : null;
        mDrugsNote.drugReason05 = ((CheckBox) findViewById(R.id.drugs_note_drug_reason_05_cb)).isChecked() ? "" : null;
        mDrugsNote.drugReason06 = ((CheckBox) findViewById(R.id.drugs_note_drug_reason_06_cb)).isChecked() ? "" : null;
        mDrugsNote.drugReason07 = ((CheckBox) findViewById(R.id.drugs_note_drug_reason_07_cb)).isChecked() ? "" : null;
        mDrugsNote.drugReason08 = ((CheckBox) findViewById(R.id.drugs_note_drug_reason_08_cb)).isChecked() ? "" : null;
        mDrugsNote.drugReason09 = ((CheckBox) findViewById(R.id.drugs_note_drug_reason_09_cb)).isChecked() ? ((EditText) findViewById(R.id.drugs_note_drug_reason_09_et)).getText().toString() : null;
        mDrugsNote.drugReason10 = ((CheckBox) findViewById(R.id.drugs_note_drug_reason_10_cb)).isChecked() ? ((EditText) findViewById(R.id.drugs_note_drug_reason_10_et)).getText().toString() : null;

        mDrugsNote.drugContent01 = ((CheckBox) findViewById(R.id.drugs_note_drug_content_01_cb)).isChecked() ? ((EditText) findViewById(R.id.drugs_note_drug_content_01_et)).getText().toString() : null;
        mDrugsNote.drugContent02 = ((CheckBox) findViewById(R.id.drugs_note_drug_content_02_cb)).isChecked() ? ((EditText) findViewById(R.id.drugs_note_drug_content_02_et)).getText().toString() : null;
        mDrugsNote.drugContent03 = ((CheckBox) findViewById(R.id.drugs_note_drug_content_03_cb)).isChecked() ? ((EditText) findViewById(R.id.drugs_note_drug_content_03_et)).getText().toString() : null;
        mDrugsNote.drugContent04 = ((CheckBox) findViewById(R.id.drugs_note_drug_content_04_cb)).isChecked() ? ((EditText) findViewById(R.id.drugs_note_drug_content_04_et)).getText().toString() : null;
        mDrugsNote.drugContent05 = ((CheckBox) findViewById(R.id.drugs_note_drug_content_05_cb)).isChecked() ? ((EditText) findViewById(R.id.drugs_note_drug_content_05_et)).getText().toString() : null;

        // Time options take their chosen flag from the option array, not from a checkbox, and
        // store the remark whether or not the option is chosen. The switch maps index 0 to 5 onto
        // the fields numbered 01 to 06.
        for (int i = 0; i < mIntMedOptionVals.length; i++) {
            boolean checked = mIntMedOptionVals[i];
            String remark = ((EditText) mIntMedViewGroups[i].getChildAt(1)).getText().toString();

            switch (i) {
                case 0:
                    mDrugsNote.drugTimeIntMed01 = checked ? "" : null;
                    mDrugsNote.drugTimeIntMedRemark01 = remark;
                    break;
                case 1:
                    mDrugsNote.drugTimeIntMed02 = checked ? "" : null;
                    mDrugsNote.drugTimeIntMedRemark02 = remark;
                    break;
                case 2:
                    mDrugsNote.drugTimeIntMed03 = checked ? "" : null;
                    mDrugsNote.drugTimeIntMedRemark03 = remark;
                    break;
                case 3:
                    mDrugsNote.drugTimeIntMed04 = checked ? "" : null;
                    mDrugsNote.drugTimeIntMedRemark04 = remark;
                    break;
                case 4:
                    mDrugsNote.drugTimeIntMed05 = checked ? "" : null;
                    mDrugsNote.drugTimeIntMedRemark05 = remark;
                    break;
                case 5:
                    mDrugsNote.drugTimeIntMed06 = checked ? "" : null;
                    mDrugsNote.drugTimeIntMedRemark06 = remark;
                    break;
            }
        }

        // The three ointment options map onto fields 01 to 03 the same way.
        for (int i = 0; i < mOinOptionVals.length; i++) {
            boolean checked = mOinOptionVals[i];
            String remark = ((EditText) mOinViewGroups[i].getChildAt(1)).getText().toString();

            switch (i) {
                case 0:
                    mDrugsNote.drugTimeOin01 = checked ? "" : null;
                    mDrugsNote.drugTimeOinRemark01 = remark;
                    break;
                case 1:
                    mDrugsNote.drugTimeOin02 = checked ? "" : null;
                    mDrugsNote.drugTimeOinRemark02 = remark;
                    break;
                case 2:
                    mDrugsNote.drugTimeOin03 = checked ? "" : null;
                    mDrugsNote.drugTimeOinRemark03 = remark;
                    break;
            }
        }

        // The six eye-drop options map onto fields 01 to 06 the same way.
        for (int i = 0; i < mEyeDropsOptionVals.length; i++) {
            boolean checked = mEyeDropsOptionVals[i];
            String remark = ((EditText) mEyeDropsViewGroups[i].getChildAt(1)).getText().toString();

            switch (i) {
                case 0:
                    mDrugsNote.drugTimeEyeDrops01 = checked ? "" : null;
                    mDrugsNote.drugTimeEyeDropsRemark01 = remark;
                    break;
                case 1:
                    mDrugsNote.drugTimeEyeDrops02 = checked ? "" : null;
                    mDrugsNote.drugTimeEyeDropsRemark02 = remark;
                    break;
                case 2:
                    mDrugsNote.drugTimeEyeDrops03 = checked ? "" : null;
                    mDrugsNote.drugTimeEyeDropsRemark03 = remark;
                    break;
                case 3:
                    mDrugsNote.drugTimeEyeDrops04 = checked ? "" : null;
                    mDrugsNote.drugTimeEyeDropsRemark04 = remark;
                    break;
                case 4:
                    mDrugsNote.drugTimeEyeDrops05 = checked ? "" : null;
                    mDrugsNote.drugTimeEyeDropsRemark05 = remark;
                    break;
                case 5:
                    mDrugsNote.drugTimeEyeDrops06 = checked ? "" : null;
                    mDrugsNote.drugTimeEyeDropsRemark06 = remark;
                    break;
            }
        }

        // Remarks 01 and 02 are plain flags, while 03 and 04 carry the text of their fields.
        mDrugsNote.drugRemark01 = ((CheckBox) findViewById(R.id.drugs_note_drug_remark_01_cb)).isChecked() ? "" : null;
        mDrugsNote.drugRemark02 = ((CheckBox) findViewById(R.id.drugs_note_drug_remark_02_cb)).isChecked() ? "" : null;
        mDrugsNote.drugRemark03 = ((CheckBox) findViewById(R.id.drugs_note_drug_remark_03_cb)).isChecked() ? ((EditText) findViewById(R.id.drugs_note_drug_remark_03_et)).getText().toString() : null;
        mDrugsNote.drugRemark04 = ((CheckBox) findViewById(R.id.drugs_note_drug_remark_04_cb)).isChecked() ? ((EditText) findViewById(R.id.drugs_note_drug_remark_04_et)).getText().toString() : null;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, before dispatch.
        Tool.hideKeyboard(this);

        switch (v.getId()) {
            case R.id.drugs_note_add_signature_btn:
                // The signature screen's result comes back under PARENT_SIGNATURE.
                startActivityForResult(new Intent(this, DrugsSignatureActivity.class), PARENT_SIGNATURE);
                break;

            case R.id.drugs_note_medicine_img_iv:
                // With an image present, a tap previews it instead of replacing it, so the image
                // must be removed before another can be picked.
                if (mTempPic != null) {
                    // 已有图片，查看预览
                    PreviewImageDialog dialog = new PreviewImageDialog(this, new PreviewImageDialog.Callback() {
                        @Override
                        public void removeItem(int position) {
                            // Clearing mTempPic makes the next tap open the picker, and submit
                            // skips the upload. The upload list is emptied with it, so a later
                            // photo is the only one listed.
                            mTempPic = null;
                            mUploadFile.imageList = new ArrayList<>();
                            mDrugsNote.medicineImage = "";
                            mMedicineImgIv.setImageResource(R.drawable.bg_upload_img);
                        }
                    });
                    dialog.setImageFile(mTempPic);
                    dialog.show();
                    return;
                }

                // Without a camera feature, the gallery picker opens directly.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    // 有相机，显示选择来源对话框
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.select_get_file_way)
                            .setAdapter(new ArrayAdapter<>(this, android.R.layout.select_dialog_item, new String[]{getString(R.string.pick_pic), getString(R.string.take_pic)}), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:// 从相册抓取
                                            pickImageFromLocal();
                                            break;
                                        case 1:// 拍照获取
                                            // A photo is refused only when the list already holds
                                            // more than one image, so with zero or one entry the
                                            // capture goes ahead.
                                            int maxSize = 1;
                                            if (mUploadFile.imageList.size() > maxSize) {
                                                Tool.toastMsg(DrugsNoteParentEditActivity.this, getString(R.string.over_select_limit, maxSize));
                                            } else {
                                                // A new time-stamped file in the app cache receives
                                                // the photo. FileProvider exposes it to the camera
                                                // app under the package's fileprovider authority.
                                                mTakeFile = new File(TextUtils.concat(Tool.getCacheDir(DrugsNoteParentEditActivity.this).getAbsolutePath(), "/tmp_", String.valueOf(System.currentTimeMillis())).toString());

                                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(DrugsNoteParentEditActivity.this, getPackageName() + ".fileprovider", mTakeFile));
                                                // Request code 1012 is handled in onActivityResult,
                                                // which reads the photo from mTakeFile.
                                                startActivityForResult(intent, 1012);
                                            }
                                            break;
                                    }
                                }
                            }
                            ).show();
                } else {
                    // 没有相机，直接从相册选取
                    pickImageFromLocal();
                }
                break;

            case R.id.header_right_btn:
                if (mDrugsNote == null) return;
                // fillData runs before any check, so each check sees the current screen.
                fillData();

                // The checks run in a fixed order and stop at the first failure, each with its own
                // toast: child, classes, date, type, reason, content, time, agreement, then
                // signature.
                if (mDrugsNote.studentId == 0) {
                    Tool.toastMsg(this, R.string.drugs_note_select_child_pls);
                    return ;
                }

                if (mClasses == null || mClasses.size() == 0) {
                    Tool.toastMsg(this, R.string.drugs_note_select_class_pls);
                    return;
                }

                if (!isNoteDateChanged()) {
                    Tool.toastMsg(this, R.string.drugs_note_msg_check_drug_date);
                    return;
                }

                if (mDrugsNote.noDrugType()) {
                    Tool.toastMsg(this, R.string.drugs_note_fill_type_pls);
                    return;
                }

                if (mDrugsNote.noDrugReason()) {
                    Tool.toastMsg(this, R.string.drugs_note_fill_reason_pls);
                    return;
                }

                if (mDrugsNote.noDrugContent()) {
                    Tool.toastMsg(this, R.string.drugs_note_fill_content_pls);
                    return;
                }

                if (mDrugsNote.noDrugTime()) {
                    Tool.toastMsg(this, R.string.drugs_note_fill_time_pls);
                    return;
                }

                if (!mAgreeCb.isChecked()) {
                    Tool.toastMsg(this, R.string.drugs_note_agree_drugs_detail);
                    return;
                }

                // A new note needs a signature of any kind.
                if (mCreatedMode && TextUtils.isEmpty(mDrugsNote.parentSignImage)) {
                    Tool.toastMsg(this, R.string.drugs_note_please_signature);
                    return;
                }

                // In edit mode, a signature unchanged from the loaded one (or none at all) counts
                // as not signed.
                if (!mCreatedMode && TextUtils.equals(mOriParentSign, mDrugsNote.parentSignImage)) {
                    Tool.toastMsg(this, R.string.drugs_note_please_sign_again);
                    return;
                }

                // Class ids are joined with commas; for example, ids 12 and 15 give "12,15", the
                // same format onNewIntent splits.
                StringBuilder classBuilder = new StringBuilder();
                if (mClasses != null) {
                    for (MsgTarget clazz : mClasses) {
                        if (classBuilder.length() > 0) {
                            classBuilder.append(",");
                        }

                        classBuilder.append(clazz.targetId);
                    }
                }

                mDrugsNote.studentCourseId = classBuilder.toString();

                User user = getLoginUser();
                Calendar now = Calendar.getInstance();
                // same-day notes must be submitted before the school's cutoff time
                if (mNoteDate.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                        && mNoteDate.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                    // Past the cutoff means a later hour, or the same hour with a later minute.
                    // With a 9:30 cutoff, 9:30 passes, while 9:31 and 10:00 are refused with the
                    // school's alert text.
                    if (now.get(Calendar.HOUR_OF_DAY) > user.parentDrugsStartHour || now.get(Calendar.HOUR_OF_DAY) == user.parentDrugsStartHour && now.get(Calendar.MINUTE) > user.parentDrugsStartMin) {
                        Toast.makeText(this, user.drugsOverTimeAlert, Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // 提交
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.drugs_note_sure_to_submit))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With an image, submit waits for the upload. complete copies the
                                // first list entry's serverPic into medicineImage and then
                                // submits. cancel and progress do nothing, so the note is sent
                                // only from complete.
                                if (mTempPic != null) {
                                    mQiniuUploadHelper = new QiniuUploadHelper(DrugsNoteParentEditActivity.this, true, getLoginUser().userId, getLoginUser().schoolId, getLoginUser().apiToken.token, mUploadFile.imageList, new QiniuUploadHelper.Callback() {
                                        @Override
                                        public void complete() {
                                            mDrugsNote.medicineImage = mUploadFile.imageList.get(0).serverPic;
                                            submitDrugsNote();
                                        }

                                        @Override
                                        public void cancel() {

                                        }

                                        @Override
                                        public void progress(int index) {

                                        }
                                    });
                                    mQiniuUploadHelper.start();

                                } else {
                                    // Without an image the note is sent as it is; removing an
                                    // image has already cleared medicineImage to an empty string.
                                    submitDrugsNote();
                                }
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();

                // show() returns before the user answers, so these credentials are set on the note
                // before Yes can be pressed and before the request reads them.
                mDrugsNote.userId = user.userId;
                mDrugsNote.schoolId = user.schoolId;
                mDrugsNote.apiToken = user.apiToken.token;
                break;

            case R.id.drugs_note_pick_student_ll:
                // Child pick: showMenu sets up single selection with the current child
                // preselected.
                mTargetType = 8;
                showMenu();
                break;

            case R.id.drugs_note_pick_class_ll:
                // The class pick needs a child first, because the class list is requested with the
                // child's id.
                mTargetType = 180316;
                if (mChild == null) {
                    Tool.toastMsg(this, R.string.drugs_note_select_child_pls);
                    break;
                }
                showMenu();
                break;

            case R.id.drugs_note_date_tv:
                Calendar init = isNoteDateChanged() ? Calendar.getInstance() : mNoteDate;
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Only year, month and day change, so the time of day in mNoteDate is
                        // kept.
                        mNoteDate.set(Calendar.YEAR, year);
                        mNoteDate.set(Calendar.MONTH, monthOfYear);
                        mNoteDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        validView(false);
                    }
                }, mNoteDate.get(Calendar.YEAR), mNoteDate.get(Calendar.MONTH), mNoteDate.get(Calendar.DAY_OF_MONTH));

                DatePicker datePicker = datePickerDialog.getDatePicker();
                // Dates before now cannot be picked, so the earliest choice is today.
                datePicker.setMinDate(System.currentTimeMillis());
                datePickerDialog.show();
                break;

            case R.id.drugs_note_note_days_tv:
                showAlertDialog(new AlertDialog.Builder(this)
                        .setTitle(R.string.drugs_note_title_choose_note_days)
                        .setAdapter(new ArrayAdapter<>(this, android.R.layout.select_dialog_item, mNoteDaysOptions), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Items run from 5 days down to 1, so which = 0 gives 5 and which
                                // = 4 gives 1.
                                mDrugsNote.noteDays = mNoteDaysOptions.length - which;
                                validView(false);
                            }
                        }));
                break;

            case R.id.drugs_note_drug_reason_09_cb:
            case R.id.drugs_note_drug_reason_10_cb:
            case R.id.drugs_note_drug_content_01_cb:
            case R.id.drugs_note_drug_content_02_cb:
            case R.id.drugs_note_drug_content_03_cb:
            case R.id.drugs_note_drug_content_04_cb:
            case R.id.drugs_note_drug_content_05_cb:
            case R.id.drugs_note_drug_time_int_med_cb:
            case R.id.drugs_note_drug_time_oin_cb:
            case R.id.drugs_note_drug_time_eye_drops_cb:
            case R.id.drugs_note_drug_remark_03_cb:
            case R.id.drugs_note_drug_remark_04_cb:
                // These checkboxes only toggle their dependent fields, which validView shows or
                // hides.
                validView(false);
                break;

            case R.id.drugs_note_drug_time_int_med_ll:
                showAlertDialog(new AlertDialog.Builder(this)
                        .setTitle(R.string.drugs_note_label_internal_med)
                        .setMultiChoiceItems(mIntMedOptions, mIntMedOptionVals, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                mIntMedOptionVals[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                validView(false);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null));
                break;

            case R.id.drugs_note_drug_time_oin_ll:
                showAlertDialog(new AlertDialog.Builder(this)
                        .setTitle(R.string.drugs_note_label_ointment)
                        .setMultiChoiceItems(mOinOptions, mOinOptionVals, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                mOinOptionVals[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                validView(false);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null));
                break;

            case R.id.drugs_note_drug_time_eye_drops_ll:
                showAlertDialog(new AlertDialog.Builder(this)
                        .setTitle(R.string.drugs_note_label_eye_drops)
                        .setMultiChoiceItems(mEyeDropsOptions, mEyeDropsOptionVals, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                mEyeDropsOptionVals[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                validView(false);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null));
                break;

            case R.id.drugs_note_del_btn:
                // Only a saved note, one with a nonzero id, can be deleted.
                if (mDrugsNote == null || mDrugsNote.drugsNoteId == 0) return;
                new AlertDialog.Builder(DrugsNoteParentEditActivity.this)
                        .setMessage(getString(R.string.drugs_note_sure_to_cancel))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showProgressDialog(R.string.processing);
                                ApiHelper.getApiService().delDrugsNote(getLoginUser().userId, mDrugsNote.drugsNoteId, getLoginUser().apiToken.token)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {
                                            @Override
                                            public void onNext(RequestResult<String> rs) {
                                                // The server message is always shown. A positive
                                                // code also closes this screen with RESULT_OK, and
                                                // any other code leaves it open.
                                                Tool.toastMsg(DrugsNoteParentEditActivity.this, rs.message);
                                                if (rs.code > 0) {
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                            }
                                        });
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
                break;
        }
    }

    /**
     * Sends mDrugsNote as it stands: an id above zero updates the existing note, and any other id
     * creates a new one. A positive result code returns RESULT_OK and closes the screen, while any
     * other code only shows the server message.
     */
    private void submitDrugsNote() {
        showProgressDialog(R.string.processing);
        (mDrugsNote.drugsNoteId > 0
                ? ApiHelper.getApiService().updateParentDrugsNote(mDrugsNote)
                : ApiHelper.getApiService().createDrugsNote(mDrugsNote))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<DrugsNote>>(getApplicationContext(), true) {
                    @Override
                    public void onNext(RequestResult<DrugsNote> rs) {
                        Tool.toastMsg(DrugsNoteParentEditActivity.this, rs.message);
                        if (rs.code > 0) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
    }

    private void pickImageFromLocal() {
        // Opens the picker with a limit of one and the current list as the preselection; the
        // result arrives under request code 1005.
        Intent intent = new Intent(this, PickPicActivity.class);
        intent.putExtra("EXTRA_NAME_MAX_SELECT_COUNT", 1);
        intent.putExtra("EXTRA_NAME_SELECTED_IMAGE_IDS", mUploadFile.imageList);
        startActivityForResult(intent, 1005);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the signature, gallery and camera results by request code, then refreshes the
        // medicine thumbnail.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PARENT_SIGNATURE:
                if (resultCode == RESULT_OK) {
                    try {
                        // An empty string shows the sign-failed toast. Otherwise the string is
                        // stored on the note before decoding, so it counts for submit even if it
                        // yields no bitmap. In that case the early return also skips the thumbnail
                        // refresh below.
                        String signature = data.getStringExtra("HAND_WRITTEN_SIGNATURE");
                        if (!TextUtils.isEmpty(signature)) {
                            mDrugsNote.parentSignImage = signature;
                            byte[] bitmapArray = Base64.decode(signature, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

                            if (bitmap == null) return;
                            mSignatureIv.setImageBitmap(bitmap);
                            findViewById(R.id.add_handwritten_signature_hint_tv).setVisibility(View.GONE);
                        } else {
                            showToast(getString(R.string.sign_failed));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 1005:// select pic
                if (resultCode == RESULT_OK) {
                    // The picked list replaces the whole upload list. mTempPic changes only when
                    // at least one picture came back.
                    mUploadFile.imageList = (ArrayList<PickPicListAdapter.Item>) data.getSerializableExtra("EXTRA_NAME_SELECTED_PICS");
                    if (mUploadFile.imageList != null && mUploadFile.imageList.size() > 0) {
                        mTempPic = mUploadFile.imageList.get(0);
                    }
                }
                break;

            case 1012:
                // take pic. transform the take file to File object
                if (resultCode == RESULT_OK) {
                    // The photo is inserted at index 0, ahead of any existing entry, so it is the
                    // one the upload callback reads through get(0). Its orientation is stored for
                    // decodeImage.
                    String imgPath = mTakeFile.getAbsolutePath();
                    mTempPic = new PickPicListAdapter.Item();
                    mTempPic.imgPath = imgPath;
                    mTempPic.orientation = Tool.getPictureOrientation(mTempPic.imgPath);
                    mUploadFile.imageList.add(0, mTempPic);
                }
                break;
        }

        // Runs after every result, including cancelled ones and the signature result. It redraws
        // the medicine image from mTempPic's local path; a server image has none and keeps what
        // Glide shows.
        if (mTempPic != null && mTempPic.imgPath != null) {
            // Decoded within 300 by 300 bounds, using the stored orientation.
            mMedicineImgIv.setImageBitmap(Tool.decodeImage(mTempPic.imgPath, 300, 300, mTempPic.orientation));
        }
    }

    /**
     * Forwards the post-create call to the helper so the sliding menu state is properly synchronized.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate(savedInstanceState);
    }

    /**
     * Finds views on the above view first, then on the menu view.
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v != null)
            return v;
        return mHelper.findViewById(id);
    }

    /**
     * Saves the sliding menu state along with the activity state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mHelper.onSaveInstanceState(outState);
    }

    /**
     * Sets the above view.
     *
     * @param layoutResID the resource identifier of the layout for the above
     *                    view.
     */
    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    /**
     * Sets the above view.
     *
     * @param view the above view.
     */
    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the above view.
     *
     * @param view   the above view.
     * @param params the layout parameters of the above view.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        mHelper.registerAboveContentView(view, params);
    }

    /**
     * Set the menu view.
     */
    @Override
    public void setBehindContentView(int layoutResID) {
        setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    /**
     * Set the menu view.
     */
    @Override
    public void setBehindContentView(View view) {
        setBehindContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Set the menu view.
     */
    @Override
    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
        mHelper.setBehindContentView(view, layoutParams);
    }

    /**
     * Retrieves an instance of the SlidingMenu.
     */
    @Override
    public SlidingMenu getSlidingMenu() {
        return mHelper.getSlidingMenu();
    }

    /**
     * Toggle the SlidingMenu. If it is open, it will be closed, and vice versa.
     */
    @Override
    public void toggle() {
        mHelper.toggle();
    }

    /**
     * Close the SlidingMenu and show the content view.
     */
    @Override
    public void showContent() {
        mHelper.showContent();
    }

    /**
     * Open the SlidingMenu and show the menu view.
     */
    @Override
    public void showMenu() {
        // Before opening, the picker is set up for the pick named by mTargetType. The child pick
        // uses single choice with the current child preselected. The class pick uses multiple
        // choice with the current classes preselected, or null when none are set, and passes the
        // child's id. Any other type opens the menu unchanged.
        ArrayList<Long> selectedIds = new ArrayList<>();
        if (mTargetType == 8) {
            if (mChild != null)
                selectedIds.add(mChild.targetId);

            mMainmenuList.setIsSingleChecked(true);
            mMainmenuList.changeTargetType(8, selectedIds);
        } else if (mTargetType == 180316) {
            if (mClasses != null) {
                for (MsgTarget t : mClasses) {
                    selectedIds.add(t.targetId);
                }
            } else {
                selectedIds = null;
            }

            mMainmenuList.setIsSingleChecked(false);
            // mChild is non-null here, because the class click returns early without a child.
            mMainmenuList.changeTargetType(180316, selectedIds, new String[]{String.valueOf(mChild.targetId)});
        }
        mHelper.showMenu();
    }

    /**
     * Show the secondary (right) menu, and the shadow View appropriate for the
     * SlidingMenu mode.
     */
    @Override
    public void showSecondaryMenu() {
        mHelper.showSecondaryMenu();
    }

    /**
     * Set whether or not the ActionBar should remain when the menu is shown to
     * allow for within-app navigation (like a tab switcher).
     */
    @Override
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
        mHelper.setSlidingActionBarEnabled(slidingActionBarEnabled);

    }

    /**
     * Called on every key up event, so that we can check if back is released
     * and if the menu should be shown.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The helper gets the key first, and the activity handles it only when the helper does not
        // consume it.
        boolean b = mHelper.onKeyUp(keyCode, event);
        if (b)
            return b;
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The header menu button opens or closes the sliding menu.
     */
    @Override
    public void onHeaderMenuClick() {
        mHelper.toggle();
    }

    /**
     * Picker cancelled: the menu closes and the selections stay as they were.
     */
    @Override
    public void onCancel() {
        mHelper.showContent();
    }

    /**
     * Picker confirmed: the menu closes first. A child pick takes the first selected item as the
     * child and copies it into the note, so the list must not be empty. A class pick replaces
     * mClasses with the whole list.
     */
    @Override
    public void onDone(ArrayList<MsgTarget> selected) {
        mHelper.showContent();

        if (mTargetType == 8) {
            mChild = selected.get(0);
            mDrugsNote.studentId = mChild.targetId;
            mDrugsNote.studentName = mChild.targetName;
            fillStudentName();

        } else {
            mClasses = selected;
            fillClassName();
        }
    }

    /**
     * Clears the label, then shows the note's student name when a note exists.
     */
    private void fillStudentName() {
        TextView tvName = ((TextView) findViewById(R.id.drugs_note_student_name_tv));
        tvName.setText("");

        if (mDrugsNote != null) {
            tvName.setText(mDrugsNote.studentName);
        }
    }

    /**
     * Lists the class names joined by commas; for example, classes A and B show "A,B". A comma is
     * added only when the label already has text.
     */
    private void fillClassName() {
        TextView tvName = ((TextView) findViewById(R.id.drugs_note_class_name_tv));
        tvName.setText("");

        if (mClasses != null) {
            for (MsgTarget t : mClasses) {
                if (tvName.length() > 0) {
                    tvName.append(",");
                }
                tvName.append(t.targetName);
            }
        }
    }

    /**
     * The reference point is 1 February of year 1, at the current time of day. Any note date after
     * it counts as chosen, while one at or before it shows the date tip and blocks submit.
     */
    private boolean isNoteDateChanged() {
        Calendar datum = Calendar.getInstance();
        datum.set(Calendar.YEAR, 1);
        datum.set(Calendar.MONTH, 1);
        datum.set(Calendar.DAY_OF_MONTH, 1);

        return mNoteDate.compareTo(datum) > 0;
    }
}
