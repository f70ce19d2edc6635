package sunrise.nfc;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;

public class SRnfcCardReader {
    public SRnfcCardReader(Handler handler, Activity activity) { }
    public boolean isNFC(Tag tag) { throw new UnsupportedOperationException("not written yet"); }
    public void readIDCard() { throw new UnsupportedOperationException("not written yet"); }
    public void EnableSystemNFCMessage(NfcAdapter.ReaderCallback callback) { throw new UnsupportedOperationException("not written yet"); }
    public void setTheServer(String host, int port) { throw new UnsupportedOperationException("not written yet"); }
}
