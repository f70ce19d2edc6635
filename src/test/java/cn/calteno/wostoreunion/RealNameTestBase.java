/*
 * Helpers shared by the real-name tests. openRealName logs in only on its first call, taps tile 0,
 * builds the certification screen from the started intent, and waits until the number spinner has
 * an adapter. pickKtReader runs the change-Bluetooth menu item through the device list and hands
 * the list's result back to the screen. The fields hold the current screen, so a later
 * openRealName replaces screen and cert while main stays.
 */
package cn.calteno.wostoreunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import cn.calteno.wostoreunion.activities.CertificationActivity;
import cn.calteno.wostoreunion.read.DeviceListActivity;

/** Real-name registration opened from the app's start, with a KT reader at the far end. */
public abstract class RealNameTestBase extends AppTestBase {

    protected KtReader reader;
    protected MainActivity main;
    protected ActivityController<CertificationActivity> screen;
    protected CertificationActivity cert;

    /** Logs in (once), taps business tile 0 and waits for the number stock. */
    protected void openRealName() {
        // main is kept across calls, so a second visit reuses the logged-in main screen.
        if (main == null) {
            main = loginToMain();
        }
        ((GridView) main.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        screen = Robolectric.buildActivity(CertificationActivity.class, nextStarted(main)).setup();
        cert = screen.get();
        // The spinner gets its adapter only once the number stock has loaded, so this wait marks
        // the screen as ready.
        waitFor(() -> cert.<android.widget.Spinner>findViewById(R.id.phoneSpinner).getAdapter() != null);
    }

    /** 更换蓝牙, then the paired reader whose name starts with "KT". */
    protected void pickKtReader() {
        shadowOf(cert).clickMenuItem(R.id.action_changeBluttooth);
        ShadowActivity.IntentForResult request = shadowOf(cert).getNextStartedActivityForResult();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup().get();
        ListView devices = (ListView) shadowOf(list).getContentView();
        // Exactly two paired devices are expected; the KT one is found by the start of its name,
        // not by a fixed position.
        assertEquals(2, devices.getCount());
        int kt = devices.getItemAtPosition(0).toString().startsWith("KT") ? 0 : 1;
        devices.performItemClick(null, kt, kt);
        assertTrue(list.isFinishing());
        shadowOf(cert).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    protected void tap(int id) {
        cert.findViewById(id).performClick();
    }

    protected String text(int id) {
        return ((TextView) cert.findViewById(id)).getText().toString();
    }
}
