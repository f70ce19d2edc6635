/*
 * Resolves and creates the app's storage directories under a "Beauteous" root, measures and clears
 * cached files, reads text from assets and raw resources, and writes bytes or copies files to
 * disk. Cache, Temp, Images and Log go through getBaseFileDirectory with TYPE_EXTERN, while
 * Configuration uses TYPE_INNER and so stays in the internal files dir. Each directory getter
 * creates its folder when missing and returns it, and getCacheSize and CleanTemp reuse those
 * getters rather than building paths. The capture, record and public-picture methods use shared
 * public storage instead and name files by the current millisecond.
 */
package cn.calteno.wostoreunion.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Scanner;

public class FileUtil {

    private static final String TAG = "FileUtil";
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, which still fits in an int.
     */
    public static final int DISK_CACHE_MAX_SIZE = 100 * 1024 * 1024;
    /**
     * Selectors for getBaseFileDirectory; any value other than TYPE_EXTERN behaves like
     * TYPE_INNER.
     */
    public static final int TYPE_EXTERN = 0;
    public static final int TYPE_INNER = 1;

    /**
     * Each suffix starts with a slash, so ROOT_PATH + suffix forms a relative path such as
     * "Beauteous/Cache" under the base directory.
     */
    private static final String ROOT_PATH = "Beauteous";
    private static final String NET_CACHE_PATH = "/Cache";
    private static final String TEMP_PATH = "/Temp";
    private static final String LOG_PATH = "/Log";
    private static final String IMAGE_CACHE_PATH = "/Images";
    private static final String SOBOT_IMAGE_CACHE_PATH = "/SOBOT_CACHE";
    private static final String CONFIG_PATH = "/Configuration";

    // External cache dir (falling back to internal files dir) for TYPE_EXTERN, internal files dir otherwise
    private static final File getBaseFileDirectory(Context context, int type) {
        File rootPath;
        if (type == TYPE_EXTERN) {
            rootPath = context.getExternalCacheDir();
            // getExternalCacheDir returns null when shared storage is unavailable, so the internal
            // files dir is used instead.
            if (rootPath == null) {
                rootPath = context.getFilesDir();
            }
        } else {
            rootPath = context.getFilesDir();
        }
        return rootPath;
    }

    public static final String getNetCachePath(Context context) {
        // mkdirs creates both Beauteous and Cache when neither exists yet.
        File netCachePath = new File(getBaseFileDirectory(context, TYPE_EXTERN), ROOT_PATH + NET_CACHE_PATH);

        if (!netCachePath.exists()) {
            netCachePath.mkdirs();
        }
        Log.e(TAG, "NetCache Path: " + netCachePath.getAbsolutePath());
        return netCachePath.getAbsolutePath();
    }

    /**
     * Same pattern as the other getters, but it returns the File itself and writes no log line.
     */
    public static final File getImageCachePath(Context context) {
        File imageCache = new File(getBaseFileDirectory(context, TYPE_EXTERN), ROOT_PATH + IMAGE_CACHE_PATH);
        if (!imageCache.exists()) {
            imageCache.mkdirs();
        }
        return imageCache;
    }

    public static final String getTempPath(Context context) {
        File tempPath = new File(getBaseFileDirectory(context, TYPE_EXTERN), ROOT_PATH + TEMP_PATH);
        if (!tempPath.exists()) {
            tempPath.mkdirs();
        }
        Log.e(TAG, "Temp Path: " + tempPath.getAbsolutePath());
        return tempPath.getAbsolutePath();
    }

    public static final String getSobotImageCache(Context context) {
        return getSobotImageCacheFile(context).getAbsolutePath();
    }

    public static final File getSobotImageCacheFile(Context context) {
        File sobotImageCachePath;
        // When media is mounted, getExternalFilesDir creates its "images" folder itself but can
        // still return null, which the check below covers.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sobotImageCachePath = context.getExternalFilesDir("images");
        } else {
            sobotImageCachePath = new File(context.getFilesDir(), "images");
            sobotImageCachePath.mkdirs();
        }

        // Reachable only from the mounted branch, because the else branch always assigns a new
        // File.
        if (sobotImageCachePath == null) {
            sobotImageCachePath = new File(getBaseFileDirectory(context, TYPE_EXTERN), ROOT_PATH + SOBOT_IMAGE_CACHE_PATH);
            sobotImageCachePath.mkdirs();
        }
        Log.e(TAG, "SobotImageCache Path: " + sobotImageCachePath.getAbsolutePath());
        return sobotImageCachePath;
    }

    public static final String getLogPath(Context context) {
        File logPath = new File(getBaseFileDirectory(context, TYPE_EXTERN), ROOT_PATH + LOG_PATH);
        if (!logPath.exists()) {
            logPath.mkdirs();
        }
        Log.e(TAG, "Log Path: " + logPath.getAbsolutePath());
        return logPath.getAbsolutePath();
    }

    public static final String getConfigPath(Context context) {
        // TYPE_INNER keeps configuration in internal storage, outside what getCacheSize counts and
        // what CleanTemp deletes.
        File configPath = new File(getBaseFileDirectory(context, TYPE_INNER), ROOT_PATH + CONFIG_PATH);
        if (!configPath.exists()) {
            configPath.mkdirs();
        }
        Log.e(TAG, "ConfigPath Path: " + configPath.getAbsolutePath());
        return configPath.getAbsolutePath();
    }

    /**
     * The "\\A" delimiter matches only at the start of input, so next() returns the whole stream
     * as one token. An empty asset and a failed open both yield "", so callers cannot tell them
     * apart.
     */
    public static String getFromAssets(String fileName, Context mContext) {
        String result = "";
        try (Scanner scanner = new Scanner(mContext.getAssets().open(fileName), "UTF-8").useDelimiter("\\A")) {
            result = scanner.hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the resource the same way as getFromAssets, but has no catch, so an unknown id throws
     * Resources.NotFoundException to the caller.
     */
    public static String getFromRaw(int rawId, Context mContext) {
        String result = "";
        try (Scanner scanner = new Scanner(mContext.getResources().openRawResource(rawId), "UTF-8").useDelimiter("\\A")) {
            result = scanner.hasNext() ? scanner.next() : "";
        }
        return result;
    }

    /**
     * Each getter creates its directory before the exists() check. When media is unmounted, the
     * Sobot directory is the images folder of the internal files dir.
     */
    public static long getCacheSize(Context context) {
        // Sums bytes across Cache, Temp, the Sobot directory and Images; for example, 3,000 in
        // Cache plus 1,000 in Temp gives 4,000. Log and Configuration are not counted.
        long size = 0L;
        File mFile = new File(getNetCachePath(context));
        if (mFile.exists()) {
            size += getTotalSizeOfFilesInDir(mFile);
        }

        mFile = new File(getTempPath(context));
        if (mFile.exists()) {
            size += getTotalSizeOfFilesInDir(mFile);
        }

        mFile = new File(getSobotImageCache(context));
        if (mFile.exists()) {
            size += getTotalSizeOfFilesInDir(mFile);
        }

        mFile = getImageCachePath(context);
        if (mFile.exists()) {
            size += getTotalSizeOfFilesInDir(mFile);
        }

        return size;
    }

    public static void cleanTemp(Context context) {
        // Starts a new thread and returns at once, so a getCacheSize call made right after may
        // still count files that are about to be deleted.
        new CleanTemp(context).start();
    }

    /**
     * Deletes only the direct children of Temp and of the Sobot directory. A non-empty
     * subdirectory fails File.delete and stays.
     */
    public static class CleanTemp extends Thread {
        /**
         * Held for the life of the thread so that run can resolve the directories.
         */
        Context context;

        public CleanTemp(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // Only Temp and the Sobot directory are cleared; Cache and Images stay even though
            // getCacheSize counts them.
            String temp = getTempPath(context);
            File mFile = new File(temp);
            if (mFile.exists()) {
                File[] files = mFile.listFiles();
                // listFiles returns null when the path is not a directory or cannot be read.
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            }

            temp = getSobotImageCache(context);
            mFile = new File(temp);
            if (mFile.exists()) {
                File[] files = mFile.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Recurses through the tree: a plain file returns its length, a directory returns the sum of
     * its children, and a missing path returns 0. For example, a 10-byte file plus a subfolder
     * holding a 20-byte file gives 30. The directory entries themselves add nothing.
     */
    public static long getTotalSizeOfFilesInDir(final File file) {
        if (file.isFile())
            return file.length();
        final File[] children = file.listFiles();
        long total = 0;
        if (children != null)
            for (final File child : children)
                total += getTotalSizeOfFilesInDir(child);
        return total;
    }

    /**
     * Creates or truncates t and fills it with the bytes of s; failures are printed rather than
     * thrown, so the caller gets no signal.
     */
    public static void fileChannelCopy(File s, File t) {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel in = null;
        FileChannel out = null;
        try {
            fi = new FileInputStream(s);
            fo = new FileOutputStream(t);
            in = fi.getChannel();//get FileChannel
            out = fo.getChannel();//get FileChannel
            in.transferTo(0, in.size(), out);//copy between channels
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fi != null)
                    fi.close();
                if (in != null)
                    in.close();
                if (fo != null)
                    fo.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static File getCapturePathFile() {
        // Resolves to DCIM/MDL. Only the directory is created, not the returned jpg, and two calls
        // in the same millisecond yield the same name.
        File dirFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/MDL");
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return new File(dirFile, System.currentTimeMillis() + ".jpg");
    }

    public static String getRecordPath() {
        // A public directory named Records/MDL at the root of shared external storage.
        File dirFile = Environment.getExternalStoragePublicDirectory("Records/MDL/");
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return dirFile.getAbsolutePath();
    }

    /**
     * A failed write deletes the file, so the returned File is then missing. Null bytes throw
     * after the output file has been opened.
     */
    public static File bytesToFilePublic(byte[] bytes) {
        File outFile;
        File filePic = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!filePic.exists()) {
            filePic.mkdirs();
        }
        // The name comes from the current millisecond, so a file left by an earlier call in that
        // same millisecond is removed first.
        outFile = new File(filePic, System.currentTimeMillis() + ".jpg");
        if (outFile.exists()) {
            outFile.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outFile);
            fos.write(bytes, 0, bytes.length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            outFile.delete();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return outFile;
    }

    public static File bytesToFilePrivate(Context context, byte[] bytes) {
        File outFile;
        // This is the app-specific pictures folder; when it is null, files go straight into the
        // internal files dir.
        File filePic = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (filePic == null) {
            filePic = context.getFilesDir();
        }
        if (!filePic.exists()) {
            filePic.mkdirs();
        }
        // The "avatar-" prefix plus millisecond time, e.g. avatar-1000.jpg for a time of 1000.
        String fileName = "avatar-" + System.currentTimeMillis() + ".jpg";
        outFile = new File(filePic, fileName);
        if (outFile.exists()) {
            outFile.delete();
        }
        FileOutputStream fos = null;
        try {
            // Error handling matches bytesToFilePublic: a failed open leaves no file, a failed
            // write deletes it, and outFile is returned in every case.
            fos = new FileOutputStream(outFile);
            fos.write(bytes, 0, bytes.length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            outFile.delete();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return outFile;
    }
}
