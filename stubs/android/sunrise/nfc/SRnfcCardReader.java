/*
 * Stand-in for the SR NFC ID-card reader's SDK. The card laid on the phone is found through the
 * NfcAdapter's reader mode and read over IsoDep in the record described in sunrise.CardRecord
 * (one request, one reply). The results go to the handler it was built with: 20000002 with a log
 * line, then 0 with an IdentityCardZ or a negative code with the text to show. It decodes the
 * record itself: the decoding server given to setTheServer is only kept, and the log line says so.
 */
package sunrise.nfc;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Handler;

import java.io.IOException;

import sunrise.CardRecord;

public class SRnfcCardReader {

    private final Handler handler;
    private final Activity activity;
    private IsoDep card;
    private String server;

    public SRnfcCardReader(Handler handler, Activity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    /** True for a tag with IsoDep, which the next readIDCard reads. */
    public boolean isNFC(Tag tag) {
        card = tag == null ? null : IsoDep.get(tag);
        return card != null;
    }

    public void readIDCard() {
        final IsoDep card = this.card;
        new Thread() {
            @Override
            public void run() {
                handler.obtainMessage(20000002, "本地解码，解码服务器" + (server == null ? "未设置" : server + "未使用")).sendToTarget();
                try {
                    if (card == null) {
                        throw new CardRecord.Failure(-4, "读卡失败：未发现身份证");
                    }
                    card.connect();
                    byte[] reply = card.transceive(CardRecord.request(CardRecord.CARD));
                    handler.obtainMessage(0, CardRecord.card(CardRecord.fields(reply, CardRecord.CARD))).sendToTarget();
                } catch (CardRecord.Failure e) {
                    handler.obtainMessage(e.what, e.getMessage()).sendToTarget();
                } catch (IOException e) {
                    handler.obtainMessage(-4, "读卡失败：身份证已移开，请重新贴卡").sendToTarget();
                } finally {
                    try {
                        if (card != null) {
                            card.close();
                        }
                    } catch (IOException e) {
                        // already closed
                    }
                }
            }
        }.start();
    }

    /** Lets the activity's NfcAdapter find ID cards and hand them to the callback. */
    public void EnableSystemNFCMessage(NfcAdapter.ReaderCallback callback) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter != null && callback != null) {
            adapter.enableReaderMode(activity, callback, NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
        }
    }

    public void setTheServer(String host, int port) {
        server = host + ":" + port;
    }
}
