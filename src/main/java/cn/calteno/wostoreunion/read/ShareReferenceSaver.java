/*
 * Reads and writes plain string settings in one private preferences file, opened anew on each
 * call.
 */
package cn.calteno.wostoreunion.read;

import android.content.Context;

/**
 * Keeps the card readers' settings, such as the SR decoding server's address.
 */
public class ShareReferenceSaver {

    private static final String SP_NAME = "ReaderSettings";

    /**
     * The saved value, or "" when nothing is saved under the key.
     */
    public static String getData(Context context, String key) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveData(Context context, String key, String value) {
        // commit writes synchronously, so the value is stored when this returns.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
