/*
 * Plays the reader's side of an RFCOMM socket under Robolectric's Bluetooth shadows. Bytes the app
 * writes are drained from the socket's output sink into a buffer, and take splits them into whole
 * frames using the framing letter at byte 2 and the length field; answers go to the app through
 * the socket's input feeder. 'R' frames have a six-byte head with a big-endian length at bytes 4
 * and 5; 'U' frames have a fourteen-byte head with a little-endian length at bytes 9 and 10 and
 * the command at 13.
 */
package cn.calteno.wostoreunion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Color;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.UUID;

/**
 * The far end of the KT reader's Bluetooth link, played by the test: two paired readers, the
 * bytes the app writes and the frames the reader answers with (formats in BtReaderProto and
 * BtUnicomProto).
 */
public class KtReader {

    public static final String KT_MAC = "00:15:83:0C:BF:EB";
    public final BluetoothSocket socket;
    /**
     * Bytes received but not yet returned, so a frame split across polls is rebuilt.
     */
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    /** Switches Bluetooth on and pairs an "SR" and a "KT" reader. */
    public KtReader() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice sr = ShadowBluetoothDevice.newInstance("00:15:83:0C:BF:01");
        shadowOf(sr).setName("SR-IDR");
        BluetoothDevice kt = ShadowBluetoothDevice.newInstance(KT_MAC);
        shadowOf(kt).setName("KT8003");
        // A LinkedHashSet keeps the bonded devices in this order, SR first.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(sr, kt)));
        socket = kt.createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /** Runs the main looper until the app has sent a whole frame, and returns it. */
    public byte[] next() {
        // A one-element array lets the lambda hand out the frame it took.
        byte[][] frame = new byte[1][];
        AppTestBase.waitFor(() -> (frame[0] = take()) != null);
        return frame[0];
    }

    /** The next frame, checked to be of the given framing ('R' or 'U') and command. */
    public byte[] next(char proto, int cmd) {
        byte[] frame = next();
        assertEquals(proto, (char) frame[2]);
        // The command sits at byte 3 in 'R' frames and at byte 13 in 'U' frames.
        assertEquals(cmd, frame[proto == 'R' ? 3 : 13]);
        return frame;
    }

    private byte[] take() {
        try {
            InputStream sink = shadowOf(socket).getOutputStreamSink();
            // Reads only what is available, so a poll never blocks.
            byte[] chunk = new byte[sink.available()];
            sent.write(chunk, 0, sink.read(chunk, 0, chunk.length));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        byte[] b = sent.toByteArray();
        // The head must be complete before the length can be read: 6 bytes for 'R', 13 for 'U'.
        if (b.length < 6 || b[2] == 'U' && b.length < 13) {
            return null;
        }
        // Example: an 'R' head with bytes 4 and 5 equal to 0 and 8 gives 14 bytes; a 'U' frame
        // with one data byte has length 2, so 15.
        int total = b[2] == 'R' ? 6 + ((b[4] & 0xff) << 8) + (b[5] & 0xff) : 13 + ((b[10] & 0xff) << 8) + (b[9] & 0xff);
        if (b.length < total) {
            return null;
        }
        sent.reset();
        // Bytes past the frame are kept for the next one.
        sent.write(b, total, b.length - total);
        return Arrays.copyOf(b, total);
    }

    public void feed(byte[] bytes) {
        try {
            shadowOf(socket).getInputStreamFeeder().write(bytes);
            shadowOf(socket).getInputStreamFeeder().flush();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Answers the app's handshake and card request with this card frame. */
    public void answerRead(byte[] cardFrame) {
        next('U', 1);
        feed(unicom(1, new byte[]{0}));
        next('U', 4);
        feed(cardFrame);
    }

    public static byte[] reader(int cmd, byte[] payload) {
        // Big-endian length; the byte casts keep only the low eight bits.
        byte[] head = {(byte) 0xA5, 0x5A, 'R', (byte) cmd, (byte) (payload.length >> 8), (byte) payload.length};
        return concat(head, payload);
    }

    public static byte[] unicom(int cmd, byte[] data) {
        byte[] head = new byte[14];
        head[0] = (byte) 0xA5;
        head[1] = 0x5A;
        head[2] = 'U';
        // The length counts the data plus the command byte at 13.
        head[9] = (byte) (data.length + 1);
        head[10] = (byte) ((data.length + 1) >> 8);
        head[13] = (byte) cmd;
        return concat(head, data);
    }

    /** A Unicom card reply: status 0, 14 reserved bytes, then the card's text and photo. */
    public static byte[] unicomCard(byte[] card) {
        return unicom(4, concat(new byte[15], card));
    }

    /**
     * A card's text (128 fixed-width characters, UTF-16LE) and its 1024-byte photo, filled from
     * the seed.
     */
    public static byte[] card(String name, String sex, String birth, String address, String id,
                              String office, String from, String to, int seed) {
        // Fixed-width fields; padded to 128 characters, the text is 256 bytes in UTF-16LE, so the
        // photo starts at byte 256.
        String text = pad(name, 15) + sex + "01" + birth + pad(address, 35) + id + pad(office, 15) + from + to;
        byte[] photo = new byte[1024];
        for (int i = 0; i < photo.length; i++) {
            // Byte arithmetic wraps, so any seed fills the whole photo and different seeds give
            // different photos.
            photo[i] = (byte) (seed + i * 7);
        }
        return concat(pad(text, 128).getBytes(StandardCharsets.UTF_16LE), photo);
    }

    /** The colour of the photo's first pixel as the app shows it. */
    public static int firstPixel(byte[] card) {
        // Bytes 256 to 258, the first three photo bytes, as red, green and blue; this holds only
        // when the text fitted in 128 characters.
        return Color.rgb(card[256] & 0xff, card[257] & 0xff, card[258] & 0xff);
    }

    public static String pad(String s, int width) {
        StringBuilder b = new StringBuilder(s);
        // Longer strings are not cut, so they would shift every later field.
        while (b.length() < width) {
            b.append(' ');
        }
        return b.toString();
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
