/*
 * Checks that tapping an order row starts OrderDetailActivity with the order's id in the "id"
 * extra. It then checks that the built activity fetches that order and shows its fields and ID
 * photo. Order 11 first has its Vendor set to null, and the detail text must then contain no
 * "null". An id belonging to another spot makes the server refuse the request, and its message
 * appears in a dialog.
 */
package cn.calteno.wostoreunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.calteno.wostoreunion.activities.OrderDetailActivity;
import cn.calteno.wostoreunion.model.OrderObject;
import cn.calteno.wostoreunion.views.XListView;

/**
 * A tapped order row opens OrderDetailActivity, which loads the order by id from the server.
 */
public class OrderDetailTest extends AppTestBase {

    @Test
    public void tappingARowShowsThatOrdersFieldsAndPhoto() {
        // Index 10 of the server's list holds order 11, so ids run one above their index.
        server.data.orders.get(10).Vendor = null; // order 11: a field the server leaves out
        MainActivity main = loginToMain();
        ((ViewGroup) main.findViewById(R.id.tabView)).getChildAt(2).performClick();
        // The order tab loads after the click; waiting for more than three rows makes sure row 2
        // exists.
        waitFor(() -> main.findViewById(R.id.listView) != null && ((XListView) main.findViewById(R.id.listView)).getCount() > 3);
        XListView list = main.findViewById(R.id.listView);
        // Row 2 (the header is row 0) shows the second newest unprocessed order.
        assertEquals("11", ((OrderObject) list.getItemAtPosition(2)).getID());
        // The child index is the position minus the first visible position, because the list holds
        // child views only for the rows on screen.
        list.performItemClick(list.getChildAt(2 - list.getFirstVisiblePosition()), 2, list.getItemIdAtPosition(2));
        Intent intent = nextStarted(main);
        assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("11", intent.getStringExtra("id"));

        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        TextView text = detail.findViewById(R.id.tv_detail);
        // The detail text is filled in only after the reply arrives, so the order-number line is
        // waited for first.
        waitFor(() -> text.getText().toString().contains("订单号：11\n"));
        for (String field : new String[]{"号码：18601000011", "客户姓名：徐明", "证件号码：110101199011110003", "状态：未处理", "SIM卡号：89860110000000000011"}) {
            assertTrue(text.getText().toString(), text.getText().toString().contains(field));
        }
        // The null Vendor must never appear as the word null in the shown text.
        assertFalse(text.getText().toString(), text.getText().toString().contains("null"));
        Bitmap photo = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.img_idPhoto)).getDrawable()).getBitmap();
        assertEquals(51, photo.getWidth());
        assertEquals(63, photo.getHeight());

        // Another spot's order is refused with the server's message.
        intent.putExtra("id", "19");
        // Only setup is needed here; the refusal appears as a dialog once the reply arrives.
        Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
        waitFor(() -> "订单不存在".equals(latestDialogMessage()));
    }
}
