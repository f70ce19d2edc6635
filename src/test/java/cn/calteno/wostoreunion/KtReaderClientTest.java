/*
 * Tests BtReaderClient against a KtReader. Each client call blocks until the reader answers, so
 * the test submits it to one worker thread, reads the app's request with reader.next, feeds the
 * answer and pumps the main looper until the Future is done. connect links afresh before every
 * test, and the single worker runs a test's calls strictly one after another.
 */
package cn.calteno.wostoreunion;

import static cn.calteno.wostoreunion.KtReader.concat;
import static cn.calteno.wostoreunion.KtReader.reader;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brisara.client.BtReaderClient;
import com.brisara.client.IdCardItem;
import com.brisara.client.IdCardItemTelecom;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The KT reader client's calls, each over Bluetooth against a reader the test plays. */
public class KtReaderClientTest extends AppTestBase {

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private KtReader reader;
    private BtReaderClient client;

    @Before
    public void connect() throws Exception {
        BtReaderClient.is_bt_connect = false; // static: a link of an earlier test is gone
        reader = new KtReader();
        client = new BtReaderClient(context());
        // Connecting also blocks, so it too runs on the worker.
        assertTrue(done(start(() -> client.connectBt(KtReader.KT_MAC))));
        assertTrue(client.getBtState());
    }

    /** Starts the call off the main thread, as the client's waits need. */
    private <T> Future<T> start(Callable<T> call) {
        return worker.submit(call);
    }

    /** Runs the main looper until the call is done, and returns its result. */
    private static <T> T done(Future<T> call) throws Exception {
        waitFor(call::isDone);
        // isDone already holds, so get never waits; an exception from the call comes out wrapped
        // in ExecutionException.
        return call.get();
    }

    @Test
    public void everyCallRunsOverTheLink() throws Exception {
        Future<IdCardItemTelecom> encrypted = start(client::readIDCardS);
        reader.next('R', 89);
        byte[] block = new byte[1400];
        Arrays.fill(block, (byte) 0x3C);
        block[0] = 9;
        // The block follows a status byte of 0; result_code 0 and encrypted_data equal to the
        // block show the status is split off.
        reader.feed(reader(89, concat(new byte[]{0}, block)));
        IdCardItemTelecom item = done(encrypted);
        assertEquals(0, item.result_code);
        assertArrayEquals(block, item.encrypted_data);

        Future<Integer> version = start(client::getVersionInfo);
        // Bytes 6 to 19 of the request are the sender's clock as yyyyMMddHHmmss, accepted within a
        // minute.
        String sentTime = new String(Arrays.copyOfRange(reader.next('R', 16), 6, 20), "US-ASCII");
        long sent = new SimpleDateFormat("yyyyMMddHHmmss").parse(sentTime).getTime();
        assertTrue(sentTime, Math.abs(System.currentTimeMillis() - sent) < 60000);
        // Length-prefixed strings, of which the second and third become the software and hardware
        // versions, then a trailing byte the call returns.
        reader.feed(reader(16, new byte[]{2, '1', '3', 3, 'S', '1', '0', 4, 'H', '2', '0', '1', 77}));
        assertEquals(77, (int) done(version));
        assertEquals("S10", client.getSoftVer());
        assertEquals("H201", client.getHardVer());

        byte[] key = {1, 2, 3, 4, 5, 6, 7, 8};
        Future<Boolean> desKey = start(() -> client.modifyDesKey(key));
        assertArrayEquals(key, Arrays.copyOfRange(reader.next('R', 84), 6, 14));
        reader.feed(reader(84, new byte[]{0}));
        assertTrue(done(desKey));
        Future<Boolean> major = start(() -> client.modifyMajorId(new byte[]{0, 7}));
        reader.next('R', 85);
        reader.feed(reader(85, new byte[]{0}));
        assertTrue(done(major));
        Future<Boolean> minor = start(() -> client.modifyMinorId(new byte[]{0, 8}));
        reader.next('R', 86);
        reader.feed(reader(86, new byte[]{0}));
        assertTrue(done(minor));

        Future<Boolean> ids = start(client::getMajorMinorId);
        reader.next('R', 87);
        // Read big-endian and unsigned: 0x80 0x01 is 32769, and 0x00 0x2A is 42.
        reader.feed(reader(87, new byte[]{(byte) 0x80, 0x01, 0x00, 0x2A}));
        assertTrue(done(ids));
        assertEquals(32769, client.getMajorId());
        assertEquals(42, client.getMinorId());

        Future<byte[]> random = start(client::getRandomData);
        reader.next('R', 88);
        byte[] bytes = {11, 22, 33, 44, 55, 66, 77, 88};
        reader.feed(reader(88, bytes));
        assertArrayEquals(bytes, done(random));

        client.stop();
        // stop closes the socket the test plays.
        assertFalse(reader.socket.isConnected());
    }

    @Test
    public void aCardIsReadAndARefusingStatusAnswersFalse() throws Exception {
        Future<IdCardItem> read = start(client::readIDCard);
        byte[] card = KtReader.card("李四", "2", "19800101", "北京市东城区", "110101198001010020",
                "东城分局", "20100101", "20300101", 5);
        reader.answerRead(KtReader.unicomCard(card));
        IdCardItem item = done(read);
        assertEquals(0, item.result_code);
        assertEquals("李四", item.name.trim());
        // Sex code "2" maps to the female label.
        assertEquals("女", item.getSexStr(item.sex_code));
        assertEquals("110101198001010020", item.id_num);
        assertEquals(KtReader.firstPixel(card), item.picBitmap.getPixel(0, 0));

        Future<Boolean> refused = start(() -> client.modifyDesKey(new byte[8]));
        reader.next('R', 84);
        // A status byte of 1 makes the call answer false.
        reader.feed(reader(84, new byte[]{1}));
        assertFalse(done(refused));
    }

    @Test
    public void aLinkThatDropsAsItComesUpLeavesTheClientDisconnected() throws Exception {
        // Closing the feeder ends the stream the client reads, so it sees the link drop.
        shadowOf(reader.socket).getInputStreamFeeder().close(); // the reader goes away
        waitFor(() -> !client.getBtState());
        // Clears the shadow devices so the next KtReader gets a new socket.
        ShadowBluetoothDevice.reset(); // the next link gets a new socket
        reader = new KtReader();
        start(() -> client.connectBt(KtReader.KT_MAC));
        // Busy-waits without pumping the looper, so the client's state updates stay queued.
        while (!reader.socket.isConnected()) {
            Thread.sleep(10);
        }
        shadowOf(reader.socket).getInputStreamFeeder().close(); // and goes away at once
        while (reader.socket.isConnected()) {
            Thread.sleep(10);
        }
        // Both the connected and the dropped updates are now queued; one idle runs them in order,
        // and the final state must be disconnected.
        Thread.sleep(500); // both states queued before the main looper runs
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(client.getBtState());
    }
}
