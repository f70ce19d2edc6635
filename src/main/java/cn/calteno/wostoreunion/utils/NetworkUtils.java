/*
 * Shared helpers for talking to the backend: a local IPv4 lookup, a JSON parse that returns null
 * on bad input, a session check and an update check. A screen parses a reply, stops when
 * isUnauthorized returns true, and only then reads the code, as OrderDetailActivity does. The
 * update check signs its request through UserController, compares the server's version code with
 * the installed one and offers to open the given address.
 */
package cn.calteno.wostoreunion.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import cn.calteno.wostoreunion.constans.UrlConstans;
import cn.calteno.wostoreunion.controllers.UserController;
import cn.calteno.wostoreunion.model.UpdateInfo;
import cn.calteno.wostoreunion.responses.AppUpdateResponse;
import cn.calteno.wostoreunion.responses.BaseResponse;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import okhttp3.Call;

public class NetworkUtils {

    /**
     * The code the server answers when the request's session is not valid any more.
     */
    public static final int CODE_UNAUTHORIZED = 401;

    /**
     * The first IPv4 address of this device that is not a loopback one, or "" without one.
     */
    public static String getIPAddress(Context context) {
        try {
            // getNetworkInterfaces may return null when there are none, and Collections.list then
            // throws; that NullPointerException is caught and treated like finding no address.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped; interfaces are scanned in the order the system
                    // lists them and the first match wins.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** The reply as the given type, or null when it is empty or not JSON. */
    public static <T> T parse(String response, Class<T> type) {
        try {
            // A new Gson on each call; a reply with extra keys or with some keys missing still
            // parses, and the missing fields keep their defaults.
            return new Gson().fromJson(response, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * When the response says the session is not valid, tells the user, logs out and opens the
     * login screen, and returns true.
     */
    public static boolean isUnauthorized(Context context, BaseResponse response) {
        // Any other code, errors included, returns false so the caller goes on to handle it.
        if (response == null || response.getCode() != CODE_UNAUTHORIZED) {
            return false;
        }
        Toast.makeText(context, response.getInfo(), Toast.LENGTH_SHORT).show();
        // Callers must stop handling the reply once this returns true.
        new UserController(context).logout(true);
        return true;
    }

    /**
     * Asks the server for the newest release and offers it when it is newer than this one. With
     * showTip, the user also hears when there is none or the check failed.
     */
    public static void updateAppCheck(final Activity activity, final boolean showTip) {
        // The request carries only a sign from UserController, with no session header.
        OkHttpUtils.get()
                .url(UrlConstans.getUpdateUrl())
                .addParams("sign", new UserController(activity).getUpdateSign())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (showTip) {
                            Toast.makeText(activity, "检查更新失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        AppUpdateResponse updateResponse = parse(response, AppUpdateResponse.class);
                        if (updateResponse == null) {
                            // An unparseable reply takes the failure path, which ignores its call
                            // and exception arguments, so the user sees the same tip as for a
                            // network error.
                            onError(null, null, id);
                            return;
                        }
                        final UpdateInfo info = updateResponse.getPayload();
                        if (updateResponse.getCode() != 0 || info == null) {
                            onError(null, null, id);
                        } else if (info.getVersionCode() > getVersionCode(activity)) {
                            // The reply can arrive after the screen has begun closing, so the
                            // dialog is only built on a screen still alive.
                            if (!activity.isFinishing()) {
                                new AlertDialog.Builder(activity)
                                        .setTitle("发现新版本 " + info.getVersionName())
                                        .setMessage(info.getDescription())
                                        .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Hands the address to whatever app handles a view
                                                // intent; nothing is downloaded inside this app.
                                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl())));
                                            }
                                        })
                                        .setNegativeButton("以后再说", null)
                                        .show();
                            }
                        } else if (showTip) {
                            Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Reading 0 on failure makes any positive server code look newer.
            return 0;
        }
    }
}
