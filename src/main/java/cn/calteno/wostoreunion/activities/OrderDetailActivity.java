/*
 * Loads one order from the server and renders it. onCreate binds the views and starts loadDetail,
 * whose callback parses the reply and hands a successful payload to showDetail. A progress
 * indicator covers the request and is hidden on every outcome before any message appears. A
 * transport error ends in a toast and a bad or refused reply in a dialog, while an expired session
 * is left to NetworkUtils.
 */
package cn.calteno.wostoreunion.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.calteno.wostoreunion.R;
import cn.calteno.wostoreunion.constans.UrlConstans;
import cn.calteno.wostoreunion.controllers.UserController;
import cn.calteno.wostoreunion.model.OrderDetailObject;
import cn.calteno.wostoreunion.responses.OrderDetailResponse;
import cn.calteno.wostoreunion.utils.BitmapUtils;
import cn.calteno.wostoreunion.utils.NetworkUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Shows the order whose id comes in the "id" extra, as the server tells it.
 */
public class OrderDetailActivity extends BaseActivity {

    private TextView mTvDetail;
    private ImageView mImgIdPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initBackToolbar("订单详情");
        mTvDetail = findViewById(R.id.tv_detail);
        mImgIdPhoto = findViewById(R.id.img_idPhoto);
        loadDetail(getIntent().getStringExtra("id"));
    }

    /**
     * The request carries a per-order signature from UserController as the sign parameter and a
     * session header, both computed at call time.
     */
    private void loadDetail(String orderId) {
        showProgress("订单详情", "加载中...");
        UserController userController = new UserController(this);
        OkHttpUtils.get()
                .url(UrlConstans.getOrderDetailUrl())
                .addParams("id", orderId)
                .addParams("sign", userController.getOrderDetailSign(orderId))
                .addHeader("spotinfo", userController.getHeaderSign())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideProgress();
                        Toast.makeText(OrderDetailActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideProgress();
                        // A null parse means the body was empty or not JSON, and is shown as a
                        // network problem rather than a server message.
                        OrderDetailResponse detailResponse = NetworkUtils.parse(response, OrderDetailResponse.class);
                        if (detailResponse == null) {
                            showDialog("错误", "和服务器通讯出现问题，请检查网络连接并重试");
                            return;
                        }
                        // Checked before the code, so a 401 reply logs out instead of showing its
                        // info text in a dialog.
                        if (NetworkUtils.isUnauthorized(OrderDetailActivity.this, detailResponse)) {
                            return;
                        }
                        // A code of 0 without a payload still counts as an error and shows the
                        // server's info.
                        if (detailResponse.getCode() == 0 && detailResponse.getPayload() != null) {
                            showDetail(detailResponse.getPayload());
                        } else {
                            showDialog("错误", detailResponse.getInfo());
                        }
                    }
                });
    }

    private void showDetail(OrderDetailObject detail) {
        // Label and value pairs; a field the server leaves out is not shown.
        String[] fields = {"订单号", detail.getId(), "号码", detail.getNumber(),
                "客户姓名", detail.getCustomerName(), "性别", detail.getSex(),
                "证件号码", detail.getCustomerIDNo(), "证件地址", detail.getCustomerAddress(),
                "证件有效期", detail.getExpiredDate(), "状态", detail.getStateDesc(),
                "SIM卡号", detail.getSIMCardNo(), "供应商", detail.getVendor(),
                "失败原因", detail.getFailedReason(), "备注", detail.getComments()};
        StringBuilder text = new StringBuilder();
        // The array alternates label and value, so i steps by two over its 24 entries; with only
        // the order id 12 and the state text x present, two lines result: 订单号：12 and 状态：x.
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] != null) {
                text.append(text.length() == 0 ? "" : "\n").append(fields[i]).append("：").append(fields[i + 1]);
            }
        }
        mTvDetail.setText(text);
        // Without a photo the image view keeps what it showed; an undecodable string sets a null
        // bitmap.
        if (detail.getIdPhotoBase64() != null) {
            mImgIdPhoto.setImageBitmap(BitmapUtils.stringtoBitmap(detail.getIdPhotoBase64()));
        }
    }
}
