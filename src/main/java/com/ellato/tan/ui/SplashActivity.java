/*
 * Runs the launch screen: it asks for storage and phone-state permissions, collects device
 * identifiers, starts the analytics and attribution SDKs, asks a configuration server which ad
 * slots to use, then shows a splash ad, a full-screen video ad, both in turn, or neither before
 * opening WebGameActivity. Control moves through two handlers: handler receives the permission
 * result and the server's decision from background threads, and mHandler (a WeakHandler that calls
 * handleMsg) runs the ad-stage transitions and their 2000 ms fallbacks. The required order is
 * permissions, then the OAID lookup on API levels above P, then realInit, then the config request,
 * then ad loading. Flags such as hasDoneInit, mHasLoaded, mHasVideoAdLoaded, goVideoadCount and
 * goMainCount keep steps from repeating when callbacks and timeouts race.
 */
package com.ellato.tan.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.action.BaiduAction;
import com.bun.miitmdid.core.JLibrary;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.elsavia.sdk.GismSDK;
import com.ellato.tan.R;
import com.ellato.tan.bean.XmwTimeData;
import com.ellato.tan.util.DeviceUtil;
import com.ellato.tan.util.MetaUtils;
import com.ellato.tan.util.MiitHelper;
import com.ellato.tan.util.TTAdManagerHolder;
import com.ellato.tan.util.WeakHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏页：检查权限、初始化统计SDK，并按后台配置展示开屏广告和全屏视频广告
 */

public class SplashActivity extends Activity implements WeakHandler.IHandler{
    /**
     * In milliseconds; used both as the splash SDK load timeout passed to loadSplashAd and as the
     * delay of every fallback message posted to mHandler.
     */
    private static final int AD_TIME_OUT = 2000;
    /**
     * Default slot ids; getADFromCP replaces each one with the server's "kp" or "qsp" value when
     * that value is non-empty.
     */
    private String AdNativeId = "887305395";
    private String AdFullScreenVideoId="945082490";

    /**
     * Codes 1 to 7 go through mHandler and are handled in handleMsg; the TIMEOUT codes act only if
     * the matching loaded flag is still false when they fire.
     */
    private static final int MSG_IMAGE_TIMEOUT_GO_MAIN = 1;
    private static final int MSG_VIDEO_TIMEOUT_GO_MAIN = 2;
    private static final int MSG_IMAGE_TIMEOUT_TO_VIDEO =3;
    private static final int MSG_IMAGE_GO_MAIN = 4;
    private static final int MSG_IMAGE_GO_VIDEO=5;
    private static final int MSG_VIDEO_GO_MAIN=6;
    private static final int MSG_ALL_VIDEO_TIMEOUT_GO_MAIN = 7;

    /**
     * Codes for handler, sent from the OkHttp callback in getADFromCP; they differ from
     * PERMISSION_REQUEST_CODE (0), which the same handler also receives.
     */
    private static final int MSG_GO_GAME = 121;
    private static final int MSG_GO_SHOWAD = 122;


    /**
     * Set from the server reply before MSG_GO_SHOWAD is sent; together they pick one of four ad
     * paths and decide whether the end of the splash stage leads to the video or to the game.
     */
    private boolean showAdNative=false;
    private boolean showAdVideo=false;

    private TTAdNative mTTAdNative;
    private FrameLayout mSplashContainer;
    /**
     * Static, so it outlives the instance: on non-OPPO devices a later SplashActivity that finds
     * another instance recorded here finishes at once.
     */
    private static Activity mActivity;
    /**
     * Set in onStop; the next onResume, once permissions are settled, drops all pending mHandler
     * messages and goes straight to the game.
     */
    private boolean mForceGoMain;
    private Context mContext;
    /**
     * Ensures realInit runs once, although the OAID success, OAID failure and 500 ms fallback
     * paths can all arrive.
     */
    private boolean hasDoneInit=false;
    LinearLayout layoutRoot;
    ImageView  ivPic;
    AlertDialog dialog;
    /**
     * Bound to the looper of the thread that constructs the activity, so background callbacks post
     * here to run UI work and ad loading on that thread.
     */
    Handler handler=new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 0 means all permissions are granted; on API levels above P the OAID lookup must
            // finish first so initXMWData can use it, otherwise init starts directly.
            if(msg.what==PERMISSION_REQUEST_CODE){
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                        initOAID();
                    }else{
                        realInit();
                    }
            }else if(msg.what==MSG_GO_GAME){
                Toast.makeText(mContext,"资源初始化中……",Toast.LENGTH_SHORT).show();
                goToMainActivity();
            }else if(msg.what==MSG_GO_SHOWAD){
                //设置广告链接
                //显示图片广告优先，视频广告顺延。
                if(showAdNative && !showAdVideo){
                    // Splash only: if the SDK has not answered after 2000 ms,
                    // MSG_IMAGE_TIMEOUT_GO_MAIN opens the game.
                    loadAd(3,AdNativeId,TTAdConstant.VERTICAL);
                    mHandler.sendEmptyMessageDelayed(MSG_IMAGE_TIMEOUT_GO_MAIN, AD_TIME_OUT);
                }else if(!showAdNative && showAdVideo){
                    // Video only: MSG_VIDEO_TIMEOUT_GO_MAIN opens the game if no video has loaded
                    // after 2000 ms.
                    loadAd(4,AdFullScreenVideoId,TTAdConstant.VERTICAL);
                    mHandler.sendEmptyMessageDelayed(MSG_VIDEO_TIMEOUT_GO_MAIN, AD_TIME_OUT);
                }else if(showAdNative && showAdVideo){
                    // Both: the splash goes first, and MSG_IMAGE_TIMEOUT_TO_VIDEO starts the video
                    // load instead of leaving if the splash has not loaded within 2000 ms.
                    loadAd(3,AdNativeId,TTAdConstant.VERTICAL);
                    mHandler.sendEmptyMessageDelayed(MSG_IMAGE_TIMEOUT_TO_VIDEO, AD_TIME_OUT);
                }else{
                    Toast.makeText(mContext,"资源初始化中……",Toast.LENGTH_SHORT).show();
                    goToMainActivity();
                }
            }
        }
    };
    /**
     * True until permissions have been requested once; startAppSettings sets it back so that
     * returning from system settings runs the check again.
     */
    private boolean isNeedCheck = true;
    /**
     * Serves both as the permission request code and as the what of the message that continues
     * startup on handler.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    protected String[] needPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Tracks whether the reward ad's download has reported activity; onIdle resets it.
     */
    private boolean mHasShowDownloadActive = false;
    private final WeakHandler mHandler = new WeakHandler(this);

    /**
     * Makes sure the full-screen video is requested at most once, whether the splash timed out or
     * ended by error, skip or time-over.
     */
    int goVideoadCount=0;
    /**
     * Makes MSG_VIDEO_GO_MAIN open the game only once, since a video can report complete, skip and
     * close one after another.
     */
    int goMainCount=0;

    /**
     * Set by every splash callback; the splash timeouts act only while it is still false.
     */
    private boolean mHasLoaded;

    private TTRewardVideoAd mttRewardVideoAd;
    private TTFullScreenVideoAd mttFullVideoAd;

    /**
     * Video counterpart of mHasLoaded, checked by MSG_VIDEO_TIMEOUT_GO_MAIN and
     * MSG_ALL_VIDEO_TIMEOUT_GO_MAIN.
     */
    private boolean mHasVideoAdLoaded;


    String phoneType="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Manufacturer string; "OPPO" skips the single-instance check and changes how onAdTimeOver
        // behaves after a click.
        phoneType =  Build.MANUFACTURER;

        if(!"OPPO".equals(phoneType)){
            // Another instance is already recorded, so this one closes without initialising
            // anything.
            if (mActivity!=null && !mActivity.equals(this)){

                finish();
                return;
            }

            mActivity=this;
        }

        //获取TTAdManager对象
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        // The ad manager's own permission request runs before the view is set; the app's own check
        // follows in onResume.
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);
        //创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = ttAdManager.createAdNative(this);
        initView();
    }
    private void initView() {
        // mContext is set here, so everything that uses it, including dialogs and
        // goToMainActivity, depends on onCreate having run.
        this.setContentView(R.layout.activity_splash);
        mSplashContainer = findViewById(R.id.splash_container);
        this.mContext=this;

    }
    /**
     * Builds, but does not attach, a full-screen layer: the drawable named bg_splash, cropped to
     * fill, with a bold loading caption 100 px above the bottom edge. getIdentifier returns 0 when
     * no drawable has that name.
     */
    public View  setLoadView(){
        RelativeLayout rootView = new RelativeLayout(this);
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        ImageView img = new ImageView(this);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setImageResource(this.getResources().getIdentifier("bg_splash","drawable",this.getPackageName()));

        RelativeLayout.LayoutParams imglp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imglp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        img.setLayoutParams(imglp);
        rootView.addView(img,imglp);

        TextView content  = new TextView(this);
        content.setTextColor(getResources().getColor(R.color.appBlack));
        content.setTextSize(18);
        content.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        content.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        content.setText("资源初始化中……");
        RelativeLayout.LayoutParams tv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        tv.bottomMargin=100;
        rootView.addView(content,tv);
        return rootView;
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Reports the resume to AppLog, keyed by this instance's string form and its hash; onPause
        // reports the matching pause.
        AppLog.onActivityResumed(this.toString(),this.toString().hashCode());

        // The first resume, or a return from settings, runs the permission check; later resumes
        // act only if the activity was stopped in between.
        if (isNeedCheck) {
            checkPermissions(needPermissions);
        }else{
            Toast.makeText(this,"资源初始化中……",Toast.LENGTH_SHORT);
                if (mForceGoMain) {
                    // Pending timeouts and ad-stage messages are dropped so none of them fires
                    // after the switch to the game.
                    mHandler.removeCallbacksAndMessages(null);
                    goToMainActivity();
            }
        }

    }

  @Override
     protected void onPause() {
        super.onPause();
        AppLog.onActivityPause();
    }

    @Override
  protected void onStop() {
        super.onStop();
        // Any stop, for example while an ad page or another app covers the screen, makes the next
        // resume skip the rest of the ad flow.
        mForceGoMain = true;
    }


    /*-----------------------------检查权限相关------------------------------*/
    private void checkPermissions(String... permissions) {
        // If anything is missing, the system dialog appears and the flow continues in
        // onRequestPermissionsResult; otherwise startup continues through handler with code 0.
        List<String> needRequestPermissionList = findDeniedPermissions(permissions);
        if (null != needRequestPermissionList
                && needRequestPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissionList.toArray(
                            new String[needRequestPermissionList.size()]),
                    PERMISSION_REQUEST_CODE);
        }else{
            isNeedCheck = false;
            handler.sendEmptyMessage(PERMISSION_REQUEST_CODE);
        }
    }
    /**
     * A permission is listed when it is not granted or when the platform says a rationale should
     * be shown, so an empty list means everything is granted.
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<String>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this,
                    perm) != PackageManager.PERMISSION_GRANTED
                    ||
                    ActivityCompat.shouldShowRequestPermissionRationale(
                            this, perm)) {
                needRequestPermissionList.add(perm);
            }
        }
        return needRequestPermissionList;
    }


    /**
     * Returns false at the first result that is not granted; an empty array yields true.
     */
    private boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // A denial still clears isNeedCheck, so the next onResume does not request again
                // while the dialog is up; startAppSettings turns the check back on.
                if (verifyPermissions(grantResults)) {
                    isNeedCheck = false;
                    handler.sendEmptyMessage(PERMISSION_REQUEST_CODE);
                } else {
                    showMissingPermissionDialog();
                    isNeedCheck = false;
                }
                break;
        }
    }

    /**
     * Replaces any dialog already showing with a non-cancelable one whose only ways out are
     * opening settings or finishing the activity.
     */
    private void showMissingPermissionDialog() {

        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        dialog  = new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage("当前游戏缺少必要权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限。")
                .setPositiveButton("设置", null)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // The positive button's listener is set after show(), because the button exists only then;
        // attaching it to the Button itself keeps the dialog open while the user goes to settings.
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAppSettings();
            }
        });
    }

    private void startAppSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9 the app details screen is opened by action and package URI; the FROYO branch
        // names the legacy settings component and passes the package as an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName",mContext.getPackageName());
        }
        mContext.startActivity(intent);
        // Forces a fresh permission check in onResume when the user comes back.
        isNeedCheck = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
    public void initOAID(){
        // JLibrary is initialised before its context is used for the phone-state check; without
        // that permission no id lookup is started here.
        JLibrary.InitEntry(this);
        if (DeviceUtil.getInstance().selfPermissionGranted(JLibrary.context,Manifest.permission.READ_PHONE_STATE)) {
            getMDIdsAndInit(this);
        }
    }
    public void getMDIdsAndInit(Context context) {
        // The lookup races a 500 ms timer: whichever of OnIdsAvalid, OnIdsFail or initmHandler
        // comes first stores the OAID and calls realInit, and hasDoneInit turns the others into
        // no-ops.
        MiitHelper.AppIdsUpdater listener = new MiitHelper.AppIdsUpdater() {

            @Override
            public void OnIdsAvalid(boolean isSupport, @NonNull String oaid, @Nullable String vaid, @Nullable String aaid) {

                // Dashes become '$'; an empty OAID is stored as "", so initXMWData falls back to
                // ANDROID_ID.
                if(!TextUtils.isEmpty(oaid)){
                    XmwTimeData.getInstance().OAID=oaid.replace("-","$");
                }else{
                    XmwTimeData.getInstance().OAID="";
                }
                if(!hasDoneInit){
                    Log.e("zxy","OnIdsAvalid:"+XmwTimeData.getInstance().OAID);
                    realInit();
                    hasDoneInit=true;
                }
            }

            @Override
            public void OnIdsFail(int code) {
                XmwTimeData.getInstance().OAID="";
                if(!hasDoneInit){
                    Log.e("zxy","OnIdsFail："+code);
                    realInit();
                    hasDoneInit=true;
                }
            }


        };
        MiitHelper.getInstance().getDeviceIds(context, listener);
        //启动一个0.5s的计时器，若无OAID回调，直接继续初始化
        initmHandler.sendEmptyMessageDelayed(1,500);
    }
    /**
     * Handler for the 500 ms fallback; built with the no-argument constructor, it uses the looper
     * of the thread that constructs the activity.
     */
    Handler initmHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(!hasDoneInit){
                    Log.e("zxy","OAID不支持无回调");
                    XmwTimeData.getInstance().OAID="";
                    realInit();
                    hasDoneInit=true;
            }
        }
    };




    /**
     * Starts the SDKs once, then requests the ad config on a new thread; the outcome returns on
     * handler as MSG_GO_SHOWAD or MSG_GO_GAME.
     */
    public void realInit(){
        ttInit();
        //挂起一个子线程到后台请求广告数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                getADFromCP("http://cms.adconfig.example/Api/openVideo?channel=superaxc&pt=android");
            }
        }).start();

    }
    /**
     * Makes ttInit idempotent if realInit is reached twice.
     */
    boolean ttInit=false;
    private void ttInit(){
        if(!ttInit){
            GismSDK.onLaunchApp();
            // AppLog is configured from manifest meta-data: the integer TT_APPID turned into a
            // string, and the TT_APP_CHANNEL string.
            InitConfig config = new InitConfig(MetaUtils.getInstance().getMetaInt("TT_APPID") + "",MetaUtils.getInstance().getMetaString("TT_APP_CHANNEL"));
            config.setUriConfig(0);
            AppLog.setEnableLog(false);//调试模式，true会打印更多日志
            config.setEnablePlay(true);//启动后上报ba_app_enter事件
            config.setAutoStart(true);//自动曝光上报设置
            AppLog.init(this, config);
            BaiduAction.logAction("START_APP");
            // 百度的的激活完毕
            initXMWData(this);
            ttInit=true;
        }
    }
    /**
     * Fills the shared XmwTimeData singleton, whose UUID and agent_id are later read by ADEvent
     * and the reward ad payload.
     */
    public void initXMWData(Context context){
        XmwTimeData.getInstance().IMEI=DeviceUtil.getInstance().creatUUIDNew(context);
        // UUID is the OAID, or ANDROID_ID when the OAID is null or empty, joined to IMEI by '-':
        // OAID "ab$cd" with IMEI "x1" gives "ab$cd-x1".
        if(TextUtils.isEmpty(XmwTimeData.getInstance().OAID)){
            String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            XmwTimeData.getInstance().UUID = androidID+"-"+ XmwTimeData.getInstance().IMEI;
        }else{
            XmwTimeData.getInstance().UUID = XmwTimeData.getInstance().OAID+"-"+ XmwTimeData.getInstance().IMEI;
        }

        // head_arg is JSON text assembled by concatenation from UUID and DeviceUtil values under
        // the keys imei, aid, system and model.
        XmwTimeData.getInstance().head_arg="{\"imei\":\""+XmwTimeData.getInstance().UUID+"\",\"aid\":\""+DeviceUtil.getInstance().getaid(context)+"\",\"system\":\""+DeviceUtil.getInstance().getSys()+"\",\"model\":\""+DeviceUtil.getInstance().getSystemModel()+"\"}";
        XmwTimeData.getInstance().agent_id= DeviceUtil.getInstance().getChannelFromApk(context,"u8channel_");

        // Logs an "SDK init" event with one parameter through AppLog; a JSONException only prints
        // its trace.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("param1", "SDK init");
            AppLog.onEventV3("SDK init",jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 加载广告
     * type 请求的广告类型 3：开屏；4：全屏视频；1：激励视频
     * adID 请求的广告id
     * orientation 全屏视频广告方向 2：横屏；1：竖屏
     */
    public void loadAd(int type, final String adID, int orientation) {
        // Without an ad client nothing is loaded and no callback comes, so only the caller's
        // timeout message can move the flow on.
        if (mTTAdNative == null) {
            return;
        }
        // Type 3 is the splash ad, requested at 1080x1920 with deep links enabled and the SDK's
        // own timeout set to AD_TIME_OUT.
        if(type==3){
        AdSlot adSlot = new AdSlot.Builder().setCodeId(adID).setSupportDeepLink(true).setImageAcceptedSize(1080, 1920).build();
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            @MainThread
            public void onError( final int code, final String message) {
                Log.d("zxy",message);
                // Error and timeout both end the splash stage: to the game when no video is
                // configured, otherwise to the video.
                mHasLoaded = true;
                if(!showAdVideo){
                    mHandler.sendEmptyMessage(MSG_IMAGE_GO_MAIN);
                }else{
                    mHandler.sendEmptyMessage(MSG_IMAGE_GO_VIDEO);
                }
            }


            @Override
            @MainThread
            public void onTimeout() {
                mHasLoaded = true;
                if(!showAdVideo){
                    mHandler.sendEmptyMessage(MSG_IMAGE_GO_MAIN);
                }else{
                    mHandler.sendEmptyMessage(MSG_IMAGE_GO_VIDEO);
                }

            }

            @Override
            @MainThread
            public void onSplashAdLoad(final TTSplashAd ad) {
                mHasLoaded = true;
                if(!showAdVideo){
                    // Cancels the fallback that MSG_GO_SHOWAD posted for this path, since the SDK
                    // has answered.
                    mHandler.removeMessages(MSG_IMAGE_TIMEOUT_GO_MAIN);
                }else{
                    mHandler.removeMessages(MSG_IMAGE_TIMEOUT_TO_VIDEO);
                }
                if (ad == null) {
                    return;
                }
                View view = ad.getSplashView();
                if (view != null) {
                    // The ad view replaces any previous content; if the ad supplies no view, the
                    // splash stage ends at once.
                    mSplashContainer.removeAllViews();
                    mSplashContainer.addView(view);
                } else {
                    if(!showAdVideo){
                        mHandler.sendEmptyMessage(MSG_IMAGE_GO_MAIN);
                    }else{
                        mHandler.sendEmptyMessage(MSG_IMAGE_GO_VIDEO);
                    }
                }

                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    // Remembers a click so that the OPPO branch of onAdTimeOver can stay on the
                    // ad.
                    boolean isclick=false;
                    @Override
                    public void onAdClicked(View view, int type) {
                        isclick=true;
                        Log.e("zxy","onAdClicked");
                        // ADEvent makes a blocking network call, so each report runs on a new
                        // thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ADEvent(3,"click",adID);
                            }
                        }).start();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ADEvent(3,"show",adID);
                            }
                        }).start();
                    }

                    @Override
                    public void onAdSkip() {
                        if(!showAdVideo){
                            mHandler.sendEmptyMessage(MSG_IMAGE_GO_MAIN);
                        }else{
                            mHandler.sendEmptyMessage(MSG_IMAGE_GO_VIDEO);
                        }
                    }

                    @Override
                    public void onAdTimeOver() {//OPPO上点击过广告时不跳转
                        // On OPPO a clicked ad does not advance the flow when its time runs out;
                        // the mForceGoMain path in onResume then moves on if the activity was
                        // stopped. Other devices always advance here.
                        if("OPPO".equals(phoneType)){
                            if(isclick){
                                Log.e("zxy","click and onAdTimeOver");
                            }else{
                                if(!showAdVideo){
                                    mHandler.sendEmptyMessage(MSG_IMAGE_GO_MAIN);
                                }else{
                                    mHandler.sendEmptyMessage(MSG_IMAGE_GO_VIDEO);
                                }
                            }
                        }else{
                            if(!showAdVideo){
                                mHandler.sendEmptyMessage(MSG_IMAGE_GO_MAIN);
                            }else{
                                mHandler.sendEmptyMessage(MSG_IMAGE_GO_VIDEO);
                            }
                        }

                    }
                });


                // Download-type ads get a listener that toasts progress states; hasShow limits the
                // downloading toast to the first progress report.
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(new TTAppDownloadListener(){
                        boolean hasShow=false;
                        @Override
                        public void onIdle() {
                        }
                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes,
                                                     String fileName, String appName) {
                            if (!hasShow) {
                                showToast("下载中...");
                                hasShow = true;
                            }
                        }
                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes,
                                                     String fileName, String appName) {
                            showToast("下载暂停...");
                        }
                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes,
                                                     String fileName, String appName) {
                            showToast("下载失败...");
                        }
                        @Override
                        public void onDownloadFinished(long totalBytes,
                                                       String fileName, String appName) {
                        }
                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });
                }
            }
        }, AD_TIME_OUT);
        }else if(type==4){
            // Type 4 is the full-screen video in the given orientation; every way it ends, by load
            // error, close, completion or skip, sends MSG_VIDEO_GO_MAIN.
            AdSlot adSlot = new AdSlot.Builder().setCodeId(adID).setSupportDeepLink(true).setImageAcceptedSize(1080, 1920).setOrientation(orientation).build();
            mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    mHasVideoAdLoaded = true;
                    mHandler.sendEmptyMessage(MSG_VIDEO_GO_MAIN);
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                    mHasVideoAdLoaded = true;
                    // A video that follows the splash is guarded by MSG_ALL_VIDEO_TIMEOUT_GO_MAIN,
                    // a video-only flow by MSG_VIDEO_TIMEOUT_GO_MAIN; the matching one is
                    // cancelled.
                    if(showAdNative){
                        mHandler.removeMessages(MSG_ALL_VIDEO_TIMEOUT_GO_MAIN);
                    }else{
                        mHandler.removeMessages(MSG_VIDEO_TIMEOUT_GO_MAIN);
                    }
                    mttFullVideoAd = ad;
                    mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ADEvent(4,"show",adID);
                                }
                            }).start();
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ADEvent(4,"click",adID);
                                }
                            }).start();
                        }
                        @Override
                        public void onAdClose() {
                           mHandler.sendEmptyMessage(MSG_VIDEO_GO_MAIN);
                        }
                        @Override//视频播放完成
                        public void onVideoComplete() {
                            mHandler.sendEmptyMessage(MSG_VIDEO_GO_MAIN);
                        }
                        @Override
                        public void onSkippedVideo() {
                            mHandler.sendEmptyMessage(MSG_VIDEO_GO_MAIN);
                        }
                    });
                }

                @Override
                public void onFullScreenVideoCached() {
                    // The ad is shown once the video is cached; showFullScreenVideo clears
                    // mttFullVideoAd, so a repeat call goes to the game instead.
                    showFullScreenVideo((Activity)mContext);
                    mHasVideoAdLoaded = true;
                }
            });
        }else if(type==1){
            // Type 1 is the reward video; this payload of game, device, ad and channel ids goes to
            // the SDK as media extra.
            JSONObject jsonObject=new JSONObject();
            try {
                    jsonObject.put("gameId","1000494");
                    jsonObject.put("user_name","");
                    jsonObject.put("uid","");
                    jsonObject.put("udid",XmwTimeData.getInstance().UUID);
                    jsonObject.put("adid",adID);
                    jsonObject.put("channelId", XmwTimeData.getInstance().agent_id);
                    jsonObject.put("type",1);
                    jsonObject.put("platform",2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        AdSlot adSlot = new AdSlot.Builder().setCodeId(adID).setSupportDeepLink(true).setImageAcceptedSize(1080, 1920).setRewardName("金币").setRewardAmount(3).setUserID("user123").setMediaExtra(jsonObject.toString())
                    .setOrientation(TTAdConstant.VERTICAL).build();

        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                mHasVideoAdLoaded = true;
                mHandler.sendEmptyMessage(MSG_VIDEO_GO_MAIN);
            }
            @Override
            public void onRewardVideoCached() {
                // Showing waits for the cache callback; showRewardVideo clears the stored ad so it
                // is shown only once.
                showRewardVideo((Activity)mContext);
                mHasVideoAdLoaded = true;
            }

            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                mHasVideoAdLoaded = true;
                if(showAdNative){
                    mHandler.removeMessages(MSG_ALL_VIDEO_TIMEOUT_GO_MAIN);
                }else{
                    mHandler.removeMessages(MSG_VIDEO_TIMEOUT_GO_MAIN);
                }
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {

                    }
                    @Override
                    public void onAdVideoBarClick() {

                    }
                    @Override
                    public void onAdClose() {
                        mHandler.sendEmptyMessage(MSG_VIDEO_GO_MAIN);
                    }
                    @Override
                    public void onVideoComplete() {//播放结束
                        mHandler.sendEmptyMessage(MSG_VIDEO_GO_MAIN);
                    }

                    @Override
                    public void onVideoError() {//播放出错
                        mHandler.sendEmptyMessage(MSG_VIDEO_GO_MAIN);
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

                    }

                    @Override
                    public void onSkippedVideo() {//点击跳过
                        mHandler.sendEmptyMessage(MSG_VIDEO_GO_MAIN);
                    }

                });

                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {

                    }


                });
            }
        });
        }
    }



    public void showRewardVideo(Activity activity) {
        // Does nothing when no reward ad is stored.
        if (mttRewardVideoAd != null) {
            mttRewardVideoAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            mttRewardVideoAd = null;
            Log.e("zxy","调用显示广告");
        }
    }

    public void showFullScreenVideo(Activity activity) {
        if (mttFullVideoAd != null) {
            mttFullVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            mttFullVideoAd = null;
        }else {
            // With no stored ad the flow moves on to the game through MSG_VIDEO_GO_MAIN.
            mHandler.sendEmptyMessage(MSG_VIDEO_GO_MAIN);
        }
    }



    private void goToMainActivity() {
        // Opens WebGameActivity and finishes this screen; on the MSG_VIDEO_GO_MAIN path
        // goMainCount keeps it from running twice.
        Intent intent = new Intent(mContext, WebGameActivity.class);
        startActivity(intent);
        mSplashContainer.removeAllViews();
        finish();
    }
    @Override
    public void handleMsg(final Message msg) {
            switch (msg.what) {
                case MSG_IMAGE_TIMEOUT_GO_MAIN:
                    if (!mHasLoaded ) {
                        goToMainActivity();
                    }
                 break;

                case MSG_VIDEO_TIMEOUT_GO_MAIN:
                     if(!mHasVideoAdLoaded){
                         goToMainActivity();
                     }
                 break;

                // The splash has not loaded within 2000 ms and a video is also configured: the
                // video is requested with its own 2000 ms guard and marked as requested, so a
                // later splash error cannot request it again.
                case MSG_IMAGE_TIMEOUT_TO_VIDEO:
                    if (!mHasLoaded ) {
                        loadAd(4,AdFullScreenVideoId,TTAdConstant.VERTICAL);
                        mHandler.sendEmptyMessageDelayed(MSG_ALL_VIDEO_TIMEOUT_GO_MAIN, AD_TIME_OUT);
                        goVideoadCount=1;
                    }
                    break;

                case MSG_IMAGE_GO_MAIN:
                    goToMainActivity();
                    break;
                 case MSG_IMAGE_GO_VIDEO:
                     // The splash ended by error, timeout, skip, missing view or time-over with a
                     // video configured; the count check stops a second request after
                     // MSG_IMAGE_TIMEOUT_TO_VIDEO already made one.
                     if(goVideoadCount<=0){
                         loadAd(4,AdFullScreenVideoId,TTAdConstant.VERTICAL);
                         mHandler.sendEmptyMessageDelayed(MSG_ALL_VIDEO_TIMEOUT_GO_MAIN, AD_TIME_OUT);
                         goVideoadCount=1;
                     }

                     break;
                case  MSG_VIDEO_GO_MAIN:
                    if (goMainCount<=0){
                        goToMainActivity();
                        goMainCount=1;
                    }

                    break;
                // Fallback for a video requested after the splash; it fires only if that video
                // never loaded.
                case MSG_ALL_VIDEO_TIMEOUT_GO_MAIN:
                    if(!mHasVideoAdLoaded){
                        goToMainActivity();
                    }
                    break;
            }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * 调用后台接口获取广告数据
     */
    public void getADFromCP(String url) {
        //初始化一个client
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).build();
        //创建一个Request
        final Request request = new Request.Builder().url(url).get().build();
        //new call
        Call call = client.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            // A network failure means no ads: both flags are cleared and the game opens through
            // MSG_GO_GAME on handler.
            @Override
            public void onFailure(Call call, IOException e) {
                showAdNative=false;
                showAdVideo=false;
                handler.sendEmptyMessage(MSG_GO_GAME);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    // Reads the whole body on the OkHttp callback thread; ads are considered only
                    // when the reply is a JSON object whose status is 1.
                    JSONObject jb=new JSONObject(response.body().string());
                    if(jb.optInt("status")==1){
                        // kp holds the splash slot id and qsp the full-screen video slot id; a
                        // missing or empty key leaves that ad off and its default id in place.
                        String kp=jb.optString("kp");
                        String qsp=jb.optString("qsp");
                        if(!TextUtils.isEmpty(kp)){
                            showAdNative=true;
                            AdNativeId=kp;
                        }
                        if(!TextUtils.isEmpty(qsp)){
                            showAdVideo=true;
                            AdFullScreenVideoId=qsp;
                        }
                        // Sent even when both keys are empty, in which case MSG_GO_SHOWAD falls
                        // through to the game.
                        handler.sendEmptyMessage(MSG_GO_SHOWAD);
                    }else{
                        showAdNative=false;
                        showAdVideo=false;
                        handler.sendEmptyMessage(MSG_GO_GAME);
                    }
                } catch (JSONException | IOException e) {
                    // A malformed body or a read error is handled like a failed request.
                    showAdNative=false;
                    showAdVideo=false;
                    handler.sendEmptyMessage(MSG_GO_GAME);
                    e.printStackTrace();
                }
            }
        });
    }
    /** 广告回传行为事件（同步请求，需在子线程调用）
     * type 曝光位置类型 3：开屏；4：全屏视频
     * lx 行为 click/show
     * adID 曝光位置 ID
     */
    public void ADEvent(int type,String lx,String adID) {
        // The event is sent as GET query parameters: agent_id, UUID, the slot id, the type (3
        // splash, 4 full-screen) and the action (show or click).
        String url="http://wap.adtrack.example/api/csjAdsApi.php?gameId=1000494&channelId="+ XmwTimeData.getInstance().agent_id+"&user_name=&udid="+ XmwTimeData.getInstance().UUID+"&adid="+adID+"&type="+type+"&lx="+lx+"&platform=2";
        //初始化一个client
        OkHttpClient client=new OkHttpClient() ;
        //创建一个Request
        final Request request = new Request.Builder().url(url).build();
        //new call
        Call call = client.newCall(request);
        try {
            // Blocking call, so callers run it on a new thread; every exception, including a reply
            // that is not JSON, is caught and printed.
            final Response response = call.execute();
            JSONObject jb=new JSONObject(response.body().string());
            jb.optString("status");
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    @Override
    public boolean onKeyDown( int keyCode, android.view.KeyEvent event) {
        // Back is consumed to show the exit dialog; other keys return false.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            exitDialog();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        exitDialog();
    }
    public void exitDialog() {
        // 创建退出对话框
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);  //创建一个对话框
        builder.setTitle("退出确认");//左上角标题
        builder.setMessage("现在还早，要不要再玩一会？");
        builder.setCancelable(true);
        builder.setPositiveButton("好吧",   new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // 退出
        builder.setNeutralButton("一会再玩", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button only closes the dialog; this neutral button finishes every
                // activity in the task affinity and then kills the process.
                finishAffinity();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.show();
    }
}
