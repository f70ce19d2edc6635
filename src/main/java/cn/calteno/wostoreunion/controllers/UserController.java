/*
 * Keeps the logged-in user as Gson JSON in a private preferences file and derives MD5 request
 * signatures from its fields plus a fixed salt. Login state means a non-blank stored JSON string.
 * logout clears that file, resets the push alias and can hand over to MemoryController. Separate
 * small preference files hold a first-launch flag, a read method and a Bluetooth device's address
 * and name.
 */
package cn.calteno.wostoreunion.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.calteno.wostoreunion.model.UserInfo;
import cn.calteno.wostoreunion.utils.MD5Utils;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserController {
    /**
     * This file holds only the "userInfo" JSON; logout clears all of it.
     */
    private final String USERINFO_SP_NAME = "UserInfo";
    private Context context;

    public UserController(Context context) {
        this.context = context;
    }

    protected SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(USERINFO_SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Signs spotNo followed by the salt. getUserInfo returns null when nobody is logged in, so
     * this and the other user-based signs throw NullPointerException unless isLogin is true.
     */
    public String getSign() {
        return MD5Utils.md5(getUserInfo().getSpotNo() + "YOUR_SIGN_SALT");
    }

    public String getUpdateSign() {
        return MD5Utils.md5("YOUR_APP_ID" + "YOUR_SIGN_SALT");
    }

    public String getSubmitSign(String phoneNum, String idNum) {
        UserInfo userInfo = getUserInfo();
        return MD5Utils.md5(userInfo.getSpotNo() + phoneNum + idNum + "YOUR_SIGN_SALT");
    }

    public String getOrderDetailSign(String orderId) {
        return MD5Utils.md5(getUserInfo().getSpotNo() + orderId + "YOUR_SIGN_SALT");
    }

    /**
     * Concatenates spotNo, identityPhone, sessionToken and the salt before hashing. It returns a
     * JSON string such as {"HeaderSign":"<md5>","SpotNo":"<spotNo>"}. If a put fails, the keys
     * added so far are still returned.
     */
    public String getHeaderSign() {
        UserInfo userInfo = getUserInfo();
        String sign = MD5Utils.md5(userInfo.getSpotNo() + userInfo.getIdentityPhone() + userInfo.getSessionToken() + "YOUR_SIGN_SALT");
        JSONObject object = new JSONObject();
        try {
            object.put("HeaderSign", sign);
            object.put("SpotNo",userInfo.getSpotNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * A null user is ignored. commit writes synchronously, so getUserInfo sees the new value right
     * after.
     */
    public void saveUserInfo(UserInfo mUserInfoObject) {
        if (mUserInfoObject != null) {
            String json = new Gson().toJson(mUserInfoObject);
            this.getSharedPreferences().edit()
                    .putString("userInfo", json)
                    .commit();
        }
    }

    /**
     * A missing value and a whitespace-only value both count as logged out.
     */
    public boolean isLogin() {
        String userInfoJson = this.getSharedPreferences().getString("userInfo", null);
        return userInfoJson != null && !TextUtils.isEmpty(userInfoJson.trim());
    }

    /**
     * Each call parses a fresh object, so changes to it are not stored until saveUserInfo is
     * called.
     */
    public UserInfo getUserInfo() {
        String userInfoJson = this.getSharedPreferences().getString("userInfo", null);
        if (!TextUtils.isEmpty(userInfoJson)) {
            return new Gson().fromJson(userInfoJson, UserInfo.class);
        }
        return null;
    }

    public String getSessionToken() {
        return getUserInfo().getSessionToken();
    }

    /**
     * The preferences are cleared first, so isLogin is already false by the time MemoryController
     * runs. The alias result is ignored.
     */
    public void logout(boolean outToLogin) {
        this.getSharedPreferences().edit().clear().commit();
        JPushInterface.setAlias(context, "ALL", new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {

            }
        });

        if (outToLogin) {
            MemoryController.getInstance().logout(context);
        }
    }

    /**
     * Stays true until setNotFirst writes false.
     */
    public boolean isFirst() {
        SharedPreferences isFirstSetting = context.getSharedPreferences("isFirst", Context.MODE_PRIVATE);
        return isFirstSetting.getBoolean("isFirst", true);
    }

    public void setNotFirst() {
        SharedPreferences isFirstSetting = context.getSharedPreferences("isFirst", Context.MODE_PRIVATE);
        isFirstSetting.edit().putBoolean("isFirst", false).commit();
    }

    public void saveReadMethod(int method) {
        SharedPreferences saveReadMethod = context.getSharedPreferences("readmethod", Context.MODE_PRIVATE);
        saveReadMethod.edit().putInt("readmethod", method).commit();
    }

    /**
     * Returns 9 when no method has been saved.
     */
    public int getReadMethod() {
        SharedPreferences saveReadMethod = context.getSharedPreferences("readmethod", Context.MODE_PRIVATE);
        return saveReadMethod.getInt("readmethod", 9);
    }

    /**
     * Address and name share the "btaddress" file under different keys. Both getters return null
     * until they are saved.
     */
    public void saveBlueToothAddress(String address) {
        SharedPreferences saveBlueToothAddress = context.getSharedPreferences("btaddress", Context.MODE_PRIVATE);
        saveBlueToothAddress.edit().putString("btaddress", address).commit();
    }

    public void saveBlueToothName(String name) {
        SharedPreferences saveBlueToothAddress = context.getSharedPreferences("btaddress", Context.MODE_PRIVATE);
        saveBlueToothAddress.edit().putString("btname", name).commit();
    }

    public String getBlueToothAddress() {
        SharedPreferences saveBlueToothAddress = context.getSharedPreferences("btaddress", Context.MODE_PRIVATE);
        return saveBlueToothAddress.getString("btaddress", null);
    }

    public String getBlueToothName() {
        SharedPreferences saveBlueToothAddress = context.getSharedPreferences("btaddress", Context.MODE_PRIVATE);
        return saveBlueToothAddress.getString("btname", null);
    }


}
