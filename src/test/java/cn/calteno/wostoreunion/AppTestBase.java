/*
 * Base for the app's Robolectric tests. Before each test a BackendServer starts and its URL goes
 * into the static UrlConstans.BASE_URL; after each, the server stops and Glide is torn down. The
 * static helpers drive the login screen into the main screen and pump the main looper while
 * background work finishes. installCamera registers a camera activity and a minimal media-store
 * provider so capture intents resolve. BASE_URL is static, so answering overrides it for the rest
 * of a test, and the next test's startServer sets it again.
 */
package cn.calteno.wostoreunion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import cn.calteno.wostoreunion.activities.LoginActivity;
import cn.calteno.wostoreunion.constans.UrlConstans;

/**
 * Starts the backend stand-in for each test and points the app's server setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0);
        // The app reads this static field, so it must be set before any screen sends a request.
        UrlConstans.BASE_URL = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Glide outlives the test: a load whose answer the test's end dropped would never finish, and
     * the next test's same load would join it and wait for ever. Each test gets a new Glide.
     */
    @After
    public void forgetGlide() throws Exception {
        // tearDown is not public, so it is reached by reflection; it is static, hence
        // invoke(null).
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(10000, condition);
    }

    /** Runs the main looper until the condition holds, for at most the given milliseconds. */
    public static void waitFor(long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // Runs every task queued on the main looper, where the app's background results
            // arrive, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is tested before the deadline, so a condition that holds just as time
            // runs out still passes; otherwise the test fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The pause lets worker threads progress between looper runs.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app from its launcher screen. */
    public static ActivityController<LoginActivity> startApp() {
        // setup takes the activity through create, start and resume, so it is ready for input.
        return Robolectric.buildActivity(LoginActivity.class).setup();
    }

    /** Types the credentials into the login screen and taps log in. */
    public static void typeLogin(Activity login, String name, String pwd, String code) {
        ((EditText) login.findViewById(R.id.edtName)).setText(name);
        ((EditText) login.findViewById(R.id.edtPwd)).setText(pwd);
        ((EditText) login.findViewById(R.id.edtCode)).setText(code);
        // The click handler runs at once, but the server's reply arrives later, so callers must
        // wait.
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Logs in as the first agent from the start and returns the main screen. */
    public MainActivity loginToMain() {
        final LoginActivity login = startApp().get();
        typeLogin(login, "agent01", "123456", "1234");
        // Login is done when the login screen starts another activity or finishes;
        // getNextStartedActivity takes that intent off the queue without checking it.
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
        // The main screen is built directly, not from the started intent.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Points the app at a server that answers every request with the given page; stop it after. */
    public static HttpServer answering(String page) throws IOException {
        // Loopback with port 0 takes any free port; a backlog of 0 means the system default.
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        html.createContext("/", exchange -> {
            byte[] body = page.getBytes();
            // The length is the byte count, not the character count, so pages with non-ASCII text
            // are framed right.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        html.start();
        // Replaces the backend URL that startServer set, for the rest of this test.
        UrlConstans.BASE_URL = "http://127.0.0.1:" + html.getAddress().getPort() + "/";
        return html;
    }

    /** The next activity the given one started, or null. */
    public static Intent nextStarted(Activity activity) {
        // Each call removes one intent from the shadow's queue, so a second call gives the next
        // one or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The message of the newest dialog. */
    public static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown; otherwise the dialog must have a message TextView.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A camera app and the phone's media store, which Robolectric lacks, with external storage
     * mounted: the capture intents of a registration screen then resolve.
     */
    public static void installCamera() {
        // Mounted storage, so code that checks external storage goes on to write captures there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Requests to the media store's authority now reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // An implicit activity intent matches only filters with the default category.
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /** The phone's media store, as far as a capture needs it: a scanned file keeps its address. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Any method name gets the same answer: a file Uri of the path passed as arg.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // No other provider operation is used; they return null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
