/*
 * Helpers shared by the main-screen tests: taps on tabs, menu items and the toolbar back arrow, a
 * lookup of the visible fragment, and a wait until the app's network calls are done. Each helper
 * that changes the screen idles the main looper, so queued fragment transactions, menu updates and
 * reply callbacks run before the caller checks anything.
 */
package cn.calteno.wostoreunion;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Dispatcher;

/**
 * Taps on the main screen as a user would: a bottom tab, or an item of the shown tab's toolbar menu.
 */
public abstract class MainTestBase extends AppTestBase {

    public static void clickTab(MainActivity main, int index) {
        ((LinearLayout) main.findViewById(R.id.tabView)).getChildAt(index).performClick();
        // A tab click commits a fragment change that runs on a later looper pass; idling here
        // makes the change visible to shownFragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The one fragment of the main screen that is shown. */
    public static Fragment shownFragment(MainActivity main) {
        // The result is null when no fragment is visible, and the test fails if two are visible at
        // once.
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                assertNull("two fragments shown", shown);
                shown = fragment;
            }
        }
        return shown;
    }

    /** Taps the item with this title in the shown fragment's toolbar menu. */
    public static void clickMenu(MainActivity main, String title) {
        // Idling first lets a pending fragment switch finish, so the menu that is read belongs to
        // the tab now shown.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) shownFragment(main).getView().findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(item.getTitle().toString())) {
                // performIdentifierAction runs the item's click handling the way a tap would; flag
                // 0 asks for no extra behaviour.
                menu.performIdentifierAction(item.getItemId(), 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Taps the back arrow of a screen's toolbar. */
    public static void clickUp(Toolbar toolbar) {
        // The first ImageButton child of the toolbar is taken to be the back arrow.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no back arrow");
    }

    /** Waits until no request of the app is in flight and its answer has been handled. */
    public static void waitForRequests() {
        Dispatcher dispatcher = OkHttpUtils.getOkHttpClient().dispatcher();
        // Running and queued calls must both be zero, so a call still waiting for a free thread is
        // not missed; idling then runs the callbacks that the replies posted to the main thread.
        waitFor(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
