/*
 * Routes card reader results to one listener on the main thread, through a static handler that
 * each new controller replaces. A screen makes a controller, sets its listener, then asks the
 * static getters for readers, which take the newest handler at the moment they are created.
 */
package cn.calteno.wostoreunion.controllers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brisara.client.BtReaderClient;

import sunrise.bluetooth.SRBluetoothCardReader;
import sunrise.nfc.SRnfcCardReader;

/**
 * Hands out the card readers and brings their results to the screen that reads the card: every
 * message sent to the UI handler reaches the listener on the main thread.
 */
public class DeviceController {

    /**
     * The handler of the newest controller, which the readers handed out from now on report to.
     */
    private static Handler sUiHandler;
    /**
     * Because it is created once, it keeps reporting to the handler that was newest then, even
     * after a later controller replaces sUiHandler.
     */
    private static SRnfcCardReader sRnfcCardReader;
    private static BtReaderClient sKtCardReader;

    private IOnDeviceResponseListener listener;
    /**
     * Bound to the main looper, so the listener runs on the UI thread whichever thread the reader
     * sends from; a message that arrives with no listener set is dropped.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (listener != null) {
                listener.onResponse(msg);
            }
        }
    };

    public DeviceController() {
        sUiHandler = uiHandler;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    public void setOnDeviceResponseListener(IOnDeviceResponseListener listener) {
        this.listener = listener;
    }

    /**
     * The NFC reader is kept until clearRnfcCardReader, as it holds the screen's NFC reader mode.
     */
    public static SRnfcCardReader getsRnfcCardReader(Context context) {
        if (sRnfcCardReader == null) {
            // The context must be an Activity, or the cast fails.
            sRnfcCardReader = new SRnfcCardReader(sUiHandler, (Activity) context);
        }
        return sRnfcCardReader;
    }

    public static SRBluetoothCardReader getSrBluetoothCardReader(Context context) {
        // A new reader on every call, bound to the current handler.
        return new SRBluetoothCardReader(sUiHandler, context);
    }

    /**
     * One KT client for the whole app: the reader's link and its state are process-wide, so a
     * screen opened again keeps using the client that holds the link.
     */
    public static BtReaderClient getKtBluetoothCardrReader(Context context) {
        if (sKtCardReader == null) {
            sKtCardReader = new BtReaderClient(context.getApplicationContext());
        }
        return sKtCardReader;
    }

    public static void clearRnfcCardReader() {
        sRnfcCardReader = null;
    }

    public interface IOnDeviceResponseListener {
        void onResponse(Message msg);
    }
}
