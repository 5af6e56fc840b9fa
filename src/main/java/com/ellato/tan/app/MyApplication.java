/*
 * Runs once per process at startup to set up the app's third-party SDKs. It creates the WeChat API
 * object and gives MetaUtils the application context. After that, ucInit and initTTAD read ids and
 * keys through MetaUtils to initialise the Baidu action, Gism and TT ad SDKs. Last, it starts X5
 * WebView core initialisation, whose callbacks only log the result.
 */
package com.ellato.tan.app;

import android.app.Application;
import android.util.Log;

import com.baidu.mobads.action.BaiduAction;
import com.bun.miitmdid.core.JLibrary;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.elsavia.sdk.GismConfig;
import com.elsavia.sdk.GismSDK;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.ellato.tan.R;
import com.ellato.tan.util.MetaUtils;
import com.ellato.tan.util.TTAdManagerHolder;

public class MyApplication extends Application {


    /**
     * Set in onCreate and shared statically, so it is null until the Application has been created.
     */
    public static IWXAPI api;

    @Override
    public void onCreate() {
        super.onCreate();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // Done before ucInit and initTTAD, which read their ids and keys through MetaUtils.
        MetaUtils.getInstance().initContext(getApplicationContext());

        ucInit();
        // The TTAD_APPID meta value is read as an int and passed on as its decimal string.
        initTTAD(String.valueOf(MetaUtils.getInstance().getMetaInt("TTAD_APPID")));

        QbSdk.initX5Environment(getApplicationContext(),  new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                // x5內核初始化完成的回調，为true表示x5内核加载成功
                Log.d("MyApplication","加载内核是否成功:"+isX5Core);
            }

            @Override
            public void onCoreInitFinished() {
                Log.d("MyApplication","onCoreInitFinished");
            }
        });

    }

    private void ucInit() {
        // Baidu takes the app id as an int and the key as a string, both read from manifest
        // meta-data.
        int baiduAppid =MetaUtils.getInstance().getMetaInt("BAIDU_APP_ID");
        String baiduAppkey =MetaUtils.getInstance().getMetaString("BAIDU_APP_KEY");
        JLibrary.InitEntry(this);
        BaiduAction.init(this, baiduAppid, baiduAppkey); //初始化appId，appsecret

        // Concatenating with "" turns the int id into a string, e.g. 12345 becomes "12345".
        String appId =  MetaUtils.getInstance().getMetaInt("ALI_GISM_APP_ID") +"";
        String appName =  MetaUtils.getInstance().getMetaString("ALI_GISM_APP_NAME");
        String appChannel =  MetaUtils.getInstance().getMetaString("ALI_GISM_APP_CHANNEL");
        GismConfig config = GismConfig.newBuilder(this)
                .appID(appId)
                .appName(appName)
                .appChannel(appChannel)
                .build();

        GismSDK.init(config);
    }

    /**
     * Configures TTAdSdk directly from the same TTAD_APPID meta value and the app_name string
     * resource.
     */
    private void initTtAd() {
        TTAdSdk.init(this,
                new TTAdConfig.Builder()
                        .appId(String.valueOf(MetaUtils.getInstance().getMetaInt("TTAD_APPID")))
                        .useTextureView(true) //使用TextureView控件播放视频
                        .appName(getString(R.string.app_name))
                        .titleBarTheme(-1)
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                        .debug(true)
                        .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                        .supportMultiProcess(false)//是否支持多进程，true支持
                        .build());

    }

    private void initTTAD(String appId) {
        // Hands ad SDK setup to TTAdManagerHolder with the id string.
        TTAdManagerHolder.init(this,appId);
    }

    private void ttInit(){
    }
}
