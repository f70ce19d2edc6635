/*
 * Collects a customer's identity-card data, a face photo and a short gesture video, then posts
 * them with contact and install details as one multipart form for a broadband product order. Card
 * data comes from a Bluetooth reader, using one of two reader libraries chosen by the device name
 * prefix, or from an NFC tag. Background threads and callbacks post Messages to the shared
 * uiHandler. handleMyHandler dispatches on what, TranslateIdCardInfo maps the library object into
 * currentIDCardInfo, and ShowIdCardInfo copies it into the text views that submitWlan later checks
 * and sends. The camera flows record their output paths in photoPath and videoPath before
 * launching, and onActivityResult shows the results. initDevice must run before any read, because
 * it fetches the reader objects and builds the NFC callback.
 */
package cn.calteno.wostoreunion.activities;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.EditText;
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

import sunrise.IDImageUtil;
import sunrise.bluetooth.SRBluetoothCardReader;
import sunrise.nfc.SRnfcCardReader;

/**
 * showDialog, showProgress and hideProgress are called here but not defined in this class, so they
 * are inherited from BaseActivity or one of its ancestors.
 */
public class CertificationActivity_lan extends BaseActivity {

    private static final String TAG = CertificationActivity_lan.class.getSimpleName();

    /**
     * Message.what codes posted by the KT read thread in the REGISTER_BLUETOOTH case. Each value
     * must stay distinct from every other case label in handleMyHandler, including 0, 1, 20, -1 to
     * -12, 50 (REGISTER_BLUETOOTH) and 52 (NFC_START).
     */
    private static final int KT_READ_SUCCESS_MSG = 901;
    private static final int KT_READ_FAILED_PARSE_ERROR = 941;
    private static final int KT_READ_FAILED_TIMEOUT = 942;
    private static final int KT_READ_FAILED_BLUETOOTH_NOT_LINK = 943;

    /**
     * Selects the reader branch in initDevice, the read thread and TranslateIdCardInfo.
     * readIDCardBlueTooth resets it from the device name prefix: "KT" gives 1, "SR" gives 2,
     * anything else -1, and an NFC read sets 2. TranslateIdCardInfo casts message.obj by this
     * value, so it must match the reader that produced the message.
     */
    private int btCardReaderBrand = 1; // 2->SunRise,1->KaiRun
    /**
     * Request codes for startActivityForResult. onActivityResult switches on them and also on the
     * literal 5.
     */
    private static final int REQUEST_TAKE_PICTURE = 0x60;
    private static final int REQUEST_TAKE_VIDEO = 0x61;
    private static final int REQUEST_CONNECT_DEVICE = 0x01;
    private static final int REQUEST_SET_SERVER = 0x02;
    private static final int READ_ICCID_CONNECT_DEVICE = 0x03;
    private static final int READ_IDCARD_CONNECT_DEVICE = 0x04;
    /**
     * REGISTER_BLUETOOTH and NFC_START are Message.what codes for uiHandler, not activity request
     * codes.
     */
    private static final int REGISTER_BLUETOOTH = 0x32;
    private static final int REGISTER_OTG = 0x33;
    private static final int NFC_START = 0x34;
    /**
     * The number of the gesture the customer must show in the video. onCreate replaces this
     * initial 6 with Random.nextInt(6), so the value shown and uploaded as gestureno is 0 to 5.
     */
    private int mGestureNum = 6;

    /**
     * The NFC prompt shown while waiting for a tag. The NFC_START case cancels it once a tag
     * arrives.
     */
    private AlertDialog alertDialog;
    /**
     * The shared loading spinner for card reads, driven through showLoadingDialog and
     * cancelLoadingDialog. The upload uses showProgress instead.
     */
    protected ProgressDialog processDia;
    /**
     * Created on the first initDevice call and reused after that.
     */
    private ProgressDialog mInitProDialog;

    private DeviceController deviceController;//设备控制类
    /**
     * Taken from deviceController in onCreate. The NFC callback and both reader worker threads
     * post here. Because the field is static, each new instance overwrites it.
     */
    public static Handler uiHandler;//界面刷新的handler

    private BluetoothAdapter mBluetoothAdapter = null;//蓝牙适配器
    private NfcAdapter mNfcAdapter = null;

    /**
     * All three reader objects come from DeviceController's static getters in initDevice. Nothing
     * here creates them directly.
     */
    private BtReaderClient mKT_BTCardReader;
    private SRBluetoothCardReader mSR_BTCardReader;
    private SRnfcCardReader mNFCReaderHelper;
    /**
     * Blueaddress and btName start from the values saved by UserController and are replaced by
     * device-list results. readIdCardByBt skips the picker only when both are non-null.
     */
    private String Blueaddress;//蓝牙地址
    private String btName = null;
    /**
     * The connect thread writes this before it posts REGISTER_BLUETOOTH, and that case reads it on
     * the handler's thread.
     */
    boolean isRegisterBT = false;

    private ScrollView mScrollView;
    private UserController userController;
    private Spinner mSpinner;
    private TextView mTvBase64;
    private TextView mTvProductLabel;
    private TextView mTvInfo;
    private ImageView mImgAvatar;
    private Button mBtnRead;
    private Button mBtnTakePhoto;
    private Button mBtnTakeVideo;
    private Button mBtnPlayVideo;
    private Button mBtnUpload;
    private TextView mTvIdNum;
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
    private TextView mTvIdVaildEnd;

    private EditText mEdtPhone;
    private EditText mEdtInstallAddress;
    private EditText mEdtAttachPhone;
    /**
     * This uses the same view id as mSpinner, so both fields point to one view. The product
     * adapter set on spinner therefore supplies the item that submitWlan reads through mSpinner.
     */
    private Spinner spinner;

    private VideoView mVideoView;
    private View mVideoCover;
    private ImageView mImgFace;

    private ArrayAdapter mAutoTextAdapter;
    private ArrayAdapter<String> mSpinnerAdapter;
    private Toolbar mToolbar;

    //联通
    private ArrayAdapter<String> adapter;
    /**
     * The selected entry is sent verbatim as the product form parameter.
     */
    static final String[] mWlanProducts = {"6元/月包15M宽带",
            "6元/月包100M宽带",
            "16元/月包15M宽带",
            "16元/月包100M宽带",
            "26元/月包15M宽带",
            "26元/月包100M宽带",
            "单装600元包年15M宽带",
            "单装780元包年100M宽带",
            "单装660元包年50M宽带"
    };

    private boolean isDeviceInit = false;

    /**
     * server_address and server_port are loaded from shared preferences in initDevice.
     * initShareReference hands them on only when the address is non-empty and the port is
     * non-zero.
     */
    private String deviceId = "";
    private String softVersion = "";
    private String apiVersion = "";
    private String server_address = "";
    private String server_selected = "";
    private int server_port = 0;
    /**
     * Incremented once per Bluetooth read attempt and logged after a successful read.
     */
    private int iDReadingCount = 0;//身份证读取次数
    /**
     * Set only from the result of request code 5, defaulting to 1 when the extra is absent.
     */
    private int iDReadingNum = 1;//读取身份证次数

    /**
     * Set to null at the start of each TranslateIdCardInfo call, so it stays null after a failed
     * read. submitWlan reads getPeriod from it for ideffdate.
     */
    private IDCardInfo currentIDCardInfo;
    /**
     * Holds the card portrait as a file written by FileUtil. submitWlan requires it to exist with
     * non-zero length and uploads it as file2.
     */
    private File avaFile;
    /**
     * photoPath and videoPath are assigned before the camera app is launched, so a non-empty path
     * does not prove a file was captured. clearInfo sets both to null.
     */
    private String photoPath;
    private String videoPath;

    /**
     * The request code of the most recent onActivityResult call. The case 20 branch of
     * handleMyHandler consults it.
     */
    private int actionType;

    private ArrayList<String> numbs = new ArrayList<>();

    /**
     * Built in initReaderCallback. It stays null on Android versions below KitKat.
     */
    NfcAdapter.ReaderCallback nfcCallBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification_lan);

        //联通增加
        mTvProductLabel=findViewById(R.id.mLabelXZCP);
        spinner=findViewById(R.id.spinner);
        adapter= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mWlanProducts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        spinner.setVisibility(View.VISIBLE);


        // nextInt(6) yields 0 to 5, so the number the customer is asked to show is fresh for each
        // activity instance.
        mGestureNum = new Random().nextInt(6);


        userController = new UserController(this);
        // Restores the last chosen Bluetooth reader, so a read can start without opening the
        // device list.
        Blueaddress = userController.getBlueToothAddress();
        btName = userController.getBlueToothName();
        // Keeps the screen on while the user waits for card reads and captures.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        deviceController = new DeviceController();
        uiHandler = deviceController.getUiHandler();
        // All reader results reach handleMyHandler through this listener. The worker threads post
        // to uiHandler, which comes from the same controller, so the flow relies on the controller
        // delivering those messages here.
        deviceController.setOnDeviceResponseListener(new DeviceController.IOnDeviceResponseListener() {
            @Override
            public void onResponse(Message message) {
                Log.e(TAG, "onResponse what = " + message.what);
                handleMyHandler(message);
            }
        });

        // Shown by readIDCardByNFC while the card is held to the phone.
        alertDialog = new AlertDialog
                .Builder(this)
                .setTitle("提示")
                .setMessage("请把身份证慢慢贴近NFC模块...")
                .create();

        // Back can cancel the spinner, but a touch outside it cannot, so a stray tap does not hide
        // an ongoing read.
        processDia = new ProgressDialog(this);
        processDia.setCanceledOnTouchOutside(false);
        processDia.setCancelable(true);
        processDia.setIndeterminate(true);
        processDia.setMessage("加载中..");

        // findViews must run before initEvents, which attaches listeners to the views it looks up.
        findViews();
        initEvents();
        isDeviceInit = false;

        // A device without Bluetooth only gets a toast here. onStart checks the adapter for null
        // before using it.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
        }

        // Fetches the readers and builds the NFC callback before the user can press Read.
        initDevice();

        // The App Indexing client must exist before onStart, which connects it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }
    //联通产品选择监听
    private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{

        /**
         * Both callbacks are empty. The chosen product is read from mSpinner only when submitWlan
         * builds the form.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a dialog: card fields,
     * contact phone, install address, card expiry, photo and video paths, file existence, then the
     * portrait file. Only then does it compress the photo and post. A ParseException from a
     * non-yyyyMMdd end date escapes to the Upload click handler.
     */
    private void  submitWlan()  throws ParseException {
        // These views are filled only by ShowIdCardInfo or simulation, so an empty one means no
        // card has been read since the last clear.
        if (TextUtils.isEmpty(mTvIdNum.getText())
                || TextUtils.isEmpty(mTvIdName.getText())
                || TextUtils.isEmpty(mTvIdAddress.getText())
                || TextUtils.isEmpty(mTvIdSex.getText())
                || TextUtils.isEmpty(mTvIdVaildDate.getText())
                || TextUtils.isEmpty(mTvIdVaildEnd.getText())) {

            showDialog("信息缺少", "信息不全,请重新读卡");
            return;
        }

        if (TextUtils.isEmpty(mEdtPhone.getText())) {
            showDialog("信息缺少", "未输入联系人电话");
            return;
        }

        if (TextUtils.isEmpty(mEdtInstallAddress.getText())) {
            showDialog("信息缺少", "未输入安装地址");
            return;
        }

        //联通增加
        String selectedWlanProduct=mSpinner.getSelectedItem().toString();
        //判断身份证是否过期
        if(!mTvIdVaildEnd.getText().toString().contains("长期")) {
            String endTime = mTvIdVaildEnd.getText().toString();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date endDate = sdf.parse(endTime);
            Calendar today = Calendar.getInstance();
            Calendar vaildEnd = Calendar.getInstance();
            vaildEnd.setTime(endDate);
            if (today.after(vaildEnd)) {
                showDialog("身份证过期","身份证已经过期！");
                return;
            }
        }


        // A null or empty path means the photo was never taken or was dropped by clearInfo.
        if (TextUtils.isEmpty(photoPath)) {
            showDialog("信息缺少", "请拍摄脸部照");
            return;
        }
        if (TextUtils.isEmpty(videoPath)) {
            showDialog("信息缺少", "请拍摄视频");
            return;
        }
        String sex = mTvIdSex.getText().toString();
        File photoFile = new File(photoPath);
        // A path can be set while no file exists, for example when the camera was cancelled after
        // the path was assigned.
        if (!photoFile.exists()) {
            showDialog("信息缺少", "请拍摄脸部照");
            return;
        }
        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            showDialog("信息缺少", "请拍摄视频");
            return;
        }
        if (avaFile == null || !avaFile.exists() || avaFile.length() == 0) {
            showDialog("信息缺少", "身份证头像为空");
            return;
        }
        // From here on, hideProgress runs in both HTTP callbacks.
        showProgress("上传信息", "正在上传....");

        //图片压缩
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "COMPRESS_JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        // BitmapUtils writes a compressed copy at the temp file's path and returns a path. The
        // value 60 is passed straight through to it.
        String comPicUrl = BitmapUtils.compressImage(photoPath, image.getPath(),60);
        File comPicFile = new File(comPicUrl);

        Log.e(TAG, "Avatar filepath:" + avaFile.getAbsolutePath());
        Log.e(TAG, "Photo filepath:" + photoFile.getAbsolutePath());
        Log.e(TAG, "Compressed photo filepath:" + comPicFile.getAbsolutePath());

        //联通
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(UrlConstans.getSubmitWlanUrl()).
                addHeader("spotinfo", userController.getHeaderSign()).
                addParams("phonenum", mEdtPhone.getText().toString()).
                addParams("addr", mEdtInstallAddress.getText().toString()).
                addParams("product", selectedWlanProduct).
                addParams("attachphone", mEdtAttachPhone.getText().toString()).
                addParams("custname", mTvIdName.getText().toString()).
                addParams("idnum", mTvIdNum.getText().toString()).
                addParams("custaddr", mTvIdAddress.getText().toString()).
                addParams("idexpdate", mTvIdVaildEnd.getText().toString()).
                addParams("idphotob64", "00000000").
                addParams("sex", sex.equals("男") ? "1" : "0").
                addParams("ideffdate", currentIDCardInfo.getPeriod()).
                addParams("nation", mTvIdNation.getText().toString()).
                addParams("issuedat", mTvIdDepartment.getText().toString()).
                addParams("gestureno", mGestureNum + "").
                addParams("sign", userController.getSubmitSign(mEdtPhone.getText().toString(), mTvIdNum.getText().toString()));

        // file0 falls back to the original photo when no compressed file exists, but it always
        // uses the original photo's name. file1 is the video and file2 the card portrait.
        postFormBuilder.addFile("file0", photoFile.getName(), comPicFile.exists()?comPicFile:photoFile).
                addFile("file1", videoFile.getName(), videoFile).
                addFile("file2", avaFile.getName(), avaFile).
                build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideProgress();
                Toast.makeText(CertificationActivity_lan.this, "服务器错误！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e(TAG, response);
                hideProgress();
                BaseResponse baseResponse = NetworkUtils.parse(response, BaseResponse.class);
                if (baseResponse == null) {
                    showDialog("错误", "和服务器通讯出现问题，请检查网络连接并重试");
                    return;
                }
                if (NetworkUtils.isUnauthorized(CertificationActivity_lan.this, baseResponse)) {
                    return;
                }
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(CertificationActivity_lan.this);
                builder.setTitle("反馈信息");
                builder.setMessage(baseResponse.getInfo());
                // Code 0 means success. The form is cleared at once, before the dialog is shown,
                // and cancelling the dialog scrolls back to the top.
                if (baseResponse.getCode() == 0) {
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mScrollView.fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                    clearInfo();
                }
                // The request can finish after the user has left the page, and showing a dialog on
                // a finishing activity would fail.
                if (!isFinishing()) {
                    builder.create().show();
                }
            }
        });


    }

    /**
     * 设备初始化
     */
    private void initDevice() {
        // The dialog is created once and reused if initDevice runs again.
        if (mInitProDialog == null) {
            mInitProDialog = new ProgressDialog(this);
            mInitProDialog.setTitle("设备初始化");
            mInitProDialog.setMessage("设备初始化中......");
            mInitProDialog.setCancelable(false);
            mInitProDialog.setCanceledOnTouchOutside(false);
        }
        mInitProDialog.show();

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        //初始化硕日设备
        mNFCReaderHelper = DeviceController.getsRnfcCardReader(this);
        mSR_BTCardReader = DeviceController.getSrBluetoothCardReader(this);
        //初始化凯润设备
        mKT_BTCardReader = DeviceController.getKtBluetoothCardrReader(this);

        // On first creation btCardReaderBrand still holds its initial 1, so the KT branch runs
        // here. The device id is the major and minor ids joined as text, for example 3 and 12 give
        // "312".
        if (btCardReaderBrand == 1) {
            deviceId = String.valueOf(mKT_BTCardReader.getMajorId()) + String.valueOf(mKT_BTCardReader.getMinorId());
            softVersion = mKT_BTCardReader.getSoftVer();
        } else if (btCardReaderBrand == 2) {
            deviceId = mSR_BTCardReader.getDeviceId();
            softVersion = mSR_BTCardReader.getSoftVersion();
            apiVersion = mSR_BTCardReader.getAPIVersion();
        }

        //初始化Sharereference变量
        server_selected = ShareReferenceSaver.getData(this, "CN.COM.SR.SelIndex");
        //初始化Servers and Ports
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
        // Uses the address and port loaded above, so it must follow the switch.
        initShareReference();

        //初始化NFC回调
        initReaderCallback();

        isDeviceInit = true;
        mInitProDialog.dismiss();

    }

    private void initReaderCallback() {
        // NfcAdapter.ReaderCallback exists only from API 19 (KitKat). Below that, nfcCallBack
        // stays null and only a toast is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Toast.makeText(this, "Android版本不支持NFC功能！", Toast.LENGTH_SHORT).show();
        } else {
            try {
                nfcCallBack = new NfcAdapter.ReaderCallback() {
                    @Override
                    public void onTagDiscovered(Tag tag) {
                        // The tag is handed to uiHandler so that the NFC_START case runs on the
                        // handler's thread rather than the thread that delivered the tag.
                        Message message = new Message();
                        message.what = NFC_START;
                        message.obj = tag;
                        Log.e("NfcCallBack", message.toString());
                        uiHandler.sendMessage(message);
                    }
                };
            } catch (NoClassDefFoundError error) {
                Log.e(TAG, "android version too low, can not use nfc");
            }
        }
    }

    /**
     * 初始化事件
     */
    private void initEvents() {
        // The saved read method decides the path: 0 means Bluetooth, 1 means NFC, and anything
        // else asks the user through chooseMethod, which also saves the answer.
        mBtnRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // The gesture number is shown before recording, and takeVideo runs only after the
                // user confirms.
                new AlertDialog.Builder(CertificationActivity_lan.this)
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
        // The path is set in onActivityResult. Pressing play while playing does nothing, so
        // playback is not restarted.
        mBtnPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mVideoView.isPlaying()) {
                    mVideoView.start();
                }
            }
        });
        // A bad end date is caught here and only printed. No dialog or progress is shown, because
        // the date is parsed before showProgress.
        mBtnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //调用接口
                    submitWlan();
                } catch (ParseException e) {
                    //日期解析异常
                    e.printStackTrace();
                }
            }
        });

        // Returning false leaves the touch to the spinner's own handling.
        mSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Only the path is checked here. Whether the file exists is left to the preview screen.
        mImgFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(photoPath)) {
                    Toast.makeText(CertificationActivity_lan.this, "请先拍照", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(CertificationActivity_lan.this, ImagePreviewActivity.class);
                intent.putExtra("url", photoPath);
                startActivity(intent);
            }
        });
    }

    /**
     * The camera is asked for low quality (0) and a 6-second limit. videoPath is set by
     * createVideoFileOld before launch, so it is set even if recording is cancelled. The catch
     * covers the case where no app can take the intent.
     */
    private void takeVideo() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 6);
            File videoFile = createVideoFileOld();
            Uri videoURI = Uri.fromFile(videoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoURI);

            try {

                startActivityForResult(intent, REQUEST_TAKE_VIDEO);

            } catch (Exception e) {

                if (this != null) {

                    Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();

                }

                e.printStackTrace();

            }
        } else {
            if (this != null) {
                Toast.makeText(this, "没有内存卡", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Creates a uniquely named .mp4 in the app-specific movies directory and records its path. It
     * returns null and leaves videoPath unchanged if the file cannot be created.
     */
    private File createVideoFile() {
        // Create a video file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String videoFileName = "MP4_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        File video = null;
        try {
            video = File.createTempFile(
                    videoFileName,  /* prefix */
                    ".mp4",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        videoPath = video.getAbsolutePath();
        return video;
    }

    /**
     * Names the file by milliseconds since the epoch in the shared pictures directory. It always
     * returns a File and records videoPath whether or not the directory could be created.
     */
    private File createVideoFileOld() {
        File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!outDir.exists()) {
            outDir.mkdirs();
        }
        File outFile = new File(outDir, System.currentTimeMillis() + ".mp4");
        videoPath = outFile.getAbsolutePath();
        return outFile;
    }

    /**
     * The photo counterpart of createVideoFileOld: a .jpg named by milliseconds in the shared
     * pictures directory, with photoPath recorded before the camera runs.
     */
    private File createImageFileOld() {
        File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!outDir.exists()) {
            outDir.mkdirs();
        }
        File outFile = new File(outDir, System.currentTimeMillis() + ".jpg");
        photoPath = outFile.getAbsolutePath();
        return outFile;
    }

    /**
     * The photo counterpart of createVideoFile, in the app-specific directory. It returns null on
     * an IOException.
     */
    private File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * The method continues only when some app handles image capture. Otherwise the tap does
     * nothing. The output file URI is passed so the camera writes to photoPath.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = createImageFileOld();
            // Continue only if the File was successfully created
            if (photoFile == null) {
                Toast.makeText(this, "创建图片文件失败", Toast.LENGTH_SHORT).show();
            } else {
                // The path where we want the final photo to be stored
                Uri photoURI = Uri.fromFile(photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                try {
                    startActivityForResult(intent, REQUEST_TAKE_PICTURE);
                } catch (Exception e) {

                    if (this != null) {
                        Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
                    }

                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Saving the choice first means later Read taps go straight to that method. Here Bluetooth is
     * the negative button and NFC the positive one.
     */
    private void chooseMethod() {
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
     * With a saved device, it clears the form first, which also drops any photo and video paths,
     * and then reads. Without one, it opens the device list. After a device is picked, the user
     * must press Read again, because onActivityResult only stores the device.
     */
    private void readIdCardByBt() {
        if (Blueaddress != null && btName != null) {
            clearInfo();
            readIDCardBlueTooth();
        } else {
            // Launch the DeviceListActivity to see devices and do scan
            Intent serverIntent = new Intent(CertificationActivity_lan.this, DeviceListActivity.class);
            startActivityForResult(serverIntent, READ_IDCARD_CONNECT_DEVICE);
        }
    }

    /**
     * Reader mode is enabled through the NFC helper with nfcCallBack. The read continues only when
     * a tag reaches NFC_START.
     */
    protected void readIDCardByNFC() {
        if (mNfcAdapter == null)//无法获取NFC设备
        {
            Toast.makeText(this, "该设备不支持NFC功能！", Toast.LENGTH_SHORT).show();
        } else {
            alertDialog.show();
            clearInfo();
            mNFCReaderHelper.EnableSystemNFCMessage(nfcCallBack);
        }
    }

    /**
     * A null or empty address or a null name stops the read with a toast. Connecting runs off the
     * UI thread, and the result comes back as REGISTER_BLUETOOTH.
     */
    protected void readIDCardBlueTooth() {
        if (Blueaddress == null) {
            Toast.makeText(this, "请选择蓝牙设备，再读卡!", Toast.LENGTH_SHORT).show();
            return;
        } else if (Blueaddress.length() <= 0) {
            Toast.makeText(this, "请选择蓝牙设备，再读卡!", Toast.LENGTH_SHORT).show();
            return;
        } else if (btName == null) {
            Toast.makeText(this, "请选择蓝牙设备，再读卡!", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                iDReadingCount++;
                // The brand is set from the name on each attempt, so TranslateIdCardInfo casts the
                // result to the matching type. For example, "kt-01" upper-cases to "KT-01" and
                // selects 1.
                if (btName.toUpperCase().startsWith("SR")) {
                    btCardReaderBrand = 2;
                } else if (btName.toUpperCase().startsWith("KT")) {
                    btCardReaderBrand = 1;
                } else {
                    btCardReaderBrand = -1;
                }
                if (btCardReaderBrand == 1) {
                    isRegisterBT = mKT_BTCardReader.connectBt(Blueaddress);
                } else if (btCardReaderBrand == 2) {
                    isRegisterBT = mSR_BTCardReader.registerBlueCard(Blueaddress);
                } else {
                    // An unknown name prefix counts as a failed connection.
                    isRegisterBT = false;
                }
                uiHandler.sendEmptyMessage(REGISTER_BLUETOOTH);
            }
        }).start();
    }

    /**
     * Dispatches reader and NFC messages. 0 and the KT success code go to the success path. -1 to
     * -12 and the KT failure codes go to the error path, where obj must be non-null. Unlisted
     * codes are ignored.
     */
    private void handleMyHandler(Message msg) {
        switch (msg.what) {
            case 0: /* 操作成功*/
                handleReturnSuccessMsg(msg);
                break;

            case -1:
            case -2:
            case -3:
            case -4:
            case -5:
            case -6:
            case -7:
            case -8:
            case -9:
            case -10:
            case -11:
            case -12:
                handleReturnErrorMsg(msg);
                break;

            case 1: //开始读卡
                clearInfo();
                Toast.makeText(this, "开始读卡...", Toast.LENGTH_LONG).show();
                break;

            case 20000002:
                Log.e(TAG, msg.obj.toString());
                break;

            // brand 2 is set so TranslateIdCardInfo casts the result to IdentityCardZ. The read's
            // outcome is expected as a later message handled by the success or error cases.
            case NFC_START:
                if (alertDialog.isShowing()) {
                    alertDialog.cancel();
                }
                Log.e(TAG, "NFC 返回调用");
                clearInfo();
                showLoadingDialog();
                if (mNFCReaderHelper.isNFC((Tag) msg.obj)) {
                    mTvInfo.setText("是身份证，正在读取。。。请勿移动身份证");
                    btCardReaderBrand = 2;
                    mNFCReaderHelper.readIDCard();
                } else {
                    cancelLoadingDialog();
                    mTvInfo.setText("不是身份证");
                    Log.e(TAG, "NFC返回的Tag不可用");
                }
                break;

            // When the last activity result was the device picker for a card read, this starts a
            // Bluetooth read and also runs the success path on this message.
            case 20:
                switch (actionType) {
                    case READ_IDCARD_CONNECT_DEVICE: /**********读卡并返回读卡结果******/
                        readIDCardBlueTooth();
                        handleReturnSuccessMsg(msg);
                        break;

                    default:
                        handleReturnSuccessMsg(msg);
                        break;
                }
                break;

            // A successful connect starts a second worker for the blocking read. For KT, result
            // codes 0 to 3 map to the KT codes. Any other code leaves what at 0 and obj null,
            // which takes case 0 and ends in the 读卡失败 message from ShowIdCardInfo.
            case REGISTER_BLUETOOTH: /*********注册蓝牙结果*****/
                if (isRegisterBT) {
                    showLoadingDialog();
                    new Thread() {
                        @Override
                        public void run() {
                            if (btCardReaderBrand == 1) {
                                Message cardItemMsg = Message.obtain();
                                IdCardItem cardItem = mKT_BTCardReader.readIDCard();
                                if (cardItem.result_code == 0) {
                                    cardItemMsg.what = KT_READ_SUCCESS_MSG;
                                    cardItemMsg.obj = cardItem;
                                } else if (cardItem.result_code == 1) {
                                    cardItemMsg.what = KT_READ_FAILED_PARSE_ERROR;
                                    cardItemMsg.obj = "读卡失败：身份证数据解析失败";
                                } else if (cardItem.result_code == 2) {
                                    cardItemMsg.what = KT_READ_FAILED_TIMEOUT;
                                    cardItemMsg.obj = "读卡失败：读卡超时";
                                } else if (cardItem.result_code == 3) {
                                    cardItemMsg.what = KT_READ_FAILED_BLUETOOTH_NOT_LINK;
                                    cardItemMsg.obj = "读卡失败：蓝牙连接失败";
                                }
                                uiHandler.sendMessage(cardItemMsg);
                            } else if (btCardReaderBrand == 2) {
                                // The SR branch posts nothing itself. The argument 30 is passed
                                // straight to the library.
                                mSR_BTCardReader.readCard(30);
                            }
                        }
                    }.start();
                } else {
                    // Covers both a failed connection and an unknown name prefix, since both leave
                    // isRegisterBT false.
                    cancelLoadingDialog();
                    Toast.makeText(CertificationActivity_lan.this, "请确认蓝牙设备已经连接，再读卡!", Toast.LENGTH_SHORT).show();
                }
                break;

            case KT_READ_SUCCESS_MSG:
                handleReturnSuccessMsg(msg);
                break;

            case KT_READ_FAILED_PARSE_ERROR:
            case KT_READ_FAILED_TIMEOUT:
            case KT_READ_FAILED_BLUETOOTH_NOT_LINK:
                handleReturnErrorMsg(msg);
                break;
        }
    }

    /**
     * Looks up every view field. setSupportActionBar must come before getSupportActionBar so that
     * the up arrow applies to this toolbar.
     */
    private void findViews() {
        mScrollView = findViewById(R.id.scrollView);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTvBase64 = findViewById(R.id.tvBase64);
        // The Base64 view stays hidden. Only simulation writes to it, as the source of its avatar.
        mTvBase64.setVisibility(View.GONE);
        mTvInfo = findViewById(R.id.tvInfo);
        mImgAvatar = findViewById(R.id.img_avatar);
        mBtnRead = findViewById(R.id.btnRead);
        mVideoView = findViewById(R.id.videoView);
        mVideoCover = findViewById(R.id.videoCover);
        mEdtPhone = findViewById(R.id.edtPhone);
        mEdtPhone.requestFocus();
        mEdtInstallAddress = findViewById(R.id.edtInstallAddress);
        mEdtAttachPhone = findViewById(R.id.edtAttachPhone);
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
        // The end-date view is invisible but still holds the value that submitWlan checks and
        // sends.
        mTvIdVaildEnd.setVisibility(View.INVISIBLE);
        mBtnTakePhoto = findViewById(R.id.btnTakePhoto);
        mBtnTakeVideo = findViewById(R.id.btnTakeVideo);
        mImgFace = findViewById(R.id.imgFace);
        mBtnPlayVideo = findViewById(R.id.btnPlayVideo);
        mBtnUpload = findViewById(R.id.btnUpLoadFile);
        mSpinner = findViewById(R.id.spinner);
    }

    /**
     * Resets both images to placeholders, drops the photo and video paths so they must be taken
     * again, and empties the card text views. It leaves the edit fields, mTvIdVaildEnd, avaFile
     * and currentIDCardInfo unchanged.
     */
    private void clearInfo() {
        Glide.with(this).load(R.mipmap.avatarbg).into(mImgAvatar);
        Glide.with(this).load(R.mipmap.bg).into(mImgFace);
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
    }

    /**
     * Builds currentIDCardInfo from the reader's object, cast according to btCardReaderBrand. Any
     * other brand, a null object, or a KT result_code other than 0 leaves it null, which callers
     * treat as a failed read.
     */
    private void TranslateIdCardInfo(Object iciObj) {
        currentIDCardInfo = null;
        if (btCardReaderBrand == 1) {
            IdCardItem ici = (IdCardItem) iciObj;
            if (ici != null && ici.result_code == 0) {
                currentIDCardInfo = new IDCardInfo();

                // Dates are joined from their parts. period takes the form start + " - " + end,
                // which submitWlan sends as ideffdate, while periodEnd alone feeds the expiry
                // checks.
                String validStartDate = ici.useful_s_date_year + ici.useful_s_date_month + ici.useful_s_date_day;
                String validEndDate = ici.useful_e_date_year + ici.useful_e_date_month + ici.useful_e_date_day;
                // 把bitmap转换成byte[]
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The portrait bitmap is encoded as JPEG at quality 100, and the same bytes become
                // both avaFile and the stored byte array.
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
                // The 族 suffix is removed from the nation name, so 汉族 becomes 汉.
                currentIDCardInfo.setEthnicity(ici.getNationStr(ici.nation_code).replace("族", ""));
                currentIDCardInfo.setPeriod(validStartDate + " - " + validEndDate);
                currentIDCardInfo.setPeriodEnd(validEndDate);
                currentIDCardInfo.setAvatarByteArray(avatarByteArray);
                currentIDCardInfo.setAvatarBitmap(ici.picBitmap);
            }
        } else if (btCardReaderBrand == 2) {
            // birth must be at least 8 characters in yyyyMMdd form, or substring throws. For
            // example, "19881214" splits into "1988", "12" and "14".
            IdentityCardZ icz = (IdentityCardZ) iciObj;
            if (icz != null) {
                currentIDCardInfo = new IDCardInfo();

                String birth = icz.birth;
                String year = birth.substring(0, 4);
                String month = birth.substring(4, 6);
                String day = birth.substring(6, 8);

                // The raw avatar bytes go to avaFile, while the displayed bitmap is decoded from
                // the same bytes by IDImageUtil.
                avaFile = FileUtil.bytesToFilePrivate(this, icz.avatar);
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
     * The order matters: the spinner is dismissed, the data translated, and then shown, whether or
     * not translation succeeded. Upload is enabled only when the expiry and age checks pass, and
     * those checks show their own dialogs.
     */
    private void handleReturnSuccessMsg(Message message) {
        cancelLoadingDialog();
        TranslateIdCardInfo(message.obj);
        ShowIdCardInfo();
        if (currentIDCardInfo != null) {
            mBtnUpload.setEnabled(true);
            if (!checkCurrentIDCardInfoCondition(currentIDCardInfo)) {
                mBtnUpload.setEnabled(false);
            }
            Log.i(TAG, "读取" + iDReadingCount + "次");
            repeatRead();
        } else {
            BuglyLog.e(TAG, "In handleReturnSuccessMsg():读卡后身份证信息异常，当前身份证信息为空");
        }
    }

    /**
     * Returns true only for an unexpired card whose holder is 16 or older. Any exception from the
     * end date, such as a value that is not a date, counts as bad card data. A negative age from
     * IDCardUtils is also bad data, and 16 itself passes.
     * A long-term (长期) card has no end date to check.
     */
    private boolean checkCurrentIDCardInfoCondition(IDCardInfo currentIDCardInfo) {
        boolean result = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        if (!currentIDCardInfo.getPeriodEnd().contains("长期")) {
            try {
                Date endDate = sdf.parse(currentIDCardInfo.getPeriodEnd());
                Calendar today = Calendar.getInstance();
                Calendar vaildEnd = Calendar.getInstance();
                vaildEnd.setTime(endDate);
                if (today.after(vaildEnd)) {
                    showDialog("身份证过期", "身份证已经过期！");
                    return result;
                }
            } catch (Exception e) {
                showDialog("身份证信息异常", "身份证信息异常，请重读身份证！");
                BuglyLog.e(TAG, "读卡后身份证信息异常，当前身份证信息中的有效期信息为：" + currentIDCardInfo.getPeriodEnd());
                return result;
            }
        }

        int age = IDCardUtils.getAge(currentIDCardInfo.getBirth());
        if (age < 0) {
            showDialog("身份证信息异常", "身份证信息异常，请重读身份证！");
            BuglyLog.e(TAG, "读卡后身份证信息异常，当前身份证信息中的生日信息为：" + currentIDCardInfo.getBirth());
        } else if (age < 16) {
            showDialog("年龄不合规", "只有年龄超过16周岁的公民才能办理！");
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Both the info line and a toast show obj's text, so every error message must carry a non-null
     * obj.
     */
    private void handleReturnErrorMsg(Message message) {
        cancelLoadingDialog();
        Object err = message.obj;
        mTvInfo.setText(err.toString());

        Toast.makeText(CertificationActivity_lan.this, err.toString(), Toast.LENGTH_SHORT).show();
        repeatRead();
    }

    /**
     * Empty. Both result handlers call it as their last step.
     */
    private void repeatRead() {
    }

    /**
     * A null card shows 读卡失败. Otherwise each field goes to its primary view and, for number, name
     * and address, to a second copy. mTvIdVaildEnd gets periodEnd for submitWlan.
     */
    private void ShowIdCardInfo() {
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
            mTvIdVaildEnd.setText(currentIDCardInfo.getPeriodEnd());

            mImgAvatar.setImageBitmap(currentIDCardInfo.getAvatarBitmap());

            Log.e(TAG, "显示身份证信息!");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The client is connected before AppIndex start uses it.
        client.connect();
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            Log.e("blue", "activity isNotEnabled");
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // This reuses REQUEST_SET_SERVER for the Bluetooth enable prompt. That branch in
            // onActivityResult acts only when resultCode is 100.
            startActivityForResult(enableIntent, REQUEST_SET_SERVER);
        }
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    protected void onStop() {
        // Stops the reader service before the activity stops. The AppIndex end call comes before
        // disconnect because it needs the client.
        ReaderManagerService.stopServer();
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is recorded, including camera results, so case 20 in handleMyHandler sees
        // whichever request returned last.
        actionType = requestCode;// 记录当前操作
        Log.e(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {

                    Blueaddress = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    btName = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_NAME);

                    // Accepts only six colon-separated hex pairs, such as 00:1A:2B:3C:4D:5E. A
                    // rejected address is shown and not saved, but Blueaddress has already been
                    // overwritten.
                    if (!Blueaddress.matches("([0-9a-fA-F][0-9a-fA-F]:){5}([0-9a-fA-F][0-9a-fA-F])")) {
                        mTvInfo.setText("address:" + Blueaddress + " is wrong, length = " + Blueaddress.length());
                        break;
                    }

                    if (userController != null) {
                        userController.saveBlueToothAddress(Blueaddress);
                        userController.saveBlueToothName(btName);
                    }

                    // An unrecognized prefix leaves the previous brand in place here, while
                    // readIDCardBlueTooth sets -1 for it.
                    if (btName.toUpperCase().startsWith("SR")) {
                        btCardReaderBrand = 2;
                    } else if (btName.toUpperCase().startsWith("KT")) {
                        btCardReaderBrand = 1;
                    }

                    Log.e(TAG, "onActivityResult: 蓝牙设备后");
                    Log.e(TAG, "Blueaddress: " + Blueaddress);
                    Log.e(TAG, "btName: " + btName);

                }
                break;
            case REQUEST_SET_SERVER:
                // 100 is the settings screen's own result code. The index already in
                // server_selected is saved, then the returned address and port are pushed to the
                // readers.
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
                // Only the address is updated. The name is not read and nothing is saved.
                if (resultCode == Activity.RESULT_OK) {
                    Blueaddress = data.getExtras()
                            .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    if (!Blueaddress.matches("([0-9a-fA-F][0-9a-fA-F]:){5}([0-9a-fA-F][0-9a-fA-F])")) {
                        mTvInfo.setText("address:" + Blueaddress + " is wrong, length = " + Blueaddress.length());
                        break;
                    }

                }
                break;
            case READ_IDCARD_CONNECT_DEVICE:

                // Saves the picked device. The brand is not set here because readIDCardBlueTooth
                // derives it from btName on each read.
                if (resultCode == Activity.RESULT_OK) {
                    Blueaddress = data.getExtras()
                            .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    btName = data.getExtras()
                            .getString(DeviceListActivity.EXTRA_DEVICE_NAME);
                    if (!Blueaddress.matches("([0-9a-fA-F][0-9a-fA-F]:){5}([0-9a-fA-F][0-9a-fA-F])")) {
                        mTvInfo.setText("address:" + Blueaddress + " is wrong, length = " + Blueaddress.length());
                        break;
                    }

                    if (userController != null) {
                        userController.saveBlueToothAddress(Blueaddress);
                        userController.saveBlueToothName(btName);
                    }
                }
                break;
            case 5:
                // 100 marks a valid result. A missing extra falls back to 1.
                if (resultCode == 100) {
                    iDReadingNum = data.getIntExtra("readingNum", 1);
                }
                break;
            case REQUEST_TAKE_PICTURE:
                // photoPath was set before launch, so Glide loads the file the camera wrote.
                if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(photoPath)) {
                    File photoFile = new File(photoPath);
                    try {
                        Glide.with(CertificationActivity_lan.this).load(photoFile).into(mImgFace);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                break;

            case REQUEST_TAKE_VIDEO:

                // Plays the new clip at once and hides the cover that clearInfo shows.
                if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(videoPath)) {
                    mVideoView.setVideoPath(videoPath);
                    mVideoView.start();
                    mVideoCover.setVisibility(View.INVISIBLE);
                }

                break;
        }


    }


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
        // Clearing, choosing the read method, changing the Bluetooth device and filling sample
        // data. The device change reuses READ_IDCARD_CONNECT_DEVICE, so its result is saved the
        // same way as from readIdCardByBt.
        switch (item.getItemId()) {
            case R.id.action_clear:
                clearInfo();
                break;
            case R.id.action_setReadMethod:
                setReadCardMethod();
                break;
            case R.id.action_changeBluttooth:
                // Launch the DeviceListActivity to see devices and do scan
                Intent serverIntent = new Intent(CertificationActivity_lan.this, DeviceListActivity.class);
                startActivityForResult(serverIntent, READ_IDCARD_CONNECT_DEVICE);
                break;
            case R.id.action_simulation:
                simulation();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Here Bluetooth (0) is the positive button and NFC (1) the negative one, the reverse of
     * chooseMethod's layout.
     */
    private void setReadCardMethod() {
        new AlertDialog.Builder(CertificationActivity_lan.this)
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
                .create()
                .show();
    }

    /**
     * 模拟读卡数据
     */
    private void simulation() {
        mTvIdNum.setText("000000199001010001");
        mTvIdName.setText("谁动了");
        mTvIdAddress.setText("广东省广州市sa萨拉来看啊雷克萨斯名缀氨酸越秀区富力新天地");
        mTvIdVaildDate.setText("20121001-20201001");
        mTvIdVaildEnd.setText("20170322");
        mTvBase64.setText("/9j/4AAQSkZJRgABAQEAYABgAAD/2wBDAAgGBgcGBQgHBwcJCQgKDBQNDAsLDBkSEw8UHRofHh0aHBwgJC4nICIsIxwcKDcpLDAxNDQ0Hyc5PTgyPC4zNDL/2wBDAQkJCQwLDBgNDRgyIRwhMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjL/wAARCAB+AGYDASIAAhEBAxEB/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/8QAHwEAAwEBAQEBAQEBAQAAAAAAAAECAwQFBgcICQoL/8QAtREAAgECBAQDBAcFBAQAAQJ3AAECAxEEBSExBhJBUQdhcRMiMoEIFEKRobHBCSMzUvAVYnLRChYkNOEl8RcYGRomJygpKjU2Nzg5OkNERUZHSElKU1RVVldYWVpjZGVmZ2hpanN0dXZ3eHl6goOEhYaHiImKkpOUlZaXmJmaoqOkpaanqKmqsrO0tba3uLm6wsPExcbHyMnK0tPU1dbX2Nna4uPk5ebn6Onq8vP09fb3+Pn6/9oADAMBAAIRAxEAPwD36iiigAoorgPGXxGi0S4l06yTfeKOXYZVfb60Alc7DVNa07RoDNf3UcK9gTyfoOprg9W+MGmWruljBJPjozfKK8p1C91LX717u5kkllfjJ6Y9Paqx0DUJDkRDH1o5ktx+zm9j0ZPjTJj57Jc+zf8A1q39E+Lek38whvY5LZm6OeV/GvFX0C/jP+qqu9jdW/342GPaneLE6c0fWNtdW95As1tMksbDIZDkEVNXzR4Y8Xal4du1kictFn5oS2Fb/PrXv3h7xLp/iOySe0lXzNoLxE/Mh9xSA2aKKKACiiigAooooAyvEmrjQ9Au78jc0aHYvqx6CvArS2m16+e8uiXZ2yxxXqPxWuWXRre1XI8yTLHPb0rkPD9sYLQHGM1FR2RrTjdl2z0mGBAqLj8K047MBOlOhHIq+oytcjbZ3RikZrWYPUVUuNJhnBDoD9RW4wphGBSTa2G4pnB6n4Wi5eJcH0xVLw9qd14V12KZXZUziRAM7lzyK9AmRWB9a47xJpuSJlH1ropzu7M5qtNJXR7xa3Md3axXETBo5FDKQeCDUtcn8Orr7V4RgDPueNmVsnOOeK6ytzkCiiigAooooA85+KMTSHTjg7C23PvmstYvs9qFTqBW/wCOryG8VbNVYvbyKxbsGyOPfisiZDtO0VzVJJvQ7aUGkmykk11n5c/TNWYdQuo3CzRrt9ec1RY6ivmtEAMKSoAJJNNsrrUJ4lW9hUMfQEEVFtDbmV7HS+fEYi+azZr+cyYihDJ65NTxxg2R9RWRd3V9bwuLWNC6/wB4E5/KklccnYtNNOXDMNo9MVHfxi5spMjsTUMMmqSxwNcRrllyw5G01p+SogII68U9pESfNE1/hchj8Pzg/wDPX+ldzXK+BJoF0YWaAiSM7myOua6quxO+pwTVpWCiiigkKKKKAOA8So6apOhQDzHVhz1HFVgAzYro/FFkHaG6CjgbScflXLsxjlrlnGzZ6MZ80YlswKEOBk1A6IqZIwxqdJ9y5zWbf3JilLMrMqg4UDOTUWNLl2NSLfFCwBgGFZY15vsAf7HMG7oV5FaVncmRcpnYfWjYCytuuzOOahfC5HoM1YkmVRjNUi3mS8HjB5oQjf8ABsS/6RMi4VgFz711lYXhW0W10nKkne5J/Dit2uuC908+s7zYUUUVRmFFFFADZI0ljKOoZTwQa8/1y3W21KWNFIUHIHtXoVct4usj5aXsYzj5H+nY1nVV4m1CfLKxy0U23gmlmubdRmSQA+lU/NBO39aZJYwTHe8YZh3IrlWm53xdy2uo2pX73FTwXsDjajDPpWWtrHnaLaM++KtRafBH84jVW9QKbaG0WJ3JPFafh2wF/dFZM7EXLYrGeT95truPC9ibexNw4w8vT/d7VpTjdmFWfLHQ2440hjVEUKqjAAp9FFdJwBRRRQAUUUUAFcB4v8Sk62miQEFFQvOffsP8+1drqN9Hp1jLdSkYRcgZ6n0r5/j1OS88VTXUjHMrvwTnA7Ck9UyofEjZmna3mOScA1attVhIyXH41WuoxOhJrGk0uZzuiP4Zrjsmdt2tjrBqlvu++BSTarBtO18muOGlXxbB/nVu306aNgHOaTSK5mzbiuWmkDgnA5rtPA3ildTNzpk3E1s5CEn7654x9K4qOPybdj04rB8Jas2n+OfN/gMjbuOozXRSMa2qPoiimRSLNEsiHKsMg0+tjkCiiigBGYKpZiAB1JrlNa8bWtlmKx2zy9C/8K/41ymreJb7UtyyT7Yu6R/KP/r1zDTm5uML9xep9TWMqnYtR7m3quuXd/E8lzKzZBwueB9BXncErLdl14KOTx6c11N9J+4IH3QK5KwkWS8m54LNiqp3e4m0nc7i0uRcQ5HenljC+7sKw9LnMLGLnAPFbjHcMnpWM48rsdVOXMi0b1JI1Cj5+/FIud3NVowoPHep2YImTWW5psQ6pdLb2rknGRxXHaMzf20kjdSCT+NaesTPcyeXn931rP0zEmpSCMnCcE/5+ldcY2hc5akrux6dp3iy903CbhNCP+Wb/wBDXaaT4o0/VSsauYZz/wAs5OCfp615IXBA5zU6ymMLIhIYHOQcYqVOxHKe30V5/pXjS6hhxcoLlcfKS20j8cHNFX7SIuVnnmo3BjiEKf6yQ4/CnwReVEqiqcx83WBu/hBArTX7tYMsqXzYgYDuMfSvO3uZbUS+UxV1bHH616FMN7SoemM159qcYS+kUdGbJropGUzo/DV290imaQsy8ZPeu/gtcxDPevIYJXsxFLGTk5H616b4a1eS9sk8wHcABn1qK8dbnRQktjSa12c1z+t6qLLKDJ4ORmumuZGJIzXnfioFZrj5m6jv7VnRim9TStJxWhkf8JHPLcSJsXawwPUVs6BFNHbvMc7pGBbNclpcSyXKFq9Ctx5VlhfTNb1HZWOOL5ndl1ZA5G3jmrJHyke1UbIZiRz1bk1oY4zXKbj7KQeWyk/dOKKphjHO4U43cmimB//Z");
        mTvIdSex.setText("男");

        mImgAvatar.setImageBitmap(BitmapUtils.stringtoBitmap(mTvBase64.getText().toString()));

        // A new 122-byte array gives avaFile a non-zero length, so submitWlan's portrait check
        // passes.
        byte[] bytes = new byte[122];
        avaFile = FileUtil.bytesToFilePrivate(this, bytes);

        String birth = "19881214";
        String year = birth.substring(0, 4);
        String month = birth.substring(4, 6);
        String day = birth.substring(6, 8);

        mTvIdYear.setText(year);
        mTvIdMonth.setText(month);
        mTvIdDay.setText(day);
        // The expiry and age checks use these fixed strings, not the values shown above. An
        // expired end date disables Upload and returns before the age check.
        String birthDayString = "20010324";
        String idCardValidEndDateString = "20170324";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            Date endDate = sdf.parse(idCardValidEndDateString);
            Calendar today = Calendar.getInstance();
            Calendar vaildEnd = Calendar.getInstance();
            vaildEnd.setTime(endDate);
            if (today.after(vaildEnd)) {
                showDialog("身份证过期", "身份证已经过期！");
                mBtnUpload.setEnabled(false);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        int age = IDCardUtils.getAge(birthDayString);
        Log.d(TAG, "当前年龄：" + age);
        // Only an age under 16 disables Upload here. There is no separate negative-age case as in
        // checkCurrentIDCardInfoCondition.
        if (age < 16) {
            showDialog("年龄不合规", "只有年龄超过16周岁的公民才能办理！");
            mBtnUpload.setEnabled(false);
        }
    }

    /**
     * Safe to call when the spinner is not showing, so every result path can call it
     * unconditionally.
     */
    private void cancelLoadingDialog() {
        if (processDia.isShowing())
            processDia.dismiss();
    }

    /**
     * Only the NFC helper and the SR Bluetooth reader receive the server. The KT reader is not
     * given one.
     */
    private void initShareReference() {
        if (!server_address.equals("") && server_port != 0) {
            mNFCReaderHelper.setTheServer(server_address, server_port);
            mSR_BTCardReader.setTheServer(server_address, server_port);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the spinner so a dialog still showing does not outlive the destroyed
        // activity's window. The shared NFC reader is then released from DeviceController.
        if (processDia.isShowing()) {
            processDia.dismiss();
            processDia.cancel();
        }
        DeviceController.clearRnfcCardReader();
        super.onDestroy();
    }

    /**
     * Connected in onStart and disconnected in onStop. It is built in onCreate.
     */
    private GoogleApiClient client;

    /**
     * Builds the view action for this page that onStart passes to AppIndex start and onStop passes
     * to AppIndex end.
     */
    public Action getIndexApiAction() {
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
