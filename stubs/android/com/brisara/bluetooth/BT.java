package com.brisara.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

public class BT {
    public static BT getInstance() { throw new UnsupportedOperationException("not written yet"); }
    public void setContext(Context context) { throw new UnsupportedOperationException("not written yet"); }
    public void setHandler(Handler handler) { throw new UnsupportedOperationException("not written yet"); }
    public void setCallBack(IBtCallback callback) { throw new UnsupportedOperationException("not written yet"); }
    public void connect(BluetoothDevice device) { throw new UnsupportedOperationException("not written yet"); }
    public void rcvTimeHandle() { throw new UnsupportedOperationException("not written yet"); }
    public void write(byte[] data) { throw new UnsupportedOperationException("not written yet"); }
    public void stop() { throw new UnsupportedOperationException("not written yet"); }

    public interface IBtCallback {
        void onState(boolean is_connect);
        void onDataHandle(byte[] proto_data);
        void onDataHandle_Unicom(byte[] proto_data);
        void onRcvHead();
    }
}
