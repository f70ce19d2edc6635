/*
 * Checks the main screen after login. It covers the four bottom tabs (titles, checked state, text
 * colour and icon), the fragment each tab shows, the double back press that leaves the app, and
 * the eight business tiles with the screen or "coming soon" toast each one gives. Taps go through
 * the MainTestBase helpers, which idle the main looper so that the fragment change has run before
 * the checks.
 */
package cn.calteno.wostoreunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.calteno.wostoreunion.activities.CertificationActivity;
import cn.calteno.wostoreunion.activities.CertificationActivity_lan;
import cn.calteno.wostoreunion.activities.RecommendActivity;
import cn.calteno.wostoreunion.fragments.BusinessFragment;
import cn.calteno.wostoreunion.fragments.MineFragment;
import cn.calteno.wostoreunion.fragments.OrderFragment;
import cn.calteno.wostoreunion.fragments.PushFragment;

public class MainScreenTest extends MainTestBase {

    @Test
    public void tabsSwitchTheFragmentsAndBackTwiceLeaves() {
        MainActivity main = loginToMain();
        LinearLayout tabs = main.findViewById(R.id.tabView);
        String[] titles = {"业务", "消息", "订单", "我的"};
        Class<?>[] fragments = {BusinessFragment.class, PushFragment.class, OrderFragment.class, MineFragment.class};
        // The colours are resolved from the app's resources, so the test compares the same int
        // that the tab text is given.
        int selected = main.getResources().getColor(R.color.colorMain);
        int normal = main.getResources().getColor(R.color.color4444);
        assertEquals(4, tabs.getChildCount());
        // The order 0, 1, 2, 3 and then 1 again covers the first shown tab, every switch, and a
        // return to a tab that was shown before.
        for (int index : new int[]{0, 1, 2, 3, 1}) {
            // Tab 0 is already showing after login, so it is checked without a click.
            if (index != 0) {
                clickTab(main, index);
            }
            assertEquals(fragments[index], shownFragment(main).getClass());
            for (int i = 0; i < 4; i++) {
                CheckedTextView text = tabs.getChildAt(i).findViewById(R.id.tv_tab);
                assertEquals(titles[i], text.getText().toString());
                // Exactly the visited tab is checked and uses the selected colour; the other three
                // must be unchecked and use the normal colour.
                assertEquals(i == index, text.isChecked());
                assertEquals(i == index ? selected : normal, text.getCurrentTextColor());
                assertNotNull(((ImageView) tabs.getChildAt(i).findViewById(R.id.icon_tab)).getDrawable());
            }
        }
        // A tab shown again takes the action bar back, so its own toolbar carries its menu.
        clickMenu(main, "编辑");
        clickMenu(main, "取消");

        // The first back press only shows the "press again to exit" toast and keeps the activity;
        // the second one finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出APP", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void businessTilesOpenTheirScreensOrTellTheyAreComing() {
        MainActivity main = loginToMain();
        GridView grid = shownFragment(main).getView().findViewById(R.id.gridView);
        String[] titles = {"实名返档", "话费充值", "号码开户", "产品推荐", "宽带办理", "智慧沃家", "缴营业款", "佣金查询"};
        // A null entry marks a tile that starts no screen and shows the in-development toast
        // instead; only tiles 0, 3 and 4 open activities.
        Class<?>[] screens = {CertificationActivity.class, null, null, RecommendActivity.class,
                CertificationActivity_lan.class, null, null, null};
        assertEquals(8, grid.getChildCount());
        for (int i = 0; i < 8; i++) {
            View tile = grid.getChildAt(i);
            assertEquals(titles[i], ((TextView) tile.findViewById(R.id.tv_title)).getText().toString());
            assertNotNull(((ImageView) tile.findViewById(R.id.img_icon)).getDrawable());
            // Toasts are reset before each click, so a toast seen afterwards came from this tile,
            // and the null check for tiles with a screen means something.
            ShadowToast.reset();
            // Both the position and the id are the index i, matching what a real tap on the tile
            // would report.
            grid.performItemClick(tile, i, i);
            Intent started = nextStarted(main);
            if (screens[i] == null) {
                assertNull(started);
                assertEquals("此功能开发中，将在后续版本中推出", ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals(screens[i].getName(), started.getComponent().getClassName());
                assertNull(ShadowToast.getTextOfLatestToast());
            }
        }
        // The recommend screen lists the broadband products, read-only, under its title.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        // The started intent is built into a real activity so that its toolbar and product list
        // can be checked.
        RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class, nextStarted(main)).setup().get();
        assertEquals("产品推荐", ((Toolbar) recommend.findViewById(R.id.toolbar)).getTitle().toString());
        ListView products = recommend.findViewById(R.id.listView);
        // At least two rows are needed for the two titles checked below; more are allowed.
        assertTrue(products.getChildCount() >= 2);
        assertEquals("6元/月包15M宽带", ((TextView) products.getChildAt(0)).getText().toString());
        assertEquals("6元/月包100M宽带", ((TextView) products.getChildAt(1)).getText().toString());
        clickUp((Toolbar) recommend.findViewById(R.id.toolbar));
        assertTrue(recommend.isFinishing());
    }
}
