/*
 * Signs a user in with account, password and verification code, or goes straight to MainActivity
 * when UserController already reports a login. The click handler checks the three fields. toLogin
 * posts them with a sign, the IP address and the location values held in WoApplication, and the
 * callback parses a LoginResponse. On code 0 it saves the payload as the user info, opens the
 * notification database for the spot, sets the JPush alias to the spot number and replaces itself
 * with MainActivity.
 */
package cn.calteno.wostoreunion.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.calteno.wostoreunion.MainActivity;
import cn.calteno.wostoreunion.R;
import cn.calteno.wostoreunion.SQLite.DBManager;
import cn.calteno.wostoreunion.WoApplication;
import cn.calteno.wostoreunion.constans.UrlConstans;
import cn.calteno.wostoreunion.controllers.UserController;
import cn.calteno.wostoreunion.responses.LoginResponse;
import cn.calteno.wostoreunion.utils.MD5Utils;
import cn.calteno.wostoreunion.utils.NetworkUtils;
import cn.calteno.wostoreunion.views.XListView;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.bugly.crashreport.BuglyLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Set;

import okhttp3.Call;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtnLogin;
    private EditText mEdtName;
    private EditText mEdtPwd;
    private EditText mEdtCode;
    private XListView mListView;


    private UserController userController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userController = new UserController(this);

        // A stored login opens MainActivity and finishes this screen, so the input fields are
        // never looked up and stay null.
        if (userController.isLogin()) {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            mEdtName = findViewById(R.id.edtName);
            mEdtPwd = findViewById(R.id.edtPwd);
            mEdtCode = findViewById(R.id.edtCode);

            mBtnLogin = findViewById(R.id.btnLogin);
            mBtnLogin.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:

                String name = mEdtName.getText().toString();
                String pwd = mEdtPwd.getText().toString();
                String code = mEdtCode.getText().toString();

                // The request is sent only when all three fields are filled; the checks below then
                // name what is missing. Example: name and password filled but code empty gives no
                // request and the code prompt.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(code)) {
                    toLogin(name, pwd, code);
                }
                // A missing name or password takes priority over a missing code, so only one
                // dialog appears.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
                    showDialog("请补全信息", "帐号或密码不可为空");
                } else if (TextUtils.isEmpty(code)) {
                    showDialog("请补全信息", "验证码不可为空");
                }
                break;
        }
    }

    private void toLogin(String name, String pwd, String code) {
        showProgress("登录", "登录中...");

        // The sign is the MD5 of name, password and the fixed suffix, joined in that order.
        String sign = MD5Utils.md5(name+pwd+"YOUR_SIGN_SALT");

        String ip = NetworkUtils.getIPAddress(LoginActivity.this);
        // Location and address come from static fields of WoApplication, read as they are at the
        // time of the click.
        OkHttpUtils
                .post()
                .url(UrlConstans.getLoginUrl())
                .addParams("sign", sign)
                .addParams("loginname", name)
                .addParams("password", pwd)
                .addParams("identitycode", code)
                .addParams("ip", ip)
                .addParams("lat", "" + WoApplication.latitude)
                .addParams("lon", "" + WoApplication.lontitude)
                .addParams("addr", WoApplication.address)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideProgress();
                        Toast.makeText(LoginActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("response", response);
                        hideProgress();
                        LoginResponse payLoadResponse = null;
                        // Gson throws IllegalStateException or JsonSyntaxException when the body
                        // is not JSON of the expected shape; both cases show the same dialog, log
                        // the raw response through BuglyLog and stop.
                        try {
                            payLoadResponse = new Gson().fromJson(response, LoginResponse.class);
                        } catch (IllegalStateException e) {
                            showDialog("错误", "和服务器通讯出现问题，请检查网络连接并重试");
                            BuglyLog.e("Login onResponse", "IllegalStateException:Response on Login" + ":" + response);
                            return;
                        }catch (JsonSyntaxException e) {
                            showDialog("错误", "和服务器通讯出现问题，请检查网络连接并重试");
                            BuglyLog.e("Login onResponse", "JsonSyntaxException:Response on Login" + ":" + response);
                            return;
                        }
                        // Gson returns null for an empty body, so that case gets the same
                        // connection message.
                        if (payLoadResponse == null) {
                            showDialog("错误", "和服务器通讯出现问题，请检查网络连接并重试");
                            return;
                        }
                        if (payLoadResponse.getCode() == 0) {
                            // Stores the payload through UserController, whose user info
                            // FeedbackActivity later reads to sign its requests.
                            userController.saveUserInfo(payLoadResponse.getPayload());
                            // Constructing DBManager opens tt_ plus the spot number as a writable
                            // database, which creates the notification table for this spot on
                            // first login; the instance itself is not kept.
                            new DBManager(LoginActivity.this,payLoadResponse.getPayload().getSpotNo());

                            // The spot number becomes the JPush alias, and the callback ignores
                            // the result.
                            JPushInterface.setAlias(LoginActivity.this, payLoadResponse.getPayload().getSpotNo(), new TagAliasCallback() {
                                @Override
                                public void gotResult(int i, String s, Set<String> set) {

                                }
                            });
                            // 跳转至主界面
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            // Finishing removes the login screen, so pressing back from
                            // MainActivity does not return here.
                            finish();

                        } else {
                            showDialog("错误", payLoadResponse.getInfo());
                        }
                    }
                });
    }

}
