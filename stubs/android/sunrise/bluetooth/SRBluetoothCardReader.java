package sunrise.bluetooth;

import android.content.Context;
import android.os.Handler;

public class SRBluetoothCardReader {
    public SRBluetoothCardReader(Handler handler, Context context) { }
    public String getDeviceId() { throw new UnsupportedOperationException("not written yet"); }
    public String getSoftVersion() { throw new UnsupportedOperationException("not written yet"); }
    public String getAPIVersion() { throw new UnsupportedOperationException("not written yet"); }
    public boolean registerBlueCard(String mac) { throw new UnsupportedOperationException("not written yet"); }
    public void readCard(int seconds) { throw new UnsupportedOperationException("not written yet"); }
    public void setTheServer(String host, int port) { throw new UnsupportedOperationException("not written yet"); }
}
