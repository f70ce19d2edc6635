/*
 * Tests the message tab. Three notifications are written straight into the spot's DBManager, and
 * then the list rows and the edit mode are checked through the toolbar menu. Edit mode shows a
 * check box on every row. Cancel, back, and delete with nothing checked each return to normal
 * mode. Delete removes the checked rows from the list and from the database, which storedIds reads
 * back for comparison.
 */
package cn.calteno.wostoreunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.calteno.wostoreunion.SQLite.DBManager;
import cn.calteno.wostoreunion.controllers.UserController;
import cn.calteno.wostoreunion.model.NotificationObject;

public class MessagesTest extends MainTestBase {

    /**
     * The test sets main and db, and the helpers read them, so the helpers work only after the
     * test has assigned both.
     */
    private MainActivity main;
    private DBManager db;

    @Test
    public void storedMessagesAreListedAndDeletedInEditMode() {
        main = loginToMain();
        // What a push receiver would store for the logged-in spot.
        db = new DBManager(main, new UserController(main).getUserInfo().getSpotNo());
        for (int i = 1; i <= 3; i++) {
            NotificationObject message = new NotificationObject();
            message.setId("n" + i);
            message.setTitle("标题" + i);
            message.setMsg("内容" + i);
            message.setDate("2024-05-0" + i);
            db.add(message);
        }
        clickTab(main, 1);
        assertEquals(3, list().getCount());
        // Row 1 holds the second stored message, so these three are listed in the order they were
        // added.
        View row = list().getChildAt(1);
        assertEquals("标题2", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("内容2", ((TextView) row.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals("2024-05-02", ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
        assertBoxes(null);

        // Cancel, back, and delete with nothing selected each only leave edit mode.
        clickMenu(main, "编辑");
        assertBoxes(false);
        clickMenu(main, "取消");
        assertBoxes(null);
        clickMenu(main, "编辑");
        // In edit mode, back only leaves edit mode: the activity stays open and no exit toast
        // appears.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertBoxes(null);
        clickMenu(main, "编辑");
        // Deleting with no box checked removes nothing and still leaves edit mode.
        clickMenu(main, "删除");
        assertBoxes(null);
        assertEquals(ids("n1", "n2", "n3"), storedIds());

        // A tapped row is deleted by its id.
        clickMenu(main, "编辑");
        // The list's own item id for row 1 is passed, so the fragment can match the tap to message
        // n2.
        list().performItemClick(list().getChildAt(1), 1, list().getItemIdAtPosition(1));
        clickMenu(main, "删除");
        assertEquals(ids("n1", "n3"), storedIds());
        assertEquals(2, list().getCount());

        clickMenu(main, "编辑");
        // Select-all checks every box; delete then empties both the list and the table, and the
        // boxes are hidden again.
        clickMenu(main, "全选");
        assertBoxes(true);
        clickMenu(main, "删除");
        assertEquals(ids(), storedIds());
        assertEquals(0, list().getCount());
        assertBoxes(null);
    }

    private ListView list() {
        return shownFragment(main).getView().findViewById(R.id.listView);
    }

    /** null: normal mode, no check box shown; otherwise every row shows its box, checked or not. */
    private void assertBoxes(Boolean checked) {
        // Idling first applies any redraw the last menu action posted, before the boxes are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list().getChildCount(); i++) {
            CheckBox box = list().getChildAt(i).findViewById(R.id.cb_delete);
            // In normal mode the boxes must be GONE, not merely INVISIBLE.
            assertEquals(checked == null ? View.GONE : View.VISIBLE, box.getVisibility());
            if (checked != null) {
                assertEquals(checked, box.isChecked());
            }
        }
    }

    private List<String> storedIds() {
        List<String> ids = new ArrayList<>();
        for (NotificationObject message : db.getAll()) {
            ids.add(message.getId());
        }
        return ids;
    }

    private static List<String> ids(String... ids) {
        return Arrays.asList(ids);
    }
}
