/*
 * Shows one class's parent matters for today and opens the edit screen for a tapped entry.
 * onCreate reads the logged-in user's id, school and token, then hands the launching intent to
 * onNewIntent. onNewIntent reads the class, sets the title and wires the adapter and the list's
 * touch, refresh and item-click listeners. The first load comes from onResume, and later loads
 * come from pull-to-refresh; each one replaces the adapter data, and onCompleted stops the list's
 * indicators. Pull-up loading is turned off and the request carries no page index, so each load
 * fetches the whole day's list at once.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.EBabyParentMattersListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookParentMatter;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookSubMenu;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 電子連絡簿 - 家長事項
 */
public class EBabyParentMattersListActivity extends BaseActivity {
    /** 父層傳入的 - [EBabyContactBookSubMenu] */
    public static final String EXTRA_NAME_PARENT_MATTERS_CLASS = "EXTRA_NAME_PARENT_MATTERS_CLASS";

    /**
     * Login details copied from the user in onCreate and sent with every list request; they stay
     * at zero or null when no user is logged in.
     */
    private long mUserId;
    private String mApiToken;
    private int mSchoolId;
    /**
     * Class chosen by the caller: its subName titles the screen and its subId selects the list.
     */
    private EBabyContactBookSubMenu mClass;
    /**
     * Wall-clock millis of the last pull-to-refresh; zero until the first one, which keeps the
     * header on the just-now text.
     */
    private long mLastRefreshTime;

    private XListView mList;
    private EBabyParentMattersListAdapter mEBabyParentMattersListAdapter;
    /**
     * Shared by every instance; formats today's date as four-digit year, month and day separated
     * by slashes, in ASCII digits, for the list request.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebaby_parent_matters_list);

        // Views must be found before onNewIntent, which attaches the adapter and listeners to
        // mList.
        initView();
        hiddenHeaderRightBtn();

        User mUser = super.getLoginUser();
        // Without a logged-in user the intent is never read, so no list is set up.
        if (mUser == null) return;

        mUserId = mUser.userId;
        mSchoolId = mUser.schoolId;
        mApiToken = mUser.apiToken.token;

        // The launch intent goes through the same setup as a re-delivered one.
        onNewIntent(getIntent());
    }

    @Override
    public void initView() {
        super.initView();
        mList = (XListView) findViewById(R.id.parent_matters_list);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        mClass = (EBabyContactBookSubMenu) intent.getSerializableExtra(EXTRA_NAME_PARENT_MATTERS_CLASS);
        // A missing extra ends setup here, leaving the list with no adapter or listeners.
        if (mClass == null) return;

        setHeaderTitle(mClass.subName);

        // A fresh adapter is attached on every intent, so a new class does not append to the
        // previous class's rows.
        mEBabyParentMattersListAdapter = new EBabyParentMattersListAdapter(this, false);
        mList.setAdapter(mEBabyParentMattersListAdapter);
        mList.setPullLoadEnable(false);
        // 按下時更新列表標頭顯示的更新時間
        mList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        long nowTime = System.currentTimeMillis();
                        // Only a full minute or more since the last refresh shows minutes, by
                        // integer division: 150000 ms gives 150000 / 60000 = 2. A zero time or
                        // under 60000 ms shows just now.
                        if (mLastRefreshTime != 0 && (nowTime - mLastRefreshTime) >= (1000 * 60)) {
                            mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, ((nowTime - mLastRefreshTime) / (1000 * 60))));
                        } else {
                            mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                        }
                        break;
                }
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles the pull.
                return false;
            }
        });

        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList();
                // The time is recorded when the request starts, not when its response arrives.
                mLastRefreshTime = System.currentTimeMillis();
            }
            @Override
            public void onLoadMore() {
                // Pull-up loading is disabled above; if it fires, it reloads the same full list.
                refreshList();
            }
        });
        // ListView item 點擊
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                EBabyContactBookParentMatter mEBabyContactBookParentMatter = (EBabyContactBookParentMatter) adapterView.getItemAtPosition(position);
                // Rows with no positive matter_id open nothing.
                if (mEBabyContactBookParentMatter.matter_id <= 0) {// 沒有資料的跳過
                    return;
                }

                // The row's student becomes the child extra of the edit screen, reusing the
                // sub-menu type with the name as subName and the id as subId.
                EBabyContactBookSubMenu mEBabyContactBookSubMenu = new EBabyContactBookSubMenu();
                mEBabyContactBookSubMenu.subName = mEBabyContactBookParentMatter.student_nm;
                mEBabyContactBookSubMenu.subId = mEBabyContactBookParentMatter.student_id;

                Intent mIntent = new Intent(getApplicationContext(), EBabyParentMattersEditActivity.class);
                mIntent.putExtra("EXTRA_NAME_PARENT_MATTERS_ID", mEBabyContactBookParentMatter.matter_id);
                mIntent.putExtra("EXTRA_NAME_PARENT_MATTERS_CHILD", mEBabyContactBookSubMenu);
                startActivity(mIntent);
            }
        });
    }

    /**
     * 填入頁面
     */
    private void refreshList() {
        showProgressDialog(R.string.loading);

        // Requests the class's matters for today's date in year/month/day form. The call runs on
        // the io scheduler and its results arrive on the main thread, where the adapter and toast
        // can touch views.
        ApiHelper.getApiService().getEBabyContactBookParentMatterListByCourse(mUserId, mSchoolId, mClass.subId, sdf.format(new Date()), mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new BaseSubscriber<List<EBabyContactBookParentMatter>>(getApplicationContext(), true) {
                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                                onLoad();
                            }

                            @Override
                            public void onNext(List<EBabyContactBookParentMatter> list) {
                                // A null list keeps the old rows; an empty list clears them and
                                // shows the no-data toast.
                                if (list == null) return;
                                // 設置資料
                                mEBabyParentMattersListAdapter.setData(list);

                                if (list.size() == 0) {
                                    showToast(R.string.no_data);
                                }
                            }
                        }
                );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, which is both the first load and the reload after returning from
        // the edit screen. Without a class (or a user) there is nothing to load.
        if (mClass == null) return;
        refreshList();
    }

    /** XListView 停止更新 */
    private void onLoad() {
        // Stops both the pull-down and pull-up indicators, whichever one started the load.
        mList.stopRefresh();
        mList.stopLoadMore();
    }
}
