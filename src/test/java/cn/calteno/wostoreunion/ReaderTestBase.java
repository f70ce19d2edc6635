/*
 * Test helpers that play the far end of a reader. For Bluetooth, the reader is answered through
 * the piped streams of a shadowed socket. For NFC, every IsoDep reply comes from one shared queue.
 * A test pairs a reader with pairReader, opens a screen with openTile, taps Read, picks the link
 * with choose and the device with pickDevice. It then answers each two-byte request in turn with
 * answer, building replies with reply, card and photo, and assertCard checks what the screen
 * shows. The IsoDep queue is static, so anything left in it carries over to later reads.
 */
package cn.calteno.wostoreunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;

import cn.calteno.wostoreunion.controllers.DeviceController;
import cn.calteno.wostoreunion.read.DeviceListActivity;

/**
 * Plays the far ends of the SR readers: the Bluetooth reader behind a socket and an ID card laid
 * on the phone's NFC, both speaking the record of the stand-in (stubs/android/sunrise/CardRecord).
 */
public abstract class ReaderTestBase extends AppTestBase {

    /** IsoDep whose transceive answers from one queue for every tag; an empty queue is a lost tag. */
    @Implements(IsoDep.class)
    public static class QueuedIsoDep extends ShadowIsoDep {
        /**
         * Static, so every shadowed IsoDep polls the same queue in order, one reply per
         * transceive, and queued replies stay until polled.
         */
        static final Queue<byte[]> replies = new ConcurrentLinkedQueue<>();

        @Implementation
        protected byte[] transceive(byte[] data) throws IOException {
            // poll never blocks; on an empty queue it returns null, which is turned into a lost
            // tag below instead of being returned as a null reply.
            byte[] reply = replies.poll();
            if (reply == null) {
                throw new TagLostException();
            }
            return reply;
        }
    }

    /** A new start of the app holds no NFC reader of an earlier test's screen. */
    @Before
    public void noReaderKept() {
        // JUnit runs this superclass @Before ahead of any @Before in a subclass, so the reader is
        // cleared before a test builds its screens.
        DeviceController.clearRnfcCardReader();
    }

    /** Taps the business tile on the main screen; the controller of the screen it opens. */
    public <T extends Activity> ActivityController<T> openTile(MainActivity main, int tile, Class<T> screen) {
        GridView grid = main.findViewById(R.id.gridView);
        // With a null view, the tile index is passed as both position and id; the grid's listener
        // then starts the next activity, which nextStarted takes from the main screen.
        grid.performItemClick(null, tile, tile);
        Intent intent = nextStarted(main);
        // Fails at once if the tile opened a screen other than the expected one, before that
        // activity is built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the captured intent keeps its extras; setup takes the activity through
        // create, start, resume and visible.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Taps the chooser's button (negative: Bluetooth, positive: NFC). */
    static void choose(int button) {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper runs what the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A paired, enabled reader of that name; the socket the app will connect to it. */
    static BluetoothSocket pairReader(String name) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The default adapter is Robolectric's shadowed one, so enabling it here is what the app
        // sees when it checks Bluetooth.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        // This device is the only bonded one, so it is the one device the app can list.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        // The shadow of the returned socket exposes the output pipe and input feeder that answer
        // works with.
        return device.createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /** Taps the first device in the list the screen opened and hands the result back. */
    static void pickDevice(Activity screen) {
        // The screen started the device list for a result; the same intent goes back below with
        // the list's result code and data, so the screen's result handler sees its own request.
        Intent pick = nextStarted(screen);
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
        ((ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        // Picking an item must finish the list; only then are its result code and data final.
        assertTrue(list.isFinishing());
        shadowOf(screen).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /**
     * Waits until the blank photo that a new read loads has landed, so that it cannot land over
     * the card's photo.
     */
    static void blankPhotoShown(Activity screen) {
        // The placeholder loads asynchronously, so the wait ends only once the avatar holds a
        // GlideDrawable; the card's bitmap set after that cannot be overwritten by it.
        waitFor(() -> ((ImageView) screen.findViewById(R.id.img_avatar)).getDrawable() instanceof GlideDrawable);
    }

    /** Waits for the screen's next request to the reader, checks its command and answers it. */
    static void answer(Activity screen, BluetoothSocket socket, int command, byte[] reply) throws IOException {
        // Bytes the app writes to the socket come out of this pipe. Each request is taken to be
        // exactly two bytes, with the command in the second.
        PipedInputStream sink = shadowOf(socket).getOutputStreamSink();
        waitFor(() -> {
            try {
                // available() counts bytes already written, so the wait ends only once a whole
                // request is there. An IOException fails the test instead of polling on.
                return sink.available() >= 2;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        byte[] request = new byte[2];
        assertEquals(2, sink.read(request));
        // request[1] is a signed byte, so a command of 128 or more would never equal the int
        // passed in.
        assertEquals(command, request[1]);
        if (command == 2) { // the reader's info is answered at once: the app waits 3 s for it
            blankPhotoShown(screen);
        }
        // Writing to the feeder makes the reply readable from the socket's input stream.
        shadowOf(socket).getInputStreamFeeder().write(reply);
    }

    static void nfcHardware() {
        // Both the adapter's hardware flag and the FEATURE_NFC system feature are set, so either
        // check reports NFC present.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    /** Lays a tag on the phone: a card with IsoDep, or another tag. */
    static void layTag(Activity screen, boolean idCard) throws Exception {
        // createMockTag with these arguments is not public API, so it is called by reflection: a
        // four-byte id, one technology entry with an empty extras Bundle, and a zero handle.
        // Otherwise Robolectric's plain mock tag is used.
        Tag tag = idCard ? (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, new byte[]{1, 2, 3, 4}, new int[]{3}, new Bundle[]{new Bundle()}, 0L)
                : ShadowNfcAdapter.createMockTag();
        // The tag is dispatched through the adapter of the screen's own context.
        shadowOf(NfcAdapter.getDefaultAdapter(screen)).dispatchTagDiscovered(tag);
    }

    /** A reply in the record: 0xA5, command, status, length, fields, XOR check. */
    static byte[] reply(int command, int status, byte[]... fields) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] field : fields) {
            // Each field is preceded by its length as two bytes, high byte first.
            // ByteArrayOutputStream.write keeps only the low eight bits, so a length over 65535
            // would be cut.
            body.write(field.length >> 8);
            body.write(field.length);
            body.write(field, 0, field.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xA5);
        out.write(command);
        out.write(status);
        // The body length is also two bytes, high first. For example, one six-byte field makes a
        // body of 8, written as 0x00 0x08.
        out.write(body.size() >> 8);
        out.write(body.size());
        out.write(body.toByteArray(), 0, body.size());
        int check = 0;
        // check XORs every byte so far, the leading 0xA5 included. Sign extension of negative
        // bytes only touches bits above the low eight, which write drops.
        for (byte b : out.toByteArray()) {
            check ^= b;
        }
        // XORing 0xA5 again cancels the header, so the last byte is the XOR of command, status,
        // lengths and body. For reply(1, 0): A5^01^00^00^00 = A4, and A4^A5 = 01.
        out.write(check ^ 0xA5);
        return out.toByteArray();
    }

    /** A card reply: name, sex, ethnicity, birth, address, id number, authority, from, to; photo. */
    static byte[] card(String[] texts, byte[] photo) {
        // One slot more than there are texts, so the photo goes last. Texts are UTF-8, so each
        // Chinese character adds three bytes to its field's length.
        byte[][] fields = new byte[texts.length + 1][];
        for (int i = 0; i < texts.length; i++) {
            fields[i] = texts[i].getBytes(StandardCharsets.UTF_8);
        }
        fields[texts.length] = photo;
        // Command 2 with status 0: a successful read, the form answer expects for command 2.
        return reply(2, 0, fields);
    }

    static byte[] photo(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A black image of the given size, encoded as PNG; assertCard checks only its width.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Every card field on the screen, and a photo of the card's photo width. */
    static void assertCard(Activity screen, String[] c, int photoWidth) {
        assertEquals(c[0], text(screen, R.id.tvIdCardName));
        assertEquals(c[0], text(screen, R.id.tvIdCardName2));
        assertEquals(c[1], text(screen, R.id.tvIdCardSexual));
        // The nation view shows the ethnicity without the 族 suffix, so the expected text drops it.
        assertEquals(c[2].replace("族", ""), text(screen, R.id.tvIdCardNation));
        // The birth date is split over three views; joined, they must give the yyyyMMdd text back.
        assertEquals(c[3], text(screen, R.id.tvIdBirthdayYear) + text(screen, R.id.tvIdBirthdayMonth) + text(screen, R.id.tvIdBirthdayDay));
        assertEquals(c[4], text(screen, R.id.tvIdCardAddress));
        assertEquals(c[4], text(screen, R.id.tvIdCardAddress2));
        assertEquals(c[5], text(screen, R.id.tvIdCardNum));
        assertEquals(c[5], text(screen, R.id.tvIdCardNum2));
        assertEquals(c[6], text(screen, R.id.tvIdCardDepartment));
        // The validity view joins the from and to dates with a hyphen; the end view shows only the
        // to date.
        assertEquals(c[7] + "-" + c[8], text(screen, R.id.tvIdVaildDate));
        assertEquals(c[8], text(screen, R.id.tvIdVaildEnd));
        ImageView avatar = screen.findViewById(R.id.img_avatar);
        // The width tells the card's photo from any other image; tests pass photos of different
        // widths for different cards.
        assertEquals(photoWidth, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
    }
}
