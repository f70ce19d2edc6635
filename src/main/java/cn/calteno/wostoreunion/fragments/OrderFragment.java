/*
 * Shows a pull-to-refresh, paged list of orders filtered by one of four status tabs, and opens a
 * detail screen when a row is tapped. onCreate makes an OrderListPresenter and gives it the
 * orderListController callbacks. The presenter owns the order list and adapter, and calls back to
 * redraw the list, stop the loading indicators, mark the end of the list or start a refresh.
 * onCreateView builds the tabs, list and toolbar, and only then does onActivityCreated attach the
 * adapter and listeners, since initDisplay needs mListView. Picking a tab stores its position in
 * mState, passes it to the presenter and starts an automatic pull-down refresh for that state.
 */
package cn.calteno.wostoreunion.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.calteno.wostoreunion.R;
import cn.calteno.wostoreunion.activities.OrderDetailActivity;
import cn.calteno.wostoreunion.adapter.OrderListAdapter;
import cn.calteno.wostoreunion.presenter.OrderListPresenter;
import cn.calteno.wostoreunion.views.XListView;

public class OrderFragment extends BaseFragment {
    private static String TAG = OrderFragment.class.getSimpleName();
    private View mRootView;

    private Toolbar mToolbar;

    private XListView mListView;
    private OrderListAdapter mAdapter;
    private OrderListPresenter mPresenter;
    private TabLayout mTabLayout;
    /**
     * Starts at 4, which is none of the tab positions 0 to 3. onRefresh passes this value to
     * pullDownToRefresh until the user selects a tab.
     */
    private int mState = 4;


    /**
     * Needs mRootView, so it runs only after onCreateView has inflated the layout.
     */
    private void initTitleBar() {
        mToolbar = mRootView.findViewById(R.id.toolbar);
        mActivity.setSupportActionBar(mToolbar);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An existing presenter is kept. The controller is set again on every call, so presenter
        // callbacks always reach this fragment.
        if (mPresenter==null){
            mPresenter = new OrderListPresenter(mActivity);
        }
        mPresenter.setOrderListController(orderListController);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_order, container, false);

        // The tab listener calls refreshData, which checks mListView for null, so a tab event that
        // comes before initListView does nothing.
        initTabViews();

        initListView();

        initTitleBar();

        return mRootView;
    }

    private void initTabViews() {
        mTabLayout = mRootView.findViewById(R.id.tabLayout);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The tabs are added in this order, and that order gives the positions 0 to 3 that become
        // mState and are sent to the presenter.
        mTabLayout.addTab(mTabLayout.newTab().setText("未处理"));
        mTabLayout.addTab(mTabLayout.newTab().setText("认证通过"));
        mTabLayout.addTab(mTabLayout.newTab().setText("处理失败"));
        mTabLayout.addTab(mTabLayout.newTab().setText("处理成功"));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The state is stored and passed to the presenter before refreshData runs, so the
                // refresh that follows asks for the newly selected tab.
                mState = tab.getPosition();
                mPresenter.setmState(mState);
                refreshData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initDisplay();
    }

    /**
     * This runs from onActivityCreated, so mListView is already set by onCreateView. The adapter
     * is taken from the presenter only the first time; each new list view gets it.
     */
    private void initDisplay() {

        if (mAdapter == null) {
            mAdapter = mPresenter.getOrderListAdapter();
        }
        mListView.setAdapter(mAdapter);

        // onRefresh sends the current mState. onLoadMore sends nothing, so paging relies on the
        // state given earlier through setmState.
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                mPresenter.pullDownToRefresh(mState);
            }

            @Override
            public void onLoadMore() {
                mPresenter.pullUpToLoadMore();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);

                // The click position is shifted down by one before the presenter's order list is
                // indexed, so row position 1 opens the first order (index 0).
                intent.putExtra("id", mPresenter.getOrderList().get(position - 1).getID());

                startActivity(intent);
            }
        });

        refreshData();
    }

    /**
     * Scrolls to the top, then starts an automatic refresh. Nothing happens while the view has not
     * been created.
     */
    private void refreshData() {

        if (mListView != null) {
            mListView.setSelection(0);

            // Posting puts autoRefresh behind the work already queued on the UI thread, such as
            // the setSelection above, instead of running it right away.
            mListView.post(new Runnable() {
                @Override
                public void run() {

                    mListView.autoRefresh();
                }
            });
        }
    }

    private void initListView() {
        mListView = mRootView.findViewById(R.id.listView);

        mListView.setPullLoadEnable(true);// 是否支持加载更多
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);// 去掉overscroll“蓝条”效果
        mListView.setDividerHeight(0);// 去掉分割线
        mListView.setFadingEdgeLength(0);// 滚动条和拉动到最底时的效果

        // The footer is marked as list end and reset here. Later the presenter switches it through
        // setListStateMethod once it knows whether more pages exist.
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListEnd(true);//list默认有尾巴，避免闪烁暂时隐藏
        mListView.resetFooterView();//list默认有尾巴，避免闪烁暂时隐藏
    }


    @Override
    public String getFragmentName() {
        return TAG;
    }

    public static String getFragmentTag() {
        return TAG;
    }

    /**
     * Only the notify, refresh, footer-reset, stop-loading and list-state callbacks change the
     * screen. The no-data, tip, empty-footer and error callbacks are empty.
     */
    private OrderListPresenter.IOrderListController orderListController = new OrderListPresenter.IOrderListController() {
        @Override
        public void hideNoDataViewMethod() {

        }

        @Override
        public void showNoDataViewMethod(int type) {

        }

        @Override
        public void notifyListViewMethod() {

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void refreshDataMethod() {

            refreshData();
        }

        @Override
        public void addEmptyFootViewMethod() {

        }

        @Override
        public void showTipMethod(String tip) {

        }

        @Override
        public void resetListFootViewMethod() {

            if (mListView != null) {
                mListView.resetFooterView();
            }
        }

        @Override
        public boolean isRemovingMethod() {
            // Returns false whatever the fragment's real isRemoving() state is.
            return false;
        }

        @Override
        public void stopLoadingViewMethod() {

            stopLoading();
        }

        @Override
        public void setListStateMethod(boolean hasNext) {

            if (mListView != null) {
                // The flag is inverted. For example, hasNext false sets list end to true, which
                // marks that there are no more pages to load.
                mListView.setXListViewListEnd(!hasNext);
            }
        }

        /**
         * Request Server Failed
         */
        @Override
        public void showRequestErrorMethod(boolean isServerError, String errorMsg) {
        }
    };

    /**
     * Returns true and leaves the indicators alone while the fragment is being removed. Otherwise
     * it stops both load-more and refresh and returns false. stopLoadingViewMethod ignores the
     * result.
     */
    private boolean stopLoading() {

        if (isRemoving()) {
            return true;
        }

        if (mListView != null) {
            mListView.stopLoadMore();
            mListView.stopRefresh();
        }

        return false;
    }
}
