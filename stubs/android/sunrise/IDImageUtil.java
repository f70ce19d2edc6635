package sunrise;

import android.graphics.Bitmap;

public class IDImageUtil {
    public static Bitmap dealIDImage(byte[] avatar) { throw new UnsupportedOperationException("not written yet"); }
}
