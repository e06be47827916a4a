/*
 * Shows the logged-in user's site messages in a pull-to-refresh list that loads further pages on
 * demand. refreshList asks the server for one page starting at mMsgListStartIndex; it replaces the
 * adapter's data on an initial load and appends it otherwise. It then moves the index forward and
 * turns the load-more footer on only while full pages keep coming and the list is below the
 * activity's maximum. Tapping a message clears its new flag in memory and opens a screen chosen by
 * the message's bulletin type. A touch listener keeps the pull header's "last refreshed" label up
 * to date from the time of the last pull refresh.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ContactMeActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.EventDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.QuestDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolBulletinActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolCalendarActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolMealActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolRegisterActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolScheduleActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.SiteNotifyListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.view.helper.MsgViewHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgList;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SiteNotifyFragment extends BaseFragment {
    private Button mHeaderRightBtn;
    private XListView mMsgList;

    /**
     * Offset of the next page to request, equal to the number of items received since the last
     * initial load.
     */
    private int mMsgListStartIndex;

    private SiteNotifyListAdapter mSiteNotifyListAdapter;

    /**
     * When the last pull-to-refresh started; it stays 0 until the first pull, since the first load
     * in setup does not set it.
     */
    private long mLastRefreshTime;

    public SiteNotifyFragment() {
        // Required empty public constructor
    }

    public static SiteNotifyFragment newInstance() {
        return new SiteNotifyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_site_notify, container, false);

        this.mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
        this.mMsgList = (XListView) view.findViewById(R.id.site_notify_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHeaderTitle(getString(R.string.title_fragment_site_notify));
        mHeaderRightBtn.setVisibility(View.INVISIBLE);

        mSiteNotifyListAdapter = new SiteNotifyListAdapter(getBaseActivity());
        mMsgList.setAdapter(mSiteNotifyListAdapter);
        // Load-more stays off until a reply shows that a full page came back.
        mMsgList.setPullLoadEnable(false);
        mMsgList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The label is set on finger down so it is ready before the header appears. A zero
                // time or a gap under a minute shows "just now"; otherwise it shows whole minutes,
                // e.g. a 150000 ms gap gives 150000 / 60000 = 2.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (mLastRefreshTime != 0 && (currentTimeMillis - mLastRefreshTime) >= 60000) {
                        long fromLastTimeMin = ((currentTimeMillis - mLastRefreshTime) / 60000);
                        mMsgList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, fromLastTimeMin));
                    } else {
                        mMsgList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    MsgViewHelper.interruptLongPress();
                }
                // Returning false leaves the touch to the list, so scrolling and pulling still
                // work.
                return false;
            }
        });
        mMsgList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // An initial load resets the offset to 0 and replaces the whole list with the
                // first page.
                refreshList(true);
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });
        mMsgList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true marks the long press as handled, so the same press does not also
                // fire an item click.
                return true;
            }
        });
        mMsgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MsgViewHelper.interruptLongPress();

                MsgSubject msgRemindSubject = (MsgSubject) parent.getItemAtPosition(position);
                // Only the in-memory item is marked read; nothing in this method tells the server.
                boolean isNew = msgRemindSubject.isNew == 1;
                if (isNew) {
                    // 讀取後就改為非新的訊息
                    msgRemindSubject.isNew = 0;
                }

                // 顯示 msg 詳細內容
                Intent intent;
                // Each known bulletin type opens its own screen with the bulletin id under that
                // screen's extra key; the register, contact, survey and news screens use
                // differently named keys.
                switch (msgRemindSubject.bulletinType) {
                    case MsgSubject.BULLETIN_TYPE_SCHEDULE:
                        intent = new Intent(getBaseActivity(), SchoolScheduleActivity.class);
                        intent.putExtra("EXTRA_NAME_FILE_ID", msgRemindSubject.bulletinId);
                        break;
                    case MsgSubject.BULLETIN_TYPE_MEAL:
                        intent = new Intent(getBaseActivity(), SchoolMealActivity.class);
                        intent.putExtra("EXTRA_NAME_FILE_ID", msgRemindSubject.bulletinId);
                        break;
                    case MsgSubject.BULLETIN_TYPE_CALENDAR:
                        intent = new Intent(getBaseActivity(), SchoolCalendarActivity.class);
                        intent.putExtra("EXTRA_NAME_FILE_ID", msgRemindSubject.bulletinId);
                        break;
                    case MsgSubject.BULLETIN_TYPE_REGISTER:
                        intent = new Intent(getBaseActivity(), SchoolRegisterActivity.class);
                        intent.putExtra("EXTRA_NAME_REGISTER_ID", msgRemindSubject.bulletinId);
                        break;
                    case MsgSubject.BULLETIN_TYPE_CONTACT:
                        intent = new Intent(getBaseActivity(), ContactMeActivity.class);
                        intent.putExtra("EXTRA_NAME_CONTACT_ID", msgRemindSubject.bulletinId);
                        break;
                    case MsgSubject.BULLETIN_TYPE_SURVEY:
                        intent = new Intent(getBaseActivity(), QuestDetailActivity.class);
                        intent.putExtra("EXTRA_NAME_QUEST_ID", msgRemindSubject.bulletinId);
                        break;
                    case MsgSubject.BULLETIN_TYPE_NEWS:
                        intent = new Intent(getBaseActivity(), SchoolBulletinActivity.class);
                        intent.putExtra("EXTRA_NAME_BULLETIN_ID", msgRemindSubject.bulletinId);
                        break;
                    default:
                        // Any other type passes the whole message object to the event detail
                        // screen.
                        intent = new Intent(getBaseActivity(), EventDetailActivity.class);
                        intent.putExtra("EXTRA_NAME_READ_BULLETIN_MSG", msgRemindSubject);
                        break;
                }
                startActivity(intent);

                if (isNew) {
                    // The redraw is posted to run after this click handler returns, so the row
                    // loses its new marker once the detail screen has been launched.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            mSiteNotifyListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        // The first page is loaded with the progress dialog shown and the offset at 0.
        refreshList(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * initLoad true means start over from offset 0 and replace the data; false means fetch the
     * page after the items already shown and append it.
     */
    protected void refreshList(final boolean initLoad) {
        if (initLoad) {
            mMsgListStartIndex = 0;
            getBaseActivity().showProgressDialog(R.string.loading);
        }

        final BaseActivity activity = getBaseActivity();
        // Page size and list cap come from the activity, so every list built this way uses the
        // same paging rules.
        final int pageItemCount = activity.getListPageCount();
        final int maxItemCount = activity.getListMaxCount();
        User user = activity.getLoginUser();
        ApiHelper.getApiService()
                .getSiteMsg(user.userId, user.schoolId, mMsgListStartIndex, pageItemCount, user.apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<MsgList>(this.getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Both the refresh header and the load-more footer are stopped, whichever
                        // one started this request.
                        onLoad();
                    }

                    @Override
                    public void onNext(MsgList msgList) {
                        if (msgList == null) {
                            return;
                        }

                        if (initLoad) {
                            mSiteNotifyListAdapter.setData(msgList.msgList);
                        } else {
                            mSiteNotifyListAdapter.addData(msgList.msgList);
                        }

                        int loadItemCount = msgList.msgList.size();
                        // An empty page moves the list back to just below its header.
                        if (loadItemCount == 0) {
                            mMsgList.setSelectionAfterHeaderView();
                        }

                        mMsgListStartIndex += loadItemCount;
                        // With a page size of 20 and a cap of 100, a reply of 20 items with 40
                        // shown keeps load-more on; a reply of 15 items, or 100 items shown, turns
                        // it off.
                        if (loadItemCount >= pageItemCount && mSiteNotifyListAdapter.getCount() < maxItemCount) {
                            mMsgList.setPullLoadEnable(true);
                        } else {
                            mMsgList.setPullLoadEnable(false);
                        }
                    }
                });
    }

    /**
     * Called when a request completes, to end the list's loading animations.
     */
    protected void onLoad() {
        mMsgList.stopRefresh();
        mMsgList.stopLoadMore();
    }
}
