/*
 * Each touch gesture is tracked by its starting raw Y in mDownY. While the list is at its top, a
 * downward move shows the header and sets its hint by how far the finger has travelled. A release
 * past the threshold sets mRefreshing and calls onRefresh, and the header stays up until
 * stopRefresh. Load-more starts from onScroll when the last row shows, or from a footer tap, and
 * holds mLoadingMore until stopLoadMore. Until those stop calls arrive, no further pull refreshes
 * and no load-more fires.
 */
package com.nordemex.mobile.isai.appbabyschool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;

/**
 * A ListView with a pull-to-refresh header, which shows the refresh-time text that its caller
 * sets, and a load-more footer, shown while pull-load is enabled. Pulling the first row down past
 * the header's height and letting go refreshes; reaching the footer, or tapping it, loads more.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Both callbacks come from this view's touch, click and scroll handlers, once per trigger;
     * neither repeats until the matching stop call.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Scaled by display density in pulledFarEnough, so at density 2.0 the threshold is 120 px.
     */
    private static final int PULL_DISTANCE_DP = 60;

    private final LinearLayout mHeader;
    private final TextView mHeaderHintTv;
    private final TextView mHeaderTimeTv;
    private final TextView mFooterTv;
    /**
     * With no listener, a pull still sets mRefreshing and shows the loading hint, but
     * startLoadMore does nothing.
     */
    private IXListViewListener mListener;
    private boolean mPullLoadEnable;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    /**
     * -1 means no press is tracked; it is set on ACTION_DOWN and reset after every release or
     * cancel.
     */
    private float mDownY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = (LinearLayout) inflate(context, R.layout.xlistview_header, null);
        mHeaderHintTv = (TextView) mHeader.findViewById(R.id.xlistview_header_hint_tv);
        mHeaderTimeTv = (TextView) mHeader.findViewById(R.id.xlistview_header_time_tv);
        mHeader.setVisibility(GONE);
        // A list lays out a GONE header or footer at its full height, so each sits in a box that
        // shrinks to nothing while it is hidden.
        addHeaderView(box(mHeader), null, false);
        mFooterTv = (TextView) inflate(context, R.layout.xlistview_footer, null);
        mFooterTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(box(mFooterTv), null, false);
        // The footer stays hidden until setPullLoadEnable(true).
        mFooterTv.setVisibility(GONE);
        // A later setOnScrollListener by a caller would replace this listener, and scroll-driven
        // load-more would stop.
        super.setOnScrollListener(this);
    }

    private View box(View view) {
        LinearLayout box = new LinearLayout(getContext());
        box.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return box;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * Resets the footer text but leaves mLoadingMore as it is.
     */
    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooterTv.setVisibility(enable ? VISIBLE : GONE);
        mFooterTv.setText(R.string.xlistview_footer_hint_normal);
    }

    public void setRefreshTime(String time) {
        mHeaderTimeTv.setText(time);
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    public void stopLoadMore() {
        mLoadingMore = false;
        mFooterTv.setText(R.string.xlistview_footer_hint_normal);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Multi-touch pointer actions match no case and only go to super.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Position 0 is the header box, so this holds only while the list is scrolled to
                // its very top.
                if (mDownY >= 0 && getFirstVisiblePosition() == 0 && ev.getRawY() > mDownY && !mRefreshing) {
                    mHeader.setVisibility(VISIBLE);
                    // Set on every move, so sliding back above the threshold reverts the hint to
                    // normal.
                    mHeaderHintTv.setText(pulledFarEnough(ev) ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel counts as a release, so a cancelled pull past the threshold still
                // refreshes.
                if (mDownY >= 0 && getFirstVisiblePosition() == 0 && pulledFarEnough(ev) && !mRefreshing) {
                    mRefreshing = true;
                    mHeaderHintTv.setText(R.string.xlistview_header_hint_loading);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else if (!mRefreshing) {
                    mHeader.setVisibility(GONE);
                }
                mDownY = -1;
                break;
        }
        // Super always gets the event, so the list scrolls normally during a pull.
        return super.onTouchEvent(ev);
    }

    private boolean pulledFarEnough(MotionEvent ev) {
        // Example: a press at raw Y 300 at density 3 gives a threshold of 180 px, so Y 500 passes
        // (200) and Y 450 does not (150).
        return ev.getRawY() - mDownY >= PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
    }

    private void startLoadMore() {
        if (mPullLoadEnable && !mLoadingMore && !mRefreshing && mListener != null) {
            mLoadingMore = true;
            mFooterTv.setText(R.string.xlistview_footer_hint_loading);
            mListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With 10 rows, header and footer, totalItemCount is 12, and first 5 with count 7
        // triggers. The last test needs at least one data row, so an empty list never loads.
        if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
            startLoadMore();
        }
    }
}
