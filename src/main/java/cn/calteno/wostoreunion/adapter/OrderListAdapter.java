/*
 * Adapts an in-memory order list to list rows, inflating the order row layout on demand and
 * filling the number and upload date from each order.
 */
package cn.calteno.wostoreunion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.calteno.wostoreunion.R;
import cn.calteno.wostoreunion.model.OrderObject;

import java.util.ArrayList;

/**
 * The order rows: the registered number and the upload date.
 */
public class OrderListAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<OrderObject> mList;

    public OrderListAdapter(Context context, ArrayList<OrderObject> list) {
        mContext = context;
        // Kept by reference; the caller's later edits show once the adapter is notified.
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public OrderObject getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift when orders are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their view and get both text fields rewritten, so no text from
        // another order stays behind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order, parent, false);
        }
        OrderObject order = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_number)).setText(order.getNumber());
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(order.getUploadDate());
        return convertView;
    }
}
