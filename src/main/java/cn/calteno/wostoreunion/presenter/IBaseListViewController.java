package cn.calteno.wostoreunion.presenter;

/**
 * Callbacks a list screen implements so a presenter can drive its load-more footer, refresh
 * indicator, empty-state view, toast tips and network-error layout.
 */
public interface IBaseListViewController {
    /**
     * 设置listview的状态（设定否存在上拉加载更多）
     */
    public void setListStateMethod(boolean hasNext);
    /**
     * 通知list更新数据
     */
    public void notifyListViewMethod();
    /**
     * 重置listview的footview
     */
    public void resetListFootViewMethod();
    /**
     * 停止上拉或下拉刷新
     */
    public void stopLoadingViewMethod();

    /**
     * 获取listview是否可以移动
     */
    public boolean isRemovingMethod();

    /**
     * 添加listview的footview
     */
    public void addEmptyFootViewMethod();

    /**
     * 隐藏“没有数据的”View
     */
    public void hideNoDataViewMethod();

    /**
     * 显示“没有数据的”View
     * @param type 显示类型
     */
    public void showNoDataViewMethod(int type);

    /**
     * toast提示
     * @param tit 提示内容
     */
    public void showTipMethod(String tit);

    /**
     * 显示or隐藏网络异常RelativeLayout
     * @param isShow true是显示
     * @param tit 提示内容
     */
    public void showRequestErrorMethod(boolean isShow, String tit);
}
