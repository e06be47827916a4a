/*
 * Lists parent matters for one child, optionally filtered by a picked date, in pages appended as
 * the user pulls up. It also opens the edit screen for a tapped matter or a new one. onCreate sets
 * the title and add button, reads the login and passes the intent to onNewIntent, which reads the
 * child, wires the list and starts the first load. refreshList(true) resets mListStartIndex and
 * replaces the rows; refreshList(false) fetches from that index and appends. Each response
 * advances the index and decides whether pull-up loading stays on, and a picked date restarts from
 * the first page.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.EBabyParentMattersListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookParentMatter;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookSubMenu;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 電子連絡簿 - 聯絡簿 - 家長事項內容
 */
public class EBabyParentMattersLogActivity extends BaseActivity implements View.OnClickListener {
    /** 父層傳入的 - [EBabyContactBookSubMenu] */
    public static final String EXTRA_NAME_PARENT_MATTERS_CHILD = "EXTRA_NAME_PARENT_MATTERS_CHILD";

    private long mUserId;
    private String mApiToken;
    private int mSchoolId;
    /**
     * Child passed in by the caller; it may be null, which the request sends as id 0 and the add
     * button passes on unchanged.
     */
    private EBabyContactBookSubMenu mChild;
    private long mLastRefreshTime;

    private int mListStartIndex;// 記錄列表已經有出現的資料筆數,之後若API有回傳筆數代表有下一頁資料(每次下載一頁的資料,之後直接append)
    private XListView mList;
    private EBabyParentMattersListAdapter mEBabyParentMattersListAdapter;
    private RelativeLayout mPickDateRl;
    private TextView mDateTv;
    /**
     * Null until a date is set in the picker; while null, the request sends an empty date string.
     */
    private Calendar mCalendar;
    /**
     * Formats the picked date as year/month/day for both the request and the date label.
     */
    private final static SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebaby_parent_matters_log);

        initView();

        setHeaderTitle(getString(R.string.title_activity_ebaby_explain_matters));
        setHeaderRightBtnTitle(R.string.add);
        // The add button and the date row both route to onClick, which tells them apart by view
        // id.
        setHeaderRightBtnOnClickListener(this);

        User mUser = super.getLoginUser();
        // Without a logged-in user the date row gets no click listener and no list is loaded.
        if (mUser == null) return;

        mUserId = mUser.userId;
        mSchoolId = mUser.schoolId;
        mApiToken = mUser.apiToken.token;
        mPickDateRl.setOnClickListener(this);

        onNewIntent(getIntent());
    }

    @Override
    public void initView() {
        super.initView();
        mList = (XListView) findViewById(R.id.parent_matters_list);
        mPickDateRl = (RelativeLayout) findViewById(R.id.pick_date_rl);
        mDateTv = (TextView) findViewById(R.id.parent_matters_date_tv);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // No null check here: a missing child still loads, with id 0.
        mChild = (EBabyContactBookSubMenu) intent.getSerializableExtra(EXTRA_NAME_PARENT_MATTERS_CHILD);

        // A fresh adapter on every intent means a new child starts without the previous child's
        // rows.
        mEBabyParentMattersListAdapter = new EBabyParentMattersListAdapter(this, true);
        mList.setAdapter(mEBabyParentMattersListAdapter);
        mList.setPullLoadEnable(false);
        // 按下時更新列表標頭顯示的更新時間
        mList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        long nowTime = System.currentTimeMillis();
                        // Same header text rule as the class list: 90000 ms since the last refresh
                        // gives 1 minute by integer division.
                        if (mLastRefreshTime != 0 && (nowTime - mLastRefreshTime) >= (1000 * 60)) {
                            mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, ((nowTime - mLastRefreshTime) / (1000 * 60))));
                        } else {
                            mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                        }
                        break;
                }
                return false;
            }
        });

        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
                mLastRefreshTime = System.currentTimeMillis();
            }
            @Override
            public void onLoadMore() {
                // Reachable only after a response has turned pull-up loading on; it continues from
                // mListStartIndex without the progress dialog.
                refreshList(false);
            }
        });
        // ListView item 點擊
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // There is no matter_id check, so every row opens the edit screen for its matter
                // and student.
                EBabyContactBookParentMatter mEBabyContactBookParentMatter = (EBabyContactBookParentMatter) adapterView.getItemAtPosition(position);
                EBabyContactBookSubMenu mEBabyContactBookSubMenu = new EBabyContactBookSubMenu();
                mEBabyContactBookSubMenu.subName = mEBabyContactBookParentMatter.student_nm;
                mEBabyContactBookSubMenu.subId = mEBabyContactBookParentMatter.student_id;

                Intent mIntent = new Intent(getApplicationContext(), EBabyParentMattersEditActivity.class);
                mIntent.putExtra("EXTRA_NAME_PARENT_MATTERS_ID", mEBabyContactBookParentMatter.matter_id);
                mIntent.putExtra("EXTRA_NAME_PARENT_MATTERS_CHILD", mEBabyContactBookSubMenu);
                startActivity(mIntent);
            }
        });

        // The first page loads as soon as the listeners are in place.
        refreshList(true);
    }

    /**
     * 填入頁面
     * @param isNew 是否為重新更新List
     */
    private void refreshList(final boolean isNew) {
        // A fresh load restarts from index 0 and shows the dialog; a load-more keeps the index and
        // shows none.
        if (isNew) {
            mListStartIndex = 0;
            showProgressDialog(R.string.loading);
        }
        // Index, page size and cap are captured before the async call, so the response is judged
        // against the values this request used.
        final int startIndex = mListStartIndex;
        final int pageItemCount = getListPageCount();
        final int maxItemCount = getListMaxCount();
        // A null child is sent as id 0, and with no picked date an empty string is sent as the
        // date.
        ApiHelper.getApiService().getEBabyContactBookParentMatterList(mUserId, mSchoolId, (mChild == null ? 0 : mChild.subId), (mCalendar == null ? "" : sdf.format(mCalendar.getTime())), startIndex, pageItemCount, mApiToken)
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
                                if (list == null) return;
                                // A fresh load replaces the rows, while a load-more appends the
                                // new page after the existing ones.
                                if (isNew) {
                                    // 設置資料
                                    mEBabyParentMattersListAdapter.setData(list);
                                } else {
                                    // 加入資料
                                    mEBabyParentMattersListAdapter.addData(list);
                                }
                                // 檢查是否有沒有資料
                                int thisCount = list.size();
                                if (thisCount == 0) {
                                    // An empty page moves the selection to the first row below the
                                    // list header.
                                    mList.setSelectionAfterHeaderView();
                                }

                                // The index advances by the rows received, so the next page starts
                                // right after them. For example, with a page size of 10, two full
                                // pages leave the index at 20.
                                mListStartIndex += thisCount;
                                // 判斷是否還有下一頁存在
                                int allCount = mEBabyParentMattersListAdapter.getCount();
                                // Loading stays on only when this page came back full and the
                                // adapter holds fewer rows than the cap. With a page size of 10
                                // and a cap of 30, a page of 7 ends paging, and three full pages
                                // reach 30 and also end it.
                                if (thisCount < pageItemCount || allCount >= maxItemCount) {
                                    // 表示已取得全部資料，無下一頁，於LOG中不顯示"更多"
                                    mList.setPullLoadEnable(false);
                                } else {
                                    mList.setPullLoadEnable(true);
                                }
                                // The toast uses the adapter total, so an empty later page after
                                // earlier rows shows none.
                                if (allCount == 0) {
                                    showToast(R.string.no_data);
                                }
                            }
                        }
                );
    }

    /** XListView 停止更新 */
    private void onLoad() {
        // Stops both indicators, whichever one started the load.
        mList.stopRefresh();
        mList.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_btn: // 新增家長事項跳頁
                // A new matter opens the edit screen with id 0 and the current child.
                Intent mIntent = new Intent(this, EBabyParentMattersEditActivity.class);
                mIntent.putExtra("EXTRA_NAME_PARENT_MATTERS_ID", 0);
                mIntent.putExtra("EXTRA_NAME_PARENT_MATTERS_CHILD", mChild);
                startActivity(mIntent);
                break;
            case R.id.pick_date_rl: // 日期查詢
                // The picker starts at today. Only a set date becomes mCalendar, so a cancelled
                // picker keeps the date (or no date) that later refreshes send.
                final Calendar calendar = Calendar.getInstance();// 日期資訊
                // 日期選擇器
                DatePickerDialog mDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's month is zero-based like Calendar.MONTH, so it is stored
                        // unchanged.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // This Calendar object becomes the filter date; the label is updated and
                        // the list reloads from its first page.
                        mCalendar = calendar;
                        mDateTv.setText(sdf.format(mCalendar.getTime()));
                        refreshList(true);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                mDatePickerDialog.show();
                break;
        }
    }
}
