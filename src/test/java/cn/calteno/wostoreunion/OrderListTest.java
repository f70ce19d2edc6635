/*
 * Tests the list on the order tab: the rows for each state tab, paging by scrolling to the end,
 * pull-to-refresh, and the way offline, failing, refused and non-JSON requests leave the rows in
 * place. openOrderTab waits for the first page of ten orders, newest first. rows reads the ids
 * between the header and the footer, and stateText reads the header or footer label while it is
 * visible. settle waits for running calls and runs their callbacks, so the rows and the footer are
 * stable before the checks.
 */
package cn.calteno.wostoreunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import backend.BackendServer;
import cn.calteno.wostoreunion.constans.UrlConstans;
import cn.calteno.wostoreunion.model.OrderObject;
import cn.calteno.wostoreunion.views.XListView;

import com.zhy.http.okhttp.OkHttpUtils;

/**
 * The order tab of the main screen: OrderFragment, OrderListPresenter and XListView against the
 * server stand-in (spot SP0001: orders 1-12 in state 0, 13-14 in 1, 15 in 4, 16-18 in 6).
 */
public class OrderListTest extends AppTestBase {

    MainActivity main;
    XListView list;

    /** Logs in, taps the order tab of the main screen and waits for its first page. */
    void openOrderTab() {
        main = loginToMain();
        ((ViewGroup) main.findViewById(R.id.tabView)).getChildAt(2).performClick();
        waitFor(() -> main.findViewById(R.id.listView) != null);
        list = main.findViewById(R.id.listView);
        // The first page holds ten rows, newest first: the state-0 orders 12 down to 3.
        waitFor(() -> rows().equals("12,11,10,9,8,7,6,5,4,3"));
    }

    /** The order ids the list shows, between its header and its footer. */
    String rows() {
        StringBuilder ids = new StringBuilder();
        // The bounds skip the header views at the top and the footer views at the bottom, so only
        // order rows are read.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            // A comma goes before every id except the first, so ids 14 and 13 give "14,13".
            ids.append(ids.length() == 0 ? "" : ",").append(((OrderObject) list.getItemAtPosition(i)).getID());
        }
        return ids.toString();
    }

    void selectTab(int index) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(index).select();
    }

    /** Drags the top of the list down by 300 pixels and lets go. */
    void pullDown() {
        // All four events share the down time t; moving from y 10 to y 310 is the 300-pixel drag.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 160, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 310, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 310, 0));
    }

    /** The text of the refresh header (row 0) or the load-more footer (last row) while it shows. */
    String stateText(int position) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // For header and footer positions HeaderViewListAdapter returns the view itself, so its
        // first child is the live label.
        TextView text = (TextView) ((ViewGroup) adapter.getView(position, null, list)).getChildAt(0);
        // A hidden label gives null, which the tests read as no refresh or load-more under way.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    String footer() {
        return stateText(list.getCount() - 1);
    }

    /** Waits until no request is under way and its answer has been handled. */
    static void settle() {
        // Only running calls are counted here, unlike waitForRequests in MainTestBase, which also
        // counts queued ones.
        waitFor(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachTabListsOnlyItsStatesOrders() {
        openOrderTab();
        // Tabs 1, 2 and 3 list the orders in states 1, 4 and 6, and tab 0 lists state 0.
        selectTab(1);
        waitFor(() -> rows().equals("14,13"));
        selectTab(2);
        waitFor(() -> rows().equals("15"));
        selectTab(3);
        waitFor(() -> rows().equals("18,17,16"));
        selectTab(0);
        waitFor(() -> rows().equals("12,11,10,9,8,7,6,5,4,3"));
    }

    @Test
    public void pullUpPagesToAnEmptyPageAndPullDownReplacesTheRows() {
        openOrderTab();
        // Moving the selection near the end loads page 2, which adds orders 2 and 1.
        list.setSelection(10);
        waitFor(() -> rows().equals("12,11,10,9,8,7,6,5,4,3,2,1"));
        settle();
        // Page 2 had rows, so the footer still offers to load more.
        assertEquals("加载更多", footer());
        // Page 3 is empty: the list ends and hides its footer.
        list.setSelection(12);
        settle();
        assertNull(footer());
        assertEquals("12,11,10,9,8,7,6,5,4,3,2,1", rows());

        // The new order is listed first after a refresh, and the refreshed first page of ten drops
        // order 3.
        BackendServer.Order order = new BackendServer.Order();
        order.ID = "1020";
        order.SpotNo = "SP0001";
        order.Number = "18601000020";
        server.data.orders.add(order);
        // The list is moved back near the top and settled first, so the drag starts from the top
        // and no load is still running.
        list.setSelection(1);
        settle();
        pullDown();
        waitFor(() -> rows().equals("1020,12,11,10,9,8,7,6,5,4"));
    }

    @Test
    public void offlineFailedAndRefusedRequestsKeepTheRows() throws Exception {
        openOrderTab();
        settle();
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // Clearing the active network info makes the app see no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        // While the test holds the server, a request that went out could not be answered.
        synchronized (server) {
            selectTab(1);
            pullDown();
            shadowOf(Looper.getMainLooper()).idle();
            // Zero running calls shows that no request left the app while it was offline.
            assertEquals(0, OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount());
        }
        assertEquals("12,11,10,9,8,7,6,5,4,3", rows());
        // The header stays in its refreshing state, because no reply arrives to end it.
        assertEquals("正在刷新...", stateText(0));

        // Back online, the unanswered refresh does not block the next one, and a refused reply
        // (an order the stand-in cannot read) ends the refresh and leaves the rows.
        shadowOf(manager).setActiveNetworkInfo(online);
        server.data.orders.add(new BackendServer.Order());
        pullDown();
        // The header label hides once the refused reply ends the refresh.
        waitFor(() -> stateText(0) == null);
        assertEquals("12,11,10,9,8,7,6,5,4,3", rows());

        // A request that fails on the way, or a reply that is not JSON, ends the refresh too.
        UrlConstans.BASE_URL = "http://127.0.0.1:1/";
        pullDown();
        // Right after the pull the header shows the refreshing state, before the failure is
        // handled.
        assertEquals("正在刷新...", stateText(0));
        waitFor(() -> stateText(0) == null);
        HttpServer html = answering("<html>maintenance</html>");
        pullDown();
        // Both conditions are needed: the HTML reply must have been received, and its handling
        // must have hidden the header.
        waitFor(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0 && stateText(0) == null);
        html.stop(0);
        assertEquals("12,11,10,9,8,7,6,5,4,3", rows());
    }
}
