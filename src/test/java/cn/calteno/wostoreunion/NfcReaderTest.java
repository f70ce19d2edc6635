/*
 * Tests reading an ID card over NFC on the real-name screen, which is opened from the first
 * business tile. The QueuedIsoDep shadow answers the card commands from a queue of replies that
 * the test fills. layTag presents a tag to the screen, either as an ID card or as some other tag.
 * The cases are a full read, the remembered NFC choice, a non-ID tag, a card laid with no replies
 * queued, and a device without NFC.
 */
package cn.calteno.wostoreunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.calteno.wostoreunion.activities.CertificationActivity;

@Config(shadows = ReaderTestBase.QueuedIsoDep.class)
public class NfcReaderTest extends ReaderTestBase {

    static final String PROMPT = "请把身份证慢慢贴近NFC模块...";

    @Test
    public void nfcChosenOnceReadsTheCardLaidOnThePhone() throws Exception {
        // nfcHardware makes the device report NFC support; aPhoneWithoutNfcSaysSo leaves this call
        // out.
        nfcHardware();
        CertificationActivity screen = openTile(loginToMain(), 0, CertificationActivity.class).get();
        screen.findViewById(R.id.btnRead).performClick();
        choose(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PROMPT, latestDialogMessage());
        // The reply queue is filled before the tag is laid, so the commands the screen sends find
        // their answers; the 51 by 63 photo is checked again through assertCard.
        QueuedIsoDep.replies.add(card(SrReaderTest.CARD2, photo(51, 63)));
        blankPhotoShown(screen);
        layTag(screen, true);
        // The test waits until the name field shows the first entry of CARD2 before it checks the
        // other fields.
        waitFor(() -> SrReaderTest.CARD2[0].equals(text(screen, R.id.tvIdCardName)));
        assertCard(screen, SrReaderTest.CARD2, 51);

        // NFC is remembered: the next tap shows the prompt, not the chooser.
        screen.findViewById(R.id.btnRead).performClick();
        assertEquals(PROMPT, latestDialogMessage());
    }

    @Test
    public void otherTagsAndLiftedCardsAreReported() throws Exception {
        nfcHardware();
        CertificationActivity screen = openTile(loginToMain(), 0, CertificationActivity.class).get();
        screen.findViewById(R.id.btnRead).performClick();
        choose(DialogInterface.BUTTON_POSITIVE);
        layTag(screen, false);
        waitFor(() -> "不是身份证".equals(text(screen, R.id.tvInfo)));

        screen.findViewById(R.id.btnRead).performClick();
        // The NFC choice is remembered, so no chooser appears this time. This test queued no
        // replies, so the read fails with the card-moved-away message in both the status field and
        // a toast.
        layTag(screen, true);
        waitFor(() -> "读卡失败：身份证已移开，请重新贴卡".equals(text(screen, R.id.tvInfo)));
        assertEquals("读卡失败：身份证已移开，请重新贴卡", ShadowToast.getTextOfLatestToast());
        assertTrue(text(screen, R.id.tvIdCardName).isEmpty());
    }

    @Test
    public void aPhoneWithoutNfcSaysSo() {
        CertificationActivity screen = openTile(loginToMain(), 0, CertificationActivity.class).get();
        screen.findViewById(R.id.btnRead).performClick();
        choose(DialogInterface.BUTTON_POSITIVE);
        assertEquals("该设备不支持NFC功能！", ShadowToast.getTextOfLatestToast());
    }
}
