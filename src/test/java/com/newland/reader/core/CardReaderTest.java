/*
 * Tests the audio-jack reader library through CardReader.getInstance by playing the reader within
 * the run. Every buffer the phone writes to the shadowed AudioTrack is recorded, and bytes queued
 * in toPhone are served to the shadowed AudioRecord as the reader's answers. A headset-plug sticky
 * broadcast makes the reader present. Once plugged, startReading writes a poll that the listener
 * answers while answersPoll is true. sendData succeeds only while no frame waits for a reply. The
 * tests cover the call sequence and config changes, timeout and unplug, and long data sent in
 * packets.
 */
package com.newland.reader.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static cn.calteno.wostoreunion.AppTestBase.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.newland.reader.CardReader;
import com.sunrise.reader.CSwiperControllerState;
import com.sunrise.reader.ReaderConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The audio-jack reader library through CardReader.getInstance, against a reader the run plays:
 * it hears the frames the phone writes to the audio output and answers through the audio input.
 */
@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {

    /**
     * frame(0x00) is A5 00 00 00 5A: type 0, no data, check 0.
     */
    private static final byte[] POLL = frame(0x00);
    /**
     * One data byte 0x90 under type 0x60: A5 60 01 90 F1 5A, since 0x60^0x01^0x90 = 0xF1.
     */
    private static final byte[] REPLY = frame(0x60, 0x90);

    /**
     * Copy-on-write, since the audio listener adds to it while the test reads it.
     */
    private final List<byte[]> written = new CopyOnWriteArrayList<>();
    /**
     * Bytes the phone reads from its audio input, in order. A concurrent queue, since feed and the
     * record source may run on different threads.
     */
    private final ConcurrentLinkedQueue<Byte> toPhone = new ConcurrentLinkedQueue<>();
    /**
     * volatile, since the listener reads it when audio is written while a test flips it.
     */
    private volatile boolean answersPoll = true;
    private final Context context = RuntimeEnvironment.getApplication();
    private CardReader reader;

    @Before
    public void playTheReader() {
        // Every written buffer is recorded, but only an exact POLL is answered on its own;
        // everything else waits for a feed from the test.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            written.add(data);
            if (answersPoll && Arrays.equals(data, POLL)) {
                feed(POLL); // the reader answers the poll with an empty frame of type 0
            }
        });
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] into, int offset, int size, boolean blocking) {
                int n = 0;
                Byte b;
                // Hands over at most size bytes and returns 0 when nothing is queued; it never
                // waits, even when a blocking read is asked for.
                while (n < size && (b = toPhone.poll()) != null) {
                    into[offset + n++] = b;
                }
                return n;
            }
        });
    }

    @After
    public void releaseReader() {
        if (reader != null) {
            reader.release();
        }
        // setPacketSize changes this static field, so it is put back to 250 and one test's size
        // does not carry into the next.
        SwiperController.packetSize = 250;
    }

    @Test
    public void callsThroughGetInstance() {
        // The README example: a caller's use.
        ReaderConfig config = new ReaderConfig();
        reader = CardReader.getInstance(context, config);
        assertFalse(reader.isHeadsetInserted());
        reader.startReading();
        idle();
        // Without a plug broadcast no reader is detected, so startReading writes nothing and
        // sendData refuses.
        assertTrue(written.isEmpty()); // no reader in the jack: no detection
        assertFalse(reader.sendData(new byte[] {0x30, 0x31}));

        plug(1);
        assertTrue(reader.isHeadsetInserted());
        reader.startReading();
        // sendData is retried until it returns true, which first needs the poll written and
        // answered.
        waitFor(10000, () -> reader.sendData(new byte[] {0x30, 0x31}));
        assertArrayEquals(POLL, written.get(0));
        // The library puts 0x11 before the caller's two bytes, so the length is 3 and the check is
        // 60^03^11^30^31 = 73.
        assertArrayEquals(bytes(0xA5, 0x60, 0x03, 0x11, 0x30, 0x31, 0x73, 0x5A), written.get(1));
        assertFalse(reader.sendData(new byte[] {0x32})); // one frame at a time
        feed(REPLY);
        waitFor(10000, () -> reader.sendData(new byte[] {0x32}));
        SwiperController controller = (SwiperController) reader;
        // The reply's data byte 0x90 is kept as pendingResponse once the frame is read.
        assertArrayEquals(bytes(0x90), controller.pendingResponse);
        assertSame(CSwiperControllerState.STATE_IDLE, reader.getState());

        // An equal config keeps the reading; another one stops it and is taken.
        assertSame(reader, CardReader.getInstance(context, config));
        // An equal config leaves status at 3; the different config below drops it to 0 and becomes
        // getConfig's value, still on the same instance.
        assertEquals(3, controller.status);
        ReaderConfig other = new ReaderConfig();
        assertSame(reader, CardReader.getInstance(context, other));
        assertEquals(0, controller.status);
        assertSame(other, controller.getConfig());

        reader.release();
        // After release no HeadsetReceiver remains registered, and getInstance builds a new
        // reader; it goes into reader so releaseReader frees it.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getBroadcastReceiver() instanceof HeadsetReceiver));
        CardReader again = CardReader.getInstance(context, other);
        assertNotSame(reader, again);
        reader = again;
    }

    @Test
    public void readingStopsOnTimeoutAndOnUnplug() {
        plug(1);
        // With the poll left unanswered, status stays at 2 until the timeout below.
        answersPoll = false;
        reader = CardReader.getInstance(context, new ReaderConfig());
        SwiperController controller = (SwiperController) reader;
        reader.startReading();
        idle();
        assertArrayEquals(POLL, written.get(0));
        assertEquals(2, controller.status);
        waitFor(15000, () -> controller.status == 0); // ten seconds without an answer
        assertEquals(CardReader.ERR_TIMEOUT, controller.session.resultCode);

        answersPoll = true;
        reader.startReading();
        waitFor(10000, () -> controller.status == 3);
        // A sticky broadcast with state 0 must end the reading and make later sends fail.
        plug(0);
        waitFor(10000, () -> controller.status == 0);
        assertFalse(reader.isHeadsetInserted());
        assertFalse(reader.sendData(new byte[] {0x30}));
    }

    @Test
    public void longDataGoesOutInPacketsEachAfterTheReply() {
        plug(1);
        reader = CardReader.getInstance(context, new ReaderConfig());
        // Four data bytes per packet, so ten bytes go out as 4, 4 and 2, each with the 0x11
        // prefix.
        reader.setPacketSize(4);
        reader.startReading();
        byte[] data = bytes(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        waitFor(10000, () -> reader.sendData(data));
        int n = written.size();
        // Only the first packet is written at once; non-final packets carry type 0xE0 here and the
        // last one 0xF0.
        assertArrayEquals(frame(0xE0, 0x11, 0, 1, 2, 3), written.get(n - 1));
        idle();
        // Idling without a reply writes nothing more: each next packet waits for the reader's
        // answer.
        assertEquals(n, written.size());
        feed(REPLY);
        waitFor(10000, () -> written.size() == n + 1);
        assertArrayEquals(frame(0xE0, 0x11, 4, 5, 6, 7), written.get(n));
        // A new send is refused while packets of the last one are still outstanding.
        assertFalse(reader.sendData(data));
        feed(REPLY);
        waitFor(10000, () -> written.size() == n + 2);
        assertArrayEquals(frame(0xF0, 0x11, 8, 9), written.get(n + 1));
        feed(REPLY);
        waitFor(10000, () -> reader.sendData(bytes(0x40)));
        // Once the last packet is answered, a one-byte send goes out as a single frame of type
        // 0x60 again.
        assertArrayEquals(frame(0x60, 0x11, 0x40), written.get(n + 2));
    }

    private void plug(int state) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
                .putExtra("state", state).putExtra("microphone", 1));
    }

    private void feed(byte[] frame) {
        // Bytes reach the phone only when the library next reads from its AudioRecord.
        for (byte b : frame) {
            toPhone.add(b);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /** A5 | type | length | data | XOR of type, length and data | 5A. */
    private static byte[] frame(int type, int... data) {
        // The length is one byte, so more than 255 data bytes would wrap. The check starts as type
        // XOR length and takes in each data byte, followed by the closing 0x5A.
        byte[] out = new byte[data.length + 5];
        out[0] = (byte) 0xA5;
        out[1] = (byte) type;
        out[2] = (byte) data.length;
        byte check = (byte) (type ^ data.length);
        for (int i = 0; i < data.length; i++) {
            out[3 + i] = (byte) data[i];
            check ^= (byte) data[i];
        }
        out[out.length - 2] = check;
        out[out.length - 1] = 0x5A;
        return out;
    }
}
