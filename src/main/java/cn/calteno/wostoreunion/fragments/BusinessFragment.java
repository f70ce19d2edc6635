/*
 * Shows the business menu as an eight-cell grid whose toolbar becomes the action bar. onCreateView
 * inflates the layout, installs the toolbar, finds the grid, fills it from title and icon arrays
 * that run in parallel, and then attaches the click handler. A tap on cells 0, 3 or 4 opens an
 * activity; any other cell shows a "coming soon" toast.
 */
package cn.calteno.wostoreunion.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.calteno.wostoreunion.R;
import cn.calteno.wostoreunion.activities.CertificationActivity;
import cn.calteno.wostoreunion.activities.CertificationActivity_lan;
import cn.calteno.wostoreunion.activities.RecommendActivity;
import cn.calteno.wostoreunion.adapter.BusinessAdapter;
import cn.calteno.wostoreunion.model.BusinessItem;

import java.util.ArrayList;

public class BusinessFragment extends BaseFragment {

    /**
     * Returned by both getFragmentName and getFragmentTag, so the instance name and the static
     * lookup key are the same.
     */
    private static String TAG = BusinessFragment.class.getSimpleName();

    private View mRootView;
    private Toolbar mToolbar;
    private GridView mGridView;
    private BusinessAdapter mAdapter;
    private View.OnClickListener onOrderItemClickListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_business, container, false);
        // The order matters: findViews must run before initGridView and initEvents, which use
        // mGridView.
        initTitleBar();
        findViews();
        initGridView();
        initEvents();
        return mRootView;
    }

    private void initEvents() {
        mGridView.setOnItemClickListener(new onBusinessItemClickListener());
    }

    private void initGridView() {
        String[] titles = new String[]{
                "实名返档", "话费充值", "号码开户", "产品推荐",
                "宽带办理", "智慧沃家", "缴营业款", "佣金查询"
        };
        int[] drawables = new int[]{
                R.mipmap.file, R.mipmap.recharge, R.mipmap.openaccount, R.mipmap.recommend,
                R.mipmap.businessorder, R.mipmap.more, R.mipmap.payment, R.mipmap.checkcommission
        };
        ArrayList<BusinessItem> list = new ArrayList<>();
        list.clear();
        // The count of 8 must match both titles and drawables, or the loop throws.
        for (int i = 0; i < 8; i++) {
            BusinessItem item = new BusinessItem();
            item.title = titles[i];
            item.drawable = drawables[i];
            // action repeats the position, but the click handler switches on position, not action.
            item.action = i;
            list.add(item);
        }
        // mActivity is set in onAttach, which runs before onCreateView.
        mAdapter = new BusinessAdapter(mActivity, list);
        mGridView.setAdapter(mAdapter);
    }

    private void findViews() {
        mGridView = mRootView.findViewById(R.id.gridView);
    }

    private void initTitleBar() {
        mToolbar = mRootView.findViewById(R.id.toolbar);
        mActivity.setSupportActionBar(mToolbar);
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    public static String getFragmentTag() {
        return TAG;
    }

    public void setOnOrderItemClickListener(View.OnClickListener onClickListener) {
        onOrderItemClickListener = onClickListener;
    }

    /**
     * Maps grid position to a screen: 0 → CertificationActivity, 3 → RecommendActivity, 4 →
     * CertificationActivity_lan. For example, the second cell (position 1) falls to default and
     * only shows the tip.
     */
    private class onBusinessItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent;
            switch (position) {
                case 3:
                    intent = new Intent(mActivity, RecommendActivity.class);
                    startActivity(intent);
                    break;
                case 0:
                    intent = new Intent(mActivity, CertificationActivity.class);
                    startActivity(intent);
                    break;
                case 4:
                    intent = new Intent(mActivity, CertificationActivity_lan.class);
                    startActivity(intent);
                    break;
                default:
                    showTip("此功能开发中，将在后续版本中推出");
                    break;
            }
        }
    }

}
