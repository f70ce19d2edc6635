/*
 * Stand-in for the SR Bluetooth ID-card reader's SDK. It talks to the reader over an RFCOMM
 * (serial port) socket in the record described in sunrise.CardRecord, and reports to the handler
 * it was built with: 1 when a read starts, 20000002 with a log line, then 0 with an IdentityCardZ
 * or a negative code with the text to show. It decodes the record itself: the decoding server
 * given to setTheServer is only kept, and the log line says so.
 */
package sunrise.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.sunrise.reader.ReaderManagerService;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import sunrise.CardRecord;

public class SRBluetoothCardReader {

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final long INFO_TIMEOUT_MS = 3000;

    private final Handler handler;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private BluetoothSocket socket;
    private Thread receiver;
    private String mac;
    private String server;
    private String deviceId = "";
    private String softVersion = "";

    public SRBluetoothCardReader(Handler handler, Context context) {
        this.handler = handler;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public String getAPIVersion() {
        return "1.0";
    }

    public void setTheServer(String host, int port) {
        server = host + ":" + port;
    }

    /** Connects to the reader at mac (or keeps the live connection to it) and asks for its info. */
    public synchronized boolean registerBlueCard(String mac) {
        if (receiver != null && receiver.isAlive() && mac.equals(this.mac)) {
            return true;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        close(socket, receiver);
        try {
            socket = adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
            this.mac = mac;
            receive(socket, socket.getInputStream());
            List<byte[]> info = exchange(CardRecord.INFO, INFO_TIMEOUT_MS);
            if (info.size() != 2) {
                throw new CardRecord.Failure(-3, "读卡器信息格式错误");
            }
            deviceId = CardRecord.text(info.get(0));
            softVersion = CardRecord.text(info.get(1));
            return true;
        } catch (IOException | CardRecord.Failure e) {
            close(socket, receiver);
            return false;
        }
    }

    /** Reads the card on its own thread, waiting at most the given seconds for the reader. */
    public void readCard(final int seconds) {
        new Thread() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
                handler.obtainMessage(20000002, "本地解码，解码服务器" + (server == null ? "未设置" : server + "未使用")).sendToTarget();
                try {
                    handler.obtainMessage(0, CardRecord.card(exchange(CardRecord.CARD, seconds * 1000L))).sendToTarget();
                } catch (CardRecord.Failure e) {
                    handler.obtainMessage(e.what, e.getMessage()).sendToTarget();
                }
            }
        }.start();
    }

    /** Keeps whatever the reader sends in received until the connection ends. */
    private void receive(final BluetoothSocket socket, final InputStream in) {
        synchronized (received) {
            received.reset();
        }
        receiver = new Thread() {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                try {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        synchronized (received) {
                            received.write(buffer, 0, n);
                            received.notifyAll();
                        }
                    }
                } catch (IOException e) {
                    // the connection ended
                }
                synchronized (received) {
                    received.notifyAll();
                }
            }
        };
        receiver.setDaemon(true);
        receiver.start();
        final Thread thread = receiver;
        ReaderManagerService.keep(new Closeable() {
            @Override
            public void close() {
                SRBluetoothCardReader.close(socket, thread);
            }
        });
    }

    /** Sends the request and takes the reader's next reply to it, skipping replies to others. */
    private List<byte[]> exchange(int command, long timeoutMs) throws CardRecord.Failure {
        Thread thread = receiver;
        long waits = timeoutMs / 20; // the deadline counts real 20 ms waits, not the uptime clock
        try {
            if (thread == null) {
                throw new IOException();
            }
            socket.getOutputStream().write(CardRecord.request(command));
            socket.getOutputStream().flush();
        } catch (IOException e) {
            throw new CardRecord.Failure(-4, "读卡失败：读卡器未连接");
        }
        synchronized (received) {
            while (true) {
                byte[] bytes = received.toByteArray();
                int length;
                try {
                    length = CardRecord.replyLength(bytes, bytes.length);
                } catch (CardRecord.Failure e) {
                    received.reset();
                    throw e;
                }
                if (length > 0) {
                    received.reset();
                    received.write(bytes, length, bytes.length - length);
                    if ((bytes[1] & 0xff) == command) {
                        return CardRecord.fields(Arrays.copyOf(bytes, length), command);
                    }
                } else if (!thread.isAlive()) {
                    throw new CardRecord.Failure(-4, "读卡失败：读卡器连接已断开");
                } else if (waits-- <= 0) {
                    throw new CardRecord.Failure(-2, "读卡失败：读卡超时");
                } else {
                    try {
                        received.wait(20);
                    } catch (InterruptedException e) {
                        throw new CardRecord.Failure(-2, "读卡失败：读卡超时");
                    }
                }
            }
        }
    }

    private static void close(BluetoothSocket socket, Thread receiver) {
        if (receiver != null) {
            receiver.interrupt();
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
