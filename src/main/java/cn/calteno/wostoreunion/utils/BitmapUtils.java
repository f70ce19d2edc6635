/*
 * Converts between image forms, re-encoding a file as JPEG and decoding a Base64 string into a
 * bitmap. Failures show up as null or as an absent file, not as exceptions.
 */
package cn.calteno.wostoreunion.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Writes the picture at srcPath to destPath as a JPEG of the given quality and returns
     * destPath. When the picture cannot be read, no file is left at destPath.
     */
    public static String compressImage(String srcPath, String destPath, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap != null) {
            // The stream closes even if compress fails; an IO error is only logged, and destPath
            // is returned anyway.
            try (FileOutputStream out = new FileOutputStream(destPath)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Removes any older file at destPath, so a caller that checks for the file sees the
            // failure.
            new File(destPath).delete();
        }
        return destPath;
    }

    /**
     * Decodes a Base64 picture, or returns null when it is not one.
     */
    public static Bitmap stringtoBitmap(String string) {
        try {
            byte[] bytes = Base64.decode(string, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
