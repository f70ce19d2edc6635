/*
 * Hosts the four main tabs as fragments in one container and routes tab clicks and back presses.
 * onCreate first looks up any fragments the FragmentManager restored under their tags. It then
 * builds the TabViewController and shows the tab at mIndex. Every later switch goes through
 * onTabSelected, which hides all known fragments, adds or shows the chosen one and records it in
 * mCurrentFragment. A back press either cancels the push tab's modify mode or counts toward a
 * two-press exit, and a short-lived thread resets that count after 1.5 seconds.
 */
package cn.calteno.wostoreunion;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.calteno.wostoreunion.activities.BaseActivity;
import cn.calteno.wostoreunion.controllers.TabViewController;
import cn.calteno.wostoreunion.fragments.BaseFragment;
import cn.calteno.wostoreunion.fragments.BusinessFragment;
import cn.calteno.wostoreunion.fragments.MineFragment;
import cn.calteno.wostoreunion.fragments.OrderFragment;
import cn.calteno.wostoreunion.fragments.PushFragment;
import cn.calteno.wostoreunion.utils.NetworkUtils;

public class MainActivity extends BaseActivity {

    public static final String TAG = MainActivity.class.getSimpleName();

    private FragmentManager mFragmentManager;

    /**
     * The fragment now shown; onBackPressed checks its type to choose between cancelling edit mode
     * and the exit counter.
     */
    private BaseFragment mCurrentFragment;
    /**
     * Each tab fragment stays null until it is first shown or found by tag after recreation; null
     * means it must be added rather than shown.
     */
    private BusinessFragment businessFragment;
    private OrderFragment orderFragment;
    private PushFragment pushFragment;
    private MineFragment mineFragment;


    private LinearLayout mTabView;
    private TabViewController mTabViewController;
    /**
     * Index of the last selected tab: 0 business, 1 push, 2 order, 3 mine, matching the cases in
     * onTabSelected.
     */
    private int mIndex = 0;



    /**
     * Back presses within the current 1.5 second window; the UI thread increments it and
     * TimeResetBackKeyTask resets it to 0, hence volatile.
     */
    private volatile int pressBackCount = 0;
    private TimeResetBackKeyTask mTimeResetTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViews();
        initTabView();
        // Must follow findViews and initTabView, because onTabSelected uses mFragmentManager and
        // the tab fields they set.
        onTabSelected(mIndex, false);
        NetworkUtils.updateAppCheck(this,false);
        // Since mIndex starts at 0, the call above has already created or found the business
        // fragment, so it is non-null here.
        if(businessFragment != null) {
            businessFragment.setOnOrderItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches the content to the order tab and also calls setTabsDisplay(2) so
                    // the tab bar shows the same index as the content.
                    onTabSelected(2, false);
                    mTabViewController.setTabsDisplay(2);
                }
            });
        }
    }

    private void findViews(){
        mTabView = findViewById(R.id.tabView);
        mFragmentManager = getSupportFragmentManager();

        // After recreation the FragmentManager brings back fragments added earlier; finding them
        // by the same tags used in onTabSelected means they are shown again instead of being added
        // a second time.
        businessFragment = (BusinessFragment) mFragmentManager.findFragmentByTag(BusinessFragment.getFragmentTag());
        mineFragment = (MineFragment) mFragmentManager.findFragmentByTag(MineFragment.getFragmentTag());
        orderFragment = (OrderFragment) mFragmentManager.findFragmentByTag(OrderFragment.getFragmentTag());
        pushFragment = (PushFragment) mFragmentManager.findFragmentByTag(PushFragment.getFragmentTag());
    }

    private void initTabView() {
        mTabViewController = new TabViewController(this, mTabView);
        // Clicks on the controller's tabs are forwarded to this activity's onTabSelected.
        mTabViewController.setTabsDisplay(mIndex);
        mTabViewController.setTabListener(new TabViewController.OnTabViewClickedListener() {
            @Override
            public void onTabSelected(int index, boolean isResumeAction) {
                MainActivity.this.onTabSelected(index, isResumeAction);
            }

            @Override
            public void onHideTabView() {


            }

            @Override
            public void onShowTabView() {

            }
        });
    }



    /**
     * Hides every existing tab fragment first so that only the chosen one stays visible, then adds
     * a new instance under its tag or shows the one already kept. An index outside 0-3 hides
     * everything and leaves mCurrentFragment unchanged, though the index is still stored.
     * commitAllowingStateLoss lets the switch commit even after the activity state was saved.
     */
    public void onTabSelected(int index, boolean isRusume) {

        supportInvalidateOptionsMenu();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        hideFragments(fragmentTransaction);

        switch (index) {
            case 0:
                if (businessFragment == null) {
                    businessFragment = new BusinessFragment();
                    fragmentTransaction.add(R.id.container_main, businessFragment, BusinessFragment.getFragmentTag());

                } else {
                    fragmentTransaction.show(businessFragment);
                }
                mCurrentFragment = businessFragment;
               break;
            case 1:
                if (pushFragment == null) {
                    pushFragment = new PushFragment();
                    fragmentTransaction.add(R.id.container_main, pushFragment, PushFragment.getFragmentTag());
                } else {
                    fragmentTransaction.show(pushFragment);
                }
                mCurrentFragment = pushFragment;
                break;
            case 2:
                if (orderFragment == null) {
                    orderFragment = new OrderFragment();
                    fragmentTransaction.add(R.id.container_main, orderFragment, OrderFragment.getFragmentTag());
                } else {
                    fragmentTransaction.show(orderFragment);
                }
                mCurrentFragment = orderFragment;
                break;
            case 3:
                if(mineFragment == null) {
                    mineFragment = new MineFragment();
                    fragmentTransaction.add(R.id.container_main, mineFragment, MineFragment.getFragmentTag());
                } else {
                    fragmentTransaction.show(mineFragment);
                }
                mCurrentFragment = mineFragment;
                break;
        }
        mIndex = index;
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Null fields are skipped, because a tab that was never opened has no fragment to hide.
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if(businessFragment != null) {
            fragmentTransaction.hide(businessFragment);
        }
        if(pushFragment != null) {
            fragmentTransaction.hide(pushFragment);
        }
        if(orderFragment != null) {
            fragmentTransaction.hide(orderFragment);
        }
        if(mineFragment != null) {
            fragmentTransaction.hide(mineFragment);
        }
    }

    /**
     * On the push tab in modify mode, a back press only cancels the edit and refreshes the options
     * menu; every other case goes to the double-press exit logic.
     */
    @Override
    public void onBackPressed() {
        if(mCurrentFragment instanceof PushFragment) {
            if(((PushFragment)mCurrentFragment).isModifyMode()) {
                ((PushFragment)mCurrentFragment).onCancelClick();
                mCurrentFragment.getActivity().supportInvalidateOptionsMenu();
            }else {
                doubleClickExitApp();
                return;
            }
        }else {
            doubleClickExitApp();
            return;
        }

    }



    /**
     * The first press shows a toast asking for one more press, and a second press inside the
     * window exits through the default back handling. Example: a press at 0 s gives count 1 and
     * starts the reset thread, and a press at 1 s gives count 2 and exits. A press at 2 s instead
     * finds the count reset to 0 and starts over at 1.
     */
    private void doubleClickExitApp() {

        pressBackCount++;
        if (pressBackCount == 2) {
            super.onBackPressed();

        } else if(pressBackCount == 1) {
            Toast.makeText(this, "再按一次退出APP", Toast.LENGTH_SHORT).show();
        }
        // A new reset thread starts only when none is running, so the window is measured from the
        // first press and later presses do not extend it.
        if(mTimeResetTask == null || !mTimeResetTask.isStart()) {
            mTimeResetTask = new TimeResetBackKeyTask();
            mTimeResetTask.start();
        }
    }

    //resetBackKeyTask
    class TimeResetBackKeyTask extends Thread{
        /**
         * True while the thread sleeps; doubleClickExitApp reads it so that a second reset thread
         * is not started.
         */
        volatile boolean isStart=false;
        public boolean isStart(){return isStart;}
        public void run(){
            super.run();
            isStart=true;
            try {
                // An interruption ends the wait early, but the count is still reset below.
                sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            pressBackCount=0;
            isStart=false;
        }
    }
}
