/*
 * Edits one schedule of a user and sends it to the server as an insert, an update or a delete.
 * newInstance marks the schedule's action and stores it, with the owning user's id, in the
 * arguments. onCreate reads these back, onCreateView finds the views, and onActivityCreated routes
 * every clickable view to the single onClick and pre-fills the form for a stored schedule. The
 * date and time pickers write straight into the schedule's start and end dates, while the text
 * fields are copied into it only when saving. Save and delete both post a one-element list through
 * the API service and report success to the host activity through Callback, which must be a
 * UserScheduleActivity that also implements Callback.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.UserScheduleActivity;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.AlarmTimePickerDialog;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A single onClick serves the header buttons, the delete button and the four date and time views,
 * and picks the case by view id.
 */
public class UserScheduleEditorFragment extends Fragment implements View.OnClickListener {
    /**
     * These argument keys are shared by newInstance, which writes them, and onCreate, which reads
     * them. Changing one without the other leaves the fields at their defaults.
     */
    private static final String ARGS_SCHEDULE_USER_ID = "scheduleUserId";
    private static final String ARGS_SCHEDULE = "schedule";

    // Header
    private Button mHeaderLeftBtn;
    private TextView mHeaderTv;
    private Button mHeaderRightBtn;

    private Button mDeleteBtn;

    private EditText mScheduleNameEt;
    private EditText mScheduleLocationEt;
    private EditText mScheduleNotifyEt;
    private EditText mScheduleNoteEt;

    private TextView mStartDateTv;
    private TextView mStartTimeTv;
    private TextView mEndDateTv;
    private TextView mEndTimeTv;

    /**
     * Id of the user who owns this schedule. It is sent with each request next to the logged-in
     * user's id, and the two ids may differ.
     */
    private long mScheduleUserId;
    /**
     * The schedule being edited. The pickers and the save step change this one instance, and it is
     * the object that onSaved receives.
     */
    private User.Schedule mSchedule;

    /**
     * Display formats: a date shows as a four-digit year, month and day separated by slashes, and
     * a time shows as 24-hour hours and minutes, so 2:05 pm appears as 14:05. Seconds are never
     * shown.
     */
    private final SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd");
    private final SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");

    /**
     * Set in onActivityCreated. Used for dialogs, toasts, the login user and back navigation.
     */
    private UserScheduleActivity mActivity;
    /**
     * Set in onAttach from the host activity. It is called only after the server reports success.
     */
    private Callback mCallback;

    /**
     * The host activity implements this to learn that a save or delete went through. Both use the
     * same method, and the schedule's action (2, 1 or 3) tells them apart.
     */
    public interface Callback {
        void onSaved(User.Schedule schedule);
    }

    /**
     * Fails at once with a clearer message if the host activity does not implement Callback, so
     * the later mCallback calls can rely on it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement UserScheduleEditorFragment.Callback");
        }
    }

    /**
     * Builds the fragment. Pass null to create a new schedule, or pass an existing one to edit it.
     */
    public static UserScheduleEditorFragment newInstance(long scheduleUserId, User.Schedule schedule) {
        UserScheduleEditorFragment fragment = new UserScheduleEditorFragment();
        Bundle args = new Bundle();
        args.putLong(ARGS_SCHEDULE_USER_ID, scheduleUserId);

        // action: 2 = insert, 1 = update
        if (schedule == null) {
            // A new schedule starts empty, so its dates stay null until a picker sets them.
            schedule = new User.Schedule();
            schedule.action = 2;
        }
        else
            schedule.action = 1;

        // The action is set on the passed object itself, so the caller's instance carries the new
        // action as well.
        args.putSerializable(ARGS_SCHEDULE, schedule);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mScheduleUserId = getArguments().getLong(ARGS_SCHEDULE_USER_ID);
            mSchedule = (User.Schedule) getArguments().getSerializable(ARGS_SCHEDULE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_schedule_editor, container, false);
        mHeaderLeftBtn = (Button) view.findViewById(R.id.header_left_btn);
        mHeaderTv = (TextView) view.findViewById(R.id.header_title_tv);
        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
        mDeleteBtn = (Button) view.findViewById(R.id.user_alarm_editor_delete_btn);
        mScheduleNameEt = (EditText) view.findViewById(R.id.user_schedule_editor_name_et);
        mScheduleLocationEt = (EditText) view.findViewById(R.id.user_schedule_editor_location_et);
        mScheduleNotifyEt = (EditText) view.findViewById(R.id.user_schedule_editor_notify_before_et);
        mScheduleNoteEt = (EditText) view.findViewById(R.id.user_schedule_editor_note_et);
        mStartDateTv = (TextView) view.findViewById(R.id.user_schedule_editor_start_date_tv);
        mStartTimeTv = (TextView) view.findViewById(R.id.user_schedule_editor_start_time_tv);
        mEndDateTv = (TextView) view.findViewById(R.id.user_schedule_editor_end_date_tv);
        mEndTimeTv = (TextView) view.findViewById(R.id.user_schedule_editor_end_time_tv);

        return view;
    }

    /**
     * Runs after the view exists and the activity is attached, so both the views and mActivity are
     * available here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (UserScheduleActivity) getActivity();

        mHeaderLeftBtn.setOnClickListener(this);

        // A zero id picks the "new" title, and any other id picks the "set" title.
        mHeaderTv.setText(mSchedule.scheduleId == 0 ?
                R.string.title_new_fragment_editor_user_schedule :
                R.string.title_set_fragment_editor_user_schedule);

        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setText(R.string.save);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(this);

        mStartDateTv.setOnClickListener(this);
        mStartTimeTv.setOnClickListener(this);
        mEndDateTv.setOnClickListener(this);
        mEndTimeTv.setOnClickListener(this);

        mDeleteBtn.setOnClickListener(this);
        // Only a schedule with a positive id, which is one already stored, can be deleted. Only
        // such a schedule also has its fields pre-filled below.
        mDeleteBtn.setVisibility(mSchedule.scheduleId > 0 ? View.VISIBLE : View.GONE);

        if (mSchedule.scheduleId > 0) {
            mScheduleNameEt.setText(mSchedule.scheduleName);
            mScheduleLocationEt.setText(mSchedule.location);
            mScheduleNotifyEt.setText(String.valueOf(mSchedule.notifyBefore));
            mScheduleNoteEt.setText(mSchedule.note);
            // startDate and endDate each fill both a date view and a time view. The save check
            // later treats non-empty views as proof that the dates are set.
            mStartDateTv.setText(sdfDate.format(mSchedule.startDate));
            mStartTimeTv.setText(sdfTime.format(mSchedule.startDate));
            mEndDateTv.setText(sdfDate.format(mSchedule.endDate));
            mEndTimeTv.setText(sdfTime.format(mSchedule.endDate));
        }
    }

    /**
     * Every click first hides the keyboard. Each picker case seeds a new Calendar, and its
     * listener keeps writing to that same Calendar.
     */
    @Override
    public void onClick(final View v) {
        int id = v.getId();

        Tool.hideKeyboard(getActivity());

        // Starts at the current moment. The pickers set only the date or the hour and minute, so
        // seconds and milliseconds stay from whatever value the Calendar was seeded with.
        final Calendar calendar = Calendar.getInstance();

        switch (id) {
            case R.id.header_left_btn:
                mActivity.onBackPressed();
                break;

            // Validation checks the name, then the four date and time views, then that the start
            // comes before the end. The first failure shows a toast and nothing is sent.
            case R.id.header_right_btn:
                String sname = mScheduleNameEt.getText().toString();

                if (TextUtils.isEmpty(sname)) {
                    Tool.toastMsg(mActivity, R.string.required_name_fragment_user_schedule_editor);
                    return;
                }

                // A view gets text only when its picker writes the matching date, or from
                // pre-fill. So once both start views and both end views are non-empty, startDate
                // and endDate are non-null for the compare below.
                if (TextUtils.isEmpty(mStartDateTv.getText())
                        || TextUtils.isEmpty(mStartTimeTv.getText())
                        || TextUtils.isEmpty(mEndDateTv.getText())
                        || TextUtils.isEmpty(mEndTimeTv.getText())) {
                    Tool.toastMsg(mActivity, R.string.required_date_fragment_user_schedule_editor);
                    return;
                }

                // The start must be strictly earlier. An end equal to the start is refused, and so
                // is an end before the start.
                if (mSchedule.startDate.compareTo(mSchedule.endDate) >= 0) {
                    Tool.toastMsg(mActivity, R.string.required_incorrect_date_fragment_user_schedule_editor);
                    return;
                }

                mSchedule.scheduleName = sname;
                mSchedule.location = mScheduleLocationEt.getText().toString();
                mSchedule.note = mScheduleNoteEt.getText().toString();

                // Empty or non-numeric input leaves notifyBefore at its previous value instead of
                // failing the save.
                try {
                    mSchedule.notifyBefore = Integer.valueOf(mScheduleNotifyEt.getText().toString());
                } catch (Exception e) {}

                // A delete that did not go through leaves action 3; the stored schedule (the only
                // kind that can be deleted) is updated instead.
                if (mSchedule.action == 3) mSchedule.action = 1;

                // The API takes a list, and this editor always sends exactly one schedule in it.
                ArrayList<User.Schedule> schedules = new ArrayList<>();
                schedules.add(mSchedule);

                // The progress dialog appears before the request starts. The request runs on the
                // io scheduler, and its result is delivered on the main thread, so the toasts and
                // the callback run on the UI thread.
                mActivity.showProgressDialog(R.string.saving);

                ApiHelper.getApiService()
                        .putUserSchedule(new BodyParam.UserSchedule(
                                mActivity.getLoginUser().userId,
                                mScheduleUserId,
                                schedules,
                                mActivity.getLoginUser().apiToken.token
                        ))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<RequestResult<String>>(getContext(), true) {
                            @Override
                            public void onNext(RequestResult<String> stringRequestResult) {
                                // A refused save shows the server's message and keeps the editor.
                                if (!stringRequestResult.success) {
                                    Tool.toastMsg(mActivity, stringRequestResult.message);
                                    return;
                                }
                                Tool.toastMsg(mActivity, R.string.done);
                                // mSchedule now holds the edited fields and the action that was
                                // sent: 2 for a new schedule or 1 for an update.
                                mCallback.onSaved(mSchedule);
                            }
                        });

                break;

            // Deletion waits for the user to confirm. Choosing no only closes the dialog and
            // leaves the schedule unchanged.
            case R.id.user_alarm_editor_delete_btn:
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                        .setMessage(getString(R.string.sure_to_delete_fragment_user_schedule_editor))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // action 3 = delete
                                mSchedule.action = 3;

                                // Uses the same request shape as saving, but with action 3. The
                                // schedule is sent as it stands in memory, including any dates
                                // changed by the pickers.
                                ArrayList<User.Schedule> schedules2 = new ArrayList<>();
                                schedules2.add(mSchedule);

                                mActivity.showProgressDialog(R.string.saving);

                                ApiHelper.getApiService()
                                        .putUserSchedule(new BodyParam.UserSchedule(
                                                mActivity.getLoginUser().userId,
                                                mScheduleUserId,
                                                schedules2,
                                                mActivity.getLoginUser().apiToken.token
                                        ))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseSubscriber<RequestResult<String>>(getContext(), true) {
                                            @Override
                                            public void onNext(RequestResult<String> stringRequestResult) {
                                                if (!stringRequestResult.success) {
                                                    Tool.toastMsg(mActivity, stringRequestResult.message);
                                                    return;
                                                }
                                                Tool.toastMsg(mActivity, R.string.done);
                                                // onSaved receives the schedule with its action
                                                // still 3, which is how the host tells a delete
                                                // apart from a save.
                                                mCallback.onSaved(mSchedule);
                                            }
                                        });

                            }})
                        .setNegativeButton(R.string.no, null);

                mActivity.showAlertDialog(builder);

                break;

            // Seeds the Calendar from the current start date so the picker opens on it. For a new
            // schedule the picker opens on today.
            case R.id.user_schedule_editor_start_date_tv:
                if (mSchedule.startDate != null)
                    calendar.setTime(mSchedule.startDate);
                DatePickerDialog dpd1 = new DatePickerDialog(
                        mActivity,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // Only the year, month and day change, and the hour and minute
                                // already in the Calendar are kept. For example, a start at 09:30
                                // moved to another day stays at 09:30.
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                mSchedule.startDate = calendar.getTime();
                                mStartDateTv.setText(sdfDate.format(mSchedule.startDate));
                            }
                        },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                dpd1.show();
                break;

            // Uses the same seed as the start date picker, so picking a time keeps the chosen day.
            // On a new schedule with no date yet, startDate becomes today at the picked time while
            // the date view stays empty.
            case R.id.user_schedule_editor_start_time_tv:
                if (mSchedule.startDate != null)
                    calendar.setTime(mSchedule.startDate);
                // true asks for a 24-hour picker, matching the HH:mm display.
                TimePickerDialog tpd1 = new AlarmTimePickerDialog(
                        mActivity,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Hour and minute are set on the seeded Calendar, and seconds and
                                // milliseconds carry over from the seed.
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);
                                mSchedule.startDate = calendar.getTime();
                                mStartTimeTv.setText(sdfTime.format(mSchedule.startDate));
                            }
                        },
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        true
                );
                tpd1.show();
                break;

            case R.id.user_schedule_editor_end_date_tv:
                // When the end is not set yet, it falls back to the start date. A new end
                // therefore opens on the start's day and time rather than on now.
                if (mSchedule.endDate != null)
                    calendar.setTime(mSchedule.endDate);
                else if (mSchedule.startDate != null)
                    calendar.setTime(mSchedule.startDate);
                DatePickerDialog dpd2 = new DatePickerDialog(
                        mActivity,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                mSchedule.endDate = calendar.getTime();
                                mEndDateTv.setText(sdfDate.format(mSchedule.endDate));
                            }
                        },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                dpd2.show();
                break;

            // Uses the same fallback as the end date picker: the end first, then the start, then
            // the current time.
            case R.id.user_schedule_editor_end_time_tv:
                if (mSchedule.endDate != null)
                    calendar.setTime(mSchedule.endDate);
                else if (mSchedule.startDate != null)
                    calendar.setTime(mSchedule.startDate);

                TimePickerDialog tpd2 = new AlarmTimePickerDialog(
                        mActivity,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);
                                mSchedule.endDate = calendar.getTime();
                                mEndTimeTv.setText(sdfTime.format(mSchedule.endDate));
                            }
                        },
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        true
                );
                tpd2.show();
                break;

            default:
                break;
        }
    }
}
