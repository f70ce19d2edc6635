/*
 * Boots the app as a device launch would. The backend listens on the port of the app's base URL.
 * The launcher activity is found by resolving a MAIN/LAUNCHER intent in the app's own package,
 * then built through its lifecycle, and the main looper is idled so posted start-up work has run.
 * The visible texts of the window are printed depth-first, and the decor view is drawn into a PNG.
 * The backend is stopped in finally, so a failure does not leave the port taken.
 */
package cn.calteno.wostoreunion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.BackendServer;
import cn.calteno.wostoreunion.constans.UrlConstans;

/**
 * Starts the app in its host: the backend stand-in on the port of the app's server_url setting,
 * then the manifest's launcher activity through the application class. Prints the texts on the
 * screen and writes target/screen.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Uri.getPort gives -1 when the URL names no port.
        BackendServer server = new BackendServer(Uri.parse(UrlConstans.BASE_URL).getPort());
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The first match is taken; with no launcher activity in the manifest the list is
            // empty and get(0) throws.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Screen " + activity.getClass().getSimpleName() + " of " + RuntimeEnvironment.getApplication().getClass().getSimpleName() + ":");
            printTexts(activity.getWindow().getDecorView());
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote target/screen.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Recurses depth-first. An invisible or gone view is skipped with all its children. A TextView
     * with no text prints its hint in brackets, and a ViewGroup's children follow in index order.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
