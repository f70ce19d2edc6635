/*
 * Stand-in for the SR SDK's ID photo helper. The photo in this stand-in's card record
 * (sunrise.CardRecord) is the bytes of a JPEG or PNG, so it is decoded as such; null when it
 * is not an image.
 */
package sunrise;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class IDImageUtil {
    public static Bitmap dealIDImage(byte[] avatar) {
        return avatar == null ? null : BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
    }
}
