/*
 * Binds notification rows from a database cursor and keeps a set of selected row ids that survives
 * view recycling. bindView reads four columns and restores each row's check state from the set,
 * selecteAll fills the set from the whole cursor, and getSeletedIds hands out a copy.
 */
package cn.calteno.wostoreunion.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.TextView;

import cn.calteno.wostoreunion.R;

import java.util.ArrayList;

/**
 * The stored notifications. In modify mode each row shows a check box, and the ids (the "id"
 * column) of the checked rows are collected.
 */
public class PushListAdapter extends CursorAdapter {

    private final AppCompatActivity mActivity;
    private final boolean isModifyMode;
    /**
     * Holds ids, not positions, so a check stays with its notification while rows are recycled or
     * scrolled.
     */
    private final ArrayList<String> seletedIds = new ArrayList<>();

    public PushListAdapter(AppCompatActivity activity, Cursor cursor, boolean autoRequery, boolean isModifyMode) {
        super(activity, cursor, autoRequery);
        mActivity = activity;
        this.isModifyMode = isModifyMode;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mActivity.getLayoutInflater().inflate(R.layout.item_push, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final String id = cursor.getString(cursor.getColumnIndex("id"));
        ((TextView) view.findViewById(R.id.tv_title)).setText(cursor.getString(cursor.getColumnIndex("title")));
        ((TextView) view.findViewById(R.id.tv_msg)).setText(cursor.getString(cursor.getColumnIndex("msg")));
        ((TextView) view.findViewById(R.id.tv_date)).setText(cursor.getString(cursor.getColumnIndex("date")));
        CheckBox box = view.findViewById(R.id.cb_delete);
        box.setVisibility(isModifyMode ? View.VISIBLE : View.GONE);
        // The old listener is detached first; otherwise setChecked on a recycled view would fire
        // it and change the selection of the row that view showed before.
        box.setOnCheckedChangeListener(null);
        box.setChecked(seletedIds.contains(id));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Removing before adding keeps at most one copy of each id.
                seletedIds.remove(id);
                if (isChecked) {
                    seletedIds.add(id);
                }
            }
        });
    }

    /**
     * Selects every row's id but does not redraw, so check boxes show the change only when their
     * rows are bound again. The loop ends when moveToPosition fails past the last row, so an empty
     * cursor leaves nothing selected.
     */
    public void selecteAll() {
        Cursor cursor = getCursor();
        seletedIds.clear();
        for (int i = 0; cursor.moveToPosition(i); i++) {
            seletedIds.add(cursor.getString(cursor.getColumnIndex("id")));
        }
    }

    public ArrayList<String> getSeletedIds() {
        return new ArrayList<>(seletedIds);
    }
}
