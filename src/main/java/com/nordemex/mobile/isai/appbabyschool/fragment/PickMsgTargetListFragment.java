/*
 * Lists message targets fetched from the school API in a ListView of the framework's single- or
 * multiple-choice rows, and returns the checked ones to the host activity. The host calls one of
 * the changeTargetType overloads after the view exists. Each overload builds the getMsgTarget
 * request for the logged-in user, and load runs it on the io scheduler and delivers on the main
 * thread, where the list, choice mode and checks are rebuilt. Done collects the checked rows in
 * list order into Callback.onDone; cancel calls onCancel.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The target picker of a sliding menu: the targets of one type (8 the parent's children, 180316
 * one child's classes, 14 a vote's classes), in single or multiple choice, with the given ids
 * checked. The host activity implements Callback and gets the pick.
 */
public class PickMsgTargetListFragment extends BaseFragment implements View.OnClickListener {

    public interface Callback {
        void onDone(ArrayList<MsgTarget> selected);

        void onCancel();
    }

    private static final String ARG_IS_SINGLE_CHECKED = "ARG_IS_SINGLE_CHECKED";

    /** Whether a vote's classes start with an item for all of them (target id 0). */
    private static boolean sEnableSelAllClass;

    private final ArrayList<MsgTarget> mTargets = new ArrayList<>();
    /**
     * Read from the arguments in onCreate. setIsSingleChecked can change it later, and the change
     * takes effect when the next load's result arrives.
     */
    private boolean mIsSingleChecked;
    private ListView mTargetLv;

    public static PickMsgTargetListFragment newInstance(boolean isSingleChecked) {
        PickMsgTargetListFragment fragment = new PickMsgTargetListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_SINGLE_CHECKED, isSingleChecked);
        fragment.setArguments(args);
        return fragment;
    }

    public static void setEnableSelAllClass(boolean enable) {
        sEnableSelAllClass = enable;
    }

    public void setIsSingleChecked(boolean isSingleChecked) {
        mIsSingleChecked = isSingleChecked;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsSingleChecked = getArguments().getBoolean(ARG_IS_SINGLE_CHECKED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pick_msg_target_list, container, false);
        mTargetLv = (ListView) view.findViewById(R.id.pick_msg_target_lv);
        view.findViewById(R.id.pick_msg_target_cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.pick_msg_target_done_btn).setOnClickListener(this);
        return view;
    }

    /**
     * Needs onCreateView to have run, since load uses mTargetLv at once, and needs a logged-in
     * user from the host.
     */
    public void changeTargetType(int targetType, ArrayList<Long> selectedIds) {
        User user = getBaseActivity().getLoginUser();
        load(targetType, selectedIds, ApiHelper.getApiService().getMsgTarget(user.userId, user.schoolId, targetType, user.apiToken.token));
    }

    /** studentIds[0]: the child whose classes are listed. */
    public void changeTargetType(int targetType, ArrayList<Long> selectedIds, String[] studentIds) {
        User user = getBaseActivity().getLoginUser();
        load(targetType, selectedIds, ApiHelper.getApiService().getMsgTarget(user.userId, user.schoolId, targetType,
                "", "", studentIds[0], user.apiToken.token));
    }

    /**
     * The quest id goes into the first string slot, and the student overload puts its id in the
     * third; the unused slots are sent empty.
     */
    public void changeTargetType(int targetType, ArrayList<Long> selectedIds, long questId) {
        User user = getBaseActivity().getLoginUser();
        load(targetType, selectedIds, ApiHelper.getApiService().getMsgTarget(user.userId, user.schoolId, targetType,
                String.valueOf(questId), "", "", user.apiToken.token));
    }

    private void load(final int targetType, final ArrayList<Long> selectedIds, Observable<List<MsgTarget>> call) {
        // Clearing the list and detaching the adapter first keeps the previous type's targets from
        // showing, or being picked, while the request runs.
        mTargets.clear();
        mTargetLv.setAdapter(null);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<MsgTarget>>(getActivity(), false) {
                    @Override
                    public void onNext(List<MsgTarget> targets) {
                        // The all-classes entry with id 0 goes first, only for type 14 and only
                        // while the static flag is on; that flag is shared by every instance.
                        if (targetType == 14 && sEnableSelAllClass) {
                            mTargets.add(new MsgTarget(0, getString(R.string.label_choose_bill), false));
                        }
                        mTargets.addAll(targets);
                        mTargetLv.setChoiceMode(mIsSingleChecked ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
                        mTargetLv.setAdapter(new ArrayAdapter<>(getActivity(), mIsSingleChecked
                                ? android.R.layout.simple_list_item_single_choice
                                : android.R.layout.simple_list_item_multiple_choice, mTargets));
                        // Each position is checked when its targetId is in selectedIds. For
                        // example, ids [0, 5] with the all entry present check row 0 and the row
                        // whose target has id 5. A null selectedIds leaves every row unchecked.
                        for (int i = 0; i < mTargets.size(); i++) {
                            mTargetLv.setItemChecked(i, selectedIds != null && selectedIds.contains(mTargets.get(i).targetId));
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The host activity must implement Callback, or this cast throws.
        Callback callback = (Callback) getActivity();
        if (v.getId() == R.id.pick_msg_target_cancel_btn) {
            callback.onCancel();
            return;
        }
        ArrayList<MsgTarget> selected = new ArrayList<>();
        // get returns false for a position with no entry, so a pick with nothing checked gives
        // onDone an empty list.
        SparseBooleanArray checked = mTargetLv.getCheckedItemPositions();
        for (int i = 0; i < mTargets.size(); i++) {
            if (checked.get(i)) {
                selected.add(mTargets.get(i));
            }
        }
        callback.onDone(selected);
    }
}
