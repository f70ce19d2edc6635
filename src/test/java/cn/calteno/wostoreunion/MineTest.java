/*
 * Covers the "mine" tab: the spot details from the login reply, the about screen opened from the
 * menu, logging out, and the feedback screen. Logout is checked by its effects: a login intent
 * that clears the task, no stored user, the push alias reset to ALL, and a login screen that stays
 * open instead of moving on. Feedback is checked against the list the server records and against
 * the dialogs for an empty text and for an HTML reply.
 */
package cn.calteno.wostoreunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import cn.calteno.wostoreunion.activities.AboutActivity;
import cn.calteno.wostoreunion.activities.FeedbackActivity;
import cn.calteno.wostoreunion.activities.LoginActivity;
import cn.calteno.wostoreunion.controllers.UserController;

public class MineTest extends MainTestBase {

    @Test
    public void mineShowsTheSpotOpensAboutAndLogsOut() {
        MainActivity main = loginToMain();
        // Index 3 is the fourth tab, the one holding the spot details.
        clickTab(main, 3);
        View mine = shownFragment(main).getView();
        assertEquals("东城营业厅", text(mine, R.id.tv_SpotName));
        assertEquals("13800000001", text(mine, R.id.tv_Number));
        assertEquals("1520.5", text(mine, R.id.tv_AccountBalance));

        clickMenu(main, "关于我们");
        Intent about = nextStarted(main);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The version text puts the app label and the version on two lines.
        assertEquals("营业网点\n版本 1.0", text(aboutScreen.getWindow().getDecorView(), R.id.tv_version));
        clickUp((Toolbar) aboutScreen.findViewById(R.id.toolbar));
        assertTrue(aboutScreen.isFinishing());

        clickMenu(main, "退出登录");
        Intent login = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so the main screen is removed from
        // the task and back cannot return to it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertFalse(new UserController(main).isLogin());
        assertEquals("ALL", main.getSharedPreferences("jpush", 0).getString("alias", null));
        // With the user cleared, the rebuilt login screen must not forward to the main screen, so
        // nothing is started.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertFalse(again.isFinishing());
        assertEquals(null, nextStarted(again));
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneOrAnUnreadableReplyReported() throws Exception {
        MainActivity main = loginToMain();
        clickTab(main, 3);
        shownFragment(main).getView().findViewById(R.id.btn_feedback).performClick();
        Intent intent = nextStarted(main);
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        EditText field = feedback.findViewById(R.id.ed_feedBack);

        // An empty text is rejected on the device: the dialog shows and the server's feedback list
        // stays empty.
        feedback.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> "反馈内容不能为空".equals(latestDialogMessage()));
        assertEquals(Collections.emptyList(), server.feedback);

        field.setText("希望增加夜间模式");
        feedback.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> "反馈成功！".equals(ShadowToast.getTextOfLatestToast()));
        // A successful send clears the field, and the server has recorded exactly that one text.
        assertEquals("", field.getText().toString());
        assertEquals(Arrays.asList("希望增加夜间模式"), server.feedback);

        // While this server answers with HTML, the reply cannot be read and the
        // communication-error dialog appears; the server is stopped afterwards with no delay.
        HttpServer html = answering("<html>maintenance</html>");
        field.setText("再试一次");
        feedback.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> "和服务器通讯出现问题，请检查网络连接并重试".equals(latestDialogMessage()));
        html.stop(0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
