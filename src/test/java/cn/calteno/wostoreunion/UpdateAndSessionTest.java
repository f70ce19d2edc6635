/*
 * Checks the update prompt and session expiry against the backend. A higher VersionCode on the
 * server makes the start-up check offer the release and a download link. An equal code keeps the
 * start-up check silent while the menu check reports the app is up to date. With the server
 * stopped, only the menu check reports the failure. The second test clears the backend's sessions
 * and expects the next request to log the user out to the login screen with the task cleared.
 */
package cn.calteno.wostoreunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.calteno.wostoreunion.activities.LoginActivity;
import cn.calteno.wostoreunion.controllers.UserController;

public class UpdateAndSessionTest extends MainTestBase {

    @Test
    public void aNewerReleaseIsOfferedAndOtherwiseATipOnlyWhenAsked() {
        // The silent check at start offers a newer release.
        server.data.version.VersionCode = 2;
        server.data.version.VersionName = "1.1";
        MainActivity main = loginToMain();
        // The offer is the support-library AlertDialog, so instanceof also passes over dialogs of
        // other types.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.1", ((TextView) offer.findViewById(R.id.alertTitle)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download is the server URL plus download/app.apk, opened with ACTION_VIEW.
        assertEquals(server.url() + "download/app.apk", download.getDataString());

        // None newer: the check at start says nothing, the one from the menu tells so.
        server.data.version.VersionCode = 1;
        // The latest dialog is kept so later checks can prove that no new dialog appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        // A fresh MainActivity runs the start-up check again; waitForRequests lets it finish
        // before silence is asserted.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRequests();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
        clickTab(main, 3);
        clickMenu(main, "检查更新");
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // A failed check is told only when asked.
        server.stop();
        // Toasts are reset so the earlier up-to-date toast cannot spoil the null check.
        ShadowToast.reset();
        // This new activity's start-up check meets the stopped server; the menu check below is
        // still made from the earlier main screen.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForRequests();
        assertNull(ShadowToast.getTextOfLatestToast());
        clickMenu(main, "检查更新");
        waitFor(() -> "检查更新失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anExpiredSessionLogsOutToTheLoginScreen() {
        MainActivity main = loginToMain();
        // With the sessions cleared, the backend no longer knows the app's login, so the request
        // from tab 2 is refused.
        server.sessions.clear();
        clickTab(main, 2);
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new UserController(main).isLogin());
        Intent login = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set, which clears the task under the login screen.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
