/*
 * Filled by Gson from a reply payload; data stays null when the reply has no data key.
 */
package cn.calteno.wostoreunion.responses;

import cn.calteno.wostoreunion.model.OrderObject;

import java.util.ArrayList;

/**
 * One page of the order list: the number of orders in the queried state and the page's rows.
 */
public class OrderListContent {

    private int count;
    private ArrayList<OrderObject> data;

    public int getCount() {
        return count;
    }

    public ArrayList<OrderObject> getData() {
        return data;
    }
}
