/*
 * Tests the registration screen opened from tile 4 of the main screen. In the first test an ID
 * card is read from a queued NFC reply, the form is filled in, the test plays the camera for the
 * photo and video, and the upload makes one backend order whose every field and file is checked.
 * The second test checks that a card whose expiry is "长期" still enables the upload button. Card
 * reading, tiles and dialog choices use helpers inherited from ReaderTestBase.
 */
package cn.calteno.wostoreunion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import backend.BackendServer;
import cn.calteno.wostoreunion.activities.CertificationActivity_lan;
import cn.calteno.wostoreunion.read.ShareReferenceSaver;

/**
 * The card's answers come from the replies the test adds to QueuedIsoDep.replies.
 */
@Config(shadows = ReaderTestBase.QueuedIsoDep.class)
public class BroadbandTest extends ReaderTestBase {

    @Test
    public void aBroadbandRegistrationIsSentWithEveryFieldAndFile() throws Exception {
        nfcHardware();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Saved reader settings; the log check at the end shows the host and port reached the NFC
        // reader.
        ShareReferenceSaver.saveData(context(), "CN.COM.SR.SelIndex", "0");
        ShareReferenceSaver.saveData(context(), "CN.COM.SR.SERVER_KEY1", "decoder.example");
        ShareReferenceSaver.saveData(context(), "CN.COM.SR.PORT_KEY1", "6001");
        installCamera();
        CertificationActivity_lan screen = openTile(loginToMain(), 4, CertificationActivity_lan.class).get();
        Spinner products = screen.findViewById(R.id.spinner);
        assertEquals(9, products.getCount());

        screen.findViewById(R.id.btnRead).performClick();
        choose(DialogInterface.BUTTON_POSITIVE);
        String[] card = SrReaderTest.CARD1;
        byte[] avatar = photo(102, 126);
        // Queued before the tag is laid, so it is ready when the screen talks to the card.
        QueuedIsoDep.replies.add(card(card, avatar));
        blankPhotoShown(screen);
        layTag(screen, true);
        waitFor(() -> card[0].equals(text(screen, R.id.tvIdCardName)));
        assertCard(screen, card, 102);

        // Index 3 is the product whose text the order's product field must hold.
        products.setSelection(3);
        ((EditText) screen.findViewById(R.id.edtPhone)).setText("13800001111");
        ((EditText) screen.findViewById(R.id.edtAttachPhone)).setText("13900002222");
        screen.findViewById(R.id.btnTakePhoto).performClick();
        capture(screen, photo(64, 48));
        screen.findViewById(R.id.btnTakeVideo).performClick();
        // The gesture is whatever the dialog shows with its prefix removed; the order's gestureno
        // must match it.
        String gesture = latestDialogMessage().replace("随机手势是", "");
        choose(DialogInterface.BUTTON_POSITIVE);
        byte[] video = "a six second clip".getBytes();
        capture(screen, video);

        Button upload = screen.findViewById(R.id.btnUpLoadFile);
        assertTrue(upload.isEnabled());
        upload.performClick();
        // Proves the missing address is caught before any request is sent.
        assertEquals("未输入安装地址", latestDialogMessage());
        ((EditText) screen.findViewById(R.id.edtInstallAddress)).setText("北京市朝阳区建国路8号3单元501");
        upload.performClick();
        waitFor(() -> String.valueOf(latestDialogMessage()).startsWith("提交成功，订单号："));

        // The newest order is the one this upload made.
        BackendServer.Order order = server.data.orders.get(server.data.orders.size() - 1);
        assertEquals("提交成功，订单号：" + order.ID, latestDialogMessage());
        assertEquals(0, order.State);
        Map<String, String> sent = order.fields;
        assertEquals("16元/月包100M宽带", sent.get("product"));
        assertEquals("北京市朝阳区建国路8号3单元501", sent.get("addr"));
        assertEquals("13800001111", sent.get("phonenum"));
        assertEquals("13900002222", sent.get("attachphone"));
        assertEquals(card[0], sent.get("custname"));
        assertEquals("1", sent.get("sex"));
        assertEquals("汉", sent.get("nation"));
        assertEquals(card[4], sent.get("custaddr"));
        assertEquals(card[5], sent.get("idnum"));
        assertEquals(card[6], sent.get("issuedat"));
        // ideffdate joins the card's two date fields with a hyphen, while idexpdate holds only the
        // second.
        assertEquals(card[7] + "-" + card[8], sent.get("ideffdate"));
        assertEquals(card[8], sent.get("idexpdate"));
        assertEquals(gesture, sent.get("gestureno"));
        // The photo is only checked to be non-empty, while the video and the card's avatar must
        // arrive byte for byte.
        assertTrue(order.files.get("file0").length > 0);
        assertArrayEquals(video, order.files.get("file1"));
        assertArrayEquals(avatar, order.files.get("file2"));
        // The form is cleared, and the saved decoding server reached the NFC reader at start.
        assertEquals("", text(screen, R.id.tvIdCardName));
        assertEquals("", text(screen, R.id.tvIdCardNum));
        assertTrue(ShadowLog.getLogsForTag("CertificationActivity_lan").stream().anyMatch(l -> l.msg.contains("decoder.example:6001")));
    }

    @Test
    public void aLongTermCardPassesTheChecks() throws Exception {
        nfcHardware();
        CertificationActivity_lan screen = openTile(loginToMain(), 4, CertificationActivity_lan.class).get();
        screen.findViewById(R.id.btnRead).performClick();
        choose(DialogInterface.BUTTON_POSITIVE);
        // Cloned so the shared CARD2 array stays unchanged for other tests.
        String[] card = SrReaderTest.CARD2.clone();
        card[8] = "长期";
        QueuedIsoDep.replies.add(card(card, photo(51, 63)));
        blankPhotoShown(screen);
        layTag(screen, true);
        waitFor(() -> card[0].equals(text(screen, R.id.tvIdCardName)));
        assertTrue(screen.findViewById(R.id.btnUpLoadFile).isEnabled());
    }

    /** Plays the camera: writes the capture where the screen asked and returns to it. */
    static void capture(Activity screen, byte[] content) throws Exception {
        // The intent the screen started for the capture, taken off the queue, with the output Uri
        // it chose.
        Intent capture = nextStarted(screen);
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), content);
        // The result goes back against the same intent so the screen matches it to its request.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }
}
