/*
 * Displays one contact-book record (SchoolRecordCommBook) as a form generated from a
 * CommBookStruct template. A teacher can fill it in, a parent can review and reply, and a teacher
 * can answer the parent. onCreate reads the logged-in user and binds views. onNewIntent then finds
 * the record in the static mCommBookList, or fetches it by id, and fetches the template when it is
 * absent. validView builds the dynamic form and file holders, and init sets visibility and
 * editability by role and reply deadlines. saveInput copies the form back into the record on pause
 * and on prev/next, and the header button submits through putCommBookReview, after uploading
 * parent attachments first when there are any.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.UploadFileListAdapter;
import com.nordemex.mobile.isai.appbabyschool.fragment.ParentCommBookReviewFragment;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.QiniuUploadHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.view.CustomGridView;
import com.nordemex.mobile.isai.appbabyschool.view.PreviewImageDialog;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.CommBookStruct;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecord;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecordCommBook;
import com.nordemex.mobile.isai.appbabyschool.vo.UploadFile;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own click, long-click and time-set listener. onClick dispatches every wired button
 * by view id, onLongClick copies text, and onTimeSet receives the value from TimePickerFragment,
 * which casts its host activity to this class.
 */
public class CommBookEditActivity extends BaseActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener, View.OnLongClickListener {

    /**
     * Intent extra keys read in onNewIntent. The submit-button extra carries a string resource id,
     * and a value of 0 or less hides the header button. The struct extra is read only while no
     * template is loaded yet.
     */
    public static final String EXTRA_NAME_COMM_BOOK_STRUCT = "EXTRA_NAME_COMM_BOOK_STRUCT";
    public static final String EXTRA_NAME_COMM_BOOK_FEATURE_USING = "EXTRA_NAME_COMM_BOOK_FEATURE_USING";
    public static final String EXTRA_NAME_SELECTED_INDEX = "EXTRA_NAME_SELECTED_INDEX";
    public static final String EXTRA_NAME_IS_PARENT_REVIEW = "EXTRA_NAME_IS_PARENT_REVIEW";
    public static final String EXTRA_NAME_SUBMIT_BTN_NAME = "EXTRA_NAME_SUBMIT_BTN_NAME";
    public static final String EXTRA_NAME_FOR_MGR = "EXTRA_NAME_FOR_MGR";
    /**
     * Record list shared with the launching screen, which must assign it before starting.
     * onNewIntent picks the entry at the selected index, prev/next step through it, and onDestroy
     * nulls it. saveInput and putCommBookReview change the record objects taken from it in place,
     * so the caller's entries reflect the edits.
     */
    public static List<SchoolRecordCommBook> mCommBookList;
    /**
     * Target file of the camera capture. It is assigned just before the capture intent in onClick
     * and read back in onActivityResult for request 1012. As a static field it belongs to the
     * class rather than to this instance.
     */
    private static File mTakeFile;
    /**
     * sdf builds the month/day labels of the reply periods in init, and sdf2 the full date of the
     * download deadline in setCommonBookIssueTime. df pads hours and minutes to two digits in
     * onTimeSet.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.TAIWAN);
    private final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
    private final DecimalFormat df = new DecimalFormat("00");
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    /**
     * mIsTeacher comes from the user level, and mForMgr and mIsParentReview come from the intent.
     * init sets mParentEditable and mTeacherEditable from the record's review times, and these
     * flags steer which fields accept input and which branch saveInput takes.
     */
    private boolean mForMgr, mIsTeacher, mParentEditable, mTeacherEditable, mIsParentReview;
    private LayoutInflater mLi;
    private LinearLayout mParentLayout, mTeacherLayout;
    private TextView mTeacherNoteTv, mStudentNameTv, mParentNoteTv, mParentNote02Tv, mTeacherReplyTv, mTeacherReply02Tv;
    private Button mClassFileBtn, mStudentFileBtn, mPrevBtn, mNextBtn, mAudioRecordBtn, mAudioPreviewBtn;
    private TextView mClassNoteTv, mCurrentTimeTv;
    private EditText mTeacherNoteEt, mParentNoteEt, mParentNote02Et, mTeacherReplyEt, mTeacherReply02Et;
    private CheckBox mTeacherReplyTelCb;
    private ImageButton mParentReplyFileBtn, mParentReply02FileBtn, mPersonFileBtn, mCommonFileBtn;
    private TextView mParentReplyFileIssueTimeTv, mParentReply02FileIssueTimeTv, mPersonIssueTimeTv, mCommonIssueTimeTv;
    private CheckBox mIsLeaveCb;
    private SchoolRecordCommBook mCommBook;
    private int mCurrentIndex;
    private CommBookStruct mCommBookStruct;
    private ScrollView mScrollView;
    /**
     * Pixel sizes computed once in onCreate from dp values. They are used as margins, paddings and
     * text-field sizes while the dynamic form is built.
     */
    private int mHorMargin, mVerMargin, mDp2, mDp5, mDp30;
    private Dialog mPreviewDialog;

    private LinearLayout mAddFileLl;
    private ImageButton mAddPicBtn, mAddVideoBtn, mAddAudioBtn;
    private UploadFileListAdapter mUploadFileListAdapter;
    private CustomGridView mUploadFileGrid;
    /**
     * File holders. mUploadFile holds the teacher's per-student attachments and mParentUploadFile
     * the parent's new ones; the shared grid, pickers and results act on one or the other by
     * mIsTeacher. mCommonUploadFile, mParentReplyFile and mParentReply02File hold server files for
     * display only. mPersonUploadFile is pointed at mUploadFile when the record is disabled.
     * validView recreates all of them except mParentUploadFile, which onNewIntent recreates.
     */
    private UploadFile mUploadFile, mParentUploadFile, mPersonUploadFile, mParentReplyFile, mParentReply02File, mCommonUploadFile;
    private TextView mParentRecorderLabel;
    private LinearLayout mParentRecorderLayout, mClassNoteLayout, mCommonNoteView;
    /**
     * Pictures set aside by cacheTempPicList when the user switches to video or audio.
     * loadTempPicList puts them back when images are chosen again, and validView drops them.
     */
    private ArrayList<PickPicListAdapter.Item> mTempPicList;
    private View mParentNote01View, mTeacherReply01View, mParentNote02View, mTeacherReply02View, mClassNoteLabel;

    private View mProgressBarLayout;
    private ProgressBar mProgressBar;
    private TextView mProgressBarTv;
    private QiniuUploadHelper mQiniuUploadHelper;

    /**
     * isMyKingdomKidsApp is set false in onCreate. When it is true, labels come from
     * toString(mLang) with the stored language, and icons of leaf items get a fixed 40dp size.
     * mIsTeacherReview is set in init when a teacher opens a record the parent has answered.
     */
    private boolean isMyKingdomKidsApp, mIsTeacherReview;
    private String mFeatureUsing, mLang;

    /**
     * Reads the logged-in user, precomputes sizes, then binds views before handling the intent.
     * Without a user it returns right after setting the layout, so no views are bound and no
     * record is loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_book_edit);
        User user = getLoginUser();
        if (user == null)
            return;
        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;
        // A user level of 3 or more counts as teacher. This picks mUploadFile over
        // mParentUploadFile throughout. It also decides whether files upload right after picking
        // (teacherUploadFile) or at submit (parentUploadFile).
        mIsTeacher = user.userLevel >= 3;
        mLi = getLayoutInflater();
        isMyKingdomKidsApp = false;
        mLang = ZyoSharePrefence.getStringValue(this, "SP_KEY_LANGUAGE");
        mHorMargin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        mVerMargin = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        mDp2 = Tool.transDP2PX(this, 2);
        mDp5 = Tool.transDP2PX(this, 5);
        mDp30 = Tool.transDP2PX(this, 30);
        // initView must run first, because onNewIntent can reach validView at once, and validView
        // writes into the bound views and the adapter.
        initView();
        onNewIntent(getIntent());
    }

    /**
     * Binds the fixed part of the layout and wires its listeners. validView fills the dynamic
     * sections later.
     */
    @Override
    public void initView() {
        super.initView();
        setHeaderTitle(getString(R.string.title_activity_contact_book_edit));
        mScrollView = (ScrollView) findViewById(R.id.comm_book_edit_sv);
        mStudentNameTv = (TextView) findViewById(R.id.comm_book_edit_student_name);
        mPrevBtn = (Button) findViewById(R.id.comm_book_edit_prev_btn);
        mNextBtn = (Button) findViewById(R.id.comm_book_edit_next_btn);
        mPrevBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);

        mTeacherLayout = (LinearLayout) findViewById(R.id.comm_book_edit_teacher_layout);
        mParentLayout = (LinearLayout) findViewById(R.id.comm_book_edit_parent_layout);

        mTeacherNoteTv = (TextView) findViewById(R.id.comm_book_edit_teacher_tv);
        mTeacherNoteEt = (EditText) findViewById(R.id.comm_book_edit_teacher_note);
        mPersonFileBtn = (ImageButton) findViewById(R.id.person_file_btn);

        mParentNote01View = findViewById(R.id.comm_book_parent_note_01_view);
        mParentNoteTv = (TextView) findViewById(R.id.comm_book_edit_parent_note_tv);
        mParentNoteEt = (EditText) findViewById(R.id.comm_book_edit_parent_note);
        mParentReplyFileBtn = (ImageButton) findViewById(R.id.parent_reply_file_btn);
        mParentReplyFileIssueTimeTv = (TextView) findViewById(R.id.common_book_parent_reply_file_issue_date_tv);

        mParentRecorderLabel = (TextView) findViewById(R.id.comm_book_audio_record_tv);
        mParentRecorderLayout = (LinearLayout) findViewById(R.id.comm_book_edit_parent_recorder_layout);
        mAudioPreviewBtn = (Button) findViewById(R.id.comm_book_edit_parent_audio_preview_btn);
        mAudioRecordBtn = (Button) findViewById(R.id.comm_book_edit_parent_audio_record_btn);
        mAudioPreviewBtn.setOnClickListener(this);
        mAudioRecordBtn.setOnClickListener(this);

        mTeacherReply01View = findViewById(R.id.comm_book_teacher_reply_01_view);
        mTeacherReplyTv = (TextView) findViewById(R.id.comm_book_edit_teacher_reply_tv);
        mTeacherReplyEt = (EditText) findViewById(R.id.comm_book_edit_teacher_reply);
        mTeacherReplyTelCb = (CheckBox) findViewById(R.id.comm_book_edit_teacher_reply_tel);

        mParentNote02View = findViewById(R.id.comm_book_parent_note_02_view);
        mParentNote02Tv = (TextView) findViewById(R.id.comm_book_edit_parent_note_02_tv);
        mParentNote02Et = (EditText) findViewById(R.id.comm_book_edit_parent_note_02_et);
        mParentReply02FileBtn = (ImageButton) findViewById(R.id.parent_reply_02_file_btn);
        mParentReply02FileIssueTimeTv = (TextView) findViewById(R.id.common_book_parent_reply_02_file_issue_date_tv);

        mTeacherReply02View = findViewById(R.id.comm_book_teacher_reply_02_view);
        mTeacherReply02Tv = (TextView) findViewById(R.id.comm_book_edit_teacher_reply_02_tv);
        mTeacherReply02Et = (EditText) findViewById(R.id.comm_book_edit_teacher_reply_02_et);

        // Of the two class-note blocks in the layout, only the first is used; the second and its
        // content holder are hidden.
        findViewById(R.id.comm_book_class_note_layout2).setVisibility(View.GONE);
        findViewById(R.id.comm_book_edit_class_note_layout2).setVisibility(View.GONE);
        mCommonNoteView = (LinearLayout) findViewById(R.id.comm_book_class_note_layout);
        mCommonNoteView.setVisibility(View.VISIBLE);
        mClassNoteLabel = findViewById(R.id.comm_book_edit_class_note_label);
        mClassNoteTv = (TextView) findViewById(R.id.comm_book_edit_class_note);
        mCommonFileBtn = (ImageButton) findViewById(R.id.common_file_btn);
        mClassFileBtn = (Button) findViewById(R.id.comm_book_edit_class_file_btn);
        mClassNoteLayout = (LinearLayout) findViewById(R.id.comm_book_edit_class_note_layout);
        mCommonIssueTimeTv = (TextView) findViewById(R.id.common_book_class_note_issue_date_tv);
        mStudentFileBtn = (Button) findViewById(R.id.comm_book_edit_student_file_btn);
        mPersonIssueTimeTv = (TextView) findViewById(R.id.common_book_parent_note_issue_date_tv);
        mClassFileBtn.setOnClickListener(this);
        mStudentFileBtn.setOnClickListener(this);

        mIsLeaveCb = (CheckBox) findViewById(R.id.common_book_leave_cb);
        mIsLeaveCb.setOnClickListener(this);
        // Stays hidden until validView checks the template's enableLeave flag.
        mIsLeaveCb.setVisibility(View.GONE);

        // Long-pressing these texts copies them to the clipboard through onLongClick. init removes
        // the listener from the parent note when that note becomes editable.
        mClassNoteTv.setOnLongClickListener(this);
        mParentNoteEt.setOnLongClickListener(this);
        mTeacherReplyEt.setOnLongClickListener(this);

        // The label starts with an empty date range, which init replaces with the record's reply
        // period.
        mParentNoteTv.setText(getString(R.string.contact_book_parent_note_format, ""));

        mAddFileLl = (LinearLayout) findViewById(R.id.add_file_ll);
        mAddPicBtn = (ImageButton) findViewById(R.id.add_pic_btn);
        mAddVideoBtn = (ImageButton) findViewById(R.id.add_video_btn);
        mAddAudioBtn = (ImageButton) findViewById(R.id.add_audio_btn);
        mUploadFileGrid = (CustomGridView) findViewById(R.id.upload_file_gv);
        mAddPicBtn.setOnClickListener(this);
        mAddVideoBtn.setOnClickListener(this);
        mAddAudioBtn.setOnClickListener(this);
        // Teacher and parent share this adapter, and its callbacks resolve the holder by
        // mIsTeacher at click time. Delete checks the index against the list size, so a tap on a
        // stale position removes nothing.
        mUploadFileListAdapter = new UploadFileListAdapter(this, new UploadFileListAdapter.Callback() {
            @Override
            public void onPreviewImgClick(PickPicListAdapter.Item path, int index) {
                previewUploadFile(mIsTeacher ? mUploadFile : mParentUploadFile, index, true);
            }

            @Override
            public void onDeleteBtnClick(PickPicListAdapter.Item path, int index) {
                UploadFile uploadFile = mIsTeacher ? mUploadFile : mParentUploadFile;
                if (index < uploadFile.imageList.size()) {
                    uploadFile.imageList.remove(index);
                    mUploadFileListAdapter.notifyDataSetChanged();
                }
            }

        });
        mUploadFileListAdapter.showDeleteBtn(true);
        mUploadFileGrid.setAdapter(mUploadFileListAdapter);

        mProgressBarLayout = findViewById(R.id.add_contact_book_pg_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.add_contact_book_pb);
        mProgressBarTv = (TextView) findViewById(R.id.add_contact_book_pb_tv);
    }

    /**
     * Runs for the first intent (called from onCreate) and for later ones. The record comes from
     * mCommBookList at the selected index, or else from the server by the
     * EXTRA_NAME_CONTACT_BOOK_ID extra. A template, once loaded, is reused. Whichever path runs,
     * validView is reached only after both record and template exist, either directly or from a
     * network callback.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A fresh holder drops any parent attachments chosen under a previous intent.
        mParentUploadFile = new UploadFile();
        mForMgr = intent.getBooleanExtra(EXTRA_NAME_FOR_MGR, false);
        int rightBtnString = intent.getIntExtra(EXTRA_NAME_SUBMIT_BTN_NAME, 0);
        if (rightBtnString > 0)
            showHeaderRightBtn(rightBtnString);
        else
            hiddenHeaderRightBtn();
        mIsParentReview = intent.getBooleanExtra(EXTRA_NAME_IS_PARENT_REVIEW, false);
        mFeatureUsing = intent.getStringExtra(EXTRA_NAME_COMM_BOOK_FEATURE_USING);
        if (mCommBookStruct == null)
            mCommBookStruct = (CommBookStruct) getIntent().getSerializableExtra(EXTRA_NAME_COMM_BOOK_STRUCT);
        // An index outside the list leaves mCommBook as it was, which is null on the first intent,
        // so the fetch by id below is tried next. mCommBook is not cleared between intents, so a
        // record from an earlier intent is kept when neither source gives a new one.
        if (mCommBookList != null) {
            mCurrentIndex = intent.getIntExtra(EXTRA_NAME_SELECTED_INDEX, 0);
            if (mCommBookList != null && mCommBookList.size() > mCurrentIndex)
                mCommBook = mCommBookList.get(mCurrentIndex);
        }
        if (mCommBook == null) {
            // A fetched record is marked disabled, so the teacher inputs and leave box stay
            // read-only and saveInput skips its teacher branch. With no id the method returns and
            // nothing is shown.
            final long commBookId = intent.getLongExtra("EXTRA_NAME_CONTACT_BOOK_ID", 0);
            if (commBookId > 0) {
                showProgressDialog(R.string.processing);
                ApiHelper.getApiService().getCommBook(commBookId, mApiToken)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<SchoolRecordCommBook>(getApplicationContext(), true) {
                            @Override
                            public void onNext(SchoolRecordCommBook item) {
                                if (item == null)
                                    return;
                                mCommBook = item;
                                mCommBook.disabled = true;
                                loadCommBookStruct(mCommBook.commBookStructId);
                            }
                        });
            }
            return;
        }
        // When the record came from the list but no template is loaded, the template is fetched,
        // and its callback calls validView.
        if (mCommBookStruct == null) {
            loadCommBookStruct(mCommBook.commBookStructId);
            return;
        }
        validView();
    }

    /**
     * A template id of 0 does nothing. A null result leaves the form unbuilt.
     */
    private void loadCommBookStruct(long commBookStructId) {
        if (commBookStructId == 0)
            return;
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getCommBookStruct(commBookStructId, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<CommBookStruct>(this, true) {
                    @Override
                    public void onNext(CommBookStruct item) {
                        mCommBookStruct = item;
                        if (mCommBookStruct != null)
                            validView();
                    }
                });
    }

    /**
     * Shows the header button with the given label and routes its click to the header_right_btn
     * case in onClick.
     */
    @SuppressWarnings("ResourceType")
    private void showHeaderRightBtn(int rightBtnString) {
        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setText(rightBtnString);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(this);
    }

    /**
     * Applies role and deadline rules to the form validView has just built. It decides which reply
     * rows show, which fields accept input, what the header button does, and the reply-period
     * labels.
     */
    private void init() {
        // Teacher-review mode needs a teacher user, a parent review (parentReviewTime after the
        // epoch) and isParentReply01. In that case the header button is relabeled as the signing
        // action.
        if (mIsTeacher && mCommBook.parentReviewTime.getTime() > 0 && mCommBook.isParentReply01()) {
            showHeaderRightBtn(R.string.signed_review);
            mIsTeacherReview = true;
        } else
            mIsTeacherReview = false;
        // The leave flag hides the whole teacher section via setStatusItemsDisabled. The enabled
        // state set just below replaces the one validView gave the box: only managers on a
        // non-disabled record may toggle it.
        mIsLeaveCb.setChecked(mCommBook.isLeave != 0);
        setStatusItemsDisabled(mCommBook.isLeave != 0);
        boolean enabled = !mCommBook.disabled;
        mIsLeaveCb.setEnabled(mForMgr && enabled);
        mStudentNameTv.setText(mCommBook.studentName);
        mTeacherNoteTv.setText(Html.fromHtml(getString(R.string.contact_book_teacher_note_format, mCommBook.studentName)));
        mParentNoteEt.setText(mCommBook.parentNote);
        mParentNote02Et.setText(mCommBook.parentNote2);
        mTeacherReplyEt.setText(mCommBook.teacherReply);
        mTeacherReply02Et.setText(mCommBook.teacherReply2);
        mTeacherReplyTelCb.setChecked(mCommBook.teacherTelReply == 1);
        mTeacherNoteEt.setText(mCommBook.teacherNote);
        mClassNoteTv.setText(mCommBook.classNote);
        mClassNoteLabel.setVisibility(View.VISIBLE);
        mClassNoteTv.setVisibility(View.VISIBLE);
        // The parent section appears while a parent reviews, or once a parent review exists.
        mParentLayout.setVisibility(mIsParentReview || mCommBook.parentReviewTime.getTime() > 0 ? View.VISIBLE : View.GONE);
        // The teacher note is editable only on a non-disabled record. All four reply fields start
        // read-only, and the review branches below re-enable the ones open in the current round.
        mTeacherEditable = !mCommBook.disabled;
        Tool.setEditTextEnable(mTeacherNoteEt, mTeacherEditable);
        Tool.setEditTextEnable(mParentNoteEt, false);
        Tool.setEditTextEnable(mParentNote02Et, false);
        Tool.setEditTextEnable(mTeacherReplyEt, false);
        Tool.setEditTextEnable(mTeacherReply02Et, false);
        mParentNote01View.setVisibility(View.GONE);
        mParentNote02View.setVisibility(View.GONE);
        mTeacherReply01View.setVisibility(View.GONE);
        mTeacherReply02View.setVisibility(View.GONE);
        mTeacherReplyTelCb.setClickable(false);
        // The first teacher-reply row and its phone checkbox appear when the parent wrote a first
        // note. The branches below may change this.
        if (TextUtils.isEmpty(mCommBook.parentNote)) {
            mTeacherReply01View.setVisibility(View.GONE);
            mTeacherReplyTelCb.setVisibility(View.GONE);
        } else {
            mTeacherReply01View.setVisibility(View.VISIBLE);
            mTeacherReplyTelCb.setVisibility(View.VISIBLE);
        }

        // While the note is editable no long-click listener is set, so a long press keeps the
        // EditText's own behaviour. When the note is read-only, a long press copies the text.
        mTeacherNoteEt.setOnLongClickListener(mTeacherEditable ? null : this);
        // Managers mark an editable record with isChceked. For everyone else the prev/next buttons
        // are hidden, overriding what validView set.
        if (mForMgr) {
            if (!mCommBook.disabled)
                mCommBook.isChceked = true;
        } else {
            mPrevBtn.setVisibility(View.GONE);
            mNextBtn.setVisibility(View.GONE);
        }

        // Parent review. The first note accepts input until the teacher has reviewed. After that,
        // the header button stays visible only while a teacher reply exists and no second teacher
        // review has happened, which is the second parent round. The second note stays editable
        // until teacherReviewTime2 is set. readCommBook then marks the record as read.
        if (mIsParentReview) {
            mTeacherEditable = false;
            mParentNote01View.setVisibility(View.VISIBLE);
            mTeacherReply01View.setVisibility(TextUtils.isEmpty(mCommBook.teacherReply) ? View.GONE : View.VISIBLE);
            mTeacherReplyTelCb.setVisibility(TextUtils.isEmpty(mCommBook.teacherReply) ? View.GONE : View.VISIBLE);
            if (mCommBook.teacherReviewTime.getTime() <= 0) {
                mHeaderRightBtn.setVisibility(View.VISIBLE);
                Tool.setEditTextEnable(mParentNoteEt, true);
                mParentNoteEt.setOnLongClickListener(null);
                mParentEditable = true;
                mParentNoteEt.requestFocus();
            } else {
                if (mCommBook.teacherReviewTime.getTime() > 0 && !TextUtils.isEmpty(mCommBook.teacherReply) && mCommBook.teacherReviewTime2.getTime() <= 0) {
                    mHeaderRightBtn.setVisibility(View.VISIBLE);
                } else {
                    mHeaderRightBtn.setVisibility(View.INVISIBLE);
                }
                Tool.setEditTextEnable(mParentNoteEt, false);
            }
            mParentNote02View.setVisibility(TextUtils.isEmpty(mCommBook.teacherReply) ? View.GONE : View.VISIBLE);
            mTeacherReply02View.setVisibility(TextUtils.isEmpty(mCommBook.teacherReply2) ? View.GONE : View.VISIBLE);
            Tool.setEditTextEnable(mParentNote02Et, mCommBook.teacherReviewTime2.getTime() <= 0);
            Tool.setEditTextEnable(mTeacherReply02Et, false);
            readCommBook();
        } else if (mIsTeacherReview) {
            mTeacherEditable = false;
            mParentNote01View.setVisibility(mCommBook.parentReviewTime.getTime() > 0 ? View.VISIBLE : View.GONE);
            if (mCommBook.parentReviewTime2.getTime() <= 0) {
                Tool.setEditTextEnable(mTeacherReplyEt, true);
            } else {
                mHeaderRightBtn.setVisibility(mCommBook.isParentReply02() ? View.VISIBLE : View.GONE);
                Tool.setEditTextEnable(mTeacherReplyEt, false);
            }
            Tool.setEditTextEnable(mTeacherReplyEt, mCommBook.parentReviewTime2.getTime() <= 0);
            mTeacherReplyTelCb.setClickable(true);
            mTeacherReplyEt.requestFocus();
            mParentNote02View.setVisibility(mCommBook.isParentReply02() ? View.VISIBLE : View.GONE);
            mTeacherReply02View.setVisibility(mCommBook.isParentReply02() ? View.VISIBLE : View.GONE);
            Tool.setEditTextEnable(mParentNote02Et, false);
            Tool.setEditTextEnable(mTeacherReply02Et, true);
        }
        // A teacher-reply row appears in teacher review or once a teacher review exists. In parent
        // review the phone checkbox stays hidden unless the teacher ticked it (teacherTelReply 1).
        if (mIsTeacherReview || mCommBook.teacherReviewTime.getTime() > 0) {
            mTeacherReply01View.setVisibility(View.VISIBLE);
            mTeacherReplyTelCb.setVisibility(View.VISIBLE);
        }
        if ((mIsParentReview) && mCommBook.teacherTelReply != 1)
            mTeacherReplyTelCb.setVisibility(View.GONE);
        // cal2 starts at midnight of the issue day. Below, it moves to the last reply day and is
        // used both for the labels and for the deadline check.
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(mCommBook.issueTime);
        cal2.set(Calendar.HOUR_OF_DAY, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);

        // The current time is cut only to the start of the hour, not to midnight. The lock check
        // below therefore compares the last reply day's midnight with "now, floored to the hour".
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // Reply-period label. With parentReplyDay 3 and issue day D, the label is D~D+2 and cal2
        // moves to D+2. A value of 1 or less keeps a single date and leaves cal2 on D.
        StringBuilder date = new StringBuilder(sdf.format(mCommBook.issueTime));
        if (mCommBook.parentReplyDay > 1) {
            cal2.add(Calendar.DAY_OF_MONTH, (mCommBook.parentReplyDay - 1));
            date.append("~");
            date.append(sdf.format(cal2.getTime()));
        }
        // The teacher-reply label runs from the issue day to three days after the last reply day:
        // D~D+5 when parentReplyDay is 3, or D~D+3 when it is 1.
        StringBuilder date2 = new StringBuilder(sdf.format(mCommBook.issueTime));
        Calendar cal3 = Calendar.getInstance();
        cal3.setTime(cal2.getTime());
        cal3.add(Calendar.DAY_OF_MONTH, 3);
        date2.append("~");
        date2.append(sdf.format(cal3.getTime()));
        mParentNoteTv.setText(getString(R.string.contact_book_parent_note_format, date.toString()));
        mParentNote02Tv.setText(getString(R.string.contact_book_parent_reply_format, date.toString()));
        // Both teacher-reply rows share this label, with an empty name when teacherReplyUser is
        // empty.
        String teacherReplyUser = TextUtils.isEmpty(mCommBook.teacherReplyUser) ? "" : mCommBook.teacherReplyUser;
        mTeacherReplyTv.setText(getString(R.string.contact_book_teacher_reply_format, teacherReplyUser, date2.toString()));
        mTeacherReply02Tv.setText(getString(R.string.contact_book_teacher_reply_format, teacherReplyUser, date2.toString()));
        int scrollDirection = View.FOCUS_UP;
        // Deadline lock, measured from midnight of the last reply day to the current hour. Parents
        // are locked after more than one INTERVAL_DAY, teachers after more than four. Example for
        // a parent: now at 09:30 the next day floors to 09:00, which gives 33 hours and locks. At
        // 00:10 it floors to 00:00, which is exactly 24 hours, not more, so the form stays open. A
        // lock hides the header button and makes the first note, the first reply, the phone box
        // and the teacher fields read-only.
        if ((mIsParentReview && (cal.getTimeInMillis() - cal2.getTimeInMillis()) > AlarmManager.INTERVAL_DAY) || (mIsTeacherReview && (cal.getTimeInMillis() - cal2.getTimeInMillis()) > (AlarmManager.INTERVAL_DAY * 4))) {
            mHeaderRightBtn.setVisibility(View.GONE);
            Tool.setEditTextEnable(mParentNoteEt, false);
            Tool.setEditTextEnable(mTeacherReplyEt, false);
            mTeacherReplyTelCb.setClickable(false);
            mTeacherEditable = false;
        } else if (mIsParentReview) {
            mParentNoteEt.requestFocus();
        } else if (mIsTeacherReview) {
            scrollDirection = View.FOCUS_DOWN;
            mTeacherReplyEt.requestFocus();
        }
        // Applies the flags to the generated fields, dropdowns and time rows. The class-wide block
        // is read-only for everyone.
        setEnableStatus(mTeacherLayout, mTeacherEditable);
        setEnableStatus(mParentLayout, mParentEditable);
        setEnableStatus(mClassNoteLayout, false);

        // The recorder row is for templates without parent upload (enableParentUpload 0). It
        // appears when the parent may edit, or when a recording is already on the record.
        if ((mParentEditable || !TextUtils.isEmpty(mCommBook.parentReplyMsg)) && mCommBookStruct.enableParentUpload == 0) {
            mParentRecorderLayout.setVisibility(View.VISIBLE);
            parentRecorderLayoutConfig();
        } else {
            mParentRecorderLayout.setVisibility(View.GONE);
        }

        // Scrolling is posted with a 100 ms delay so it runs after the newly added views have been
        // laid out.
        final int fScrollDirection = scrollDirection;
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(fScrollDirection);
            }
        }, 100);
    }

    /**
     * Copies current input into the record whenever the screen leaves the foreground, including
     * when a picker or recorder opens. This keeps the edits in the shared list object.
     */
    @Override
    public void onPause() {
        saveInput();
        super.onPause();
    }

    /**
     * Clears the static list so the records are not kept after this screen ends; the next launch
     * must set it again.
     */
    @Override
    protected void onDestroy() {
        mCommBookList = null;
        super.onDestroy();
    }

    /**
     * This rebuilds the whole form for mCommBook, and it is called again on every prev/next. The
     * upload holders are recreated, and the picture cache dropped, so files from the previously
     * shown book do not carry over. It
     * ends by calling init, which then adjusts editability.
     */
    private void validView() {
        mUploadFile = new UploadFile();
        mCommonUploadFile = new UploadFile();
        mPersonUploadFile = new UploadFile();
        mParentReplyFile = new UploadFile();
        mParentReply02File = new UploadFile();
        mTempPicList = null;

        // Without a list, prev/next are hidden. With a list, the index is clamped to 0..size-1 and
        // the record is re-read. For 5 records, index 7 becomes 4 and hides Next, and index -1
        // becomes 0 and hides Prev.
        if (mCommBookList == null) {
            mPrevBtn.setVisibility(View.INVISIBLE);
            mNextBtn.setVisibility(View.INVISIBLE);
        } else {
            if (mCurrentIndex <= 0) {
                mCurrentIndex = 0;
                mPrevBtn.setVisibility(View.INVISIBLE);
            } else
                mPrevBtn.setVisibility(View.VISIBLE);
            int lastIndex = mCommBookList.size() - 1;
            if (mCurrentIndex >= lastIndex) {
                mCurrentIndex = lastIndex;
                mNextBtn.setVisibility(View.INVISIBLE);
            } else
                mNextBtn.setVisibility(View.VISIBLE);
            mCommBook = mCommBookList.get(mCurrentIndex);
        }
        if (mCommBook == null)
            return;

        // Class-wide files. The image list takes precedence over a class video, which takes
        // precedence over class audio, so only one kind is shown. With several images, fileType
        // ends as that of the last entry.
        List<SchoolRecord.cbCommFileList> commFiles = mCommBook.commFileList;
        if (commFiles != null && commFiles.size() > 0) {
            for (SchoolRecord.cbCommFileList commFile : commFiles) {
                PickPicListAdapter.Item item = new PickPicListAdapter.Item();
                item.serverPic = commFile.filePath;
                item.mimeType = "image/jpeg";
                mCommonUploadFile.fileType = commFile.fileType;
                mCommonUploadFile.imageList.add(item);
                mCommonFileBtn.setBackgroundResource(R.drawable.pic_file_btn_bg);
            }
        } else if (!TextUtils.isEmpty(mCommBook.commonVideo)) {
            PickPicListAdapter.Item item = new PickPicListAdapter.Item();
            item.serverPic = mCommBook.commonVideo;
            item.mimeType = "video/mpeg";
            mCommonUploadFile.fileType = 2;
            mCommonUploadFile.imageList.add(item);
            mCommonFileBtn.setBackgroundResource(R.drawable.video_file_btn_bg);
        } else if (!TextUtils.isEmpty(mCommBook.commonAudio)) {
            PickPicListAdapter.Item item = new PickPicListAdapter.Item();
            item.serverPic = mCommBook.commonAudio;
            item.mimeType = "audio/mpeg";
            mCommonUploadFile.fileType = 3;
            mCommonUploadFile.imageList.add(item);
            mCommonFileBtn.setBackgroundResource(R.drawable.audio_file_btn_bg);
        }

        // The file button shows only when class files exist, and the download-deadline line
        // appears only when the record is also disabled.
        if (mCommonUploadFile.imageList.size() > 0) {
            mCommonFileBtn.setVisibility(View.VISIBLE);
            mCommonFileBtn.setOnClickListener(this);
            mClassNoteTv.setPadding(mDp5, mDp30, mDp5, mDp30);
            setCommonBookIssueTime(mCommBook.issueTime, mCommonIssueTimeTv, mCommBook.disabled);
        } else {
            mCommonFileBtn.setVisibility(View.GONE);
            mCommonFileBtn.setOnClickListener(null);
            mClassNoteTv.setPadding(mDp5, mDp5, mDp5, mDp5);
            setCommonBookIssueTime(mCommBook.issueTime, mCommonIssueTimeTv, false);
        }

        // Personal files follow the same image, video, audio precedence. They fill mUploadFile,
        // which is both the editable grid's data and what saveInput writes back.
        List<SchoolRecord.cbFileList> files = mCommBook.fileList;
        if (files != null && files.size() > 0) {
            for (SchoolRecord.cbFileList file : files) {
                PickPicListAdapter.Item item = new PickPicListAdapter.Item();
                item.serverPic = file.filePath;
                item.mimeType = "image/jpeg";
                mUploadFile.fileType = file.fileType;
                mUploadFile.imageList.add(item);
            }
        } else if (!TextUtils.isEmpty(mCommBook.personVideo)) {
            PickPicListAdapter.Item item = new PickPicListAdapter.Item();
            item.serverPic = mCommBook.personVideo;
            item.mimeType = "video/mpeg";
            mUploadFile.fileType = 2;
            mUploadFile.imageList.add(item);
        } else if (!TextUtils.isEmpty(mCommBook.personAudio)) {
            PickPicListAdapter.Item item = new PickPicListAdapter.Item();
            item.serverPic = mCommBook.personAudio;
            item.mimeType = "audio/mpeg";
            mUploadFile.fileType = 3;
            mUploadFile.imageList.add(item);
        }
        // On a disabled record nothing can be added, and the files sit behind a read-only button,
        // with mPersonUploadFile sharing the mUploadFile object. The deadline line shows only when
        // approved is 1. A fileType of 0 or an unknown type keeps the button's current background.
        if (mCommBook.disabled) {
            mAddFileLl.setVisibility(View.GONE);
            mUploadFileGrid.setVisibility(View.GONE);

            mPersonUploadFile = mUploadFile;
            if (mPersonUploadFile.imageList.size() > 0) {
                mPersonFileBtn.setVisibility(View.VISIBLE);
                mPersonFileBtn.setOnClickListener(this);
                mTeacherNoteEt.setPadding(mDp5, mDp30, mDp5, mDp30);
                setCommonBookIssueTime(mCommBook.issueTime, mPersonIssueTimeTv, mCommBook.approved == 1);
                switch (mPersonUploadFile.fileType) {
                    case 0:
                        break;
                    case 1:
                        mPersonFileBtn.setBackgroundResource(R.drawable.pic_file_btn_bg);
                        break;
                    case 2:
                        mPersonFileBtn.setBackgroundResource(R.drawable.video_file_btn_bg);
                        break;
                    case 3:
                        mPersonFileBtn.setBackgroundResource(R.drawable.audio_file_btn_bg);
                        break;
                }
            } else {
                mPersonFileBtn.setVisibility(View.GONE);
                mPersonFileBtn.setOnClickListener(null);
                mTeacherNoteEt.setPadding(mDp5, mDp5, mDp5, mDp5);
                setCommonBookIssueTime(mCommBook.issueTime, mPersonIssueTimeTv, false);
            }
        } else {
            mPersonFileBtn.setVisibility(View.GONE);
            if (mCommBookStruct.enablePersonUpload == 1) {
                mAddFileLl.setVisibility(View.VISIBLE);
                mUploadFileGrid.setVisibility(View.VISIBLE);
                mUploadFileListAdapter.setData(mUploadFile.imageList);
                setCommonBookIssueTime(mCommBook.issueTime, mPersonIssueTimeTv, false);
            } else {
                mAddFileLl.setVisibility(View.GONE);
                mUploadFileGrid.setVisibility(View.GONE);
            }
        }

        // First-round parent reply files are read-only. Their deadline line counts from
        // parentReviewTime, and the button icon follows the fileType of the last entry. These
        // items get no mimeType.
        List<SchoolRecord.cbParentFileList> parentReplyFiles = mCommBook.parentReplyFileList;
        if (parentReplyFiles != null && parentReplyFiles.size() > 0) {
            mParentReplyFileBtn.setVisibility(View.VISIBLE);
            mParentReplyFileBtn.setOnClickListener(this);
            setCommonBookIssueTime(mCommBook.parentReviewTime, mParentReplyFileIssueTimeTv, true);
            for (SchoolRecord.cbParentFileList parentReplyFile : parentReplyFiles) {
                PickPicListAdapter.Item item = new PickPicListAdapter.Item();
                mParentReplyFile.fileType = parentReplyFile.fileType;
                item.serverPic = parentReplyFile.filePath;
                mParentReplyFile.imageList.add(item);
            }
            switch (mParentReplyFile.fileType) {
                case 0:
                    break;
                case 1:
                    mParentReplyFileBtn.setBackgroundResource(R.drawable.pic_file_btn_bg);
                    break;
                case 2:
                    mParentReplyFileBtn.setBackgroundResource(R.drawable.video_file_btn_bg);
                    break;
                case 3:
                    mParentReplyFileBtn.setBackgroundResource(R.drawable.audio_file_btn_bg);
                    break;
            }
        } else {
            mParentReplyFileBtn.setVisibility(View.GONE);
            mParentReplyFileBtn.setOnClickListener(null);
            setCommonBookIssueTime(mCommBook.parentReviewTime, mParentReplyFileIssueTimeTv, false);
        }

        // Second-round parent reply files, handled like the first round but dated from
        // parentReviewTime2.
        List<SchoolRecord.cbParentFileList> parentReplyFiles2 = mCommBook.parentReplyFileList2;
        if (parentReplyFiles2 != null && parentReplyFiles2.size() > 0) {
            mParentReply02FileBtn.setVisibility(View.VISIBLE);
            mParentReply02FileBtn.setOnClickListener(this);
            setCommonBookIssueTime(mCommBook.parentReviewTime2, mParentReply02FileIssueTimeTv, true);
            for (SchoolRecord.cbParentFileList parentReplyFile : parentReplyFiles2) {
                PickPicListAdapter.Item item = new PickPicListAdapter.Item();
                mParentReply02File.fileType = parentReplyFile.fileType;
                item.serverPic = parentReplyFile.filePath;
                mParentReply02File.imageList.add(item);
            }
            switch (mParentReply02File.fileType) {
                case 0:
                    break;
                case 1:
                    mParentReply02FileBtn.setBackgroundResource(R.drawable.pic_file_btn_bg);
                    break;
                case 2:
                    mParentReply02FileBtn.setBackgroundResource(R.drawable.video_file_btn_bg);
                    break;
                case 3:
                    mParentReply02FileBtn.setBackgroundResource(R.drawable.audio_file_btn_bg);
                    break;
            }
        } else {
            mParentReply02FileBtn.setVisibility(View.GONE);
            mParentReply02FileBtn.setOnClickListener(null);
            setCommonBookIssueTime(mCommBook.parentReviewTime2, mParentReply02FileIssueTimeTv, false);
        }
        // Parents may attach files when the template allows it and a parent round is open: before
        // any teacher review, or after a teacher reply but before the second teacher review. init
        // uses the same condition to keep the header button visible.
        if (mIsParentReview && mCommBookStruct.enableParentUpload == 1 && (mCommBook.teacherReviewTime.getTime() <= 0 || (mCommBook.teacherReviewTime.getTime() > 0 && !TextUtils.isEmpty(mCommBook.teacherReply) && mCommBook.teacherReviewTime2.getTime() <= 0))) {
            mAddFileLl.setVisibility(View.VISIBLE);
            mUploadFileGrid.setVisibility(View.VISIBLE);

        }
        // Class and student file buttons appear only when their paths are non-empty.
        mClassFileBtn.setVisibility(TextUtils.isEmpty(mCommBook.classFile) ? View.GONE : View.VISIBLE);
        mStudentFileBtn.setVisibility(TextUtils.isEmpty(mCommBook.studentFile) ? View.GONE : View.VISIBLE);
        // A parent sees no class block, and no teacher-note block, when that block has neither
        // text nor any file.
        if (mIsParentReview) {
            if (TextUtils.isEmpty(mCommBook.classNote) && TextUtils.isEmpty(mCommBook.classFile)
                    && (mCommBook.commFileList == null || mCommBook.commFileList.size() == 0)
                    && TextUtils.isEmpty(mCommBook.commonAudio) && TextUtils.isEmpty(mCommBook.commonVideo)) {
                mCommonNoteView.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(mCommBook.teacherNote) && TextUtils.isEmpty(mCommBook.studentFile)
                    && (mCommBook.fileList == null || mCommBook.fileList.size() == 0)
                    && TextUtils.isEmpty(mCommBook.personAudio) && TextUtils.isEmpty(mCommBook.personVideo)) {
                findViewById(R.id.comm_book_teacher_note_layout).setVisibility(View.GONE);
            }
        }

        // Generated sections are cleared first, so moving with prev/next does not stack a second
        // copy on top of the previous record's fields.
        mParentLayout.removeAllViews();
        mTeacherLayout.removeAllViews();
        if (mClassNoteLayout.getChildCount() > 0)
            mClassNoteLayout.removeAllViews();
        //聯絡簿請假，封鎖其他項目
        boolean hideLeave = mCommBook.isLeave == 0 && mIsParentReview;
        if (!mCommBookStruct.enableLeave || hideLeave) {
            mIsLeaveCb.setVisibility(View.GONE);
            mIsLeaveCb.setEnabled(false);
        } else {
            mIsLeaveCb.setVisibility(View.VISIBLE);
            mIsLeaveCb.setEnabled(true);
        }
        // Each top-level template node becomes a labelled block with one level-2 frame per child.
        // forParent decides whether the block goes into the parent or the teacher section.
        for (CommBookStruct struct_01 : mCommBookStruct.childList) {
            LinearLayout layout = drawCommonBookUI_Lv1(struct_01);
            for (CommBookStruct struct_02 : struct_01.childList) {
                layout.addView(drawCommBookUI_Lv2(struct_02));
            }
            (struct_01.forParent ? mParentLayout : mTeacherLayout).addView(layout);
        }
        // Class-wide sections come from the template's commonList and are built only when the
        // record carries common data.
        if ((mCommBookStruct.commonList != null) && (mCommBookStruct.commonList.size() > 0) &&
                (mCommBook.getCommonData() != null) && (mCommBook.getCommonData().size() > 0)) {
            for (CommBookStruct cbs : mCommBookStruct.commonList) {
                LinearLayout layout = drawCommonBookUI_Lv1(cbs);
                for (CommBookStruct cbs2 : cbs.commonList) {
                    layout.addView(drawCommBookUI_Lv2(cbs2));
                }
                mClassNoteLayout.addView(layout);
            }
        }
        // init runs last so its enable/disable pass covers the views just added.
        init();
    }

    /**
     * Tells the server once that the parent has opened the record. On a positive result code,
     * parentReviewTime is set locally so a later rebuild does not send it again. Any other result
     * leaves the time unchanged.
     */
    private void readCommBook() {
        if (mCommBook.parentReviewTime.getTime() <= 0) {
            BodyParam.ContactBookReview params = new BodyParam.ContactBookReview();
            params.userId = mUserId;
            params.apiToken = mApiToken;
            params.isParentReview = 1;
            params.schoolRecordIdList = Arrays.asList(mCommBook.schoolRecordId);
            ApiHelper.getApiService().putContactBookReview(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), false) {
                        @Override
                        public void onNext(RequestResult<String> item) {
                            if (item.code > 0)
                                mCommBook.parentReviewTime = new Date();
                        }
                    });
        }
    }

    /**
     * Shows two lines under a file button: the formatted issue time, and a download deadline one
     * month later. Otherwise it hides and clears the view. Calendar clamps the month step, so an
     * issue on the 31st ends on the last day of a shorter next month.
     */
    private void setCommonBookIssueTime(Date issueDate, TextView issueTimeTv, boolean showTime) {
        if (showTime) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(issueDate);
            cal.add(Calendar.MONTH, 1);
            issueTimeTv.setVisibility(View.VISIBLE);
            issueTimeTv.setText(TextUtils.concat());
            issueTimeTv.setText(TextUtils.concat(Tool.formatIssueTime(issueDate), "\n", getString(R.string.download_due_format, sdf2.format(cal.getTime()))));
        } else {
            issueTimeTv.setVisibility(View.GONE);
            issueTimeTv.setText("");
        }
    }

    /**
     * Outer block of a template node: vertical and full width with activity margins. It gets a
     * label only when the node has a name.
     */
    private LinearLayout drawCommonBookUI_Lv1(CommBookStruct struct) {
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(mHorMargin, mVerMargin, mHorMargin, mVerMargin);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (!TextUtils.isEmpty(struct.name)) {
            TextView view = (TextView) mLi.inflate(R.layout.inc_comm_book_label, null, false);
            view.setText(struct.toString());
            layout.addView(view);
        }
        return layout;
    }

    /**
     * Frame of a level-2 node. It holds an optional icon loaded by Glide at 300x300, a label, and
     * the node's inputs in a bordered box. The box is added only when it has at least one child
     * view.
     */
    private LinearLayout drawCommBookUI_Lv2(CommBookStruct struct) {
        LinearLayout layout = (LinearLayout) mLi.inflate(R.layout.inc_comm_book_lv2_frame, null, false);
        ImageView image = (ImageView) layout.findViewById(R.id.imgInputIcon);
        LinearLayout listGroup = (LinearLayout) layout.findViewById(R.id.listLv2Content);
        if (!TextUtils.isEmpty(struct.inputImg)) {
            image.setVisibility(View.VISIBLE);
            if (isMyKingdomKidsApp && (struct.childList == null || struct.childList.size() == 0)) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Tool.transDP2PX(this, 40), Tool.transDP2PX(this, 40));
                layoutParams.gravity = Gravity.CENTER;
                image.setLayoutParams(layoutParams);
            }
            Glide.with(this).load(ApiHelper.getImgUrl(struct.inputImg)).override(300, 300).crossFade().into(image);
        } else
            image.setVisibility(View.GONE);
        TextView label = (TextView) mLi.inflate(R.layout.inc_comm_book_label, null, false);
        if (isMyKingdomKidsApp)
            label.setText(struct.toString(mLang));
        else
            label.setText(struct.toString());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, mDp5 * 2, 0, 0);
        listGroup.addView(label, params);

        LinearLayout content = drawCommonBookItems(struct, LinearLayout.VERTICAL);
        content.setBackgroundResource(R.drawable.bg_rounded_corner_border);
        if (content.getChildCount() > 0) {
            listGroup.addView(content);
        }

        return layout;
    }

    /**
     * Sorts a node's children into selection items (inputType 1, or 4 for multi-choice), inputs
     * (2, 3, 5, 6) and sub-layouts (0); other types are skipped. Children come from childList, or
     * from commonList when forCommon is not 0. Selections become one dropdown titled by this node.
     * Inputs follow, with margins only when there are two or more. Sub-layouts recurse
     * horizontally.
     */
    private LinearLayout drawCommonBookItems(CommBookStruct struct, int orientation) {
        List<CommBookStruct> listSelection = new ArrayList<>();
        List<CommBookStruct> listInput = new ArrayList<>();
        List<CommBookStruct> listLayout = new ArrayList<>();
        LinearLayout content = new LinearLayout(this);
        LinearLayout.LayoutParams params02 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params02.setMargins(0, mDp2, 0, 0);
        content.setLayoutParams(params02);
        content.setOrientation(orientation);
        List<CommBookStruct> structList = struct.forCommon == 0 ? struct.childList : struct.commonList;
        for (CommBookStruct struct_03 : structList) {
            switch (struct_03.inputType) {
                case 1:
                case 4://多選
                    listSelection.add(struct_03);
                    break;
                case 2:
                case 3:
                case 5:
                case 6:
                    listInput.add(struct_03);
                    break;
                case 0:
                    listLayout.add(struct_03);
                    break;
            }
        }

        if (listSelection.size() > 0) {
            // Sorted by CommBookStruct's natural ordering, so the first option here is the default
            // that fillSelectionString picks.
            Collections.sort(listSelection);
            boolean forCommon = struct.forCommon == 1;
            if (isMyKingdomKidsApp)
                drawSelectionUI(forCommon, content, struct.toString(mLang), listSelection);
            else
                drawSelectionUI(forCommon, content, struct.toString(), listSelection);
        }
        if (listInput.size() > 0) {
            Collections.sort(listInput);
            drawInputUI(content, listInput, listInput.size() > 1);
        }
        Collections.sort(listLayout);
        for (CommBookStruct struct_03 : listLayout) {
            content.addView(drawCommonBookItems(struct_03, LinearLayout.HORIZONTAL));
        }
        return content;
    }

    /**
     * Adds one view per input node: a checkbox for type 6, a time row for type 3, and a text field
     * for types 2 and 5 (5 is numeric with decimals). Values live in the record's data map, or its
     * common map when forCommon is not 0, keyed by the node id as a string. The same key is set as
     * the view tag for fillEditTextValue and onTimeSet.
     */
    private void drawInputUI(final ViewGroup rootView, List<CommBookStruct> listInput, boolean verticalMargin) {
        for (CommBookStruct commBookStruct : listInput) {
            if (commBookStruct.inputType == 2 || commBookStruct.inputType == 5 || commBookStruct.inputType == 3 || commBookStruct.inputType == 6) {
                final SchoolRecordCommBook.CommBookValue CBData = commBookStruct.forCommon == 0 ? mCommBook.getData() : mCommBook.getCommonData();
                final String key = String.valueOf(commBookStruct.commBookStruct_id);
                final ViewGroup childView;
                if (commBookStruct.inputType == 6) {
                    childView = (ViewGroup) mLi.inflate(R.layout.inc_comm_book_input_type_check_box, null, false);
                    CheckBox checkbox = (CheckBox) childView.findViewById(R.id.checkbox);
                    checkbox.setTag(key);
                    // The listener is attached before the stored value is applied. A stored "1"
                    // therefore fires it once and rewrites "1", while an unchecked start fires
                    // nothing and stores no key.
                    checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            CBData.put(key, isChecked ? "1" : "0");
                        }
                    });
                    String isCheck = CBData.get(key);
                    checkbox.setChecked(!TextUtils.isEmpty(isCheck) && isCheck.equals("1"));
                } else if (commBookStruct.inputType == 3) {
                    childView = (ViewGroup) mLi.inflate(R.layout.inc_comm_book_input_time, null, false);
                    final ImageButton clearImgBtn = (ImageButton) childView.findViewById(R.id.clear_btn);
                    // The layout is expected to hold the label at child 0 and the time view inside
                    // child 1. The click handler below relies on the same order.
                    final TextView timeTv = (TextView) childView.getChildAt(1).findViewById(R.id.time_tv);
                    timeTv.setText(CBData.get(key));
                    timeTv.setTag(key);
                    clearImgBtn.setTag("ClearTimeBtn");
                    clearImgBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CBData.put(key, "");
                            timeTv.setText("");
                        }
                    });
                    // Tapping the row remembers its time view for onTimeSet and opens the picker
                    // at the stored "HH:mm" time, or at the current time if none is stored. If
                    // only the minute fails to parse, the hour from the text is kept with the
                    // current minute.
                    childView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tool.hideKeyboard(CommBookEditActivity.this);
                            ViewGroup contentView = (ViewGroup) v;
                            mCurrentTimeTv = (TextView) contentView.getChildAt(1).findViewById(R.id.time_tv);
                            final Calendar c = Calendar.getInstance();
                            int hour = c.get(Calendar.HOUR_OF_DAY);
                            int minute = c.get(Calendar.MINUTE);
                            String timeText = mCurrentTimeTv.getText().toString();
                            if (!TextUtils.isEmpty(timeText)) {
                                try {
                                    String[] split = timeText.split(":");
                                    hour = Integer.parseInt(split[0]);
                                    minute = Integer.parseInt(split[1]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The fragment is created without arguments, so its starting time is
                            // passed through its static fields.
                            TimePickerFragment.hour = hour;
                            TimePickerFragment.minute = minute;
                            TimePickerFragment newFragment = new TimePickerFragment();
                            newFragment.show(getSupportFragmentManager(), "timePicker");
                        }
                    });

                } else {
                    // In both text layouts, child 0 is the label and child 1 the EditText. Only
                    // class-wide fields turn web addresses into links.
                    if (commBookStruct.inputLines > 1) {
                        childView = (ViewGroup) mLi.inflate(R.layout.inc_comm_book_input_text_multi, null, false);
                    } else {
                        childView = (ViewGroup) mLi.inflate(R.layout.inc_comm_book_input_text_single, null, false);
                    }
                    EditText text = (EditText) childView.getChildAt(1);
                    //聯絡簿的班級聯絡簿，才會具有linkify
                    if (commBookStruct.forCommon == 1)
                        text.setAutoLinkMask(Linkify.WEB_URLS);
                    text.setTag(key);
                    text.setOnLongClickListener(this);
                    text.setText(CBData.get(key));

                    // inputLength caps the characters and sets the width to 20dp per character, so
                    // 10 gives 200dp. Lengths under 12 are forced to one line. inputLines above 1
                    // sets a minimum height of 20dp per line, so 3 gives 60dp.
                    if (commBookStruct.inputLength > 0) {
                        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(commBookStruct.inputLength)});
                        text.setWidth(mDp5 * 4 * commBookStruct.inputLength);
                        if (commBookStruct.inputLength < 12) {
                            text.setLines(1);
                            text.setSingleLine(true);
                        }
                    }
                    if (commBookStruct.inputType == 5)
                        text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    if (commBookStruct.inputLines > 1) {
                        text.setMinHeight(mDp5 * 4 * commBookStruct.inputLines);
                    }
                }
                // A nameless node hides its label, which is child 0 in every input layout.
                if (TextUtils.isEmpty(commBookStruct.name)) {
                    childView.getChildAt(0).setVisibility(View.GONE);
                } else
                    ((TextView) childView.getChildAt(0)).setText(commBookStruct.toString());

                LinearLayout.LayoutParams params03 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (verticalMargin)
                    params03.setMargins(mDp5, mDp5, mDp5, mDp5);
                rootView.addView(childView, params03);
            }
        }
    }

    /**
     * Draws one dropdown row for a group of options, keeps the list in its tag, and shows the
     * current choice via fillSelectionString. Child 1 is tagged so setEnableStatus can hide the
     * arrow. Tapping opens a single- or multi-choice dialog. OK writes the choice into the
     * record's data map, while cancel leaves the map untouched.
     */
    private void drawSelectionUI(final boolean forCommon, final ViewGroup rootView, final String fieldName, List<CommBookStruct> listSelection) {
        if (listSelection.size() > 0) {
            final ViewGroup childView = (ViewGroup) mLi.inflate(R.layout.inc_comm_book_dropdown, null, false);
            childView.setTag(listSelection);
            LinearLayout.LayoutParams params03 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params03.setMargins(0, 0, 0, 0);
            rootView.addView(childView, params03);
            fillSelectionString(forCommon ? mCommBook.getCommonData() : mCommBook.getData(), (TextView) childView.getChildAt(0), listSelection);
            childView.getChildAt(1).setTag("DropdownImg");
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View dropdownView) {
                    Tool.hideKeyboard(CommBookEditActivity.this);
                    final List<CommBookStruct> mulItems = (List<CommBookStruct>) childView.getTag();
                    int size = mulItems.size();
                    final String[] items = new String[size];
                    final boolean[] select = new boolean[size];
                    int checkedIndex = 0;
                    for (int i = 0; i < size; i++) {
                        CommBookStruct struct = mulItems.get(i);
                        if (isMyKingdomKidsApp)
                            items[i] = struct.toString(mLang);
                        else
                            items[i] = struct.toString();
                        // Checked states are rebuilt from getData each time the dialog opens, so
                        // flags changed in a cancelled dialog do not persist. For single choice,
                        // the last checked option is preselected, or the first when none is.
                        struct.isChecked = mCommBook.getData().containsKey(String.valueOf(struct.commBookStruct_id));
                        select[i] = struct.isChecked;
                        if (struct.isChecked)
                            checkedIndex = i;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(CommBookEditActivity.this)
                            .setTitle(fieldName);
                    // The first option's inputType decides the dialog kind; 4 gives multi-choice.
                    if (mulItems.get(0).inputType == 4) {
                        builder.setMultiChoiceItems(items, select, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                final CommBookStruct struct = mulItems.get(which);
                                if (isChecked) {
                                    // The option whose name equals this fixed string excludes the
                                    // others. Ticking it unticks every other item, and ticking any
                                    // other item unticks it.
                                    if ("\u7121".equals(struct.name)) {
                                        for (int i = 0; i < items.length; i++) {
                                            if (which != i) {
                                                ((AlertDialog) dialog).getListView().setItemChecked(i, false);
                                                mulItems.get(i).isChecked = false;
                                                select[i] = false;
                                            }
                                        }
                                    } else {
                                        for (int i = 0; i < items.length; i++) {
                                            if (which != i && "\u7121".equals(items[i])) {
                                                ((AlertDialog) dialog).getListView().setItemChecked(i, false);
                                                mulItems.get(i).isChecked = false;
                                                select[i] = false;
                                            }
                                        }
                                    }
                                }
                                mulItems.get(which).isChecked = isChecked;
                            }
                        });
                    } else {
                        builder.setSingleChoiceItems(items, checkedIndex, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                for (CommBookStruct commBookStruct : mulItems) {
                                    commBookStruct.isChecked = false;
                                }
                                mulItems.get(item).isChecked = true;
                            }
                        });
                    }
                    // A chosen option is stored as its id key with an empty value, and an unchosen
                    // one is removed, so the key's presence is the selection. The row is then
                    // refilled, which also redraws the chosen options' inputs.
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SchoolRecordCommBook.CommBookValue CBData = mCommBook.getData();
                            for (CommBookStruct commBookStruct : mulItems) {
                                String key = String.valueOf(commBookStruct.commBookStruct_id);
                                if (commBookStruct.isChecked) {
                                    CBData.put(key, "");
                                } else
                                    CBData.remove(key);
                            }
                            fillSelectionString(CBData, (TextView) ((ViewGroup) dropdownView).getChildAt(0), mulItems);
                        }
                    }).setNegativeButton(R.string.cancel, null);
                    showAlertDialog(builder);
                }
            });
        }
    }

    /**
     * An editable parent sees the add-recording label and the record button; otherwise only the
     * listen label shows. The listen button appears when a recording is on the record or a new one
     * is attached.
     */
    private void parentRecorderLayoutConfig() {
        if (mParentEditable) {
            mParentRecorderLabel.setText(R.string.contact_book_add_audio_file_msg);
            mAudioRecordBtn.setVisibility(View.VISIBLE);
        } else {
            mParentRecorderLabel.setText(R.string.contact_book_audio_file_msg);
            mAudioRecordBtn.setVisibility(View.GONE);
        }
        boolean hasImage = mParentUploadFile.imageList != null && mParentUploadFile.imageList.size() > 0;
        if (TextUtils.isEmpty(mCommBook.parentReplyMsg) && !hasImage)
            mAudioPreviewBtn.setVisibility(View.GONE);
        else
            mAudioPreviewBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Plays the newly attached recording if there is one, otherwise the one on the server. A local
     * path has its "file:/" prefix removed. From Android N on, it is shared as a content URI from
     * the app's FileProvider with read permission. An exception while starting the player is only
     * logged.
     */
    private void previewAudioFile() {
        Uri uri;
        if (mParentUploadFile.imageList != null && mParentUploadFile.imageList.size() > 0) {
            File file = new File(mParentUploadFile.imageList.get(0).imgPath.replaceFirst("file:/", ""));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            } else
                uri = Uri.parse(mParentUploadFile.imageList.get(0).imgPath);
        } else
            uri = Uri.parse(ApiHelper.getQiniuUrl(mCommBook.parentReplyMsg));
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "audio/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the labels of the selected options, those whose id key is in the map, joined with ",
     * ". With none selected, the first option is selected and written to the map, so showing the
     * form records a default: for options A and B with an empty map, the text becomes "A" and A's
     * key is stored. Then every view after the first in the row's grandparent container is
     * removed, and the input fields (types 2, 3, 5) of each selected option's children are
     * appended there.
     */
    private void fillSelectionString(SchoolRecordCommBook.CommBookValue CBData, TextView selectionTv, List<CommBookStruct> listSelection) {
        StringBuilder builder = new StringBuilder();
        for (CommBookStruct commBookStruct : listSelection) {
            String key = String.valueOf(commBookStruct.commBookStruct_id);
            if (CBData.containsKey(key)) {
                if (builder.length() > 0)
                    builder.append(", ");
                if (isMyKingdomKidsApp)
                    builder.append(commBookStruct.toString(mLang));
                else
                    builder.append(commBookStruct.toString());
                commBookStruct.isChecked = true;
            } else
                commBookStruct.isChecked = false;
        }
        if (builder.length() == 0 && listSelection.size() > 0) {
            CommBookStruct struct = listSelection.get(0);
            String key = String.valueOf(struct.commBookStruct_id);
            CBData.put(key, "");
            if (isMyKingdomKidsApp) {
                builder.append(struct.toString(mLang));
            } else
                builder.append(struct.toString());
            struct.isChecked = true;
        }
        selectionTv.setText(builder.toString());
        ViewGroup rootView = (ViewGroup) selectionTv.getParent().getParent();
        int childCount = rootView.getChildCount();
        if (childCount > 1)
            rootView.removeViews(1, childCount - 1);
        for (CommBookStruct struct : listSelection) {
            List<CommBookStruct> structList = struct.forCommon == 1 ? struct.commonList : struct.childList;
            if (struct.isChecked && structList.size() > 0) {
                for (CommBookStruct commBookStruct : structList) {
                    if (commBookStruct.inputType == 2 || commBookStruct.inputType == 5 || commBookStruct.inputType == 3) {
                        ArrayList<CommBookStruct> items = new ArrayList<>(1);
                        items.add(commBookStruct);
                        drawInputUI(rootView, items, true);
                    }
                }
            }
        }
    }

    /**
     * Only visibility changes. The fields keep their values, and saveInput still reads them.
     */
    private void setStatusItemsDisabled(boolean disabled) {
        mTeacherLayout.setVisibility(disabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Copies form values into mCommBook, and only one branch runs. A record that is not disabled
     * takes the teacher branch, even in a review mode. A disabled one saves the parent or
     * teacher-review fields, or nothing. Only first-round notes and replies are stored here;
     * putCommBookReview reads the second-round fields itself.
     */
    private void saveInput() {
        if (mCommBook == null)
            return;
        if (!mCommBook.disabled) {
            // changeToEditedStatus is applied on every save of an editable record, even when
            // nothing changed.
            mCommBook.isLeave = mIsLeaveCb.isChecked() ? 1 : 0;
            mCommBook.changeToEditedStatus();
            fillEditTextValue(mTeacherLayout);
            mCommBook.teacherNote = mTeacherNoteEt.getText().toString();

            // With personal upload enabled, the file fields are rebuilt from mUploadFile. Images
            // become fileList entries built from serverPic, while a video or audio stores the
            // first item's serverPic. An empty holder clears all three.
            if (mCommBookStruct.enablePersonUpload == 1) {
                mCommBook.fileList = new ArrayList<>();
                mCommBook.personVideo = "";
                mCommBook.personAudio = "";
                if (mUploadFile.imageList != null && mUploadFile.imageList.size() > 0) {
                    if (mUploadFile.fileType == 1) {
                        for (PickPicListAdapter.Item item : mUploadFile.imageList) {
                            SchoolRecord.cbFileList cbFileList = new SchoolRecord.cbFileList();
                            cbFileList.schoolRecordFile_id = 0;
                            cbFileList.schoolRecord_id = 0;
                            cbFileList.file_nm = item.serverPic;
                            cbFileList.filePath = item.serverPic;
                            cbFileList.fileType = 1;
                            mCommBook.fileList.add(cbFileList);
                        }
                    } else if (mUploadFile.fileType == 2) {
                        String filePath = mUploadFile.imageList.get(0).serverPic;
                        if (!TextUtils.isEmpty(filePath))
                            mCommBook.personVideo = filePath;
                    } else if (mUploadFile.fileType == 3) {
                        String filePath = mUploadFile.imageList.get(0).serverPic;
                        if (!TextUtils.isEmpty(filePath))
                            mCommBook.personAudio = filePath;
                    }
                }
            }
        } else if (mIsParentReview)

        {
            // Parent review saves the parent section's generated text fields and the first parent
            // note.
            fillEditTextValue(mParentLayout);
            mCommBook.parentNote = mParentNoteEt.getText().

                    toString();
        } else if (mIsTeacherReview)

        {
            // Teacher review saves only the first reply and the phone-reply flag.
            mCommBook.teacherReply = mTeacherReplyEt.getText().

                    toString();

            mCommBook.teacherTelReply = mTeacherReplyTelCb.isChecked() ? 1 : 0;
        }

    }

    /**
     * Walks the tree and stores each EditText whose tag is a String in getData under that key.
     * Checkboxes and time rows write their values as they change, so only text fields need this
     * pass.
     */
    private void fillEditTextValue(ViewGroup rootView) {
        int size = rootView.getChildCount();
        for (int i = 0; i < size; i++) {
            View view = rootView.getChildAt(i);
            if (view instanceof EditText && (view.getTag() instanceof String)) {
                EditText text = (EditText) view;
                mCommBook.getData().put((String) text.getTag(), text.getText().toString());
            } else if (view instanceof ViewGroup) {
                fillEditTextValue((ViewGroup) view);
            }
        }
    }

    /**
     * Applies an editable state recursively. Disabling clears every child's click listener, so
     * dropdown and time rows stop opening dialogs, and enabling does not restore those listeners.
     * Tagged dropdown arrows become invisible but keep their space, while clear-time buttons
     * disappear.
     */
    private void setEnableStatus(ViewGroup view, boolean enable) {
        int size = view.getChildCount();
        for (int i = 0; i < size; i++) {
            View childView = view.getChildAt(i);
            if (!enable) {
                childView.setOnClickListener(null);
                childView.setClickable(false);
            }
            if (childView instanceof EditText) {
                Tool.setEditTextEnable((EditText) childView, enable);
            } else if (childView instanceof ImageView && "DropdownImg".equals(childView.getTag())) {
                childView.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
            } else if (childView instanceof ImageButton && "ClearTimeBtn".equals(childView.getTag())) {
                childView.setVisibility(enable ? View.VISIBLE : View.GONE);
            } else if (childView instanceof ViewGroup) {
                setEnableStatus((ViewGroup) childView, enable);
            }
        }
    }

    /**
     * EditText is a TextView, so both are copied. Non-empty text goes to the clipboard, and the
     * event is consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v instanceof TextView || v instanceof EditText) {
            String msg = ((TextView) v).getText().toString();
            if (!TextUtils.isEmpty(msg))
                Tool.copyTextToClipboard(this, msg);
        }
        return true;
    }

    /**
     * Switches the active holder to images first, then opens the picker with the holder's items as
     * preselection and a limit of 10. The answer arrives as request 1005.
     */
    private void pickImageFromLocal() {
        loadTempPicList();
        Intent intent = new Intent(this, PickPicActivity.class);
        intent.putExtra("EXTRA_NAME_MAX_SELECT_COUNT", 10);
        intent.putExtra("EXTRA_NAME_SELECTED_IMAGE_IDS", (mIsTeacher ? mUploadFile : mParentUploadFile).imageList);
        startActivityForResult(intent, 1005);
    }

    /**
     * If the active holder is not already images, it becomes one and takes the cached picture
     * list, or a new empty one, dropping its video or audio item. The cached list is shared, not
     * copied.
     */
    private void loadTempPicList() {
        UploadFile uploadFile = mIsTeacher ? mUploadFile : mParentUploadFile;
        if (uploadFile == null)
            return;
        if (uploadFile.fileType == 1)
            return;
        uploadFile.fileType = 1;
        if (mTempPicList == null) {
            mTempPicList = new ArrayList<>();
        }
        uploadFile.imageList = mTempPicList;
    }

    /**
     * Before a video or audio replaces the holder's content, a copy of its pictures is kept. It
     * must be a copy, because attachVideo and attachAudio clear the holder's list in place, which
     * would empty a shared list.
     */
    private void cacheTempPicList() {
        UploadFile uploadFile = mIsTeacher ? mUploadFile : mParentUploadFile;
        if (uploadFile == null)
            return;
        if (uploadFile.fileType != 1)
            return;
        mTempPicList = new ArrayList<>();
        mTempPicList.addAll(uploadFile.imageList);
    }

    /**
     * Opens a picker filtered to videos; the answer arrives as request 1013.
     */
    private void pickVideoFromLocal() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        startActivityForResult(intent, 1013);
    }

    /**
     * Every result, including a cancel, scrolls to the bottom and acts on the holder chosen by
     * mIsTeacher. For a teacher it ends with teacherUploadFile, which uploads only when local
     * files are waiting.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(View.FOCUS_DOWN);
            }
        }, 100);
        UploadFile uploadFile = mIsTeacher ? mUploadFile : mParentUploadFile;
        switch (requestCode) {
            // pick local images
            case 1005:
                if (resultCode == RESULT_OK) {
                    // The picker returns the full new selection, which replaces the holder's list.
                    uploadFile.imageList = (ArrayList<PickPicListAdapter.Item>) data.getSerializableExtra("EXTRA_NAME_SELECTED_PICS");
                    uploadFile.fileType = 1;
                    if (uploadFile.imageList != null && uploadFile.imageList.size() > 0) {
                        mUploadFileListAdapter.setData(uploadFile.imageList);
                    }
                }
                break;
            // take a picture
            case 1012: {
                if (resultCode == RESULT_OK) {
                    // The photo is in mTakeFile. Its EXIF orientation becomes 0, 90, 180 or 270
                    // degrees, and other or unreadable values leave item.orientation as it was.
                    // The item is appended, and sort is its 1-based position, so with 3 photos
                    // already present it is 4.
                    String path = mTakeFile.getAbsolutePath();
                    PickPicListAdapter.Item item = new PickPicListAdapter.Item();
                    item.imgPath = path;
                    item.mimeType = "image/jpeg";
                    try {
                        ExifInterface exif = new ExifInterface(path);
                        int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        switch (exifOrientation) {
                            case ExifInterface.ORIENTATION_NORMAL:
                                item.orientation = 0;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                item.orientation = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                item.orientation = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                item.orientation = 270;
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    uploadFile.fileType = 1;
                    uploadFile.imageList.add(item);
                    item.sort = uploadFile.imageList.size();
                    mUploadFileListAdapter.setData(uploadFile.imageList);
                }
                break;
            }
            // pick a local video
            case 1013:
                if (resultCode == RESULT_OK) {
                    // A picked video is resolved to a file path and sent to trimming, and the
                    // trimmed result comes back as 1017. If no path is found, an upload-failure
                    // toast shows instead.
                    Intent intent = new Intent(this, VideoTrimActivity.class);
                    String videoFilePath = Tool.getRealPathFromURI(this, data.getData(), true);
                    if (TextUtils.isEmpty(videoFilePath)) {
                        Tool.toastMsg(this, R.string.code_error_upload_file_fail);
                    } else {
                        intent.putExtra("VIDEO_FILE_PATH", videoFilePath);
                        intent.putExtra("TRIM_MAX_DURATION", 300);
                        startActivityForResult(intent, 1017);
                    }
                }
                break;
            // recorded or trimmed video
            case 1014:
            // Recorded (1014) and trimmed (1017) videos replace the holder's content. Failures in
            // attachVideo are only logged.
            case 1017:
                if (resultCode == RESULT_OK) {
                    try {
                        attachVideo(data.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // recorded audio
            case 1016:
                if (resultCode == RESULT_OK) {
                    try {
                        Uri uri = data.getData();
                        // A teacher's audio goes to the grid. A parent's audio goes to the grid
                        // when parent upload is on, and otherwise to the recorder row.
                        if (mIsTeacher) {
                            attachAudio(mUploadFile, uri);
                            mUploadFileListAdapter.setData(mUploadFile.imageList);
                        } else {
                            attachAudio(mParentUploadFile, uri);
                            if (mCommBookStruct.enableParentUpload == 1)
                                mUploadFileListAdapter.setData(mParentUploadFile.imageList);
                            else
                                parentRecorderLayoutConfig();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        // Teacher attachments upload right away, while parent ones wait for submit in
        // parentUploadFile.
        if (mIsTeacher) {
            teacherUploadFile();
        }
    }

    /**
     * Uploads teacher files when personal upload is on and at least one item has a local imgPath.
     * Progress updates only when the percent is above the bar's current value, so the bar never
     * moves back. complete hides the overlay, and cancel changes nothing.
     */
    private void teacherUploadFile() {
        if (mIsTeacher && mCommBookStruct.enablePersonUpload == 0) {
            return;
        }
        boolean needUpload = false;
        if (mUploadFile.imageList != null && mUploadFile.imageList.size() > 0) {
            for (PickPicListAdapter.Item item : mUploadFile.imageList) {
                if (!TextUtils.isEmpty(item.imgPath)) {
                    needUpload = true;
                    break;
                }
            }
        }
        if (needUpload) {
            mProgressBarLayout.setVisibility(View.VISIBLE);
            mQiniuUploadHelper = new QiniuUploadHelper(this, true, mUserId, mSchoolId, mApiToken, mUploadFile.imageList, "Y", new QiniuUploadHelper.Callback() {
                @Override
                public void progress(int percent) {
                    if (percent > mProgressBar.getProgress()) {
                        mProgressBar.setIndeterminate(false);
                        mProgressBar.setMax(100);
                        mProgressBar.setProgress(percent);
                        mProgressBarTv.setText(getString(R.string.uploading_file, percent));
                    }
                }

                @Override
                public void complete() {
                    mProgressBarTv.setText(R.string.transfer_complete);
                    mProgressBarLayout.setVisibility(View.GONE);
                }

                @Override
                public void cancel() {

                }
            });
            mQiniuUploadHelper.start();
        }
    }

    /**
     * Previews a holder's files, closing any open preview first. Images open in PreviewImageDialog
     * at the given index, with a remove callback when isDelete is true. Video and audio use only
     * the first item. A local file goes to an external player, as a content URI from Android N on.
     * A server video goes to an external player by URL, and server audio goes to
     * VideoPlayerActivity. Start errors are only logged.
     */
    private void previewUploadFile(final UploadFile uploadFile, int index, boolean isDelete) {
        if (uploadFile.imageList != null && uploadFile.imageList.size() > 0) {
            if (mPreviewDialog != null && mPreviewDialog.isShowing()) {
                mPreviewDialog.dismiss();
                mPreviewDialog = null;
            }
            if (uploadFile.fileType == 1) {
                PreviewImageDialog dlg;
                if (isDelete) {
                    dlg = new PreviewImageDialog(this, new PreviewImageDialog.Callback() {
                        @Override
                        public void removeItem(int index) {
                            if (index < uploadFile.imageList.size()) {
                                uploadFile.imageList.remove(index);
                                mUploadFileListAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else
                    dlg = new PreviewImageDialog(this, null);

                dlg.setSelectedIndex(index);
                dlg.setItems(uploadFile.imageList);

                mPreviewDialog = dlg;
                mPreviewDialog.show();
            } else if (uploadFile.fileType == 2) {
                try {
                    Uri uri;
                    if (TextUtils.isEmpty(uploadFile.imageList.get(0).serverPic)) {
                        File file = new File(uploadFile.imageList.get(0).imgPath.replaceFirst("file:/", ""));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                        } else
                            uri = Uri.parse(uploadFile.imageList.get(0).imgPath);
                    } else
                        uri = Uri.parse(ApiHelper.getQiniuUrl(uploadFile.imageList.get(0).serverPic));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "video/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (uploadFile.fileType == 3) {
                try {
                    if (TextUtils.isEmpty(uploadFile.imageList.get(0).serverPic)) {
                        File file = new File(uploadFile.imageList.get(0).imgPath.replaceFirst("file:/", ""));
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                        } else
                            uri = Uri.parse(uploadFile.imageList.get(0).imgPath);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "audio/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, VideoPlayerActivity.class);
                        intent.putExtra("EXTRA_NAME_TITLES", new String[uploadFile.imageList.size()]);
                        intent.putExtra("EXTRA_NAME_IMAGE_INDEX", 0);
                        intent.putExtra("EXTRA_NAME_IMAGES", uploadFile.getVideoPathList());
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hides the keyboard first, then dispatches by view id.
     */
    @Override
    public void onClick(View v) {
        Tool.hideKeyboard(this);
        switch (v.getId()) {
            case R.id.header_right_btn: {
                // In a review mode, the header button submits after confirmation, uploading parent
                // attachments first when any exist. Otherwise it opens the message thread linked
                // by msgId, or, when there is none, a new message to the record's last updater.
                if (mIsParentReview || mIsTeacherReview) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.sure_to_submit_approve_result))
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (mParentUploadFile.imageList != null && mParentUploadFile.imageList.size() > 0) {
                                        parentUploadFile();
                                    } else
                                        putCommBookReview();
                                }
                            })
                            .setNegativeButton(R.string.no, null);
                    showAlertDialog(builder);
                } else if (mCommBook.msgId > 0) {
                    ApiHelper.getApiService().getMsgDetail(mUserId, mSchoolId, mCommBook.msgId, 0, mApiToken)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseSubscriber<MsgSubject>(getApplicationContext(), false) {
                                @Override
                                public void onNext(MsgSubject item) {
                                    // A null thread shows a pending-review toast instead of
                                    // opening a screen.
                                    if (item == null) {
                                        Tool.toastMsg(CommBookEditActivity.this, R.string.msg_pending_review);
                                        return;
                                    }
                                    Intent intent = new Intent(CommBookEditActivity.this, ReplyMsgActivity.class);
                                    intent.putExtra("EXTRA_NAME_SCHOOL_ID", mSchoolId);
                                    intent.putExtra("EXTRA_NAME_SUBJECT_ID", item.msgId);
                                    startActivity(intent);
                                }
                            });
                } else {
                    String title = getString(R.string.contact_book_comment_format, mCommBook.studentName, mCommBook.courseName);
                    Intent intent = new Intent(this, AddMsgActivity.class);
                    intent.putExtra("EXTRA_NAME_TITLE", title);
                    intent.putExtra("EXTRA_NAME_SCHOOL_RECORD_ID", mCommBook.schoolRecordId);
                    intent.putExtra("EXTRA_NAME_MSG_TO_TEACHER_ID", mCommBook.updateUserId);
                    intent.putExtra("EXTRA_NAME_MSG_TO_TEACHER_NAME", mCommBook.updateUserName);
                    intent.putExtra("EXTRA_NAME_SUBJECT_TYPE", 0);
                    intent.putExtra("EXTRA_NAME_SHOW_MSG_TARGET_STUDENT", false);
                    startActivity(intent);
                }
                break;
            }
            case R.id.comm_book_edit_class_file_btn:
            case R.id.comm_book_edit_class_file_btn2:
                if (!TextUtils.isEmpty(mCommBook.classFile)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(ApiHelper.getImgUrl(mCommBook.classFile)));
                    startActivity(intent);
                }
                break;
            case R.id.comm_book_edit_student_file_btn:
                if (!TextUtils.isEmpty(mCommBook.studentFile)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(ApiHelper.getImgUrl(mCommBook.studentFile)));
                    startActivity(intent);
                }
                break;
            // Prev/next save the current record first, and validView clamps the changed index.
            case R.id.comm_book_edit_prev_btn:
                saveInput();
                mCurrentIndex--;
                validView();
                break;
            case R.id.comm_book_edit_next_btn:
                saveInput();
                mCurrentIndex++;
                validView();
                break;
            case R.id.common_book_leave_cb:
                setStatusItemsDisabled(mIsLeaveCb.isChecked());
                break;
            case R.id.comm_book_edit_parent_audio_preview_btn:
                Tool.hideKeyboard(this);
                previewAudioFile();
                break;
            case R.id.comm_book_edit_parent_audio_record_btn:
                Tool.hideKeyboard(this);
                // Recording needs a microphone; without one the tap does nothing.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
                    Intent intent = new Intent(this, AudioRecordingActivity.class);
                    AUDIO_MAX_DURATION = 300;
                    startActivityForResult(intent, 1016);
                }
                break;
            case R.id.add_pic_btn:
                // With a camera, the user picks between gallery and capture; without one, the
                // gallery opens directly.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.select_get_file_way)
                            .setAdapter(new ArrayAdapter<String>(CommBookEditActivity.this, android.R.layout.select_dialog_item, new String[]{getString(R.string.pick_pic), getString(R.string.take_pic)}), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int index) {
                                    switch (index) {
                                        case 0:
                                            pickImageFromLocal();
                                            break;
                                        case 1:
                                            // The holder is switched to images before the limit
                                            // check, so a video or audio in it is already replaced
                                            // by the cached pictures. With 10 or more pictures, a
                                            // toast shows instead of the camera.
                                            loadTempPicList();
                                            if ((mIsTeacher && (mUploadFile.imageList.size() >= 10)) ||
                                                    (!mIsTeacher && (mParentUploadFile.imageList.size() >= 10))) {
                                                Tool.toastMsg(CommBookEditActivity.this,
                                                        getString(R.string.over_select_limit, 10));
                                            } else {
                                                // The capture goes to a cache-dir file named after
                                                // the current millisecond, passed as a FileProvider
                                                // URI. onActivityResult reads the result back from
                                                // mTakeFile.
                                                mTakeFile = new File(TextUtils.concat(Tool.getCacheDir(CommBookEditActivity.this).getAbsolutePath(), "/tmp_", String.valueOf(System.currentTimeMillis())).toString());
                                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                Uri photoURI = FileProvider.getUriForFile(CommBookEditActivity.this, getPackageName() + ".fileprovider", mTakeFile);
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                                startActivityForResult(intent, 1012);
                                            }
                                            break;
                                    }
                                }
                            }).show();
                } else {
                    pickImageFromLocal();
                }
                break;
            case R.id.add_video_btn:
                // Pictures are cached before a video may replace them. Without a camera, this
                // button opens nothing.
                cacheTempPicList();
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.select_get_file_way)
                            .setAdapter(new ArrayAdapter<String>(CommBookEditActivity.this, android.R.layout.select_dialog_item, new String[]{getString(R.string.pick_video), getString(R.string.record_video)}), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int index) {
                                    switch (index) {
                                        case 0:
                                            pickVideoFromLocal();
                                            break;
                                        case 1:
                                            Intent intent = new Intent(CommBookEditActivity.this, VideoRecordingActivity.class);
                                            VIDEO_MAX_DURATION = 300;
                                            startActivityForResult(intent, 1014);
                                            break;
                                    }
                                }
                            }).show();
                }
                break;
            case R.id.add_audio_btn:
                // The same caching happens before a recording may replace the pictures.
                cacheTempPicList();
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
                    Intent intent = new Intent(this, AudioRecordingActivity.class);
                    AUDIO_MAX_DURATION = 300;
                    startActivityForResult(intent, 1016);
                }
                break;
            case R.id.parent_reply_file_btn:
                previewUploadFileWithDownloadBtn(mParentReplyFile);
                break;
            case R.id.parent_reply_02_file_btn:
                previewUploadFileWithDownloadBtn(mParentReply02File);
                break;
            // Parents open server files in viewers with download allowed, while teachers get the
            // in-app preview without delete.
            case R.id.person_file_btn:
                if (!mIsTeacher)
                    previewUploadFileWithDownloadBtn(mPersonUploadFile);
                else
                    previewUploadFile(mPersonUploadFile, 0, false);
                break;
            case R.id.common_file_btn2:
            case R.id.common_file_btn:
                if (!mIsTeacher) {
                    previewUploadFileWithDownloadBtn(mCommonUploadFile);
                } else
                    previewUploadFile(mCommonUploadFile, 0, false);
                break;
        }
    }

    /**
     * Type 1 opens the gallery with downloads allowed, and types 2 and 3 open the player. Any
     * other type opens nothing.
     */
    private void previewUploadFileWithDownloadBtn(UploadFile uploadFile) {
        Intent intent = null;
        switch (uploadFile.fileType) {
            case 1:
                intent = new Intent(this, ImageGalleryActivity.class);
                intent.putExtra("EXTRA_NAME_TITLES", new String[uploadFile.imageList.size()]);
                intent.putExtra("EXTRA_NAME_IMAGE_INDEX", 0);
                intent.putExtra("EXTRA_NAME_IMAGES", uploadFile.getImagePathList());
                intent.putExtra("EXTRA_NAME_ENABLE_DOWNLOAD", true);
                break;
            case 2:
            case 3:
                intent = new Intent(this, VideoPlayerActivity.class);
                intent.putExtra("EXTRA_NAME_TITLES", new String[uploadFile.imageList.size()]);
                intent.putExtra("EXTRA_NAME_IMAGE_INDEX", 0);
                intent.putExtra("EXTRA_NAME_IMAGES", uploadFile.getVideoPathList());
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Sends the review or reply for the current round. saveInput runs first so data-map values
     * from the form are current. reviewTimes marks the round: for a parent it is 1 once the
     * teacher has reviewed, and for a teacher it is 1 once the parent has reviewed a second time.
     * It picks whether the first or second note and reply are sent. Example: a parent whose
     * teacher already reviewed sends parentNote02 as parentComment.
     */
    private void putCommBookReview() {
        saveInput();
        final String parentNote = mParentNoteEt.getText().toString();
        final String parentNote02 = mParentNote02Et.getText().toString();
        final String teacherReply = mTeacherReplyEt.getText().toString();
        final String teacherReply02 = mTeacherReply02Et.getText().toString();
        BodyParam.CommBookReview params = new BodyParam.CommBookReview();
        params.userId = mUserId;
        params.apiToken = mApiToken;
        params.isParentReview = mIsParentReview ? 1 : 0;
        params.isTeacherReview = mIsTeacherReview ? 1 : 0;
        params.teacherReplyTel = mTeacherReplyTelCb.isChecked() ? 1 : 0;
        params.schoolRecordIdList = Arrays.asList(mCommBook.schoolRecordId);
        params.commBookValue = mCommBook.getData();
        int reviewTimes = 0;
        if (mIsParentReview) {
            reviewTimes = mCommBook.teacherReviewTime.getTime() > 0 ? 1 : 0;
        } else {
            reviewTimes = mCommBook.parentReviewTime2.getTime() > 0 ? 1 : 0;
        }
        params.reviewTimes = reviewTimes;
        params.parentComment = reviewTimes == 0 ? parentNote : parentNote02;
        params.teacherReply = reviewTimes == 0 ? teacherReply : teacherReply02;
        // When parent upload is off, this starts as the recorded message path already on the
        // record; when it is on, it starts empty. In both modes the first uploaded item's server
        // path (the new recording when upload is off) replaces it, if it has one.
        params.parentReplyMsg = mCommBookStruct.enableParentUpload == 0 ? mCommBook.parentReplyMsg : "";
        if (mParentUploadFile.imageList != null && mParentUploadFile.imageList.size() > 0 && !TextUtils.isEmpty(mParentUploadFile.imageList.get(0).serverPic))
            params.parentReplyMsg = mParentUploadFile.imageList.get(0).serverPic;

        // Reply files are listed only when the template enables parent upload. Each carries this
        // record's id, the holder's fileType, and isParentReply set true for non-teachers.
        params.replyFileList = new ArrayList<>();
        if (mCommBookStruct.enableParentUpload == 1 && mParentUploadFile.imageList != null && mParentUploadFile.imageList.size() > 0) {
            for (PickPicListAdapter.Item item : mParentUploadFile.imageList) {
                SchoolRecord.cbParentFileList cbFileList = new SchoolRecord.cbParentFileList();
                cbFileList.schoolRecordFile_id = 0;
                cbFileList.schoolRecord_id = mCommBook.schoolRecordId;
                cbFileList.file_nm = item.serverPic;
                cbFileList.filePath = item.serverPic;
                cbFileList.fileType = mParentUploadFile.fileType;
                cbFileList.isParentReply = !mIsTeacher;
                params.replyFileList.add(cbFileList);
            }
        }

        final int fReviewTimes = reviewTimes;
        showProgressDialog(R.string.processing);
        ApiHelper.getApiService().putCommBookReview(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {
                    @Override
                    public void onNext(RequestResult<String> item) {
                        Tool.toastMsg(CommBookEditActivity.this, ResultCodeTable.getMsgResId(item.code));
                        if (item.code > 0) {
                            if (mIsParentReview) {
                                if (mParentUploadFile.imageList != null && mParentUploadFile.imageList.size() > 0) {
                                    PickPicListAdapter.Item audioFile = mParentUploadFile.imageList.get(0);
                                    if (!TextUtils.isEmpty(audioFile.serverPic))
                                        mCommBook.parentReplyMsg = audioFile.serverPic;
                                }
                                if (fReviewTimes == 0)
                                    mCommBook.parentReviewTime = new Date();
                                else if (fReviewTimes == 1)
                                    mCommBook.parentReviewTime2 = new Date();
                                mCommBook.parentNote = parentNote;
                                mCommBook.parentNote2 = parentNote02;
                            } else if (mIsTeacherReview) {
                                if (fReviewTimes == 0)
                                    mCommBook.teacherReviewTime = new Date();
                                else if (fReviewTimes == 1)
                                    mCommBook.teacherReviewTime2 = new Date();
                                mCommBook.teacherReply = teacherReply;
                                mCommBook.teacherReply2 = teacherReply02;
                                mCommBook.teacherTelReply = mTeacherReplyTelCb.isChecked() ? 1 : 0;
                            }
                            finish();
                        }
                    }
                });
    }

    /**
     * Uploads the parent's attachments behind a progress overlay and submits the review once the
     * upload completes. On cancel, nothing is sent and the overlay stays shown.
     */
    public void parentUploadFile() {
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mQiniuUploadHelper = new QiniuUploadHelper(this, mUserId, mSchoolId, mApiToken, mParentUploadFile.imageList, new QiniuUploadHelper.Callback() {
            @Override
            public void progress(int percent) {
                if (percent > mProgressBar.getProgress()) {
                    mProgressBar.setIndeterminate(false);
                    mProgressBar.setMax(100);
                    mProgressBar.setProgress(percent);
                    mProgressBarTv.setText(getString(R.string.uploading_file, percent));
                }
            }

            @Override
            public void complete() {
                mProgressBarTv.setText(R.string.transfer_complete);
                mProgressBarLayout.setVisibility(View.GONE);
                putCommBookReview();
            }

            @Override
            public void cancel() {

            }
        });
        mQiniuUploadHelper.start();
    }

    /**
     * The picked time is written both to the active time view and to the data map, under that
     * view's tag key. df pads to two digits, so 9:05 becomes "09:05", which the time row's
     * click handler reads back.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        if (mCurrentTimeTv == null || mCommBook == null)
            return;
        String timeText = df.format(hour) + ":" + df.format(minute);
        mCurrentTimeTv.setText(timeText);
        mCommBook.getData().put((String) mCurrentTimeTv.getTag(), timeText);
    }

    /**
     * Time picker opened by the time rows. hour and minute must be set before show. The host
     * activity is cast to CommBookEditActivity to receive onTimeSet, and the clock follows the
     * device's 24-hour setting.
     */
    public static class TimePickerFragment extends DialogFragment {
        public static int hour;
        public static int minute;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new TimePickerDialog(getActivity(), (CommBookEditActivity) getActivity(), hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
        }
    }

    /**
     * When a parent-review screen is the only one in its task, back opens MainActivity on
     * ParentCommBookReviewFragment instead of just closing.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot() && mIsParentReview) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("EXTRA_NAME_SHOW_CONTENT", ParentCommBookReviewFragment.class.getName());
            startActivity(intent);
            finish();
        } else
            super.onBackPressed();
    }

    /**
     * Replaces the holder's content with one local video item whose thumbnail is the frame at 100
     * microseconds, and refreshes the grid. A failure to release the retriever is only logged.
     */
    private void attachVideo(Uri uri) {
        UploadFile uploadFile = mIsTeacher ? mUploadFile : mParentUploadFile;
        uploadFile.fileType = 2;
        uploadFile.imageList.clear();
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(this, uri);
        PickPicListAdapter.Item item = new PickPicListAdapter.Item();
        item.imgPath = uri.toString();
        item.mimeType = "video/mpeg";
        item.videoFrame = mediaMetadataRetriever.getFrameAtTime(100);
        try {
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        uploadFile.fileType = 2;
        uploadFile.imageList.add(item);
        mUploadFileListAdapter.setData(uploadFile.imageList);
    }

    /**
     * Replaces the holder's content with one audio item that uses a fixed icon as its thumbnail;
     * callers refresh the views.
     */
    private void attachAudio(UploadFile uploadFile, Uri uri) {
        uploadFile.fileType = 3;
        uploadFile.imageList.clear();
        PickPicListAdapter.Item item = new PickPicListAdapter.Item();
        item.imgPath = uri.toString();
        item.mimeType = "audio/mpeg";
        item.videoFrame = BitmapFactory.decodeResource(getResources(), R.drawable.ic_audio_file);
        uploadFile.fileType = 3;
        uploadFile.imageList.add(item);
    }
}
