/*
 * Shows the stored user's spot name, phone and balance under the fragment's own toolbar. It adds
 * an options menu for logout, update check and about, and opens FeedbackActivity from a button.
 * onCreateView finds the views first, because installing the toolbar and filling the text both
 * need them.
 */
package cn.calteno.wostoreunion.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calteno.wostoreunion.R;
import cn.calteno.wostoreunion.activities.AboutActivity;
import cn.calteno.wostoreunion.activities.FeedbackActivity;
import cn.calteno.wostoreunion.controllers.MemoryController;
import cn.calteno.wostoreunion.controllers.UserController;
import cn.calteno.wostoreunion.model.UserInfo;
import cn.calteno.wostoreunion.utils.NetworkUtils;

public class MineFragment extends BaseFragment {

    private static String TAG = MineFragment.class.getSimpleName();
    private View mRootView;
    private Toolbar toolbar;
    private ImageView img_avatar;
    private TextView tv_SpotName, tv_CustomerName, tv_Number, tv_AccountBalance;
    private Button btn_feedback;

    private UserController userController;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_mine, container, false);
        initViews();
        mActivity.setSupportActionBar(toolbar);
        // Without this call, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        initData();
        initListener();
        return mRootView;
    }

    private void initListener() {
        btn_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * getUserInfo returns null when nobody is logged in, so this fragment must only be created
     * after login.
     */
    private void initData() {
        userController = new UserController(getContext());
        UserInfo userInfo = userController.getUserInfo();
        tv_SpotName.setText(userInfo.getSpotName());
        tv_CustomerName.setText(userInfo.getSpotName());
        tv_Number.setText(userInfo.getIdentityPhone());
        // Appending "" makes a String, so the CharSequence overload of setText is used rather than
        // the resource-id one.
        tv_AccountBalance.setText(userInfo.getAccountBalance() + "");
    }

    private void initViews() {
        toolbar = mRootView.findViewById(R.id.toolbar);
        img_avatar = mRootView.findViewById(R.id.img_avatar);
        tv_SpotName = mRootView.findViewById(R.id.tv_SpotName);
        tv_CustomerName = mRootView.findViewById(R.id.tv_CustomerName);
        tv_Number = mRootView.findViewById(R.id.tv_Number);
        tv_AccountBalance = mRootView.findViewById(R.id.tv_AccountBalance);
        btn_feedback = mRootView.findViewById(R.id.btn_feedback);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops items already in the menu, so only these three entries appear.
        menu.clear();
        // Item ids 1 to 3 are the cases in onOptionsItemSelected; group and order use the same
        // numbers.
        menu.add(1, 1, 1, "退出登录");
        menu.add(2, 2, 2, "检查更新");
        menu.add(3, 3, 3, "关于我们");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case 1:
                MemoryController.getInstance().logout(getContext());
                break;
            case 2:
                NetworkUtils.updateAppCheck(mActivity,true);
                break;
            case 3:
                intent = new Intent(mActivity, AboutActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        // Handled items still return super's result instead of true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }


    /**
     * Lets callers get the lookup key without an instance.
     */
    public static String getFragmentTag() {
        return TAG;
    }

}
