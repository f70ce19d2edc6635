/*
 * Sends the text typed into a feedback box to the server and reports the result. onCreate sets up
 * the toolbar and the submit listener, and creates the UserController whose stored user info signs
 * each request. A click shows progress and builds two signs: a query sign from the spot number,
 * and a header sign from the spot number, phone and session token. It sends both with the text as
 * a GET request. The callback hides progress and shows a toast or an error dialog.
 */
package cn.calteno.wostoreunion.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.calteno.wostoreunion.R;
import cn.calteno.wostoreunion.constans.UrlConstans;
import cn.calteno.wostoreunion.controllers.UserController;
import cn.calteno.wostoreunion.model.UserInfo;
import cn.calteno.wostoreunion.responses.FeedBackResponse;
import cn.calteno.wostoreunion.utils.MD5Utils;
import cn.calteno.wostoreunion.utils.NetworkUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
    private static final String TAG = FeedbackActivity.class.getSimpleName();

    private EditText ed_feedBack;
    private Button btn_commit;

    private UserController userController;

    private Toolbar mToolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
        mToolbar.setTitle("意见反馈");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initListener();

        // Created after initListener, but the listener reads it only on a click, and by then
        // onCreate has finished.
        userController = new UserController(this);
    }

    private void initListener() {
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress("反馈", "提交中...");
                UserInfo userInfo = userController.getUserInfo();
                // The query sign hashes only the spot number plus the fixed suffix, while headSign
                // below also covers the phone and the session token.
                String sign = MD5Utils.md5(userController.getUserInfo().getSpotNo()+"YOUR_SIGN_SALT");
                String headSign = MD5Utils.md5(userInfo.getSpotNo()+userInfo.getIdentityPhone()+userInfo.getSessionToken()+"YOUR_SIGN_SALT");
                JSONObject object = new JSONObject();

                // If a put fails, the header is still sent with whatever fields were added.
                try {
                    object.put("HeaderSign",headSign);
                    object.put("SpotNo",userInfo.getSpotNo());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This JSON string, holding HeaderSign and SpotNo, is what goes out as the
                // spotinfo request header.
                String spotinfo = object.toString();
                Map<String, String> header = new HashMap<String, String>();
                header.put("spotinfo",spotinfo);

                // The feedback text travels as a query parameter of a GET request, next to the
                // sign.
                OkHttpUtils.get()
                        .url(UrlConstans.getSubmitFeedBack())
                        .addParams("sign",sign)
                        .addParams("feedback",ed_feedBack.getText().toString())
                        .addHeader("spotinfo",spotinfo)
                        .build()
                        .execute(new StringCallback()
                        {
                            // Network and HTTP failures end here: progress is hidden and a server
                            // error toast is shown.
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                hideProgress();
                                Toast.makeText(FeedbackActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Log.e("response",response);
                                hideProgress();
                                // A null result from NetworkUtils.parse is reported as a
                                // connection problem. Code 0 means success and clears the input
                                // box. Any other code shows the server's info message in a dialog.
                                FeedBackResponse payLoadResponse = NetworkUtils.parse(response, FeedBackResponse.class);
                                if (payLoadResponse == null) {
                                    showDialog("错误", "和服务器通讯出现问题，请检查网络连接并重试");
                                } else if (payLoadResponse.getCode() == 0) {
                                    //提交成功
                                    Toast.makeText(FeedbackActivity.this, "反馈成功！", Toast.LENGTH_SHORT).show();
                                    ed_feedBack.setText("");
                                } else {
                                    showDialog("错误",payLoadResponse.getInfo());
                                }
                            }
                        });
            }
        });
    }

    private void initViews() {
        btn_commit = findViewById(R.id.btn_commit);
        ed_feedBack = findViewById(R.id.ed_feedBack);
        mToolbar = findViewById(R.id.toolbar);

    }
}
