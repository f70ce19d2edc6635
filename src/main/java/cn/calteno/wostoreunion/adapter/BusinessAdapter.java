/*
 * Feeds a list or grid from an in-memory list of items, inflating one tile layout per row and
 * filling its icon and title from the item.
 */
package cn.calteno.wostoreunion.adapter;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calteno.wostoreunion.R;
import cn.calteno.wostoreunion.model.BusinessItem;

import java.util.ArrayList;

/**
 * The business tiles: an icon over a title.
 */
public class BusinessAdapter extends BaseAdapter {

    private final AppCompatActivity mActivity;
    /**
     * Held by reference, not copied, so the caller's changes appear once the adapter is told its
     * data changed.
     */
    private final ArrayList<BusinessItem> mList;

    public BusinessAdapter(AppCompatActivity activity, ArrayList<BusinessItem> list) {
        mActivity = activity;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public BusinessItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is and only its icon and title are overwritten, so every
        // bound field must be set here.
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.item_business, parent, false);
        }
        BusinessItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.img_icon)).setImageResource(item.drawable);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.title);
        return convertView;
    }
}
