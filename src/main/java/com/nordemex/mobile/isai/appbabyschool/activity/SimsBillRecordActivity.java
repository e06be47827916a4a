/*
 * Lists the parent's paid bills in a pull-to-refresh XListView. Every load fetches the whole list
 * again and hands it to the adapter. When a row's button is pressed, the adapter calls back here
 * to toggle that bill's transfer-info panel, and transfer info is fetched the first time it is
 * missing. Loading more is turned off and onLoadMore also reloads the full list. mLastRefreshTime
 * is set when a pull-refresh starts and is read on each touch to set the header's "updated" text.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.SimsPaidBillListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsPaidBillDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsParentPaidBill;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsTransferAcc;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SimsBillRecordActivity extends BaseActivity {
    private XListView mList;

    private SimsPaidBillListAdapter mSimsPaidBillListAdapter;

    /**
     * Replaced whole on each successful load. The panel flags on each item last only until the
     * next load replaces the item objects.
     */
    private List<SimsPaidBillDetail> mBillList;

    /**
     * Stays 0 until the first pull-refresh. The first load from onCreate does not set it.
     */
    private long mLastRefreshTime;

    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sims_bill_record);

        initView();

        setHeaderTitle(getString(R.string.title_activity_sims_payment_record));
        mHeaderLeftBtn.setBackgroundResource(R.drawable.sims_bill_header_left_btn_back_bg);
        hiddenHeaderRightBtn();

        mUserId = getLoginUser().userId;
        mSchoolId = getLoginUser().schoolId;
        mApiToken = getLoginUser().apiToken.token;

        // 适配器
        mSimsPaidBillListAdapter = new SimsPaidBillListAdapter(this, new SimsPaidBillListAdapter.Callback() {
            @Override
            public void onFilledBtnClick(final SimsPaidBillDetail item) {
                // The request runs only while the item has no transfer info. Once info_list is
                // non-empty, later presses toggle locally. An empty list from the server means
                // every press asks again.
                if (item.info_list == null || item.info_list.size() == 0) {
                    // 请求转账信息
                    ApiHelper.getApiService().getSimsTransferAcc(mUserId, mSchoolId, item.bill_no, mApiToken).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseSubscriber<RequestResult<SimsTransferAcc>>(getApplicationContext(), true) {
                                @Override
                                public void onNext(RequestResult<SimsTransferAcc> result) {
                                    if (result == null) {
                                        return;
                                    }
                                    if (!result.success) {
                                        Tool.toastMsg(getApplicationContext(), result.message);
                                        return;
                                    }
                                    // The fetched info is kept on the item so later presses reuse
                                    // it. Opening this panel closes the remark and detail panels,
                                    // so one panel is open at a time.
                                    item.info_list = result.content.info_list;
                                    item.isShowFilledInfo = !item.isShowFilledInfo;
                                    item.isShowRemark = false;
                                    item.isShowDetail = false;
                                    mSimsPaidBillListAdapter.notifyDataSetChanged();
                                }
                            });
                } else {
                    item.isShowFilledInfo = !item.isShowFilledInfo;
                    item.isShowRemark = false;
                    item.isShowDetail = false;
                    mSimsPaidBillListAdapter.notifyDataSetChanged();
                }
            }
        });
        mList.setAdapter(mSimsPaidBillListAdapter);
        // Turns off the footer, so only a pull on the header starts a load.
        mList.setPullLoadEnable(false);
        // xListView 头部更新时间显示
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On each ACTION_DOWN the header text is set before any pull happens. For example,
                // 150000 ms since the last refresh gives 150000 / 60000 = 2 in the minutes-ago
                // text. Under 60000 ms, or with no refresh yet, it shows "just now".
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long now = System.currentTimeMillis();
                    if (mLastRefreshTime != 0 && (now - mLastRefreshTime) >= (1000 * 60)) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (now - mLastRefreshTime) / (1000 * 60)));
                    } else {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    }
                }
                // Returning false lets XListView still handle the touch for scrolling and pulling.
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList();
                // Set when the request starts, not when it finishes.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshList();
            }
        });

        // The first load. The header says "just now" until the user pulls once.
        refreshList();
    }

    @Override
    @SuppressWarnings("all")
    public void initView() {
        super.initView();

        mList = (XListView) findViewById(R.id.school_sims_paid_list);
    }

    private void refreshList() {
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getSimsParentPaidBill(mUserId, mSchoolId, mApiToken).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<SimsParentPaidBill>>(getApplicationContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Stopping the header and footer animations here also runs after a
                        // failed stream, since BaseSubscriber.onError calls onCompleted.
                        onLoad();
                    }

                    @Override
                    public void onNext(RequestResult<SimsParentPaidBill> result) {
                        if (result == null) {
                            return;
                        }
                        if (!result.success) {
                            Tool.toastMsg(getApplicationContext(), result.message);
                            return;
                        }
                        // A null or empty list is still passed to the adapter, so old rows are
                        // replaced, and a no-data toast follows.
                        mBillList = result.content.bill_list;
                        mSimsPaidBillListAdapter.setData(mBillList);
                        if (mBillList == null || mBillList.size() == 0) {
                            Tool.toastMsg(getApplicationContext(), R.string.no_data);
                        }
                    }
                });
    }

    /**
     * Both animations are stopped, although only the header one can be running while load-more is
     * off.
     */
    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }
}
