/*
 * Reads, through the KT reader, a card whose holder turns sixteen in two days, and expects the age
 * refusal with upload disabled. It then makes a read the reader never answers, which must end in a
 * timeout with the id field empty. The simulation menu item then fills an expired card, which is
 * refused too, and clear empties the fields and enables upload again.
 */
package cn.calteno.wostoreunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RealNameRefusalsTest extends RealNameTestBase {

    @Test
    public void underSixteenSilentReaderSimulationAndClear() throws Exception {
        reader = new KtReader();
        openRealName();
        pickKtReader();
        tap(R.id.btnRead);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 蓝牙读取
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -16);
        // Born sixteen years ago plus two days, so the holder is still fifteen today: the closest
        // case the age check must refuse.
        born.add(Calendar.DAY_OF_MONTH, 2); // sixteen in two days
        String birth = new SimpleDateFormat("yyyyMMdd").format(born.getTime());
        // The id carries the same birth date after a six-digit prefix, so id and birth field
        // agree.
        String id = "440106" + birth + "2417";
        reader.answerRead(KtReader.unicomCard(KtReader.card("王小明", "1", birth, "广州市越秀区中山五路2号", id,
                "越秀分局", "20200101", "20300101", 3)));
        waitFor(() -> text(R.id.tvIdCardNum).equals(id));
        assertEquals("只有年龄超过16周岁的公民才能办理！", latestDialogMessage());
        assertFalse(cert.findViewById(R.id.btnUpLoadFile).isEnabled());

        // A reader that never answers: the handshake waits out its time.
        tap(R.id.btnRead);
        reader.next('U', 1);
        // The longer wait covers the handshake's own time limit before the failure text shows.
        waitFor(30000, () -> text(R.id.tvInfo).equals("读卡失败：读卡超时"));
        assertEquals("", text(R.id.tvIdCardNum));

        shadowOf(cert).clickMenuItem(R.id.action_simulation);
        assertEquals("000000198507050000", text(R.id.tvIdCardNum));
        assertEquals("身份证已经过期！", latestDialogMessage());
        assertFalse(cert.findViewById(R.id.btnUpLoadFile).isEnabled());
        shadowOf(cert).clickMenuItem(R.id.action_clear);
        assertEquals("", text(R.id.tvIdCardNum) + text(R.id.tvIdCardName) + text(R.id.tvIdCardAddress));
        assertTrue(cert.findViewById(R.id.btnUpLoadFile).isEnabled());
    }
}
