/*
 * Loads pages of orders over HTTP and keeps them in one list that a list view shows through an
 * IOrderListController. A caller sets the controller, then calls pullDownToRefresh to pick a state
 * and reload page 1, or pullUpToLoadMore to append the next page. Both go through loadMore, whose
 * asynchronous callback clears or extends mList, updates mPageNum and hasNext, and tells the
 * controller what to show.
 */
package cn.calteno.wostoreunion.presenter;

import android.content.Context;
import android.util.Log;

import cn.calteno.wostoreunion.adapter.OrderListAdapter;
import cn.calteno.wostoreunion.constans.UrlConstans;
import cn.calteno.wostoreunion.controllers.UserController;
import cn.calteno.wostoreunion.model.OrderObject;
import cn.calteno.wostoreunion.responses.BaseResponse;
import cn.calteno.wostoreunion.responses.OrderListResponse;
import cn.calteno.wostoreunion.utils.NetworkAPIUtil;
import cn.calteno.wostoreunion.utils.NetworkUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

public class OrderListPresenter {
    public static final String TAG = OrderListPresenter.class.getSimpleName();
    private Context mContext;
    /**
     * Last page that loaded successfully; it starts at 1 and only changes inside onResponse, so a
     * failed pull-up asks for the same page again.
     */
    private int mPageNum = 1;
    private IOrderListController orderListController;

    private ArrayList<OrderObject> mList = new ArrayList<>();

    /**
     * Becomes false once a successful response adds no rows; it is passed on through
     * setListStateMethod.
     */
    protected boolean hasNext = true;

    /**
     * Order state sent as the state query parameter; pullDownToRefresh overwrites it, and
     * setmState sets it directly.
     */
    protected int mState = 4;

    public void setmState(int mState) {
        this.mState = mState;
    }

    public OrderListPresenter(Context context) {
        mContext = context;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    /**
     * Builds a new adapter on every call, handing it mList.
     */
    public OrderListAdapter getOrderListAdapter() {
        return new OrderListAdapter(mContext, mList);
    }

    public ArrayList<OrderObject> getOrderList() {
        return mList;
    }

    public interface IOrderListController extends IBaseListViewController {
        public void refreshDataMethod();
    }

    public void setOrderListController(IOrderListController orderListController) {
        this.orderListController = orderListController;
    }

    /**
     * 下拉刷新
     * @param state 列表状态下标，映射为请求用的订单状态
     */
    public void pullDownToRefresh(int state){
        // Maps the list state index to the request value: 0 and 1 pass through, 2 becomes 4, 3
        // becomes 6, and anything else falls back to 0.
        switch (state) {
            case 0:
                mState = 0;
                break;
            case 1:
                mState = 1;
                break;
            case 2:
                mState = 4;
                break;
            case 3:
                mState = 6;
                break;
            default:
                mState = 0;
                break;
        }

        // A refresh always asks for page 1 with isLoadNext false, so the reply replaces the rows
        // instead of appending to them.
        loadMore(false, 1);
    }

    /**
     * 上拉加载更多
     */
    public void pullUpToLoadMore() {
        // For example, after page 3 loaded this asks for page 4; mPageNum itself only advances
        // when that reply succeeds.
        loadMore(true, mPageNum + 1);
    }

    /**
     * 加载订单列表
     *@param isLoadNext 是否是加载下一页
     */
    private void loadMore(boolean isLoadNext, int pageNum){
        // Hides any earlier no-data view before each request; the callback shows it again if both
        // the kept rows and the new rows are empty.
        if (orderListController != null){
            orderListController.hideNoDataViewMethod();
        }

        UserController userController = new UserController(mContext);
        userController.getUserInfo();

        // With no connectivity nothing is sent, so no callback runs and the loading view is not
        // stopped here.
        if(NetworkAPIUtil.isConnectivity(mContext)){
            OkHttpUtils.get()
                    .url(UrlConstans.getOrderListUrl())
                    .addParams("page", "" + pageNum)
                    .addParams("sign", userController.getSign())
                    .addParams("state", "" + mState)
                    .addHeader("spotinfo", userController.getHeaderSign())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Transport errors stop the loading indicator and show the error
                            // layout, leaving mList as it was.
                            if(orderListController != null){
                                orderListController.stopLoadingViewMethod();
                                orderListController.showRequestErrorMethod(true, null);
                            }
                        }
                        @Override
                        public void onResponse(String response, int id) {
                            Log.e(TAG, response);
                            orderListController.stopLoadingViewMethod();

                            BaseResponse baseResponse = NetworkUtils.parse(response, BaseResponse.class);
                            // If isUnauthorized reports true, the reply is dropped before the list
                            // is parsed or changed.
                            if(NetworkUtils.isUnauthorized(mContext, baseResponse)) {
                                return;
                            }

                            OrderListResponse orderListResponse = NetworkUtils.parse(response, OrderListResponse.class);

                            // Only code 0 touches the list (or its payload); any other code, or a
                            // reply that is not JSON, shows the error view and keeps the existing rows.
                            if(orderListResponse != null && orderListResponse.getCode() == 0) {
                                orderListResponse.getPayload().getCount();
                                ArrayList<OrderObject> listData = orderListResponse.getPayload().getData();
                                // A refresh replaces the rows, while a load-next keeps them and
                                // appends.
                                if(!isLoadNext){
                                    mList.clear();
                                }

                                // This branch is taken only when nothing was kept and nothing came
                                // back: hasNext turns false and the no-data view of type 1 is
                                // shown.
                                if(mList.isEmpty() && (listData.size() == 0)){
                                    if (null != orderListController) {
                                        hasNext = false;
                                        orderListController.notifyListViewMethod();
                                        orderListController.resetListFootViewMethod();
                                        orderListController.showNoDataViewMethod(1);
                                    }
                                }else{
                                    if (null != orderListController) {
                                        orderListController.hideNoDataViewMethod();
                                    }
                                    // Example: a pull-up on page 3 requests page 4; if that
                                    // returns zero rows while mList still holds rows, mPageNum
                                    // becomes 4 and setListStateMethod receives false.
                                    mPageNum = pageNum;
                                    hasNext =  listData.size() <= 0? false:true;
                                    mList.addAll(listData);

                                    if (null != orderListController) {
                                        orderListController.setListStateMethod(hasNext);
                                        orderListController.notifyListViewMethod();
                                    }
                                }
                            } else {
                                if(null != orderListController){
                                    orderListController.showRequestErrorMethod(true, null);
                                }
                            }
                        }
                    });
        }
    }
}
