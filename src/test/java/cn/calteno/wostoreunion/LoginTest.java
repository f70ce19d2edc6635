package cn.calteno.wostoreunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;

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

    @Test
    public void missingFieldsAndAnUnreadableReplyGiveTheirDialogs() throws Exception {
        LoginActivity login = startApp().get();
        typeLogin(login, "", "123456", "1234");
        assertEquals("帐号或密码不可为空", latestDialogMessage());
        typeLogin(login, "agent01", "123456", "");
        assertEquals("验证码不可为空", latestDialogMessage());

        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        html.createContext("/", exchange -> {
            byte[] page = "<html>maintenance</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        html.start();
        cn.calteno.wostoreunion.constans.UrlConstans.BASE_URL = "http://127.0.0.1:" + html.getAddress().getPort() + "/";
        typeLogin(login, "agent01", "123456", "1234");
        waitFor(() -> "和服务器通讯出现问题，请检查网络连接并重试".equals(latestDialogMessage()));
        html.stop(0);
        assertFalse(new UserController(login).isLogin());
    }
}
