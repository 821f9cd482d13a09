/*
 * Connects a Cocos2d-x JavaScript game to native Android features. Script calls the public static
 * methods, which post view and SDK work to the UI thread. Results return to script as JavaScript
 * call strings passed to Cocos2dxJavascriptJavaBridge.evalString on the GL thread. The static
 * entry points that need the activity reach it through the static field app, so they depend on
 * onCreate having assigned it. Placement ids from setAdInfo drive reward, interstitial, banner and
 * native ads through the AT mediation classes, whose listeners report show, reward, close and
 * error events back to script, while other paths handle login, device identity and tokens, media
 * picking, clipboard, app launch and install, and lifecycle forwarding to SDKWrapper.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativePrepareExInfo;
import com.anythink.nativead.api.NativeAd;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashExListener;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kwai.monitor.log.OAIDListener;
import com.kwai.monitor.log.TurboAgent;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.volcengine.mobsecBiz.metasec.listener.ITokenObserver;
import com.volcengine.mobsecBiz.metasec.ml.MSConfig;
import com.volcengine.mobsecBiz.metasec.ml.MSManagerUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AppActivity extends Cocos2dxActivity {
    private static String TAG = "cocos日志";
    /**
     * Checked together in requestPermissionsIfNecessary: if any one of the four is missing, the
     * whole array is requested, and REQUEST_CODE_PERMISSIONS tags that request so
     * onRequestPermissionsResult can pick out its answer.
     */
    private static final String[] PERMISSIONS_REQUIRED = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.REQUEST_INSTALL_PACKAGES};
    private static final int REQUEST_CODE_PERMISSIONS = 100;
    //create a static space in the memory for AppActivity share information.
    private static AppActivity app;
    /**
     * Created in onCreate with the WECHAT_APPID string; weChatLogin registers and sends through
     * it, so it stays null until onCreate has run.
     */
    public static IWXAPI api;
    /**
     * Passed as the channel to the MSConfig builder in initMetaSec.
     */
    static String channel = "huawei";
    /**
     * Latest token delivered by the observer set up in initMetaSec; onTokenLoaded treats the empty
     * string as not yet loaded and then reads the token from MSManagerUtils directly.
     */
    static String huoshan_token = "";
    /**
     * Once true, later WeChatLogin calls return at once, so only one login request is started
     * while it stays set; it is set before the UI-thread post, so a second call arriving first
     * still sees it.
     */
    public static boolean wxlogining = false;
    /**
     * Request codes that onActivityResult uses to tell an image pick from a video pick.
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    private static final int PICK_VIDEO_REQUEST = 2;

    //var of sharetest
    private static String sharePath = "";
    private static String shareWebUrl = "";

    public static String openId = "";

    /**
     * Filled asynchronously by the OAID listener registered at the end of onCreate, so it can
     * still be null when getAppDeviceId falls back to it.
     */
    private String oaid;

    /**
     * Full-screen RelativeLayout that initViewGroup adds to the window decor view; the splash ad
     * is shown into it, and it is emptied on dismiss.
     */
    private ViewGroup splashLY;
    private ATSplashAd splashAd;

    /**
     * True while a reward request is in flight, so onCocosPlayVideoAd ignores further calls; it is
     * cleared on load success, on load failure, or when the request throws.
     */
    private Boolean rewardInLoading = false;
    /**
     * True from play start to close of a reward video; interactionView checks it so that no
     * interstitial is loaded on top.
     */
    private Boolean rewardInShow = false;
    /**
     * Wish from script: showBannerView attaches the banner only while this is true, so a load that
     * finishes after bannerHide stays hidden.
     */
    private Boolean bannerIsShow = false;

    /**
     * Wish from script for the native ad; showNativeAd returns without rendering while this is
     * false.
     */
    private Boolean nativeIsShow = false;

    /**
     * The reward ad object and the slot it was built for; loadRewardAd reuses the object only
     * while the requested slot equals mRewardVideoSlotId, and otherwise builds a new one.
     */
    private ATRewardVideoAd mRewardVideoAd;
    private String mRewardVideoSlotId;
    private ATInterstitial mInterstitialAd;

    /**
     * Banner host looked up by id banner_container in onCreate; bannerHide empties it and
     * showBannerView refills it.
     */
    private FrameLayout mBannerContainer;
    private ATBannerView mBannerView;

    /**
     * Native ad view found by id native_ad on the first loadNativeAd call.
     */
    private ATNativeAdView mATNativeAdView;
    /**
     * The native ad currently bound to the view. showFeedAd destroys the previous one before
     * replacing it, and hideNativeAd destroys it and sets it to null, so the next show starts a
     * fresh load.
     */
    private NativeAd mNativeAd;
    private ATNative atNative;

    /**
     * Source string from the last onCocosPlayVideoAd call, echoed back to script by rewardAdShow
     * and rewardAdClose.
     */
    private String from = null;

    /**
     * Set in onCreate from a 300 by 250 size scaled by the screen's x and y dpi.
     */
    private int nativeWidthPx;
    private int nativeHeightPx;


    /**
     * Cache for getDeviceAllInfo; the empty string means the value has not been computed yet.
     */
    private String _deviceInfo = "";

    /**
     * 微信登录
     */
    public static void WeChatLogin() {
        Log.d(TAG, "from cocos WeChatLogin");
        if (wxlogining) {return;}
        wxlogining = true;
        // weChatLogin works through the WX API object, so it is posted to the UI thread instead of
        // running on the caller's thread.
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: ");
                app.weChatLogin();
            }
        });
    }

    private static String escapeJs(String s) {
        String v = String.valueOf(s);
        StringBuilder sb = new StringBuilder(v.length());
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Returns true only if every entry equals PERMISSION_GRANTED, so an empty array, which a
     * cancelled request can produce, also counts as granted.
     */
    private boolean allPermissionsGranted(@NonNull int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 游客登录
     */
    public static void guestLogin() {
        Log.d(TAG, "from cocos guestLogin");
        // The id from getAppDeviceId goes into a double-quoted literal; escapeJs keeps a quote or
        // backslash in the id from ending the literal early.
        final String evalStr = "window.guestLoginCb(\""+escapeJs(AppActivity.app.getAppDeviceId())+"\")";
        // Script callbacks are evaluated on the GL thread, where the Cocos JavaScript engine runs.
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(evalStr);
            }
        });
    }

    /**
     * 显示toast
     *
     * @param str String to be printed
     */
    public static void showToast(final String str) {
        Log.d(TAG, "from cocos " + str);
        // 获取当前活动的AppActivity实例。
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: ");
                Toast.makeText(AppActivity.app, str, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 广告预加载
     * @param from 广告加载来源
     */
    public static void onCocosPreLoadVideoAd(String from) {
    }

    /**
     * 播放广告
     * @param from,extra 加载广告来源, 扩展参数 用于发放完毕回调给服务器
     */
    public static void onCocosPlayVideoAd(String _from, String extra) {
        Log.d(TAG, "from cocos from"+ _from+" extra"+extra);
        // Stored before the posted task runs, so the show and close callbacks can hand this source
        // back to script.
        AppActivity.app.from = _from;
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // While an earlier reward load is still in progress, the request is skipped
                    // entirely.
                    if(!app.rewardInLoading){
                        // Slot choice: "0" and any source not listed keep the default
                        // rewardSlotId, while csj, ylh, ks and bd take their own slots set by
                        // setAdInfo. Example: _from "ks" loads rewardAdSlot_ks, and _from "abc"
                        // loads rewardSlotId.
                        String slot_id = app.rewardSlotId;
                        if(_from.equals("0")){
                            slot_id = app.rewardSlotId;
                        }
                        else{
                            if(_from.equals("csj")){
                                slot_id = app.rewardAdSlot_csj;
                            }
                            else if(_from.equals("ylh")){
                                slot_id = app.rewardAdSlot_ylh;
                            }
                            else if(_from.equals("ks")){
                                slot_id = app.rewardAdSlot_ks;
                            }
                            else if(_from.equals("bd")){
                                slot_id = app.rewardAdSlot_bd;
                            }
                        }
                        app.loadRewardAd(extra,slot_id);
                    }
                } catch (Exception e) {
                    // loadRewardAd sets the loading flag before it decodes extra, so bad Base64 or
                    // bad JSON would leave the flag stuck; resetting it here keeps later calls
                    // from being blocked.
                    app.rewardInLoading = false;
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Passes the raw Base64 extra to script's videoExtraCallBack before the ad request starts.
     */
    public void sendExtra(String extra) {
        Log.e(TAG, "sendExtra");
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // 调用js函数
                String evalStr = "videoExtraCallBack('" + escapeJs(extra) + "')";
                Log.d(TAG, "run: evalstr"+evalStr);
                Cocos2dxJavascriptJavaBridge.evalString(evalStr);
            }
        });
    }

    /**
     * Called from onReward. When a security app id is configured, getToken posts its own
     * window.getToken call first, so that call is queued ahead of window.videoCallBack.
     */
    public void sendReward(String from) {
        Log.e(TAG, "奖励发放java调用");
        if(!getHuoshanAppid().isEmpty()){getToken();}
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // 调用js函数
                Cocos2dxJavascriptJavaBridge.evalString("window.videoCallBack('" + escapeJs(from) + "')");
                Log.e(TAG, "奖励发放完毕");
            }
        });
    }

    /**
     * Reports a reward video close to script with the stored source, whether or not a reward was
     * granted.
     */
    public void rewardAdClose() {
        Log.e(TAG, "关闭广告");
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // 调用js函数
                Cocos2dxJavascriptJavaBridge.evalString("window.videoCloseCallBack('" + escapeJs(AppActivity.this.from) + "')");
            }
        });
    }

    /**
     * Tells script that reward playback has started, tagged with the stored source.
     */
    public void rewardAdShow() {
        Log.e(TAG, "播放广告");
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // 调用js函数
                Cocos2dxJavascriptJavaBridge.evalString("window.videoShowCallBack('" + escapeJs(AppActivity.this.from) + "')");
            }
        });
    }

    /**
     * Shared error report for load failure, play failure and an ad that is not ready at show time;
     * script's loadError gets no arguments, so it cannot tell these cases apart.
     */
    public void sendLoadError() {
        Log.e(TAG, "sendLoadError");
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // 调用js函数
                String evalStr = "loadError()";
                Log.d(TAG, "run: evalstr"+evalStr);
                Cocos2dxJavascriptJavaBridge.evalString(evalStr);
            }
        });
    }

    /**
     * Tells script an interstitial closed, after interstitialShow has been cleared.
     */
    public void interactionAdClose() {
        Log.e(TAG, "关闭插页广告");
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // 调用js函数
                Cocos2dxJavascriptJavaBridge.evalString("window.intersitailCloseCallBack()");
            }
        });
    }

    /**
     * Registers the app id on every call before sending an auth request with scope
     * snsapi_userinfo; this method does not read the login result.
     */
    public void weChatLogin() {
        Log.e(TAG, "微信登陆");
        api.registerApp(getString(R.string.WECHAT_APPID));
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }

    /**
     * 回调cocos函数
     */
    public void toCocos(final String evalStr) {
        // evalStr is run exactly as given, with no escaping here, so callers must escape any
        // values they embed in it.
        Log.e(TAG, evalStr);
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(evalStr
                );
            }
        });
    }

    /**
     * Hands a login result string to script's WeChatLoginCb, escaped and wrapped in double quotes.
     */
    public static void callJsFunction(final String str) {
        System.out.println("Enter the callJsFunction" + str);
        final String evalStr = "window.WeChatLoginCb(\"" + escapeJs(str) + "\")";
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(evalStr
                );
            }
        });
    }

    public static void getAppid() {
        // Reads the appid string resource and hands it to script in single quotes.
        final String evalStr = "window.getAppid" + "('" + escapeJs(AppActivity.app.getString(R.string.appid)) + "')";
        Log.d(TAG, "getAppid: " + evalStr);
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(evalStr
                );
            }
        });
    }

    public static void getToken() {
        // The token is read synchronously on the calling thread for the configured app id; only
        // the evaluation is posted to the GL thread.
        final String evalStr = "window.getToken" + "('" + escapeJs(MSManagerUtils.get(AppActivity.app.getHuoshanAppid()).getToken()) + "')";
        Log.d(TAG, "getToken: " + evalStr);
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(evalStr);
            }
        });
    }

    /**
     * Opens the gallery picker; the choice comes back in onActivityResult under
     * PICK_IMAGE_REQUEST.
     */
    public static void getImgPath() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        app.startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    /**
     * Same picker flow with a video type filter; the result is matched by PICK_VIDEO_REQUEST.
     */
    public static void getVideoPath() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        app.startActivityForResult(intent, PICK_VIDEO_REQUEST);
    }

    // 将Bitmap转换为Base64字符串
    public static String bitmapToBase64(Bitmap bitmap) {
        // Returns null for a null bitmap or after an IOException. Otherwise it compresses to JPEG
        // at quality 30 and Base64-encodes with NO_WRAP, so the result is a single unbroken line.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);

                // Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray
                // still returns the data after close; the finally block repeats the close without
                // harm.
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("pickImg", "io exception111");
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                Log.i("pickImg", "io exception222");
                e.printStackTrace();
            }
        }
        return result;
    }
    // 将视频转换为Base64字符串
    private String convertVideoToBase64(String videoPath) {
        // Reads the whole file into one array sized from File.length, so the video and then its
        // Base64 text, about four thirds its size, are both held in memory; it returns null if the
        // file cannot be opened or read.
        try {
            File videoFile = new File(videoPath);
            FileInputStream fis = new FileInputStream(videoFile);
            byte[] buffer = new byte[(int) videoFile.length()];
            fis.read(buffer);
            fis.close();
            return Base64.encodeToString(buffer, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setOpenId(String _openId) {
        openId = _openId;
    }

    public static void copyTextToClipboard(String textToCopy) {
        // Posted to the UI thread; "Copied Text" is only the clip label, and textToCopy is what
        // gets pasted.
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "copyTextToClipboard: " + textToCopy);
                // 获取 ClipboardManager 实例
                ClipboardManager clipboardManager = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Copied Text", textToCopy);
                clipboardManager.setPrimaryClip(clipData);
            }
        });
    }

    /**
     * Checks with getPackageInfo: NameNotFoundException, or any other exception, gives false. On
     * newer Android the answer also depends on which packages this app has declared it can see.
     */
    public static boolean isAppInstalled(String packageName) {
        Log.d("ApkInstaller", "isAppInstalled: " + packageName);
        try {
            PackageManager pm = Cocos2dxActivity.getContext().getPackageManager();
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses the target package's launch intent. FLAG_ACTIVITY_NEW_TASK is added because the start
     * goes through a Context reference rather than an activity call; with no launch intent it only
     * logs.
     */
    public static void launchApp(String packageName) {
        Context context  = Cocos2dxActivity.getContext();
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        else{
            Log.d(TAG, "launchApp: 第三方应用未安装==>" + packageName);
        }
    }

    /**
     * The path arrives Base64-encoded and is decoded with the platform default charset.
     * FileProvider.getUriForFile needs a provider with authority <package>.fileprovider whose
     * paths cover the file, and throws IllegalArgumentException otherwise;
     * FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI.
     */
    public static void installApk(String encodedPath) {
        // 解码 Base64 字符串
        byte[] decodedBytes = Base64.decode(encodedPath, Base64.DEFAULT);
        String filePath = new String(decodedBytes);
        Context context  = Cocos2dxActivity.getContext();
        File apkFile = new File(filePath);
        Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
        Log.d(TAG, "installApk: ====>" + apkUri);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(installIntent);
    }

    private void initMetaSec(Context context) {
        // Sets up MSManagerUtils with the huoshan app id, the bdy_appkey string, 99999 as given,
        // and the channel. The observer stores each token it receives in huoshan_token and
        // forwards it through onTokenLoaded.
        MSManagerUtils.init(context, new MSConfig.Builder(
                getHuoshanAppid(),
                getString(R.string.bdy_appkey),
                99999)
                .setChannel(channel)
                .addDataObserver(new ITokenObserver() {
                    @Override
                    public void onTokenLoaded(String token) {
                        Log.d(TAG, "onTokenLoaded: " + token);
                        huoshan_token = token;
                        AppActivity.onTokenLoaded();
                    }
                })
                .build());
    }

    /**
     * Sends script a device-info string that DeviceInfoUtils builds from the token and the device
     * id. If the stored token is still empty, it is fetched directly, and a null result ends the
     * call without telling script.
     */
    public static void onTokenLoaded() {
        Log.d(TAG, "onTokenLoaded: " + huoshan_token);
        if("".equals(huoshan_token)){
            huoshan_token = MSManagerUtils.get(app.getHuoshanAppid()).getToken();
            if(huoshan_token == null){return;}
        }
        final String evalStr = "window.onTokenLoaded" + "('" + escapeJs(DeviceInfoUtils.getDeviceInfo(app, huoshan_token, app.getAppDeviceId())) + "')";
        Log.d(TAG, "onTokenLoaded: " + evalStr);
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Cocos2dxJavascriptJavaBridge.evalString(evalStr);
                } catch (Exception e) {
                    // Errors during evaluation are only logged, so a failing script callback does
                    // not stop the GL thread task.
                    Log.d(TAG, "run: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Falls back step by step: the IMEI from DeviceInfoUtils, then the OAID when that call returns
     * "UnKnown", then ANDROID_ID joined with Build.SERIAL, then a Wi-Fi branch chosen by the
     * location permission check. Example: with no IMEI and an OAID of "abc", it returns "abc".
     */
    public String getAppDeviceId() {
        String deviceid = DeviceInfoUtils.getIMEI(app);
        if (deviceid.equals("UnKnown")) {
            deviceid = this.oaid;
        }
        if (deviceid == null || deviceid.isEmpty()) {
            try {
                deviceid = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) + Build.SERIAL;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (deviceid == null || deviceid.isEmpty()) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // 检查是否有ACCESS_FINE_LOCATION权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                WifiInfo info = wifiManager.getConnectionInfo();
                deviceid = info.getMacAddress();
            } else {
                deviceid = "";
            }
        }
        return deviceid;
    }

    /**
     * Empty when no id is configured; onCreate and sendReward test this to skip the security SDK.
     */
    private String getHuoshanAppid() {
        return getString(R.string.huoshan_appid);
    }

    private void requestPermissionsIfNecessary() {
        Log.d(TAG, "requestPermissionsIfNecessary: ");
        // If any one of the four is missing, all four are requested together; any exception from
        // the checks or the request is only printed.
        try {
            int readPhoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            int readExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int requestInstallPermissionPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.REQUEST_INSTALL_PACKAGES);
            if (readPhoneStatePermission != PackageManager.PERMISSION_GRANTED ||
                    readExternalStoragePermission != PackageManager.PERMISSION_GRANTED ||
                    writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED ||
                    requestInstallPermissionPermission != PackageManager.PERMISSION_GRANTED 
            ) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_REQUIRED, REQUEST_CODE_PERMISSIONS);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void onPay(int _orderAmount) {
        // The amount arrives as an integer and is divided by 10000.0 before reporting. Example:
        // 125000 becomes 12.5.
        double orderAmount = _orderAmount / 10000.0;
        TurboAgent.onPay(orderAmount);
    }

    public static void onRegister() {
        TurboAgent.onRegister();
    }

    public static void quit() {
        // finish followed by System.exit ends the whole process, not just this activity.
        app.finish();
        System.exit(0);
    }

    // ad placement ids
    private String rewardSlotId = "";
    private String intersitailSlotId = "";
    private String bannerSlotId = "";
    private String splash_placement_id = "";
    private String nativeSlotId = "";
    /**
     * Per-source reward slots that onCocosPlayVideoAd picks by its _from value; all start empty.
     */
    private String rewardAdSlot_csj = "";
    private String rewardAdSlot_ylh = "";
    private String rewardAdSlot_ks = "";
    private String rewardAdSlot_bd = "";

    // called from JS to set the ad placement ids
    public static void setAdInfo(String _rewardSlotId, String _intersitailSlotId, String _bannerSlotId, String _splash_placement_id, String _nativeSlotId, String _rewardAdSlot_csj, String _rewardAdSlot_ylh, String _rewardAdSlot_ks, String _rewardAdSlot_bd) {
        // Replaces every placement id, including the splash id that initMediationAdSdk read from
        // resources. The loaders return early only on null, so an empty id is still passed to the
        // SDK.
        app.rewardSlotId = _rewardSlotId;
        app.intersitailSlotId = _intersitailSlotId;
        app.bannerSlotId = _bannerSlotId;
        app.splash_placement_id = _splash_placement_id;
        app.nativeSlotId = _nativeSlotId;
        app.rewardAdSlot_csj = _rewardAdSlot_csj;
        app.rewardAdSlot_ylh = _rewardAdSlot_ylh;
        app.rewardAdSlot_ks = _rewardAdSlot_ks;
        app.rewardAdSlot_bd = _rewardAdSlot_bd;
        // The device id is sent here, so script receives it as a reply to setAdInfo.
        app.sendDeviceId();
        Log.d(TAG, "setAdInfo: rewardSlotId" + app.rewardSlotId + " intersitailSlotId" + app.intersitailSlotId + " bannerSlotId" + app.bannerSlotId + " splash_placement_id"+app.splash_placement_id + " nativeSlotId"+app.nativeSlotId + " csj"+app.rewardAdSlot_csj + " ylh"+app.rewardAdSlot_ylh + " ks"+app.rewardAdSlot_ks + " bd"+app.rewardAdSlot_bd);
    }

    public void sendDeviceId() {
        Log.e(TAG, "sendDeviceId");
        // getAppDeviceId runs inside the GL-thread task, not on the caller's thread.
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // 调用js函数
                Cocos2dxJavascriptJavaBridge.evalString("window.deviceIdCallBack('" + escapeJs(app.getAppDeviceId()) + "')");
            }
        });
    }

    /**
     * Joins the four fields with a bar into one string. Example: network "x", ecpm "1.5", show id
     * "r1" and format "f" give "x|1.5|r1|f"; a null field appears as the text null.
     */
    public void sendAdRecord(String sdkName, String ecpm, String RequestId, String RitType) {
        Log.e(TAG, "sendAdRecord调用");
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // 调用js函数
                Cocos2dxJavascriptJavaBridge.evalString("window.adRecord('" + escapeJs(String.join("|", sdkName, ecpm, RequestId, RitType)) + "')");
                Log.e(TAG, "广告记录");
            }
        });
    }

    public static void interactionView() {
        Log.d(TAG, "interactionView: ");
        // Loads an interstitial, which then shows as soon as it is loaded, unless a reward video
        // or another interstitial is already on screen.
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 显示全屏广告
                if(app.rewardInShow == true || app.interstitialShow == true){
                    return;
                }
                app.loadInterstitialFullAd();
            }
        });
    }

    public static void bannerShow(int position) {
        Log.d(TAG, "bannerShow: ");
        // The flag is set before the post, so a banner that is still loading can attach itself
        // when onBannerLoaded fires.
        app.bannerIsShow = true;
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // init banner
                if(app.mBannerView != null){
                    app.showBannerView();
                }
                else{
                    app.loadBannerAd();
                }
            }
        });
    }

    /**
     * Loads without setting bannerIsShow, so the ad stays detached until bannerShow is called.
     */
    public static void bannerPreLoad(int position) {
        Log.d(TAG, "bannerPreLoad: ");
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                app.loadBannerAd();
            }
        });
    }

    public static void bannerHide() {
        Log.d(TAG, "bannerHide: ");
        // The flag is cleared first so that a later onBannerLoaded does not reattach the banner;
        // the banner view itself is kept for reuse.
        app.bannerIsShow = false;
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                app.mBannerContainer.removeAllViews();
                app.mBannerContainer.setVisibility(View.GONE);
            }
        });
    }


    public static void nativeShow(int position) {
        Log.d(TAG, "nativeShow: ");
        // showNativeAd either renders a bound ad or starts a load that renders on arrival.
        app.nativeIsShow = true;
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // init native
                app.showNativeAd();
            }
        });
    }

    public static void nativeHide() {
        Log.d(TAG, "nativeHide: ");
        // hideNativeAd destroys the bound ad, so the next nativeShow loads a new one.
        app.nativeIsShow = false;
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                app.hideNativeAd();
            }
        });
    }

    /**
     * Initialises and starts ATSDK with the TOPON key strings, gives it the WX app id, and loads a
     * splash ad only when the splash_placement_id resource is non-empty.
     */
    private void initMediationAdSdk(Context _app) {
        // 初始化TopSDK
        ATSDK.init(getApplicationContext(), getString(R.string.TOPON_APPKEY), getString(R.string.TOPON_APPSTR));
        ATSDK.start();
        ATSDK.setWXAppId(getString(R.string.WECHAT_APPID));
        splash_placement_id = getString(R.string.splash_placement_id);
        if(splash_placement_id != null && !splash_placement_id.isEmpty()){
            loadSplashAd();
        }
    }

    /**
     * Shows a cached splash ad at once if one is ready; otherwise it loads, and onAdLoaded shows
     * it into splashLY. On dismiss the layout is emptied and the reference is dropped.
     */
    private void loadSplashAd() {
        Log.d(TAG, "loadSplashAd: ");
        ATSplashExListener listener = new ATSplashExListener() {
            @Override
            public void onDeeplinkCallback(ATAdInfo entity, boolean isSuccess) {
            }

            @Override
            public void onDownloadConfirm(Context context, ATAdInfo entity, ATNetworkConfirmInfo networkConfirmInfo) {
            }

            @Override
            public void onAdLoadTimeout() {
            }

            @Override
            public void onAdLoaded(boolean isTimeout) {
                Log.d(TAG, "onAdLoaded: SplashAd"+isTimeout);
                //The ad is loaded.
                splashAd.show(app, splashLY);
            }

            @Override
            public void onNoAdError(AdError adError) {
                Log.d(TAG, "onNoAdError: SplashAd");
                //No ad to show.
            }

            @Override
            public void onAdShow(ATAdInfo entity) {
            }

            @Override
            public void onAdClick(ATAdInfo entity) {
            }

            @Override
            public void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo splashAdExtraInfo) {
                splashAdExtraInfo.getDismissType();
                splashLY.removeAllViews();
                splashAd = null;
            }

        };
        splashAd = new ATSplashAd(app, splash_placement_id, listener, 5000);
        if (splashAd.isAdReady()) {
            splashAd.show(app, splashLY);
        } else {
            splashAd.loadAd();
        }
    }

    private void showSplashAd(CSJSplashAd ad) {
    }

    /**
     * Returns early on a null slot. Otherwise it marks the load as in progress and echoes extra to
     * script. It then decodes extra from Base64 into a JSON map of string values, adds a "mode"
     * entry with the cached device info, re-encodes the map and attaches it as user_custom_data.
     * Example: extra that decodes to {"uid":"7"} is sent as the Base64 of
     * {"uid":"7","mode":"..."}.
     */
    private void loadRewardAd(String extra, String slot_id) {
        if(slot_id == null){return;}
        rewardInLoading = true;
        //加载前发送extra
        sendExtra(extra);
        byte[] decodedBytes = Base64.decode(extra, Base64.DEFAULT);
        String decodedExtra = new String(decodedBytes);
        Gson gson = new Gson();
        Map<String,String> jsonMap = gson.fromJson(decodedExtra, new TypeToken<Map<String, String>>() {}.getType());
        jsonMap.put("mode", getDeviceAllInfo());//发放广告多加的机型
        decodedExtra = gson.toJson(jsonMap);

        Log.d(TAG, "buildRewardAdlost: " + decodedExtra);
        // Base64.DEFAULT inserts a line break every 76 characters, unlike the NO_WRAP used for the
        // image and video data.
        String base64Encoded = Base64.encodeToString(decodedExtra.getBytes(), Base64.DEFAULT);
        if (this.mRewardVideoAd == null || !slot_id.equals(this.mRewardVideoSlotId)) {
            this.mRewardVideoAd = new ATRewardVideoAd(this, slot_id);
            this.mRewardVideoSlotId = slot_id;
        }
        // Local extra and listener are set again on every call, so a reused ad object carries only
        // the latest extra.
        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("user_custom_data", base64Encoded);
        this.mRewardVideoAd.setLocalExtra(localExtra);
        this.mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onReward(ATAdInfo atAdInfo) {
                Log.d(TAG, "onReward: ");
                //发放奖励事件回调，请校验好广告源和传递的自定义参数
                String adInfo = "SdkName: " + atAdInfo.getNetworkName() + ",\n"
                        + "Ecpm: " + atAdInfo.getEcpm() + ",\n"
                        + "RequestId: " + atAdInfo.getShowId() + ",\n"
                        + "RitType: " + atAdInfo.getFormat() + ",\n";
                Log.d(TAG, "onAdShow reward: ecpm"+adInfo);
                // The ad record goes to script before the reward callback, and both are queued on
                // the GL thread in that order.
                sendAdRecord(atAdInfo.getNetworkName(), String.valueOf(atAdInfo.getEcpm()), atAdInfo.getShowId(), atAdInfo.getFormat());
                Log.d(TAG, "onRewardArrived: " + atAdInfo.getNetworkName());
                sendReward(atAdInfo.getNetworkName());
            }


            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                // The flag is raised here, at play start, so interactionView holds back
                // interstitials for as long as the video is on screen.
                rewardInShow = true;
                rewardAdShow();
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                //视频素材回调
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                Log.e(TAG, "onRewardedVideoAdPlayFailed:" + adError.getFullErrorInfo());
                sendLoadError();
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                //视频关闭回调，无论视频播放是否完整都会回调
                rewardInShow = false;
                rewardAdClose();
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                //视频广告点击回调
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                Log.d(TAG, "onRewardVideoAdLoad: ");
                //视频广告加载
                rewardInLoading = false;
                // A successful load goes straight to showing; loadRewardAd has no path that stores
                // an ad for later.
                showRewardAd();
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                Log.e(TAG, "onRewardedVideoAdFailed:" + adError.getFullErrorInfo());
                sendLoadError();
                rewardInLoading = false;
                //视频广告加载失败
                showToast("视频加载失败:"+adError.getCode()+adError.getDesc());
            }
        });
        this.mRewardVideoAd.load();
    }

    private void showRewardAd() {
        // The scenario is entered with rewardSlotId; if the ad is not ready, script gets loadError
        // instead of a show.
        ATRewardVideoAd.entryAdScenario(rewardSlotId, null);
        if (mRewardVideoAd.isAdReady()) {
            mRewardVideoAd.show(app);
        } else {
            sendLoadError();
        }
    }

    private void loadBannerAd() {
        Log.d(TAG, "loadBannerAd: ");
        if(bannerSlotId == null){return;}
        // The banner and its listener are created once. The size is screen width at a 6.4 to 1
        // ratio: a 1080 px screen gives 1080 / 6.4 = 168.75, cut to 168 px tall.
        if (mBannerView == null) {
            mBannerView = new ATBannerView(app);
            mBannerView.setPlacementId(bannerSlotId);
            //建议广告尺寸为640*100
            int width = getResources().getDisplayMetrics().widthPixels;
            mBannerView.setLayoutParams(new FrameLayout.LayoutParams(width, (int) (width / 6.4f)));
            mBannerView.setBannerAdListener(new ATBannerListener() {
                @Override
                public void onBannerLoaded() {
                    //广告加载成功
                    showBannerView();
                }

                @Override
                public void onBannerFailed(AdError adError) {
                    //广告加载失败
                    Log.e(TAG, "onBannerFailed:" + adError.getFullErrorInfo());
                }

                @Override
                public void onBannerClicked(ATAdInfo entity) {
                    //广告被点击
                }

                @Override
                public void onBannerShow(ATAdInfo entity) {
                    //广告展示成功
                    String adInfo = "SdkName: " + entity.getNetworkName() + ",\n"
                            + "Ecpm: " + entity.getEcpm() + ",\n"
                            + "RequestId: " + entity.getShowId() + ",\n"
                            + "RitType: " + entity.getFormat() + ",\n";
                    Log.d(TAG, "onAdShow reward: ecpm"+adInfo);
                    sendAdRecord(entity.getNetworkName(), String.valueOf(entity.getEcpm()), entity.getShowId(), entity.getFormat());
                }

                @Override
                public void onBannerClose(ATAdInfo entity) {
                    //广告关闭
                    bannerHide();
                }

                @Override
                public void onBannerAutoRefreshed(ATAdInfo entity) {
                    //广告自动轮询下发
                }

                @Override
                public void onBannerAutoRefreshFail(AdError adError) {
                    //广告自动轮询下发失败
                    Log.e(TAG, "onBannerAutoRefreshFail:" + adError.getFullErrorInfo());
                }
            });
        }
        mBannerView.loadAd();
    }

    /**
     * Attaches only if five checks pass: the view exists, the container exists, script still wants
     * the banner, the view has no parent yet, and the ad is ready. The parent check keeps a
     * repeated load from adding a view that is already attached.
     */
    private void showBannerView() {
        if (mBannerView != null) {
            if (mBannerContainer != null) {
                if (bannerIsShow){
                    if (mBannerView.getParent() == null) {
                        if (mBannerView.checkAdStatus().isReady()) {
                            mBannerContainer.removeAllViews();
                            mBannerContainer.addView(mBannerView);
                            mBannerContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    private void loadInterstitialFullAd() {
        // The interstitial and its listener are built once and then reused; each call starts a new
        // load, and onInterstitialAdLoaded shows the ad straight away.
        if(intersitailSlotId==null){return;}
        if(mInterstitialAd==null){
            mInterstitialAd = new ATInterstitial(this, intersitailSlotId);
            mInterstitialAd.setAdListener(new ATInterstitialListener() {
                @Override
                public void onInterstitialAdLoaded() {
                    showInterstitialFullAd();
                }

                @Override
                public void onInterstitialAdLoadFail(AdError adError) {
                    Log.e(TAG, "onInterstitialAdLoadFail:" + adError.getFullErrorInfo());
                }

                @Override
                public void onInterstitialAdClicked(ATAdInfo entity) {

                }

                @Override
                public void onInterstitialAdShow(ATAdInfo entity) {
                    // Raised on show and cleared on close; interactionView reads it to skip new
                    // loads while an interstitial is up.
                    app.interstitialShow = true;
                    String adInfo = "SdkName: " + entity.getNetworkName() + ",\n"
                            + "Ecpm: " + entity.getEcpm() + ",\n"
                            + "RequestId: " + entity.getShowId() + ",\n"
                            + "RitType: " + entity.getFormat() + ",\n";
                    Log.d(TAG, "onAdShow reward: ecpm"+adInfo);
                    sendAdRecord(entity.getNetworkName(), String.valueOf(entity.getEcpm()), entity.getShowId(), entity.getFormat());
                }

                @Override
                public void onInterstitialAdClose(ATAdInfo entity) {
                    app.interstitialShow = false;
                    interactionAdClose();
                }

                @Override
                public void onInterstitialAdVideoStart(ATAdInfo entity) {
                }

                @Override
                public void onInterstitialAdVideoEnd(ATAdInfo entity) {
                }

                @Override
                public void onInterstitialAdVideoError(AdError adError) {
                    Log.e(TAG, "onInterstitialAdVideoError:" + adError.getFullErrorInfo());
                }
            });
        }
        mInterstitialAd.load();
    }

    private void showInterstitialFullAd() {
        // Shows only when ready; a load that is not ready at this point is dropped without telling
        // script.
        ATInterstitial.entryAdScenario(intersitailSlotId, null);
        if(mInterstitialAd.isAdReady()){
            mInterstitialAd.show(app);
        }
    }

    private Boolean interstitialShow = false;

    /**
     * native
     */

    private void loadNativeAd(){
        // Returns early on a null slot. The requested size is the view's width once it is laid
        // out, otherwise three quarters of the screen width, with height at three quarters of that
        // width. Example: a view not yet laid out on a 1080 px screen gives 810 by 607.
        if (nativeSlotId == null){return;}
        if (mATNativeAdView == null) {
            // The view comes from native_layout, which onCreate adds to the frame layout, so this
            // lookup needs onCreate to have finished.
            mATNativeAdView = this.findViewById(R.id.native_ad);
        }
        if(this.atNative == null){
            this.atNative = new ATNative(this, nativeSlotId, new ATNativeNetworkListener() {
                @Override
                public void onNativeAdLoaded() {
                    Log.i(TAG, "onNativeAdLoaded");
                    // 每次广告加载成功的回调里必须重新调用getNativeAd方法获取广告对象
                    // 否则将会持续返回同一个广告对象并引起种种报错
                    showFeedAd();
                }

                @Override
                public void onNativeAdLoadFail(AdError adError) {
                    Log.i(TAG, "onNativeAdLoadFail:" + adError.getFullErrorInfo());
                }
            });
        }
        int width = (mATNativeAdView.getWidth() != 0) ? mATNativeAdView.getWidth() : getResources().getDisplayMetrics().widthPixels * 3 / 4;
        int height = width * 3 / 4;
        Map<String, Object> finalLocalExtra = new HashMap<String, Object>();
        finalLocalExtra.put("key_width", width);
        finalLocalExtra.put("key_height", height);
        this.atNative.setLocalExtra(finalLocalExtra);
        this.atNative.makeAdRequest();
    }

    /**
     * Runs after each native load. It takes the newest ad from atNative, destroys the one it
     * replaces, hooks up impression reporting, then calls showNativeAd to render it before prepare
     * binds it to the view.
     */
    private void showFeedAd(){
        Log.d(TAG, "showFeedAd: ");
        ATNative.entryAdScenario(nativeSlotId, null);
        if (atNative == null) {return;}
        // Returns without action when no ad is ready.
        if (!atNative.checkAdStatus().isReady()) {
            Log.d(TAG, "showFeedAd: isReady");
            return;
        }
        NativeAd nativeAd = atNative.getNativeAd();
        if (nativeAd != null) {
            if (mNativeAd != null) {
                mNativeAd.destory();
            }
            mNativeAd = nativeAd;
            nativeAd.setNativeEventListener(new ATNativeEventListener() {

                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                    Log.i(TAG, "native ad onAdImpressed:\n" + entity.toString());
                    String adInfo = "SdkName: " + entity.getNetworkName() + ",\n"
                            + "Ecpm: " + entity.getEcpm() + ",\n"
                            + "RequestId: " + entity.getShowId() + ",\n"
                            + "RitType: " + entity.getFormat() + ",\n";
                    Log.d(TAG, "onAdShow reward: ecpm"+adInfo);
                    sendAdRecord(entity.getNetworkName(), String.valueOf(entity.getEcpm()), entity.getShowId(), entity.getFormat());
                }

                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                    Log.i(TAG, "native ad onAdClicked:\n" + entity.toString());
                }

                @Override
                public void onAdVideoStart(ATNativeAdView view) {
                    Log.i(TAG, "native ad onAdVideoStart");
                }

                @Override
                public void onAdVideoEnd(ATNativeAdView view) {
                    Log.i(TAG, "native ad onAdVideoEnd");
                }

                @Override
                public void onAdVideoProgress(ATNativeAdView view, int progress) {
                    Log.i(TAG, "native ad onAdVideoProgress:" + progress);
                }
            });
            try {
                ATNativePrepareExInfo extrainfo = new ATNativePrepareExInfo();
                showNativeAd();
                mNativeAd.prepare(mATNativeAdView, extrainfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With no ad bound it starts a load, and control comes back here through showFeedAd. With an
     * ad bound it renders only while nativeIsShow is true.
     */
    private void showNativeAd(){
        Log.d(TAG, "showNativeAd: ");
        if(mNativeAd==null){
            loadNativeAd();
            return;
        }
        else{
            if(!this.nativeIsShow){return;}
            mATNativeAdView.setVisibility(View.VISIBLE);
            mNativeAd.renderAdContainer(mATNativeAdView, null);
        }
    }

    private void hideNativeAd(){
        // Destroying and setting it to null makes the next showNativeAd load a new ad instead of
        // re-rendering the old one.
        if(this.mNativeAd != null){
            this.mNativeAd.destory();
            this.mNativeAd = null;
        }
        if(this.mATNativeAdView != null){
            this.mATNativeAdView.setVisibility(View.GONE);
        }
    }

    private String getDeviceAllInfo() {
        // Computed on first use and cached; a later call gets the same string even if the device
        // state has changed.
        if (_deviceInfo.isEmpty()) {
            _deviceInfo = DeviceInfoUtils.getDeviceAllInfo(app);
        }
        return _deviceInfo;
    }

    //获取uri的path
    private String getPath(Uri uri) {
        return uri.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == PICK_IMAGE_REQUEST) {
                AppActivity.app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                        // A missing or empty cursor ends the task without calling script, so
                        // script gets no callback for that pick.
                        if (cursor == null) {
                            return;
                        }
                        if (!cursor.moveToFirst()) {
                            cursor.close();
                            return;
                        }

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String filePath = cursor.getString(columnIndex);
                        cursor.close();
                        // If decodeFile returns null, bitmapToBase64 returns null, and escapeJs
                        // turns that into the text null for script.
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        String base64Img = bitmapToBase64(bitmap);
                        Log.d(TAG, "onActivityResult: " + base64Img);
                        Cocos2dxJavascriptJavaBridge.evalString("window.getImgPath('" + escapeJs(filePath) + "','" + escapeJs(base64Img) + "')");
                    }
                });
            } else if (requestCode == PICK_VIDEO_REQUEST) {
                AppActivity.app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                        if (cursor == null) {
                            return;
                        }
                        if (!cursor.moveToFirst()) {
                            cursor.close();
                            return;
                        }

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String filePath = cursor.getString(columnIndex);
                        cursor.close();
                        // convertVideoToBase64 returns null on read failure, which also reaches
                        // script as the text null.
                        String base64Vid = convertVideoToBase64(filePath);
                        Log.d(TAG, "onActivityResult: " + base64Vid);
                        Cocos2dxJavascriptJavaBridge.evalString("window.getVideoPath('" + escapeJs(filePath) + "','" + escapeJs(base64Vid) + "')");
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: permissions are requested and the security SDK is started before app
        // is assigned, and the isTaskRoot return skips all view and SDK setup for a duplicate
        // launch.
        super.onCreate(savedInstanceState);

        // 请求应用需要的所有权限
        requestPermissionsIfNecessary();

        String hAppid = getHuoshanAppid();
        // The security SDK starts only when huoshan_appid is non-empty.
        if(!hAppid.isEmpty()){
            Log.d(TAG, "onCreate: initMetaSec");
            initMetaSec(this);
            MSManagerUtils.initToken(hAppid);
        }

        app = this;

        // avoid create Activity again
        if (!isTaskRoot()) {
            return;
        }

        // Everything below assumes this is the task root; onDestroy checks the same condition
        // before calling SDKWrapper.onDestroy.
        SDKWrapper.getInstance().init(this);
        View nativeContainer = LayoutInflater.from(this).inflate(R.layout.native_container, null);
        mFrameLayout.addView(nativeContainer);
        // Looked up after native_container is inflated and added, so the id can come from that
        // layout.
        mBannerContainer = findViewById(R.id.banner_container);

        // The splash layer goes on the decor view, above the game's frame layout.
        initViewGroup(this);

        View nativeLayout = LayoutInflater.from(this).inflate(R.layout.native_layout, null);
        mFrameLayout.addView(nativeLayout);

        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // Example: an xdpi of 320 gives 300 * 320 / 160 = 600 px.
        nativeWidthPx = Math.round(300 * (dm.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        nativeHeightPx = Math.round(250 * (dm.ydpi / DisplayMetrics.DENSITY_DEFAULT));

        // 初始化微信API
        api = WXAPIFactory.createWXAPI(this, getString(R.string.WECHAT_APPID), true);

        // 初始化topSDK
        this.initMediationAdSdk(app);

        try {
            //注册OAID回调
            TurboAgent.registerOAIDListener(AppActivity.app, new OAIDListener() {
                @Override
                public void OnOAIDValid(String s) {
                    //OAID获取成功; s为OAID字符串
                    AppActivity.app.oaid = s;
                    Log.d(TAG, "OnOAIDValid: " + s);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViewGroup(AppActivity _app) {
        // Centre rules on a MATCH_PARENT layout keep the splash content centred in the full
        // window.
        splashLY = new RelativeLayout(_app);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addRule(RelativeLayout.CENTER_VERTICAL);
        ViewGroup decorView = (ViewGroup) _app.getWindow().getDecorView();
        decorView.addView(splashLY, rl);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // TestCpp should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView, this);
        return glSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the isTaskRoot return in onCreate, so SDKWrapper is torn down only by the
        // activity that set it up.
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.getInstance().onDestroy();
    }

    @Override
    protected void onStart() {
        // onStart, onBackPressed, onConfigurationChanged, onSaveInstanceState and
        // onRestoreInstanceState call SDKWrapper before super; the other forwarded lifecycle
        // methods call super first.
        SDKWrapper.getInstance().onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
    }

    @Override
    public void onBackPressed() {
        SDKWrapper.getInstance().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the answer to requestPermissionsIfNecessary's request code is examined here.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            allPermissionsGranted(grantResults);
        }
    }

    public boolean joinQQGroup(String groupCode) {
        Intent intent = new Intent();
        // groupCode is appended as is after a query that is already URL-encoded, so it must be
        // URL-safe itself. startActivity throws when no installed app handles the scheme, which
        // gives false.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + groupCode));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    /**
     * Posted to the UI thread, and any exception is printed instead of reaching script.
     */
    public static void toQQGroup(String groupCode) {
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    app.joinQQGroup(groupCode);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    public static void openBrowser(String url) {
        Log.d(TAG, "openBrowser: " + url);
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 创建一个打开浏览器的Intent
                    Uri webpage = Uri.parse(url);
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                    // 开始这个Intent
                    AppActivity.app.startActivity(webIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void openDownload(String url) {
        Log.d(TAG, "openDownload: " + url);
        // A null url returns before posting. Any failure to find a handler for the URI is only
        // logged.
        if (url == null) return;

        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    AppActivity.app.startActivity(intent);
                } catch (Exception e) {
                    Log.d(TAG, "run: downloadurl " + url);
                }
            }
        });
    }

}
