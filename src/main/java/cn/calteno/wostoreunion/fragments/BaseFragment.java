/*
 * Base for the tab fragments. It stores the host as an AppCompatActivity on attach and puts the
 * fragment's own toolbar back as the action bar when it is shown again. showTip drops toasts while
 * the fragment is removing or before it has an activity.
 */
package cn.calteno.wostoreunion.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Toast;

import cn.calteno.wostoreunion.R;

public abstract class BaseFragment extends Fragment {

    protected AppCompatActivity mActivity;

    public abstract String getFragmentName();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host extends AppCompatActivity.
        mActivity = (AppCompatActivity) activity;
    }

    /**
     * A tab shown again takes the action bar back; otherwise its menu goes to the toolbar of the
     * tab created last.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && getView() != null) {
            // A layout without R.id.toolbar passes null here.
            mActivity.setSupportActionBar(getView().findViewById(R.id.toolbar));
        }
    }

    protected void showTip(int tipRes) {
        if (isRemoving() || mActivity == null)
            return;
        showTip(mActivity.getString(tipRes));
    }

    /**
     * Null or empty text shows nothing.
     */
    protected void showTip(String tip) {
        if (isRemoving() || mActivity == null
                || TextUtils.isEmpty(tip))
            return;
        Toast.makeText(mActivity, tip, Toast.LENGTH_SHORT).show();
    }
}
