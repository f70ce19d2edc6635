/*
 * Lists the notifications stored in a local DBManager for the current user's spot number, and
 * offers an edit mode for selecting and deleting rows. onCreateView opens the DBManager, finds the
 * views, attaches the test-button listener and binds the first adapter. isModifyMode drives two
 * things: which items onPrepareOptionsMenu adds, and which adapter and item-click behavior
 * setAdapter installs. Each menu action that changes mode resets the flag, calls setAdapter and
 * then invalidates the options menu, so the list and the menu change together. A hidden test
 * button inserts sample notifications numbered by the field i.
 */
package cn.calteno.wostoreunion.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.calteno.wostoreunion.R;
import cn.calteno.wostoreunion.SQLite.DBManager;
import cn.calteno.wostoreunion.adapter.PushListAdapter;
import cn.calteno.wostoreunion.controllers.UserController;
import cn.calteno.wostoreunion.model.NotificationObject;

import java.util.ArrayList;
import java.util.Date;

public class PushFragment extends BaseFragment {
    private static String TAG = PushFragment.class.getSimpleName();
    private View mRootView;
    private Toolbar mToolbar;
    private ListView mListView;
    private PushListAdapter pushListAdapter;
    private UserController userController;
    /**
     * setModifyMode changes only this flag. It neither rebuilds the adapter nor refreshes the
     * menu.
     */
    private boolean isModifyMode = false;
    private DBManager manager;
    private Button test;

    public boolean isModifyMode() {
        return isModifyMode;
    }

    public void setModifyMode(boolean modifyMode) {
        isModifyMode = modifyMode;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_push, container, false);
        userController = new UserController(mActivity);
        // The database is chosen by the SpotNo in the stored user info, so getUserInfo must return
        // a non-null object here.
        manager = new DBManager(mActivity, userController.getUserInfo().getSpotNo());
        Log.e(TAG, "size : " + manager.getAll().size());
        // Reset on each view creation, so a recreated view always starts in view mode.
        isModifyMode = false;
        initViews();
        initListener();
        initData();
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "onActivityCreated");
    }

    private void initData() {
        setAdapter(isModifyMode);

        mListView.setAdapter(pushListAdapter);

    }

    private void initListener() {
        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NotificationObject object = new NotificationObject();
                // The id takes i before the increment and the text takes it after. For example,
                // with i at 0 the row gets id "0", msg "message1" and title "title1".
                object.setId(i++ + "");
                object.setDate(new Date().toString());
                object.setMsg("message" + i);
                object.setTitle("title" + i);
                manager.add(object);
                // A fresh cursor is needed for the inserted row to appear.
                setAdapter(isModifyMode);
            }
        });

    }

    private void initViews() {
        mToolbar = mRootView.findViewById(R.id.toolbar);
        mActivity.setSupportActionBar(mToolbar);
        setHasOptionsMenu(true);
        mListView = mRootView.findViewById(R.id.listView);
        test = mRootView.findViewById(R.id.test);
        // Hidden at once, so its click listener runs only if something makes the button visible
        // again.
        test.setVisibility(View.GONE);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing first stops items from the other mode from piling up. The ids 1 to 4 added here
        // are the cases handled in onOptionsItemSelected.
        menu.clear();
        if (isModifyMode) {
            menu.add(Menu.FIRST, 2, Menu.FIRST, "全选");
            menu.add(Menu.FIRST, 3, Menu.FIRST, "删除");
            menu.add(Menu.FIRST, 4, Menu.FIRST, "取消");
        } else {
            menu.add(Menu.FIRST, 1, Menu.FIRST, "编辑");
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                onModifyClick();
                break;
            case 2:
                onSelectAllClick();
                break;
            case 3:
                onDeleteClick();
                break;
            case 4:
                onCancelClick();
                break;
            default:
                break;
        }
        // The call goes on to super and returns its result, even for the ids handled above.
        return super.onOptionsItemSelected(item);
    }

    private void onModifyClick() {
        isModifyMode = true;
        setAdapter(isModifyMode);
        // Invalidation makes the system call onPrepareOptionsMenu again, which swaps in the
        // modify-mode items.
        mActivity.supportInvalidateOptionsMenu();
    }

    private void onSelectAllClick() {
        pushListAdapter.selecteAll();
        // Redraws the rows so their checkboxes show the new selection.
        pushListAdapter.notifyDataSetChanged();
    }

    private void onDeleteClick() {
        // Each selected id is deleted from the database. The return to view mode builds a new
        // cursor, so the deleted rows disappear from the list.
        seletedIds = pushListAdapter.getSeletedIds();
        for (String id : seletedIds) {
            manager.deleteNotification(id);
        }
        isModifyMode = false;
        setAdapter(isModifyMode);
        mActivity.supportInvalidateOptionsMenu();
    }

    public void onCancelClick() {
        isModifyMode = false;
        setAdapter(isModifyMode);
        mActivity.supportInvalidateOptionsMenu();
    }

    /**
     * Holds the ids from the most recent delete.
     */
    public ArrayList<String> seletedIds;

    @Override
    public String getFragmentName() {
        return TAG;
    }

    public static String getFragmentTag() {
        return TAG;
    }

    // Counter for the test notifications
    int i = 0;

    /**
     * Every call creates a new adapter on a new cursor from the database, so mode changes and new
     * rows show up. The old adapter's cursor is closed.
     */
    public void setAdapter(boolean isModifyMode) {
        // Closes the previous adapter's cursor before it is replaced. On the first call there is
        // no adapter and nothing is closed.
        if (pushListAdapter != null) {
            pushListAdapter.getCursor().close();
        }
        // The current mode is passed to the adapter, and the listener chosen below must match it.
        pushListAdapter = new PushListAdapter(mActivity, manager.queryTheCursor(), true, isModifyMode);
        mListView.setAdapter(pushListAdapter);
        if (isModifyMode) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // In modify mode, tapping a row toggles its cb_delete checkbox instead of
                    // opening anything.
                    CheckBox box = view.findViewById(R.id.cb_delete);
                    box.setChecked(!box.isChecked());
                }
            });
        } else {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // In view mode, tapping a row only logs its position.
                    Log.e(TAG, "onItemClick" + position);
                }
            });
        }

    }
}
