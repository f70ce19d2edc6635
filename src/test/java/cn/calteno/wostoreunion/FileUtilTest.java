/*
 * Checks FileUtil's folder getters, its copy, cache size and temp cleanup, and its reading of
 * assets and raw resources, all in one test on Robolectric's file system.
 */
package cn.calteno.wostoreunion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import cn.calteno.wostoreunion.utils.FileUtil;

public class FileUtilTest extends AppTestBase {

    @Test
    public void foldersCacheSizeCopiesAndTexts() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context c = context();
        File temp = new File(FileUtil.getTempPath(c));
        assertTrue(temp.isDirectory());
        assertTrue(new File(FileUtil.getNetCachePath(c)).isDirectory());
        assertTrue(new File(FileUtil.getLogPath(c)).isDirectory());
        assertTrue(FileUtil.getConfigPath(c).startsWith(c.getFilesDir().getPath()));

        byte[] bytes = "ten bytes!".getBytes("UTF-8");
        File copy = new File(temp, "copy.jpg");
        FileUtil.fileChannelCopy(FileUtil.bytesToFilePrivate(c, bytes), copy);
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        assertEquals(bytes.length, FileUtil.getCacheSize(c));
        FileUtil.cleanTemp(c);
        // The clean finishes in the background, so the test waits for the file to go.
        waitFor(() -> !copy.exists());
        assertEquals(0, FileUtil.getCacheSize(c));

        // Unmounted, the clean leaves the app's own files alone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        File kept = new File(c.getFilesDir(), "kept.txt");
        Files.write(kept.toPath(), bytes);
        // Run on the test thread, so its effect is final when the call returns.
        new FileUtil.CleanTemp(c).run();
        assertTrue(kept.exists());

        assertTrue(FileUtil.getFromAssets("geoid_map/README.md", c).startsWith("These binary protos are generated"));
        // A missing asset gives an empty string rather than an exception.
        assertEquals("", FileUtil.getFromAssets("no/such/file.txt", c));
        assertTrue(FileUtil.getFromRaw(android.R.raw.loaderror, c).contains("<h2>Webpage not available</h2>"));
    }
}
