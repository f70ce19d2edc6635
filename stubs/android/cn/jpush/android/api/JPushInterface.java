/*
 * Stand-in for the JPush push service's SDK (cn.jpush.android.api). There is no push service
 * here: the alias is kept on this device and the callback is told it was set (code 0).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class JPushInterface {

    private static final String SP_NAME = "jpush";

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString("alias", alias).commit();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, Collections.<String>emptySet());
                }
            });
        }
    }
}
