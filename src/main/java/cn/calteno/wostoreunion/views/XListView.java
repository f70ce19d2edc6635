/*
 * A ListView that shows one text row as a header and one as a footer, and drives both from touch
 * and scroll events. The constructor adds both rows and registers the list as its own scroll
 * listener. onTouchEvent measures how far the top of the list is dragged down and starts a refresh
 * on release past the threshold, while onScroll and a tap on the footer start a load-more.
 * mRefreshing and mLoading are set by the start methods and cleared only by stopRefresh and
 * stopLoadMore, which the owner must call once the listener's work is done.
 */
package cn.calteno.wostoreunion.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with a refresh header at position 0 and a load-more footer. Pulling the top of the list
 * down and letting go refreshes; reaching the last row (with auto-load) or tapping the footer loads
 * more, until the list is marked ended.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * In dp; isPulledEnough scales it by display density, so at density 2 a pull must pass 120
     * pixels.
     */
    private static final int PULL_DISTANCE_DP = 60;

    private TextView mHeaderText;
    private TextView mFooterText;
    private IXListViewListener mListener;
    private boolean mPullLoadEnable;
    private boolean mAutoLoadEnable;
    private boolean mListEnd;
    private boolean mRefreshing;
    private boolean mLoading;
    private float mLastY = -1;
    /**
     * Downward drag of the current gesture in pixels, never below zero, reset on down, up and
     * cancel.
     */
    private float mPulled;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Wrapping the text in a layout keeps the header row at position 0 while the text itself
        // collapses with GONE; the false flag makes the row unselectable.
        LinearLayout header = new LinearLayout(context);
        mHeaderText = newStateText(context);
        mHeaderText.setVisibility(GONE);
        header.addView(mHeaderText);
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        mFooterText = newStateText(context);
        mFooterText.setVisibility(GONE);
        // A tap passes the same guards as auto-load, so it does nothing while loading, refreshing,
        // disabled or ended.
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(mFooterText);
        addFooterView(footer, null, false);
        // This listener is what drives auto-load; a later setOnScrollListener call would replace
        // it.
        super.setOnScrollListener(this);
    }

    private TextView newStateText(Context context) {
        TextView text = new TextView(context);
        // 12 dp; at density 3 this is 36 pixels on every side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return text;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        resetFooterView();
    }

    public void setAutoLoadEnable(boolean enable) {
        mAutoLoadEnable = enable;
    }

    /**
     * An ended list loads no more and hides its footer.
     */
    public void setXListViewListEnd(boolean end) {
        mListEnd = end;
        resetFooterView();
    }

    /**
     * Shows the footer as the list's state asks: hidden when loading is off or the list has
     * ended, otherwise the load-more prompt.
     */
    public void resetFooterView() {
        if (!mPullLoadEnable || mListEnd) {
            mFooterText.setVisibility(GONE);
        } else {
            mFooterText.setVisibility(VISIBLE);
            // Chosen from mLoading, so after stopLoadMore the footer returns to the load-more
            // prompt.
            mFooterText.setText(mLoading ? "正在加载..." : "加载更多");
        }
    }

    /**
     * Shows the refreshing header and asks the listener to refresh, even while an earlier refresh
     * has not been stopped (a refresh that got no answer must not block the next one).
     */
    public void autoRefresh() {
        // Scrolls the header row into view so the refreshing text can be seen.
        setSelection(0);
        startRefresh();
    }

    public void stopRefresh() {
        // Clearing this also lets load-more run again, since startLoadMore refuses while
        // refreshing.
        mRefreshing = false;
        mHeaderText.setVisibility(GONE);
    }

    public void stopLoadMore() {
        mLoading = false;
        resetFooterView();
    }

    private void startRefresh() {
        mRefreshing = true;
        mHeaderText.setText("正在刷新...");
        mHeaderText.setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // onScroll fires many times at the bottom; mLoading keeps onLoadMore to one call until
        // stopLoadMore.
        if (mLoading || mRefreshing || !mPullLoadEnable || mListEnd) {
            return;
        }
        mLoading = true;
        // The footer is updated before the listener runs, so a listener that stops loading at once
        // leaves the prompt showing.
        resetFooterView();
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, so the list's own scrolling does not move the reference
                // point.
                mLastY = ev.getRawY();
                mPulled = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // A pull counts only with the header row first and either a downward move or a
                // pull under way; at mPulled 0, moving up 10 pixels changes nothing, so ordinary
                // scrolling is left alone.
                if (getFirstVisiblePosition() == 0 && (deltaY > 0 || mPulled > 0)) {
                    // Example: mPulled 30 and deltaY -50 give 0, which hides the header unless a
                    // refresh is running.
                    mPulled = Math.max(0, mPulled + deltaY);
                    mHeaderText.setVisibility(mPulled > 0 || mRefreshing ? VISIBLE : GONE);
                    mHeaderText.setText(isPulledEnough() ? "松开刷新数据" : "下拉刷新");
                }
                break;
            default:
                // Every other action, cancel included, ends the pull, but only an UP past the
                // threshold refreshes.
                if (isPulledEnough() && ev.getAction() == MotionEvent.ACTION_UP) {
                    startRefresh();
                } else if (mRefreshing) {
                    mHeaderText.setText("正在刷新...");
                } else {
                    mHeaderText.setVisibility(GONE);
                }
                mPulled = 0;
                break;
        }
        // The list still scrolls and clicks as usual; the pull tracking only watches.
        return super.onTouchEvent(ev);
    }

    private boolean isPulledEnough() {
        return mPulled > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The count includes header and footer, so an empty list gives 2 and no load; without this
        // an empty list would count as scrolled to its end.
        boolean hasRows = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
        // Example: first 5, visible 6, total 11 means the last row is on screen.
        if (mAutoLoadEnable && hasRows && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
