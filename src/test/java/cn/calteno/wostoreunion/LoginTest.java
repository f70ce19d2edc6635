package cn.calteno.wostoreunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import cn.calteno.wostoreunion.activities.LoginActivity;
import cn.calteno.wostoreunion.controllers.UserController;

public class LoginTest extends AppTestBase {

    @Test
    public void goodCredentialsOpenTheMainScreen() {
        LoginActivity login = startApp().get();
        typeLogin(login, "agent01", "123456", "1234");
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new UserController(login).isLogin());
        assertEquals("SP0001", new UserController(login).getUserInfo().getSpotNo());
        assertTrue(login.getDatabasePath("tt_SP0001.db").exists());
        assertEquals("SP0001", login.getSharedPreferences("jpush", 0).getString("alias", null));
        // A second start goes straight to the main screen.
        LoginActivity again = startApp().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = startApp().get();
        typeLogin(login, "agent01", "bad", "1234");
        waitFor(() -> "帐号或密码错误".equals(latestDialogMessage()));
        assertFalse(login.isFinishing());
        assertFalse(new UserController(login).isLogin());
    }
}
