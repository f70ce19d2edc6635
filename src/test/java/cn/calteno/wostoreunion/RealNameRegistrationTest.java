/*
 * Walks one real-name registration from login to a submitted order. The KT reader is picked and a
 * card read, a stock number is chosen, and a face photo and a gesture video are written where the
 * camera intents asked. The upload is tried first against an unreachable server, then against the
 * backend. The new order must carry the card data, number, gesture and files, and the number must
 * leave the spinner. The order must show in the orders tab, and a second visit reads an expired
 * card over the same reader link.
 */
package cn.calteno.wostoreunion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backend.BackendServer;
import cn.calteno.wostoreunion.activities.ImagePreviewActivity;
import cn.calteno.wostoreunion.constans.UrlConstans;
import cn.calteno.wostoreunion.controllers.UserController;
import cn.calteno.wostoreunion.model.OrderObject;

public class RealNameRegistrationTest extends RealNameTestBase {

    @Test
    public void readPhotographFilmAndUploadFromStart() throws Exception {
        reader = new KtReader();
        installCamera();
        // Copied, so later changes to the backend's list cannot change what is expected.
        List<String> stock = new ArrayList<>(server.data.agents.get(0).numbers);
        openRealName();
        Spinner numbers = cert.findViewById(R.id.phoneSpinner);
        // Item 0 of the spinner is not a stock number, so the stock is compared from position 1
        // on.
        assertEquals(stock, items(numbers.getAdapter()).subList(1, stock.size() + 1));

        pickKtReader();
        // The picked reader is stored where a fresh UserController reads it back, so the choice
        // outlives this screen.
        assertEquals(KtReader.KT_MAC, new UserController(cert).getBlueToothAddress());
        assertEquals("KT8003", new UserController(cert).getBlueToothName());

        tap(R.id.btnRead);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 蓝牙读取
        byte[] card = KtReader.card("张三", "1", "19900307", "广东省广州市天河区体育西路1号", "44010619900307123X",
                "广州市公安局天河分局", "20150101", "20350101", 1);
        reader.answerRead(KtReader.unicomCard(card));
        waitFor(() -> text(R.id.tvIdCardNum).equals("44010619900307123X"));
        assertEquals("张三", text(R.id.tvIdCardName).trim());
        assertEquals("张三", text(R.id.tvIdCardName2).trim());
        assertEquals("44010619900307123X", text(R.id.tvIdCardNum2));
        assertEquals("广东省广州市天河区体育西路1号", text(R.id.tvIdCardAddress).trim());
        assertEquals("广东省广州市天河区体育西路1号", text(R.id.tvIdCardAddress2).trim());
        assertEquals("男 汉 1990 03 07", text(R.id.tvIdCardSexual) + " " + text(R.id.tvIdCardNation) + " "
                + text(R.id.tvIdBirthdayYear) + " " + text(R.id.tvIdBirthdayMonth) + " " + text(R.id.tvIdBirthdayDay));
        assertEquals("广州市公安局天河分局", text(R.id.tvIdCardDepartment).trim());
        assertEquals("20150101 - 20350101", text(R.id.tvIdVaildDate));
        ImageView avatar = cert.findViewById(R.id.img_avatar);
        // The avatar's top-left pixel must match KtReader.firstPixel of the same card bytes, which
        // shows the card's photo is on screen.
        assertEquals(KtReader.firstPixel(card), ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0));
        assertTrue(cert.findViewById(R.id.btnUpLoadFile).isEnabled());

        numbers.setSelection(1);
        // Idling delivers the selection, whose handler fills the phone field with the first stock
        // number.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stock.get(0), text(R.id.edtPhone));
        tap(R.id.btnUpLoadFile);
        // With no face photo yet, the upload stops at this prompt.
        assertEquals("请拍摄脸部照", latestDialogMessage());

        tap(R.id.btnTakePhoto);
        ShadowActivity.IntentForResult photo = shadowOf(cert).getNextStartedActivityForResult();
        // The app chose the output file and passed it as EXTRA_OUTPUT. The test writes a 64x48
        // JPEG there, as a camera would, before returning RESULT_OK.
        File photoFile = new File(((Uri) photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photoFile);
        shadowOf(cert).receiveResult(photo.intent, Activity.RESULT_OK, null);
        tap(R.id.imgFace);
        Intent preview = shadowOf(cert).getNextStartedActivityForResult().intent;
        // The preview is started with the photo's file path under the url extra.
        assertEquals(photoFile.getPath(), preview.getStringExtra("url"));
        ImagePreviewActivity shown = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        assertNotNull(((ImageView) shadowOf(shown).getContentView()).getDrawable());

        tap(R.id.btnTakeVideo);
        AlertDialog gesture = ShadowAlertDialog.getLatestAlertDialog();
        // The gesture number is the dialog text minus its fixed prefix; it must reach the order
        // unchanged.
        String gestureNo = shadowOf(gesture).getMessage().toString().replace("随机手势是", "");
        gesture.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult video = shadowOf(cert).getNextStartedActivityForResult();
        File videoFile = new File(((Uri) video.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The video content is arbitrary bytes; the order must hold them byte for byte as file1.
        byte[] filmed = "six seconds of a raised hand".getBytes("UTF-8");
        Files.write(videoFile.toPath(), filmed);
        shadowOf(cert).receiveResult(video.intent, Activity.RESULT_OK, null);
        assertEquals(View.INVISIBLE, cert.findViewById(R.id.videoCover).getVisibility());
        assertEquals(videoFile.getPath(), shadowOf((VideoView) cert.findViewById(R.id.videoView)).getVideoPath());

        // Offline, the upload says so and can be tried again.
        UrlConstans.BASE_URL = "http://127.0.0.1:1/";
        tap(R.id.btnUpLoadFile);
        waitFor(() -> "服务器错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(cert.findViewById(R.id.btnUpLoadFile).isEnabled());
        // Set back to the backend before the retry; otherwise later requests would fail too.
        UrlConstans.BASE_URL = server.url();

        // The count before the upload is the index the new order takes.
        int orders = server.data.orders.size();
        tap(R.id.btnUpLoadFile);
        waitFor(() -> server.data.orders.size() > orders && latestDialogMessage().startsWith("提交成功"));
        BackendServer.Order order = server.data.orders.get(orders);
        assertEquals("提交成功，订单号：" + order.ID, latestDialogMessage());
        assertEquals(stock.get(0), order.fields.get("phonenum"));
        assertEquals("张三", order.fields.get("custname").trim());
        assertEquals("44010619900307123X", order.fields.get("idnum"));
        assertEquals("广东省广州市天河区体育西路1号", order.fields.get("custaddr").trim());
        assertEquals("20350101", order.fields.get("idexpdate"));
        assertEquals("1", order.fields.get("sex"));
        assertEquals(gestureNo, order.fields.get("gestureno"));
        // file0 and file2 only need to be non-empty; file1 must match the filmed bytes exactly.
        assertTrue(order.files.get("file0").length > 0 && order.files.get("file2").length > 0);
        assertArrayEquals(filmed, order.files.get("file1"));
        // A successful submit clears the card fields.
        assertEquals("", text(R.id.tvIdCardNum) + text(R.id.tvIdCardName) + text(R.id.tvIdCardAddress));
        // The submitted number leaves the spinner only some time after the submit, hence the wait.
        waitFor(() -> !items(numbers.getAdapter()).contains(stock.get(0)));

        ((ViewGroup) main.findViewById(R.id.tabView)).getChildAt(2).performClick();
        waitFor(() -> {
            ListView list = main.findViewById(R.id.listView);
            return list != null && list.getAdapter() != null && items(list.getAdapter()).toString().contains(order.Number);
        });

        // A second visit keeps the reader's link and reads another card: an expired one.
        screen.pause().stop().destroy();
        openRealName();
        tap(R.id.btnRead);
        reader.answerRead(KtReader.unicomCard(KtReader.card("赵六", "2", "19700101", "上海市黄浦区", "310101197001010026",
                "黄浦分局", "20000101", "20200101", 9)));
        waitFor(() -> text(R.id.tvIdCardNum).equals("310101197001010026"));
        assertEquals("身份证已经过期！", latestDialogMessage());
        assertFalse(cert.findViewById(R.id.btnUpLoadFile).isEnabled());
    }

    /**
     * Turns adapter items into text: an OrderObject by its number, anything else by
     * String.valueOf. This lets the spinner and the orders list be compared as strings.
     */
    private static List<String> items(Adapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            items.add(item instanceof OrderObject ? ((OrderObject) item).getNumber() : String.valueOf(item));
        }
        return items;
    }
}
