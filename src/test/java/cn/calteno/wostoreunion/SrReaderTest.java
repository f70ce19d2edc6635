/*
 * Drives the SR Bluetooth reader from the main screen. After the chooser and device list pick the
 * paired reader, the first read asks for the reader's info (command 1) and then a card (command
 * 2); a second read asks only for a card. The saved decoding server must appear in the screen's
 * log. A second test turns Bluetooth off after the pick and expects the connect-first toast.
 */
package cn.calteno.wostoreunion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.calteno.wostoreunion.activities.CertificationActivity;
import cn.calteno.wostoreunion.read.ShareReferenceSaver;

public class SrReaderTest extends ReaderTestBase {

    static final String[] CARD1 = {"张三", "男", "汉族", "19900101", "北京市东城区东四大街1号", "110101199001011234",
            "北京市公安局东城分局", "20200101", "20400101"};
    static final String[] CARD2 = {"李四", "女", "回族", "19851231", "宁夏银川市兴庆区解放街2号", "64010419851231002X",
            "银川市公安局兴庆分局", "20150601", "20350601"};

    @Test
    public void srReaderPickedFromTheListReadsTwoCards() throws Exception {
        BluetoothSocket reader = pairReader("SR-ID01");
        // Saved before the screen opens, so they are in place when the reader starts; the last
        // assertion looks for host and port joined by a colon.
        ShareReferenceSaver.saveData(context(), "CN.COM.SR.SelIndex", "1");
        ShareReferenceSaver.saveData(context(), "CN.COM.SR.SERVER_KEY2", "decoder.example");
        ShareReferenceSaver.saveData(context(), "CN.COM.SR.PORT_KEY2", "6000");
        CertificationActivity screen = openTile(loginToMain(), 0, CertificationActivity.class).get();

        screen.findViewById(R.id.btnRead).performClick();
        choose(DialogInterface.BUTTON_NEGATIVE);
        pickDevice(screen);
        // The first tap only chose the link and the device; this second tap makes the read.
        screen.findViewById(R.id.btnRead).performClick();
        // The info reply carries status 0 and two fields, each with its two-byte length.
        answer(screen, reader, 1, reply(1, 0, "SR0001".getBytes(), "V2.1".getBytes()));
        answer(screen, reader, 2, card(CARD1, photo(102, 126)));
        waitFor(() -> CARD1[0].equals(text(screen, R.id.tvIdCardName)));
        // The photo widths of 102 and 51 tell the two cards' photos apart.
        assertCard(screen, CARD1, 102);

        screen.findViewById(R.id.btnRead).performClick();
        // answer checks the request is command 2, so the second read must go straight to the card
        // without asking for the info again.
        answer(screen, reader, 2, card(CARD2, photo(51, 63)));
        waitFor(() -> CARD2[0].equals(text(screen, R.id.tvIdCardName)));
        assertCard(screen, CARD2, 51);
        // The saved decoding server reached the reader at start.
        assertTrue(ShadowLog.getLogsForTag("CertificationActivity").stream().anyMatch(l -> l.msg.contains("decoder.example:6000")));
    }

    @Test
    public void anUnreachableReaderIsReported() throws Exception {
        pairReader("SR-ID01");
        CertificationActivity screen = openTile(loginToMain(), 0, CertificationActivity.class).get();
        screen.findViewById(R.id.btnRead).performClick();
        choose(DialogInterface.BUTTON_NEGATIVE);
        pickDevice(screen);

        // Bluetooth is turned off only after the pick, so only the read sees it off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        screen.findViewById(R.id.btnRead).performClick();
        waitFor(() -> "请确认蓝牙设备已经连接，再读卡!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
