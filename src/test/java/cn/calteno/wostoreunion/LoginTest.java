/*
 * Drives the login screen end to end: each test starts the app, types account, password and code
 * with typeLogin, then polls with waitFor until the asynchronous reply shows up as a finished
 * activity or a dialog. A successful login is checked by what it leaves behind: the stored user, a
 * database file named after the spot, the push alias, and what the server recorded. The failure
 * cases check that no user is stored and that the screen stays open.
 */
package cn.calteno.wostoreunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.calteno.wostoreunion.activities.LoginActivity;
import cn.calteno.wostoreunion.controllers.UserController;

public class LoginTest extends AppTestBase {

    @Test
    public void goodCredentialsOpenTheMainScreen() {
        LoginActivity login = startApp().get();
        // The arguments are account, password and verification code, in that order, as the later
        // check on the code "1234" shows.
        typeLogin(login, "agent01", "123456", "1234");
        // The login screen finishing is the sign that the reply was handled, so every later check
        // waits for it first.
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new UserController(login).isLogin());
        assertEquals("SP0001", new UserController(login).getUserInfo().getSpotNo());
        // The database is named after the spot number the server returned, so tt_SP0001.db exists
        // only once the login reply has been stored.
        assertTrue(login.getDatabasePath("tt_SP0001.db").exists());
        assertEquals("SP0001", login.getSharedPreferences("jpush", 0).getString("alias", null));
        // The password travels in the body, and the typed code is sent.
        assertFalse(server.addresses.get(0).contains("123456"));
        assertEquals("1234", server.logins.get(0).get("identitycode"));
        // A second start goes straight to the main screen.
        LoginActivity again = startApp().get();
        // On the second start the stored login makes the screen finish at once, with no wait, and
        // point to MainActivity.
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = startApp().get();
        typeLogin(login, "agent01", "bad", "1234");
        // The expected text is the server's own message for a wrong account or password, so the
        // dialog appears only after the reply arrives.
        waitFor(() -> "帐号或密码错误".equals(latestDialogMessage()));
        assertFalse(login.isFinishing());
        assertFalse(new UserController(login).isLogin());
    }

    @Test
    public void missingFieldsAndUnreadableRepliesGiveTheirDialogs() throws Exception {
        LoginActivity login = startApp().get();
        typeLogin(login, "", "123456", "1234");
        // There is no wait here: empty fields are rejected before any request is made, so the
        // dialog is already showing.
        assertEquals("帐号或密码不可为空", latestDialogMessage());
        typeLogin(login, "agent01", "123456", "");
        assertEquals("验证码不可为空", latestDialogMessage());

        // An HTML page and an empty body must both give the same communication-error dialog.
        for (String page : new String[]{"<html>maintenance</html>", ""}) {
            // The earlier dialog carries the same message from the previous round, so the wait
            // also compares dialog identity; otherwise it could end before the new reply arrives.
            Dialog before = ShadowDialog.getLatestDialog();
            HttpServer html = answering(page);
            typeLogin(login, "agent01", "123456", "1234");
            waitFor(() -> ShadowDialog.getLatestDialog() != before
                    && "和服务器通讯出现问题，请检查网络连接并重试".equals(latestDialogMessage()));
            html.stop(0);
        }
        assertFalse(new UserController(login).isLogin());
    }
}
