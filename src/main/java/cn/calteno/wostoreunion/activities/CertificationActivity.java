/*
 * Runs the ID verification screen, from reading the card to uploading the applicant's details. An
 * ID card is read over Bluetooth or NFC, its fields are shown and checked, and the operator picks
 * a phone number from a list loaded from the server. The operator then takes a face photo and a
 * short gesture video, and everything is uploaded as one multipart form. Reader events arrive as
 * Message objects on the handler taken from DeviceController, whose listener routes them into
 * handleMyHandler, which branches into success or error handling. Success goes through
 * TranslateIdCardInfo, ShowIdCardInfo and the expiry/age check, and btCardReaderBrand decides how
 * the reader's card object is interpreted. submitUserInfo reads its data back from the text views,
 * so the card fields, photoPath, videoPath and avaFile must all be filled before upload.
 */
package cn.calteno.wostoreunion.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.calteno.wostoreunion.R;
import cn.calteno.wostoreunion.constans.UrlConstans;
import cn.calteno.wostoreunion.controllers.DeviceController;
import cn.calteno.wostoreunion.controllers.UserController;
import cn.calteno.wostoreunion.model.IDCardInfo;
import cn.calteno.wostoreunion.read.DeviceListActivity;
import cn.calteno.wostoreunion.read.ShareReferenceSaver;
import cn.calteno.wostoreunion.responses.BaseResponse;
import cn.calteno.wostoreunion.utils.BitmapUtils;
import cn.calteno.wostoreunion.utils.FileUtil;
import cn.calteno.wostoreunion.utils.IDCardUtils;
import cn.calteno.wostoreunion.utils.NetworkUtils;

import com.bumptech.glide.Glide;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.brisara.client.BtReaderClient;
import com.brisara.client.IdCardItem;
import com.sunrise.icardreader.model.IdentityCardZ;
import com.sunrise.reader.ReaderManagerService;
import com.tencent.bugly.crashreport.BuglyLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sunrise.IDImageUtil;
import sunrise.bluetooth.SRBluetoothCardReader;
import sunrise.nfc.SRnfcCardReader;

/**
 * One instance holds every reader object for its lifetime. The readers are fetched in initDevice
 * during onCreate, and onDestroy tells DeviceController to clear its NFC reader.
 */
public class CertificationActivity extends BaseActivity {

    private static final String TAG = CertificationActivity.class.getSimpleName();

    //actionType中标识
    private static final int REQUEST_CONNECT_DEVICE = 1;

    /**
     * Shared by the Bluetooth enable request in onStart and by the server-settings result.
     * onActivityResult acts on this code only when resultCode is 100, so the enable dialog's
     * ordinary OK or cancel result is ignored.
     */
    private static final int REQUEST_SET_SERVER = 2;
    /**
     * These are message what values handled by handleMyHandler. They share one number space with
     * the reader status codes (-12 to 1 and 20) and the 9xx codes, so a new value must not reuse
     * any of them.
     */
    private static final int REGISTER_BLUETOOTH = 50; // 注册完蓝牙结果回调
    private static final int REGISTER_OTG = 51; // 注册完OTG结果回调
    private static final int NFC_START = 52; // nfc回调

    /**
     * Request codes for startActivityForResult. onActivityResult stores the most recent one in
     * actionType, and handleMyHandler reads actionType when message 20 arrives.
     */
    private static final int READ_ICCID_CONNECT_DEVICE = 3;
    private static final int READ_IDCARD_CONNECT_DEVICE = 4;
    private static final int REQUEST_TAKE_PICTURE = 96;
    private static final int REQUEST_TAKE_VIDEO = 97;
    /**
     * 乐康科椒蓝牙读卡器返回正确读卡信息的标识
     **/
    private static final int KT_READ_SUCCESS_MSG = 901;

    /**
     * 乐康科椒蓝牙读卡器读卡发生错误-身份证数据解析失败
     **/
    private static final int KT_READ_FAILED_PARSE_ERROR = 941;
    /**
     * 乐康科椒蓝牙读卡器读卡发生错误-读卡超时
     **/
    private static final int KT_READ_FAILED_TIMEOUT = 942;
    /**
     * 乐康科椒蓝牙读卡器读卡发生错误-蓝牙连接失败
     **/
    private static final int KT_READ_FAILED_BLUETOOTH_NOT_LINK = 943;


    /**
     * Persists the chosen Bluetooth address and name and the preferred read method. It also
     * supplies the sign values sent with server requests.
     */
    private UserController userController;

    /**
     * 设备控制类
     **/
    private DeviceController deviceController;


    /**
     * Static so that worker threads and the NFC callback can post to it. It is the handler owned
     * by deviceController, whose listener passes every message back into handleMyHandler, and it
     * is replaced each time onCreate runs.
     */
    public static Handler uiHandler;

    /**
     * 读卡器品牌 1=乐康科椒; 2=尚润华翔;
     **/
    private int btCardReaderBrand = 1;

    private Button mBtnPlayVideo;
    private View mVideoCover;
    private Toolbar mToolbar;

    private Button mBtnRead;
    private Button mBtnUpload;
    private ImageView mImgAvatar;
    private ImageView mImgFace;
    private TextView mTvInfo;
    private TextView mTvBase64;

    //证件信息
    private TextView mTvIdNum;
    /**
     * Mirror view for the card number. ShowIdCardInfo writes both views, but submitUserInfo only
     * reads mTvIdNum.
     */
    private TextView mTvIdNum2;

    private TextView mTvIdName;
    private TextView mTvIdName2;
    private TextView mTvIdAddress;
    private TextView mTvIdAddress2;
    private TextView mTvIdSex;
    private TextView mTvIdNation;
    private TextView mTvIdYear;
    private TextView mTvIdMonth;
    private TextView mTvIdDay;
    private TextView mTvIdDepartment;
    private TextView mTvIdVaildDate;
    /**
     * Holds only the bare end date (yyyyMMdd, or text containing 长期), which submitUserInfo parses
     * for the expiry check. findViews hides it, so it serves as data rather than display.
     */
    private TextView mTvIdVaildEnd;

    private ScrollView mScrollView;
    private VideoView mVideoView;
    private AutoCompleteTextView mEdtPhone;
    private Button mBtnTakePhoto;
    private Button mBtnTakeVideo;
    private Spinner mSpinner;

    /**
     * Sent to the server as gestureno and shown to the user before recording, so the video and the
     * upload refer to the same number.
     */
    private int mGestureNum = 6;  //初始化手势
    private boolean isDeviceInit = false;

    private String deviceId = "";
    private String softVersion = "";
    private String apiVersion = "";

    /**
     * An empty address or a port of 0 means no server is configured. initShareReference then skips
     * passing the server to the readers.
     */
    private String server_address = "";
    private String server_selected = "";
    private int server_port = 0;

    private BluetoothAdapter mBluetoothAdapter = null;
    private NfcAdapter mNfcAdapter = null;


    /**
     * Restored from userController in onCreate and replaced when a device is picked from the list.
     * Bluetooth reading refuses to start while it is null or empty.
     */
    private String Blueaddress;
    /**
     * The name's prefix (SR or KT, case-insensitive) decides btCardReaderBrand at read time.
     */
    private String btName = null;    //蓝牙设备名称

    /**
     * Created lazily on the first initDevice call and reused afterwards.
     */
    private ProgressDialog mInitProDialog = null;
    private SRnfcCardReader mNFCReaderHelper;


    /**
     * Single loading dialog shared by Bluetooth and NFC reads. It is opened by showLoadingDialog
     * and closed by cancelLoadingDialog or by the success and error handlers.
     */
    protected ProgressDialog processDia;
    /**
     * Built in initReaderCallback only on KitKat or later, and stays null on older systems.
     * readIDCardByNFC hands it to the NFC reader.
     */
    NfcAdapter.ReaderCallback nfcCallBack;
    /**
     * Prompt shown while waiting for a card on NFC. The NFC_START message closes it as soon as any
     * tag is seen.
     */
    private AlertDialog alertDialog;

    /**
     * Incremented once per Bluetooth read attempt on the worker thread, and logged after a
     * successful read.
     */
    private int iDReadingCount = 0; // 读身份证次数计数
    /**
     * Replaced by the readingNum extra when request 5 returns with resultCode 100. The default is
     * 1.
     */
    private int iDReadingNum = 1;  // 设置默认读身份证次数

    private BtReaderClient mKT_BTCardReader; // 科椒蓝牙读卡设备
    private SRBluetoothCardReader mSR_BTCardReader; // 尚润华祥蓝牙读卡设备


    /**
     * Written by the connect thread before it sends REGISTER_BLUETOOTH, so the handler case reads
     * the result of that same attempt.
     */
    boolean isRegisterBT = false; // 蓝牙连接标记
    private ArrayAdapter<String> mSpinnerAdapter;
    private ArrayAdapter mAutoTextAdapter;
    /**
     * Filled from the server in loadNumStock and cleared before each refill, so repeated loads do
     * not pile up duplicates.
     */
    private ArrayList<String> numbs = new ArrayList<>();

    /**
     * Result of the last translation. It is null when the last read failed or when the brand did
     * not match the object type.
     */
    private IDCardInfo currentIDCardInfo; // 当前读取的身份证信息
    /**
     * Set when a capture file is created, before the camera opens, and nulled by clearInfo. A path
     * therefore does not prove that a file was written.
     */
    private String photoPath; // 脸部照片路径
    private String videoPath; // 人脸视频路径

    /**
     * 具体的处理handler消息
     */
    private void handleMyHandler(Message msg) {
        // Negative values are reader failures whose obj holds the error text. Values 0, 20 and 901
        // carry a card object, and 1 only resets the form before a read.
        switch (msg.what) {
            case -12:
            case -11:
            case -10:
            case -9:
            case -8:
            case -7:
            case -6:
            case -5:
            case -4:
            case -3:
            case -2:
            case -1: // 读卡失败回调
                handleReturnErrorMsg(msg);
                break;

            case 0: // 读卡成功回调
                handleReturnSuccessMsg(msg);
                break;

            case 1: // 开始读卡回调
                clearInfo();
                Toast.makeText(this, "开始读卡...", Toast.LENGTH_LONG).show();
                break;

            case 20: // 读身份证回调
                // When the last activity result was the device list opened for an ID read, a new
                // Bluetooth read is started, and then the card object in this message is handled
                // as a success.
                switch (actionType) {
                    case READ_IDCARD_CONNECT_DEVICE:
                        readIDCardBlueTooth();
                        handleReturnSuccessMsg(msg);
                        break;
                    default:
                        handleReturnSuccessMsg(msg);
                        break;
                }
                break;

            case REGISTER_BLUETOOTH: // 蓝牙连接SOCKET回调
                // isRegisterBT holds the outcome of the connect attempt made in
                // readIDCardBlueTooth. Only after a successful connect does a second worker thread
                // perform the read.
                if (isRegisterBT) {
                    showLoadingDialog();
                    // Card reading blocks, so it runs off the UI thread. Results reach the UI only
                    // as messages on uiHandler.
                    new Thread() {
                        @Override
                        public void run() {
                            // The brand 1 reader returns an IdCardItem synchronously, and its
                            // result_code values 0 to 3 map to the KT_* message codes. Only on
                            // code 0 is the card object placed in obj; otherwise obj is the error
                            // text.
                            if (btCardReaderBrand == 1) { //乐康科椒蓝牙读卡器
                                //读卡请求
                                Message cardItemMsg = Message.obtain();
                                IdCardItem cardItem = mKT_BTCardReader.readIDCard();
                                if (cardItem.result_code == 0) { // 卡数据可用
                                    cardItemMsg.what = KT_READ_SUCCESS_MSG;
                                    cardItemMsg.obj = cardItem;
                                } else if (cardItem.result_code == 1) { // 读卡失败:身份证数据解析失败
                                    cardItemMsg.what = KT_READ_FAILED_PARSE_ERROR;
                                    cardItemMsg.obj = "读卡失败：身份证数据解析失败";
                                } else if (cardItem.result_code == 2) { // 读卡超时
                                    cardItemMsg.what = KT_READ_FAILED_TIMEOUT;
                                    cardItemMsg.obj = "读卡失败：读卡超时";

                                } else if (cardItem.result_code == 3) { // 蓝牙连接失败
                                    cardItemMsg.what = KT_READ_FAILED_BLUETOOTH_NOT_LINK;
                                    cardItemMsg.obj = "读卡失败：蓝牙连接失败";
                                }
                                // If result_code is outside 0 to 3, what stays 0 from
                                // Message.obtain and obj stays null. The message then reaches case
                                // 0, TranslateIdCardInfo receives null, and ShowIdCardInfo reports
                                // a failed read.
                                uiHandler.sendMessage(cardItemMsg);

                            } else if (btCardReaderBrand == 2) { //尚润华祥蓝牙读卡器
                                // This branch sends no message of its own. The loading dialog
                                // stays open until another message reaches a case that calls
                                // cancelLoadingDialog.
                                mSR_BTCardReader.readCard(30);
                            }
                        }
                    }.start();
                } else {
                    // The connect failed or the name matched neither prefix, so the dialog opened
                    // before the connect thread is closed here.
                    cancelLoadingDialog();
                    Toast.makeText(this, "请确认蓝牙设备已经连接，再读卡!", Toast.LENGTH_SHORT).show();
                }
                break;


            // Cases 901 and 941 to 943 are produced only by the brand 1 read thread above. The
            // success case carries an IdCardItem, and the failures carry text.
            case KT_READ_SUCCESS_MSG: // 科椒蓝牙读卡器读卡成功标记
                handleReturnSuccessMsg(msg);
                break;

            case KT_READ_FAILED_PARSE_ERROR: // 科椒蓝牙读卡器读卡发生错误-身份证数据解析失败
                handleReturnErrorMsg(msg);
                break;

            case KT_READ_FAILED_TIMEOUT: // 科椒蓝牙读卡器读卡发生错误-读卡超时
                handleReturnErrorMsg(msg);
                break;
            case KT_READ_FAILED_BLUETOOTH_NOT_LINK: // 科椒蓝牙读卡器读卡发生错误-蓝牙连接失败
                handleReturnErrorMsg(msg);
                break;

            case NFC_START:
                // The prompt opened by readIDCardByNFC is closed as soon as any tag arrives,
                // whether or not the tag is an ID card.
                if (alertDialog.isShowing()) {
                    alertDialog.cancel();
                }
                Log.e(TAG, "NFC 返回调用");
                clearInfo();
                showLoadingDialog();
                Tag tag = (Tag) msg.obj;
                // isNFC decides whether the tag can be read as an ID card. The brand is forced to
                // 2 because the result must later be cast to IdentityCardZ in TranslateIdCardInfo.
                if (mNFCReaderHelper.isNFC(tag)) {
                    mTvInfo.setText("是身份证，正在读取。。。请勿移动身份证");
                    btCardReaderBrand = 2;
                    mNFCReaderHelper.readIDCard();
                } else {
                    cancelLoadingDialog();
                    mTvInfo.setText("不是身份证");
                    Log.e(TAG, "NFC返回的Tag不可用");
                }
                break;

            // The text in obj is only written to the log, and nothing on screen changes.
            case 20000002: // 日志事件
                Log.e(TAG, msg.obj.toString());
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);
        // nextInt(6) yields 0 to 5, which replaces the field's starting value of 6 before the user
        // ever sees it.
        mGestureNum = new Random().nextInt(6);
        userController = new UserController(CertificationActivity.this);
        // The last used reader address and name are restored, so a user who already picked a
        // device can read without opening the device list again.
        Blueaddress = userController.getBlueToothAddress();
        btName =userController.getBlueToothName();

        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        deviceController = new DeviceController();
        // The handler must be obtained before initDevice runs and before any reader thread or NFC
        // callback can post to uiHandler.
        uiHandler = deviceController.getUiHandler();
        // 设置设备监听事件监听者为本类
        deviceController.setOnDeviceResponseListener(new DeviceController.IOnDeviceResponseListener() {
            /**
             * 获取设备回调信息
             *
             * @param msg
             */
            @Override
            public void onResponse(Message msg) {
                Log.e(TAG, "onResponse what = " + msg.what);
                // Every device message, from any thread, ends up in the one switch in
                // handleMyHandler.
                handleMyHandler(msg);
            }
        });
        // Built once and reused for every NFC read. It is shown by readIDCardByNFC and cancelled
        // on NFC_START.
        alertDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("请把身份证慢慢贴近NFC模块...").create();
        processDia = new ProgressDialog(this);
        processDia.setCanceledOnTouchOutside(false);
        // Back can dismiss it, so a read that never reports back does not leave the screen
        // blocked. Tapping outside does not dismiss it.
        processDia.setCancelable(true);
        processDia.setIndeterminate(true);
        processDia.setMessage("加载中..");


        // findViews must run first because initEvents attaches listeners to the views it looks up.
        findViews();
        initEvents();

        isDeviceInit = false;
        // 获取本地蓝牙适配器
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            // A device without Bluetooth only gets a toast. Setup continues so that NFC reading
            // can still work.
            Toast.makeText(this, "Bluetooth is not available",
                    Toast.LENGTH_LONG).show();
        }

        // Reader objects, the server settings and the NFC callback are all prepared here, before
        // the user can tap read.
        initDevice();

        // Fills the phone number spinner and autocomplete. It runs again from clearInfo after
        // every read and after a successful upload.
        loadNumStock();

        // Connected in onStart and disconnected in onStop around the app-index start and end
        // calls.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * 加载号码库
     */
    private void loadNumStock() {
        // The sign is sent as a query parameter and the header sign as the spotinfo header. Both
        // come from userController.
        String sign = userController.getSign();
        String headerSign = userController.getHeaderSign();
        OkHttpUtils.get()
                .url(UrlConstans.getNumStockDetail())
                .addParams("sign", sign)
                .addHeader("spotinfo", headerSign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network error the spinner keeps its previous adapter and list.
                        Toast.makeText(CertificationActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, response);
                        BaseResponse result = NetworkUtils.parse(response, BaseResponse.class);
                        // isUnauthorized returns true once it has dealt with an authorisation
                        // failure, and parsing stops there.
                        if(NetworkUtils.isUnauthorized(CertificationActivity.this,result)){
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Expects payload.data to be an array of objects with a Number field.
                            // A JSON error leaves numbs empty or partly filled, and the adapters
                            // are rebuilt anyway.
                            JSONArray jsonArray = jsonObject.getJSONObject("payload").getJSONArray("data");
                            numbs.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                numbs.add(jsonArray.getJSONObject(i).getString("Number"));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The spinner adapter is built before the empty entry is inserted, and the
                        // autocomplete adapter after it. For server numbers A and B, numbs ends as
                        // "", A, B.
                        mSpinnerAdapter = new ArrayAdapter<String>(CertificationActivity.this, android.R.layout.simple_list_item_1,     numbs);
                        numbs.add(0, "");
                        mAutoTextAdapter = new ArrayAdapter(CertificationActivity.this, android.R.layout.simple_list_item_1, numbs);

                        mSpinner.setAdapter(mSpinnerAdapter);
                        mEdtPhone.setAdapter(mAutoTextAdapter);
                    }
                });
    }


    /**
     * 提交解析完成的用户身份信息和照片和视频
     *
     * @throws ParseException
     */
    private void submitUserInfo() throws ParseException {
        // Validation reads back from the text views rather than from currentIDCardInfo, so the
        // simulation menu path goes through the same checks. The checks run in order, and the
        // first failure shows a dialog and stops.
        if (TextUtils.isEmpty(mTvIdNum.getText()) || TextUtils.isEmpty(mTvIdName.getText())
                || TextUtils.isEmpty(mTvIdAddress.getText()) || TextUtils.isEmpty(mTvIdSex.getText())
                || TextUtils.isEmpty(mTvIdVaildDate.getText()) || TextUtils.isEmpty(mTvIdVaildEnd.getText())) {
            showDialog("信息缺少", "信息不全,请重新读卡");

        } else if (TextUtils.isEmpty(mEdtPhone.getText())) {
            showDialog("信息缺少", "未选择返档号码");
        } else {
            // An end date containing 长期 skips the expiry check. Any other text must parse as
            // yyyyMMdd, otherwise ParseException escapes to the upload button's catch and is only
            // printed.
            if (!mTvIdVaildEnd.getText().toString().contains("长期")) {
                String endTime = mTvIdVaildEnd.getText().toString();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                Date endDate = sdf.parse(endTime);
                Calendar today = Calendar.getInstance();
                Calendar vaildEnd = Calendar.getInstance();
                vaildEnd.setTime(endDate);
                // today carries the current time while the end date is at midnight. On the end
                // date itself today is therefore already after it, so a card whose last day is
                // today counts as expired.
                if (today.after(vaildEnd)) {// 证件已过期
                    showDialog("身份证过期", "身份证已经过期！");
                    return;
                }
            }

            // clearInfo nulls both paths, so every new card read needs a new photo and a new
            // video.
            if (TextUtils.isEmpty(photoPath)) {
                showDialog("信息缺少", "请拍摄脸部照");
            } else if (TextUtils.isEmpty(videoPath)) {
                showDialog("信息缺少", "请拍摄视频");
            } else {
                String sex = mTvIdSex.getText().toString();
                File file = new File(photoPath);
                // The file path is set before the camera opens, so a cancelled capture leaves a
                // path without a file. This check catches that case.
                if (!file.exists()) {
                    showDialog("信息缺少", "请拍摄脸部照");
                } else {
                    File videoFile = new File(videoPath);
                    if (!videoFile.exists()) {
                        showDialog("信息缺少", "请拍摄视频");
                    } else if (!(avaFile != null && avaFile.exists() && avaFile.length() != 0)) {
                        showDialog("信息缺少", "身份证头像为空");
                    } else {
                        // Disabled to stop a second submit while the upload runs. onError and
                        // clearInfo enable it again.
                        mBtnUpload.setEnabled(false);
                        showProgress("上传信息","正在上传....");

                        //--------压缩图片--------开始----------
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                                .format(new Date());
                        // The compressed copy gets its own timestamped temp file, so the original
                        // photo at photoPath is left untouched.
                        String imageFileName = "COMPRESS_JPEG_" + timeStamp + "_";

                        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        File image = null;
                        try {
                            image = File.createTempFile(imageFileName, /* prefix */
                                    ".jpg", /* suffix */
                                    storageDir /* directory */
                            );
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        //进行压缩时的质量百分比
                        String comPicUrl = BitmapUtils.compressImage(photoPath, image.getPath(), 60);
                        File comPicFile = new File(comPicUrl);

                        //-----------压缩图片-----结束---------

                        Log.e(TAG, "Avatar filepath:" + avaFile.getAbsolutePath());
                        Log.e(TAG, "Photo filepath:" + file.getAbsolutePath());
                        Log.e(TAG, "Compressed photo filepath:" + comPicFile.getAbsolutePath());
                        // Both header and fields are built from the current view text. sex becomes
                        // 1 for 男 and 0 for any other text, and the sign is computed from the
                        // phone and ID numbers, so both must be final before this point.
                        PostFormBuilder postFormBuilder = OkHttpUtils.post()//
                                .url(UrlConstans.getSubmitUserInfoUrl())//
                                .addHeader("spotinfo", userController.getHeaderSign())
                                .addParams("phonenum", mEdtPhone.getText().toString())
                                .addParams("custname", mTvIdName.getText().toString())
                                .addParams("idnum", mTvIdNum.getText().toString())
                                .addParams("custaddr", mTvIdAddress.getText().toString())
                                .addParams("idexpdate", mTvIdVaildEnd.getText().toString())
                                .addParams("idphotob64", "00000000")
                                .addParams("sex", sex.equals("男") ? "1" : "0")
                                .addHeader("spotinfo", userController.getHeaderSign())
                                .addParams("gestureno", mGestureNum + "")
                                .addParams("sign", userController.getSubmitSign(mEdtPhone.getText().toString(), mTvIdNum.getText().toString()))
                                ;
                        //照片 视频 身份证头像图片
                       postFormBuilder.addFile("file0", file.getName(), comPicFile.exists()?comPicFile:file)
                                .addFile("file1", videoFile.getName(), videoFile)
                                .addFile("file2", avaFile.getName(), avaFile)
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        hideProgress();
                                        mBtnUpload.setEnabled(true);
                                        Toast.makeText(CertificationActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        Log.e(TAG, response);
                                        hideProgress();
                                        BaseResponse result = NetworkUtils.parse(response, BaseResponse.class);
                                        // A null result means the response body could not be
                                        // parsed into BaseResponse.
                                        if (result == null) {
                                            showDialog("错误", "和服务器通讯出现问题，请检查网络连接并重试");
                                            return;
                                        }
                                        if (NetworkUtils.isUnauthorized(CertificationActivity.this, result)) {
                                            return;
                                        }
                                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(CertificationActivity.this);
                                        builder.setTitle("反馈信息");
                                        builder.setMessage(result.getInfo());
                                        // The server's info text is shown whatever the code. Only
                                        // code 0 clears the form, and only then does cancelling
                                        // the dialog scroll back to the top.
                                        if (result.getCode() == 0) { // 上传成功
                                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface arg0) {
                                                    //回顶部
                                                    mScrollView.fullScroll(ScrollView.FOCUS_UP);
                                                }
                                            });
                                            clearInfo();
                                        }
                                        // The callback can arrive after the activity has started
                                        // finishing, and showing a dialog then can fail, so the
                                        // dialog is skipped.
                                        if (!isFinishing()) {
                                            builder.create().show();
                                        }
                                    }
                                });
                    }
                }
            }

        }

    }

    /**
     * 设备初始化
     */
    private void initDevice() {
        // It cannot be cancelled or dismissed by touch, so the screen stays blocked until
        // initialisation finishes and dismisses it.
        if (mInitProDialog == null) {
            mInitProDialog = new ProgressDialog(this);
            mInitProDialog.setTitle("设备初始化");
            mInitProDialog.setMessage("设备初始化中......");
            mInitProDialog.setCancelable(false);
            mInitProDialog.setCanceledOnTouchOutside(false);
        }
        mInitProDialog.show();

        // getDefaultAdapter returns null on devices without NFC. readIDCardByNFC checks for that
        // before using the NFC reader.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // All three reader objects come from DeviceController, whatever brand is currently set.
        mNFCReaderHelper = DeviceController.getsRnfcCardReader(this);
        mSR_BTCardReader = DeviceController.getSrBluetoothCardReader(this);
        mKT_BTCardReader = DeviceController.getKtBluetoothCardrReader(this);

        // On the first call btCardReaderBrand still holds its initial 1, so at startup only the
        // brand 1 reader's ids and version are read.
        if (btCardReaderBrand == 1) { // 科椒
            deviceId = String.valueOf(mKT_BTCardReader.getMajorId()) + String.valueOf(mKT_BTCardReader.getMinorId());
            softVersion = mKT_BTCardReader.getSoftVer();
        } else if (btCardReaderBrand == 2) { // 尚润华翔
            deviceId = mSR_BTCardReader.getDeviceId();
            softVersion = mSR_BTCardReader.getSoftVersion();
            apiVersion = mSR_BTCardReader.getAPIVersion();

        }
        // SelIndex holds a string index from 0 to 3 that picks one of four saved address and port
        // pairs, and an empty value means none. For example, "2" loads SERVER_KEY3 and PORT_KEY3.
        server_selected = ShareReferenceSaver.getData(this, "CN.COM.SR.SelIndex");
        if (!server_selected.equals("")) {
            switch (Integer.parseInt(server_selected)) {
                case 0:
                    server_address = ShareReferenceSaver.getData(this, "CN.COM.SR.SERVER_KEY1");
                    server_port = Integer.parseInt(ShareReferenceSaver.getData(this, "CN.COM.SR.PORT_KEY1"));
                    break;

                case 1:
                    server_address = ShareReferenceSaver.getData(this, "CN.COM.SR.SERVER_KEY2");
                    server_port = Integer.parseInt(ShareReferenceSaver.getData(this, "CN.COM.SR.PORT_KEY2"));
                    break;

                case 2:
                    server_address = ShareReferenceSaver.getData(this, "CN.COM.SR.SERVER_KEY3");
                    server_port = Integer.parseInt(ShareReferenceSaver.getData(this, "CN.COM.SR.PORT_KEY3"));

                    break;

                case 3:
                    server_address = ShareReferenceSaver.getData(this, "CN.COM.SR.SERVER_KEY4");
                    server_port = Integer.parseInt(ShareReferenceSaver.getData(this, "CN.COM.SR.PORT_KEY4"));
                    break;


            }
        }
        // Pushes the server to the readers only when both the address and the port are set.
        initShareReference();

        // The NFC callback must exist before readIDCardByNFC hands it to the NFC reader.
        initReaderCallback();

        isDeviceInit = true;

        mInitProDialog.dismiss();

    }


    /**
     * 初始化NFC的Callback方法
     */
    private void initReaderCallback() {

        // NfcAdapter.ReaderCallback exists from KitKat onward. Below that, nfcCallBack stays null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Toast.makeText(this, "Android版本不支持NFC功能！", Toast.LENGTH_SHORT).show();
        } else {
            try {
                nfcCallBack = new NfcAdapter.ReaderCallback() {
                    @Override
                    public void onTagDiscovered(Tag tag) {
                        // Called from the NFC system rather than from this screen's code. The tag
                        // is moved onto uiHandler as NFC_START so that all view work happens in
                        // handleMyHandler.
                        Message msg = new Message();
                        msg.what = NFC_START;
                        msg.obj = tag;
                        Log.e("NfcCallBack", msg.toString());
                        uiHandler.sendMessage(msg);
                    }
                };
            } catch (NoClassDefFoundError e) {
                Log.e(TAG, "android version too low, can not use nfc");
            }
        }
    }

    private void initEvents() {

        mBtnRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A saved method of 0 reads over Bluetooth and 1 reads over NFC. Any other value
                // opens chooseMethod, which saves the choice so later taps skip the question.
                int readMethod = userController.getReadMethod();
                switch (readMethod) {
                    case 0:
                        readIdCardByBt();
                        break;
                    case 1:
                        readIDCardByNFC();
                        break;
                    default:
                        chooseMethod();
                        break;
                }


            }
        });

        mBtnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });


        mBtnTakeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The random gesture number is shown before the camera opens, so the user can
                // perform it in the video that is uploaded with the same number.
                new AlertDialog.Builder(CertificationActivity.this)
                        .setTitle("拍摄视频")
                        .setMessage("随机手势是" + mGestureNum)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                takeVideo();
                            }
                        })
                        .create()
                        .show();

            }
        });

        mBtnPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video path is set when the recording result arrives, and tapping restarts it
                // only when it is not already playing.
                if (!mVideoView.isPlaying()) {
                    mVideoView.start();
                }
            }
        });
        mBtnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A ParseException from the end-date check is only printed, and the user sees no
                // message.
                try {
                    submitUserInfo();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        // Returning false leaves every touch to the spinner's normal handling.
        mSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e(TAG, "onItemSelected : " + position);
                // The chosen number is copied into mEdtPhone, which is the value submitUserInfo
                // checks and sends.
                mEdtPhone.setText(mSpinnerAdapter.getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mImgFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview needs a photo path. A path can exist even if the capture was
                // cancelled.
                if(TextUtils.isEmpty(photoPath)){
                    Toast.makeText(CertificationActivity.this, "请先拍照", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(CertificationActivity.this, ImagePreviewActivity.class);
                intent.putExtra("url",photoPath);
                startActivity(intent);
            }
        });
    }

    /**
     * 拍摄人脸视频
     */
    private void takeVideo() {
        //视频
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断媒体卡是否存在
            // Low quality (0) and a 6 second limit keep the uploaded video small.
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 6); //视频限制时长
            // videoPath is assigned here, before recording starts, and the camera app writes to
            // the file given by EXTRA_OUTPUT.
            File videoFile = createVideoFileOld();
            Uri videoURI = Uri.fromFile(videoFile);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoURI);
            try {
                startActivityForResult(intent, REQUEST_TAKE_VIDEO);
            } catch (Exception e) {
                if (this != null)
                    Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            if (this != null)
                Toast.makeText(this, "没有内存卡", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 创建视频文件
     *
     * @return
     */
    private File createVideoFile() {
        // Create a video file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Creates a uniquely named temp .mp4 in the app's external Movies directory. On
        // IOException it returns null and leaves videoPath unchanged.
        String videoFileName = "MP4_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        File file = null;
        try {
            file = File.createTempFile(
                    videoFileName, /* prefix */
                    ".mp4", /* suffix */
                    storageDir /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Sets videoPath as a side effect, just as createVideoFileOld does.
        videoPath = file.getAbsolutePath();

        return file;
    }

    private File createVideoFileOld() {
        // Uses the shared public Pictures directory and creates it if absent.
        File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        if (!outDir.exists()) {
            outDir.mkdirs();
        }

        // 视频命名
        File outFile = new File(outDir, System.currentTimeMillis() + ".mp4");
        // Names the file by the current millisecond and records the path before the recording
        // exists.
        videoPath = outFile.getAbsolutePath();
        return outFile;
    }

    /**
     * 创建图片文件
     *
     * @return
     */
    private File createImageFileOld() {
        // Mirrors createVideoFileOld for photos: a .jpg file in the public Pictures directory,
        // named by the current millisecond.
        File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        if (!outDir.exists()) {
            // 创建照片的存储目录
            outDir.mkdirs();
        }

        // 照片命名
        File outFile = new File(outDir, System.currentTimeMillis() + ".jpg");
        // photoPath is recorded before the camera runs. REQUEST_TAKE_PICTURE and submitUserInfo
        // rely on this path.
        photoPath = outFile.getAbsolutePath();
        return outFile;
    }

    /**
     * 创建图片文件
     *
     * @return
     */
    private File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Creates a uniquely named temp .jpg in the app's external Pictures directory. On
        // IOException it returns null and leaves photoPath unchanged.
        String imageFileName = "JPEG_" + timeStamp + "_";

        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = null;
        try {
            file = File.createTempFile(
                    imageFileName, /* prefix */
                    ".jpg", /* suffix */
                    storageDir /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        photoPath = file.getAbsolutePath();

        return file;
    }

    /**
     * 拍摄脸部照片
     */
    private void takePhoto() {
        //拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //代表该图片或视频的质量，从0～1。 若小于 1，则空间占用少，但视频质量差
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        // When no camera app can handle the intent, nothing happens and no message is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = createImageFileOld(); // 生成存放的该图片的文件

            if (photoFile == null) {
                Toast.makeText(this, "创建图片文件失败", Toast.LENGTH_SHORT).show();
            } else {
                Uri photoURI = Uri.fromFile(photoFile); // 生成本地URI
                // The result intent carries no image, and REQUEST_TAKE_PICTURE loads the image
                // from photoPath instead.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI); // 传递ImageURI给Intent，系统会自动使用ImageURI存储图片
                try {
                    startActivityForResult(intent, REQUEST_TAKE_PICTURE);
                } catch (Exception e) {
                    if (this != null)
                        Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

        }

    }

    private void chooseMethod() {
        // The negative button means Bluetooth and the positive button means NFC. Both save the
        // choice before reading.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择读取方式");
        builder.setNegativeButton("蓝牙读取", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                userController.saveReadMethod(0);
                readIdCardByBt();
            }
        });
        builder.setPositiveButton("NFC读取", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                userController.saveReadMethod(1);
                readIDCardByNFC();
            }
        });
        builder.create().show();
    }

    /**
     * 通过蓝牙读取身份信息
     */
    private void readIdCardByBt() {
        // Both the address and the name are needed to read. Otherwise the device list opens, and
        // after it returns the device is saved, but the user must tap read again.
        if (Blueaddress != null && btName != null) {
            clearInfo();

            readIDCardBlueTooth();
        } else {
            Intent serverIntent = new Intent(CertificationActivity.this, DeviceListActivity.class);
            startActivityForResult(serverIntent, READ_IDCARD_CONNECT_DEVICE);
        }
    }

    /**
     * NFC 读取
     */
    protected void readIDCardByNFC() {
        // NFC 处理身份证信息
        if (mNfcAdapter == null) {
            Toast.makeText(this, "该设备不支持NFC功能！", Toast.LENGTH_SHORT).show();
        } else {
            // The prompt is shown before the callback is enabled, so it is already visible when a
            // tag arrives.
            alertDialog.show();
            clearInfo();
            // Hands the callback to the NFC reader, and NFC_START then comes back through
            // uiHandler.
            mNFCReaderHelper.EnableSystemNFCMessage(nfcCallBack); // 初始化NFC
        }
    }

    /**
     * 蓝牙读取身份证信息
     */
    protected void readIDCardBlueTooth() {
        // Null, empty and missing-name cases are checked separately, and all of them show the same
        // prompt to pick a device.
        if (Blueaddress == null) {  //如果还没有连接蓝牙设备
            Toast.makeText(this, "请选择蓝牙设备，再读卡!", Toast.LENGTH_SHORT).show();
        } else {
            if (Blueaddress.length() == 0) {
                Toast.makeText(this, "请选择蓝牙设备，再读卡!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (btName == null) {  //如果还没有连接蓝牙设备
                Toast.makeText(this, "请选择蓝牙设备，再读卡!", Toast.LENGTH_SHORT).show();
            } else {
                // The dialog opened here is closed by the REGISTER_BLUETOOTH handling or by a
                // later read result.
                showLoadingDialog();
                // 注册蓝牙连接
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        iDReadingCount++; // 读身份证次数计数加一
                        // The prefix test is case-insensitive. For example, "sr-01" selects brand
                        // 2 and "Reader" gives -1, which skips connecting and leaves isRegisterBT
                        // false.
                        if (btName.toUpperCase().startsWith("SR")) { // 尚润华祥读卡器
                            btCardReaderBrand = 2;
                        } else if (btName.toUpperCase().startsWith("KT")) { // 乐康科椒读卡器
                            btCardReaderBrand = 1;
                        } else {
                            btCardReaderBrand = -1;
                        }

                        if (btCardReaderBrand == 1) { //乐康科椒蓝牙读卡器
                            isRegisterBT = mKT_BTCardReader.connectBt(Blueaddress);
                        } else if (btCardReaderBrand == 2) { // 尚润华祥蓝牙读卡器
                            isRegisterBT = mSR_BTCardReader.registerBlueCard(Blueaddress);
                        } else { // 其他,注册失败
                            isRegisterBT = false;
                        }

                        // Sent whatever the connect outcome, because handleMyHandler decides what
                        // to do from isRegisterBT.
                        uiHandler.sendEmptyMessage(REGISTER_BLUETOOTH);
                    }
                }).start();
            }
        }
    }

    /**
     * 初始化各个视图
     */
    private void findViews() {
        mScrollView = findViewById(R.id.scrollView);

        mToolbar = findViewById(R.id.toolbar);
        // The toolbar must be set as the action bar before getSupportActionBar can be used, and
        // its navigation button acts like Back.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTvBase64 = findViewById(R.id.tvBase64);
        // Hidden, and used only by simulation to hold the encoded image text that fills the
        // avatar.
        mTvBase64.setVisibility(View.GONE);
        mTvInfo = findViewById(R.id.tvInfo);
        mImgAvatar = findViewById(R.id.img_avatar);
        /**
         * buttons
         */
        mBtnRead = findViewById(R.id.btnRead);//读卡

        mVideoView = findViewById(R.id.videoView);
        mVideoCover = findViewById(R.id.videoCover);
        mEdtPhone = findViewById(R.id.edtPhone);
        mEdtPhone.requestFocus();

        /**
         * 身份证信息
         */
        mTvIdNum = findViewById(R.id.tvIdCardNum);
        mTvIdNum2 = findViewById(R.id.tvIdCardNum2);

        mTvIdName = findViewById(R.id.tvIdCardName);
        mTvIdName2 = findViewById(R.id.tvIdCardName2);
        mTvIdAddress = findViewById(R.id.tvIdCardAddress);
        mTvIdAddress2 = findViewById(R.id.tvIdCardAddress2);
        mTvIdSex = findViewById(R.id.tvIdCardSexual);
        mTvIdNation = findViewById(R.id.tvIdCardNation);
        mTvIdYear = findViewById(R.id.tvIdBirthdayYear);
        mTvIdMonth = findViewById(R.id.tvIdBirthdayMonth);
        mTvIdDay = findViewById(R.id.tvIdBirthdayDay);
        mTvIdDepartment = findViewById(R.id.tvIdCardDepartment);
        mTvIdVaildDate = findViewById(R.id.tvIdVaildDate);
        mTvIdVaildEnd = findViewById(R.id.tvIdVaildEnd);
        // Kept invisible because it only stores the end date that submitUserInfo checks and
        // uploads.
        mTvIdVaildEnd.setVisibility(View.INVISIBLE);

        mBtnTakePhoto = findViewById(R.id.btnTakePhoto);
        mBtnTakeVideo = findViewById(R.id.btnTakeVideo);
        mImgFace = findViewById(R.id.imgFace);
        mBtnPlayVideo = findViewById(R.id.btnPlayVideo);
        mBtnUpload = findViewById(R.id.btnUpLoadFile);

        /**
         * spinner 选择返档号码
         */
        mSpinner = findViewById(R.id.phoneSpinner);

    }

    /**
     * 清除条目
     */
    private void clearInfo() {
        // Both images go back to their placeholders, so an old face or avatar is not shown next to
        // a new card.
        Glide.with(this)
                .load(R.mipmap.avatarbg)
                .into(mImgAvatar);
        Glide.with(this)
                .load(R.mipmap.bg)
                .into(mImgFace);
        // Nulling the paths forces a new photo and video for the next applicant.
        photoPath = null;
        videoPath = null;


        mVideoCover.setVisibility(View.VISIBLE);

        mTvIdNum.setText("");
        mTvIdName.setText("");
        mTvIdAddress.setText("");

        mTvIdName2.setText("");
        mTvIdSex.setText("");
        mTvIdNation.setText("");
        mTvIdYear.setText("");
        mTvIdMonth.setText("");
        mTvIdDay.setText("");
        mTvIdAddress2.setText("");
        mTvIdNum2.setText("");
        mTvIdDepartment.setText("");
        mTvIdVaildDate.setText("");
        mTvInfo.setText("");
        mTvBase64.setText("");

        // Re-enables upload for the next submit and reloads the number list from the server.
        mBtnUpload.setEnabled(true);
        loadNumStock();

    }

    /**
     * Card avatar written to a private file, later sent as file2. Only TranslateIdCardInfo and
     * simulation write it.
     */
    private File avaFile;

    /**
     * 将读卡器返回的数据转换为身份证信息
     */
    private void TranslateIdCardInfo(Object iciObj) {
        // Reset first, so a null object or a brand mismatch leaves null, and ShowIdCardInfo then
        // reports the failure.
        currentIDCardInfo = null;
        // The object must match the brand: brand 1 expects IdCardItem and brand 2 expects
        // IdentityCardZ. Any other brand leaves the result null.
        if (btCardReaderBrand == 1) {
            IdCardItem ici = (IdCardItem) iciObj;
            if (ici != null && ici.result_code == 0) {
                currentIDCardInfo = new IDCardInfo();
                // Each date is built by joining the year, month and day fields. The end value is
                // later parsed as yyyyMMdd, so the parts must join into exactly that form.
                String validStartDate = ici.useful_s_date_year + ici.useful_s_date_month + ici.useful_s_date_day;
                String validEndDate = ici.useful_e_date_year + ici.useful_e_date_month + ici.useful_e_date_day;

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The avatar bitmap is re-encoded as JPEG at quality 100. The bytes are then both
                // written to avaFile and kept on the info object.
                ici.picBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] avatarByteArray = stream.toByteArray();
                avaFile = FileUtil.bytesToFilePrivate(this, avatarByteArray);

                currentIDCardInfo.setName(ici.name);
                currentIDCardInfo.setAddress(ici.address);
                currentIDCardInfo.setAuthority(ici.sign_office);
                currentIDCardInfo.setBirthYear(ici.birth_year);
                currentIDCardInfo.setBirthMonth(ici.birth_month);
                currentIDCardInfo.setBirthDay(ici.birth_day);
                currentIDCardInfo.setBirth(ici.birth_year + ici.birth_month + ici.birth_day);
                currentIDCardInfo.setCardNo(ici.id_num);
                currentIDCardInfo.setSex(ici.getSexStr(ici.sex_code));
                // The 族 character is stripped from the nationality text, so 汉族 becomes 汉.
                currentIDCardInfo.setEthnicity(ici.getNationStr(ici.nation_code).replace("族", ""));
                // period is the display text "start - end", and periodEnd alone feeds the expiry
                // check.
                currentIDCardInfo.setPeriod(validStartDate + " - " + validEndDate);
                currentIDCardInfo.setPeriodEnd(validEndDate);
                currentIDCardInfo.setAvatarByteArray(avatarByteArray);
                currentIDCardInfo.setAvatarBitmap(ici.picBitmap);
            }
        } else if (btCardReaderBrand == 2) { //尚润华翔蓝牙读卡器
            IdentityCardZ icz = (IdentityCardZ) iciObj;
            if (icz != null) {
                currentIDCardInfo = new IDCardInfo();
                String birth = icz.birth;

                // birth must be at least 8 characters in yyyyMMdd form. It splits at characters 0
                // to 3, 4 to 5 and 6 to 7, and a shorter value throws
                // StringIndexOutOfBoundsException.
                String year = birth.substring(0, 4);
                String month = birth.substring(4, 6);
                String day = birth.substring(6, 8);

                avaFile = FileUtil.bytesToFilePrivate(this, icz.avatar);
                // The raw avatar bytes are saved to the file unchanged, and IDImageUtil builds the
                // Bitmap shown on screen.
                Bitmap avatarBitmap = IDImageUtil.dealIDImage(icz.avatar);

                currentIDCardInfo.setName(icz.name);
                currentIDCardInfo.setAddress(icz.address);
                currentIDCardInfo.setAuthority(icz.authority);
                currentIDCardInfo.setBirth(icz.birth);
                currentIDCardInfo.setBirthYear(year);
                currentIDCardInfo.setBirthMonth(month);
                currentIDCardInfo.setBirthDay(day);
                currentIDCardInfo.setCardNo(icz.cardNo);
                currentIDCardInfo.setSex(icz.sex);
                currentIDCardInfo.setEthnicity(icz.ethnicity.replace("族", ""));
                currentIDCardInfo.setPeriod(icz.period);
                currentIDCardInfo.setPeriodEnd(icz.periodEnd);
                currentIDCardInfo.setAvatarByteArray(icz.avatar);
                currentIDCardInfo.setAvatarBitmap(avatarBitmap);
            }
        }
    }

    /**
     * 处理单次读卡成功的数据
     *
     * @param message 外围携带的数据
     */
    private void handleReturnSuccessMsg(Message message) {
        // Runs in order: translate, display, then check. Display happens even when the later check
        // fails, so an expired or underage card is still shown, just with upload disabled.
        cancelLoadingDialog();
        TranslateIdCardInfo(message.obj);
        ShowIdCardInfo();
        if (currentIDCardInfo != null) {
            // Upload is enabled first and disabled again if the expiry or age check fails.
            mBtnUpload.setEnabled(true);
            // 校验身份信息条件
            if (!checkCurrentIDCardInfoCondition(currentIDCardInfo)) {
                mBtnUpload.setEnabled(false);
            }
            Log.i(TAG, "读取" + iDReadingCount + "次");
            repeatRead();
        } else {
            // A null result is written to the crash report log. ShowIdCardInfo has already told
            // the user the read failed.
            BuglyLog.e(TAG, "In handleReturnSuccessMsg():读卡后身份证信息异常，当前身份证信息为空");
        }
    }

    /**
     * 校验身份信息条件 包括有效期和年龄
     *
     * @param currentIDCardInfo 当前读取的身份证对象
     * @return 校验是否通过
     */
    private boolean checkCurrentIDCardInfoCondition(IDCardInfo currentIDCardInfo) {

        // An end date that cannot be parsed, for example one containing 长期, returns true at once
        // and skips the age check as well.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            Date endDate = sdf.parse(currentIDCardInfo.getPeriodEnd());
            Calendar today = Calendar.getInstance();
            Calendar vaildEnd = Calendar.getInstance();
            vaildEnd.setTime(endDate);
            if (today.after(vaildEnd)) {// 证件已过期
                showDialog("身份证过期", "身份证已经过期！");
                return false;
            }
        } catch (Exception ex) {
            // 有效期无法解析（如长期）时直接通过
            return true;
        }

        // A negative age is treated as bad birth data. The limit is strict, so an age of 15 is
        // rejected and 16 passes.
        int age = IDCardUtils.getAge(currentIDCardInfo.getBirth());
        if (age < 0) {
            showDialog("身份证信息异常", "身份证信息异常，请重读身份证！" + currentIDCardInfo.getBirth());
            BuglyLog.e(TAG, "读卡后身份证信息异常，当前身份证信息中的生日信息为：" + currentIDCardInfo.getBirth());
        } else if (age < 16) {
            showDialog("年龄不合规", "只有年龄超过16周岁的公民才能办理！");
        } else {
            return true;
        }

        return false;
    }

    /**
     * 处理读卡失败信息
     *
     * @param message 外围携带的信息
     */
    private void handleReturnErrorMsg(Message message) {
        // Every error message must carry a non-null obj, because its toString is shown in both the
        // info view and the toast.
        cancelLoadingDialog();
        Object err = message.obj;
        mTvInfo.setText(err.toString());
        Toast.makeText(CertificationActivity.this, err.toString(), Toast.LENGTH_SHORT).show();

        repeatRead();
    }

    private void repeatRead() {
    }


    private void ShowIdCardInfo() {
        // A null card shows a fixed failure text, and the form fields keep whatever they held
        // before.
        if (currentIDCardInfo == null) {
            String errMsg = "错误：读卡失败";
            Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
            mTvInfo.setText(errMsg);
            Log.e(TAG, errMsg);
        } else {

            mTvIdNum.setText(currentIDCardInfo.getCardNo());
            mTvIdNum2.setText(currentIDCardInfo.getCardNo());

            mTvIdName.setText(currentIDCardInfo.getName());
            mTvIdName2.setText(currentIDCardInfo.getName());
            mTvIdAddress.setText(currentIDCardInfo.getAddress());
            mTvIdAddress2.setText(currentIDCardInfo.getAddress());
            mTvIdSex.setText(currentIDCardInfo.getSex());
            mTvIdNation.setText(currentIDCardInfo.getEthnicity());
            mTvIdYear.setText(currentIDCardInfo.getBirthYear());
            mTvIdMonth.setText(currentIDCardInfo.getBirthMonth());
            mTvIdDay.setText(currentIDCardInfo.getBirthDay());
            mTvIdDepartment.setText(currentIDCardInfo.getAuthority());
            mTvIdVaildDate.setText(currentIDCardInfo.getPeriod());
            // The bare end date goes into the hidden view that submitUserInfo parses and uploads.
            mTvIdVaildEnd.setText(currentIDCardInfo.getPeriodEnd());//证件截止

            mImgAvatar.setImageBitmap(currentIDCardInfo.getAvatarBitmap());

            Log.e(TAG, "显示身份证信息!");
        }
    }


    private GoogleApiClient client;

    @Override
    protected void onStart() {
        super.onStart();
        // The client must be connected before the app-index start call below.
        client.connect();

        // Asks to turn Bluetooth on whenever the screen starts with it off. That result returns
        // with REQUEST_SET_SERVER, and only a resultCode of 100 acts on it.
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            Log.e("blue", "activity isNotEnabled");
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_SET_SERVER);
        }
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }


    @Override
    protected void onStop() {
        // The reader service is stopped before super.onStop. The app-index end call and the
        // disconnect mirror onStart in reverse order.
        ReaderManagerService.stopServer();

        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    /**
     * Set for every result before the switch, and read by handleMyHandler when message 20 arrives.
     */
    private int actionType; // 最近一次onActivityResult的requestCode
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        actionType = requestCode;
        Log.e(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == RESULT_OK) {
                    // Extras are read only on RESULT_OK. The address must be six colon-separated
                    // hex pairs, and the field keeps the value either way, but only a valid one is
                    // persisted.
                    Blueaddress = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    btName = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_NAME);
                    if (!Blueaddress.matches("([0-9a-fA-F][0-9a-fA-F]:){5}([0-9a-fA-F][0-9a-fA-F])")) {
                        mTvInfo.setText("address:" + Blueaddress + " is wrong, length = " + Blueaddress.length());
                    } else {
                        if (userController != null) {
                            userController.saveBlueToothAddress(Blueaddress); //保存蓝牙设备配置
                            userController.saveBlueToothName(btName); // 保存蓝牙设备名称
                        }

                        // A name with neither prefix leaves the current brand unchanged.
                        if (btName.toUpperCase().startsWith("SR")) {
                            btCardReaderBrand = 2;
                        } else if (btName.toUpperCase().startsWith("KT")) {
                            btCardReaderBrand = 1;
                        }
                        Log.e(TAG, "onActivityResult: 蓝牙设备后");
                        Log.e(TAG, "Blueaddress: " + Blueaddress);
                        Log.e(TAG, "btName: " + btName);
                    }
                }

                break;
            case REQUEST_SET_SERVER:
                // 100 is this screen's own success code. The server_selected value already held is
                // saved, the address and port come from the extras, and initShareReference pushes
                // them to the readers.
                if (resultCode == 100) {
                    ShareReferenceSaver.saveData(this, "CN.COM.SR.SelIndex", server_selected);
                    server_address = data.getExtras().getString("address");
                    server_port = data.getExtras().getInt("port");
                    Log.e(TAG, "onActivityResult: " + server_address);
                    Log.e(TAG, "onActivityResult: " + server_port);
                    initShareReference();
                }
                break;


            case READ_ICCID_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == RESULT_OK) {
                    Blueaddress = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Only the address is updated here. It is neither saved nor paired with a
                    // name.
                    if (!Blueaddress.matches("([0-9a-fA-F][0-9a-fA-F]:){5}([0-9a-fA-F][0-9a-fA-F])")) {
                        mTvInfo.setText("address:" + Blueaddress + " is wrong, length = " + Blueaddress.length());
                    }
                }

                break;

            case READ_IDCARD_CONNECT_DEVICE: // 选择蓝牙设备
                if (resultCode == RESULT_OK) {
                    // Same as REQUEST_CONNECT_DEVICE except that the brand is not set here.
                    // readIDCardBlueTooth decides it from the name prefix when reading.
                    Blueaddress = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    btName = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_NAME);
                    if (!Blueaddress.matches("([0-9a-fA-F][0-9a-fA-F]:){5}([0-9a-fA-F][0-9a-fA-F])")) {
                        mTvInfo.setText("address:" + Blueaddress + " is wrong, length = " + Blueaddress.length());
                    } else {
                        if (userController != null) {
                            userController.saveBlueToothAddress(Blueaddress); //保存蓝牙设备配置
                            userController.saveBlueToothName(btName); // 保存蓝牙设备名称
                        }
                    }
                }
                break;

            //反馈阅读次数
            case 5:
                if (resultCode == 100) {
                    // The default of 1 applies when the extra is absent.
                    iDReadingNum = data.getIntExtra("readingNum", 1);
                }
                break;


            case REQUEST_TAKE_PICTURE: // 拍摄脸部照片
                // photoPath was set before the camera opened, so the file is loaded from that path
                // rather than from the result intent.
                if (resultCode == RESULT_OK && !TextUtils.isEmpty(photoPath)) {
                    File photoFile = new File(photoPath);
                    try {
                        Glide.with(this)
                                .load(photoFile)
                                .into(mImgFace);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;


            case REQUEST_TAKE_VIDEO: // 录制人脸视频
                // The video is played at once and the cover is hidden. clearInfo shows the cover
                // again.
                if (resultCode == RESULT_OK && !TextUtils.isEmpty(videoPath)) {
                    mVideoView.setVideoPath(videoPath);
                    mVideoView.start();
                    mVideoCover.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示加载框
     */
    private void showLoadingDialog() {
        processDia.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each action is handled here, and the call then still falls through to super.
        switch (id) {
            case R.id.action_clear:
                clearInfo();
                break;

            case R.id.action_setReadMethod:
                setReadCardMethod();
                break;

            case R.id.action_changeBluttooth:
                Intent serverIntent = new Intent(CertificationActivity.this, DeviceListActivity.class);
                // Uses the same request code as readIdCardByBt, so choosing a device from the menu
                // also saves it without starting a read.
                startActivityForResult(serverIntent, READ_IDCARD_CONNECT_DEVICE);
                break;

            case R.id.action_simulation:
                simulation();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 设置读卡方式
     */
    private void setReadCardMethod() {
        // Here the positive button means Bluetooth and the negative button means NFC, the opposite
        // of chooseMethod. Both only save the choice without reading.
        new AlertDialog.Builder(this)
                .setTitle("设置读卡模式")
                .setPositiveButton("从蓝牙读取", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        userController.saveReadMethod(0);

                    }
                })
                .setNegativeButton("从NFC读取", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        userController.saveReadMethod(1);

                    }
                })
                .create().show();
    }

    /**
     * 模拟信息
     */
    private void simulation() {
        // Fills the form with fixed sample values without a reader and leaves currentIDCardInfo
        // untouched. submitUserInfo reads only the views, so the form can be submitted like a real
        // read once media is captured.
        mTvIdNum.setText("000000198507050000");
        mTvIdName.setText("谁动了");
        mTvIdAddress.setText("\u5e7f\u4e1c\u7701\u5e7f\u5dde\u5e02sa\u8428\u62c9\u6765\u770b\u554a\u96f7\u514b\u8428\u65af\u540d\u7f2c\u6c28\u9178\u8d8a\u79c0\u533a\u5bcc\u529b\u65b0\u5929\u5730");
        mTvIdVaildDate.setText("20121001-20201001");
        mTvIdVaildEnd.setText("20170322");
        mTvBase64.setText("/9j/4AAQSkZJRgABAQEAYABgAAD/2wBDAAgGBgcGBQgHBwcJCQgKDBQNDAsLDBkSEw8UHRofHh0aHBwgJC4nICIsIxwcKDcpLDAxNDQ0Hyc5PTgyPC4zNDL/2wBDAQkJCQwLDBgNDRgyIRwhMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjL/wAARCAB+AGYDASIAAhEBAxEB/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/8QAHwEAAwEBAQEBAQEBAQAAAAAAAAECAwQFBgcICQoL/8QAtREAAgECBAQDBAcFBAQAAQJ3AAECAxEEBSExBhJBUQdhcRMiMoEIFEKRobHBCSMzUvAVYnLRChYkNOEl8RcYGRomJygpKjU2Nzg5OkNERUZHSElKU1RVVldYWVpjZGVmZ2hpanN0dXZ3eHl6goOEhYaHiImKkpOUlZaXmJmaoqOkpaanqKmqsrO0tba3uLm6wsPExcbHyMnK0tPU1dbX2Nna4uPk5ebn6Onq8vP09fb3+Pn6/9oADAMBAAIRAxEAPwD36iiigAoorgPGXxGi0S4l06yTfeKOXYZVfb60Alc7DVNa07RoDNf3UcK9gTyfoOprg9W+MGmWruljBJPjozfKK8p1C91LX717u5kkllfjJ6Y9Paqx0DUJDkRDH1o5ktx+zm9j0ZPjTJj57Jc+zf8A1q39E+Lek38whvY5LZm6OeV/GvFX0C/jP+qqu9jdW/342GPaneLE6c0fWNtdW95As1tMksbDIZDkEVNXzR4Y8Xal4du1kictFn5oS2Fb/PrXv3h7xLp/iOySe0lXzNoLxE/Mh9xSA2aKKKACiiigAooooAyvEmrjQ9Au78jc0aHYvqx6CvArS2m16+e8uiXZ2yxxXqPxWuWXRre1XI8yTLHPb0rkPD9sYLQHGM1FR2RrTjdl2z0mGBAqLj8K047MBOlOhHIq+oytcjbZ3RikZrWYPUVUuNJhnBDoD9RW4wphGBSTa2G4pnB6n4Wi5eJcH0xVLw9qd14V12KZXZUziRAM7lzyK9AmRWB9a47xJpuSJlH1ropzu7M5qtNJXR7xa3Md3axXETBo5FDKQeCDUtcn8Orr7V4RgDPueNmVsnOOeK6ytzkCiiigAooooA85+KMTSHTjg7C23PvmstYvs9qFTqBW/wCOryG8VbNVYvbyKxbsGyOPfisiZDtO0VzVJJvQ7aUGkmykk11n5c/TNWYdQuo3CzRrt9ec1RY6ivmtEAMKSoAJJNNsrrUJ4lW9hUMfQEEVFtDbmV7HS+fEYi+azZr+cyYihDJ65NTxxg2R9RWRd3V9bwuLWNC6/wB4E5/KklccnYtNNOXDMNo9MVHfxi5spMjsTUMMmqSxwNcRrllyw5G01p+SogII68U9pESfNE1/hchj8Pzg/wDPX+ldzXK+BJoF0YWaAiSM7myOua6quxO+pwTVpWCiiigkKKKKAOA8So6apOhQDzHVhz1HFVgAzYro/FFkHaG6CjgbScflXLsxjlrlnGzZ6MZ80YlswKEOBk1A6IqZIwxqdJ9y5zWbf3JilLMrMqg4UDOTUWNLl2NSLfFCwBgGFZY15vsAf7HMG7oV5FaVncmRcpnYfWjYCytuuzOOahfC5HoM1YkmVRjNUi3mS8HjB5oQjf8ABsS/6RMi4VgFz711lYXhW0W10nKkne5J/Dit2uuC908+s7zYUUUVRmFFFFADZI0ljKOoZTwQa8/1y3W21KWNFIUHIHtXoVct4usj5aXsYzj5H+nY1nVV4m1CfLKxy0U23gmlmubdRmSQA+lU/NBO39aZJYwTHe8YZh3IrlWm53xdy2uo2pX73FTwXsDjajDPpWWtrHnaLaM++KtRafBH84jVW9QKbaG0WJ3JPFafh2wF/dFZM7EXLYrGeT95truPC9ibexNw4w8vT/d7VpTjdmFWfLHQ2440hjVEUKqjAAp9FFdJwBRRRQAUUUUAFcB4v8Sk62miQEFFQvOffsP8+1drqN9Hp1jLdSkYRcgZ6n0r5/j1OS88VTXUjHMrvwTnA7Ck9UyofEjZmna3mOScA1attVhIyXH41WuoxOhJrGk0uZzuiP4Zrjsmdt2tjrBqlvu++BSTarBtO18muOGlXxbB/nVu306aNgHOaTSK5mzbiuWmkDgnA5rtPA3ildTNzpk3E1s5CEn7654x9K4qOPybdj04rB8Jas2n+OfN/gMjbuOozXRSMa2qPoiimRSLNEsiHKsMg0+tjkCiiigBGYKpZiAB1JrlNa8bWtlmKx2zy9C/8K/41ymreJb7UtyyT7Yu6R/KP/r1zDTm5uML9xep9TWMqnYtR7m3quuXd/E8lzKzZBwueB9BXncErLdl14KOTx6c11N9J+4IH3QK5KwkWS8m54LNiqp3e4m0nc7i0uRcQ5HenljC+7sKw9LnMLGLnAPFbjHcMnpWM48rsdVOXMi0b1JI1Cj5+/FIud3NVowoPHep2YImTWW5psQ6pdLb2rknGRxXHaMzf20kjdSCT+NaesTPcyeXn931rP0zEmpSCMnCcE/5+ldcY2hc5akrux6dp3iy903CbhNCP+Wb/wBDXaaT4o0/VSsauYZz/wAs5OCfp615IXBA5zU6ymMLIhIYHOQcYqVOxHKe30V5/pXjS6hhxcoLlcfKS20j8cHNFX7SIuVnnmo3BjiEKf6yQ4/CnwReVEqiqcx83WBu/hBArTX7tYMsqXzYgYDuMfSvO3uZbUS+UxV1bHH616FMN7SoemM159qcYS+kUdGbJropGUzo/DV290imaQsy8ZPeu/gtcxDPevIYJXsxFLGTk5H616b4a1eS9sk8wHcABn1qK8dbnRQktjSa12c1z+t6qLLKDJ4ORmumuZGJIzXnfioFZrj5m6jv7VnRim9TStJxWhkf8JHPLcSJsXawwPUVs6BFNHbvMc7pGBbNclpcSyXKFq9Ctx5VlhfTNb1HZWOOL5ndl1ZA5G3jmrJHyke1UbIZiRz1bk1oY4zXKbj7KQeWyk/dOKKphjHO4U43cmimB//Z");
        mTvIdSex.setText("男");
        // The avatar is decoded from the text held in the hidden mTvBase64 view.
        mImgAvatar.setImageBitmap(BitmapUtils.stringtoBitmap(mTvBase64.getText().toString()));
        byte[] bytes = new byte[122];
        // A 122-byte array gives avaFile a non-zero length, so submitUserInfo's avatar check
        // passes.
        avaFile = FileUtil.bytesToFilePrivate(this, bytes);
        String birth = "19881214";

        // The displayed birth date is split 4, 2, 2 into year, month and day.
        String year = birth.substring(0, 4);
        String month = birth.substring(4, 6);
        String day = birth.substring(6, 8);
        mTvIdYear.setText(year);
        mTvIdMonth.setText(month);
        mTvIdDay.setText(day);

        // The age check uses this separate value, not the birth date shown on screen.
        String birthDayString = "20010324";

        /**模拟身份证过期 并判断年龄*/
        String idCardValidEndDateString = "20170324";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            Date endDate = sdf.parse(idCardValidEndDateString);
            Calendar today = Calendar.getInstance();
            Calendar vaildEnd = Calendar.getInstance();
            vaildEnd.setTime(endDate);
            // An expired sample disables upload and returns before the age check.
            if (today.after(vaildEnd)) {// 证件已过期
                showDialog("身份证过期", "身份证已经过期！");
                mBtnUpload.setEnabled(false);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // An age below 16 shows the rejection dialog and disables upload, just as in
        // checkCurrentIDCardInfoCondition.
        int age = IDCardUtils.getAge(birthDayString);
        Log.d(TAG, "当前年龄：" + age);
        if (age < 16) {
            showDialog("年龄不合规", "只有年龄超过16周岁的公民才能办理！");
            mBtnUpload.setEnabled(false);
        }
    }

    /**
     * 加载框消失
     */
    private void cancelLoadingDialog() {
        // Guarded by isShowing, so calling it when no dialog is open does nothing.
        if (processDia.isShowing()) {
            processDia.dismiss();
        }
    }

    private void initShareReference() {
        // Both the address and the port are required. When either is missing, the readers keep
        // whatever server they had.
        if (server_address.equals("") || server_port == 0) {
            return;
        } else {
            // The NFC reader and the second-brand Bluetooth reader get the same server.
            mNFCReaderHelper.setTheServer(server_address, server_port);
            mSR_BTCardReader.setTheServer(server_address, server_port);
        }

    }

    @Override
    protected void onDestroy() {
        // The loading dialog is closed before destruction so it does not outlive the activity's
        // window.
        if (processDia.isShowing()) {
            processDia.dismiss();
            processDia.cancel();
        }
        // Tells DeviceController to clear its NFC reader, and the next onCreate fetches a new one
        // through initDevice.
        DeviceController.clearRnfcCardReader();
        super.onDestroy();
    }

    public Action getIndexApiAction() {
        // Builds the view action passed to the app-index start call in onStart and the end call in
        // onStop.
        Thing object = new Thing.Builder()
                .setName("Certification Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }
}
