/*
 * Robolectric tests that call AppActivity's static bridge methods the way the game's script would,
 * then check the results. The main result is the list of scripts sent back to the runtime, read
 * from lines printed to standard output with the prefix "evalString: ". Other checks use log lines
 * under SDK tags, toasts, started intents and views. Before each test, start() builds a new
 * activity and throws away the scripts and started activities left over from setup. This way each
 * test sees only what its own calls produced.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.volcengine.mobsecBiz.metasec.ml.MSManagerUtils;

import net.garlenix.runtianhuayuan.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Everything printed during a test lands here, and evals parses it.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * The real stdout, put back in restore so output after the test goes to the console again.
     */
    private PrintStream stdout;
    private ActivityController<AppActivity> controller;
    private AppActivity app;

    @Before
    public void start() {
        stdout = System.out;
        // Autoflush is on, so each printed line is in the buffer before evals reads it.
        System.setOut(new PrintStream(out, true));
        // The flag is static and outlives each activity. Clearing it keeps a login left open by
        // one test from making WeChatLogin do nothing in the next.
        AppActivity.wxlogining = false;
        // setup drives the activity through create, start and resume, so startup code has run
        // before any test body.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        app = controller.get();
        evals();
        // The empty body is intended: the loop only pops started intents until the queue is empty,
        // so later checks see only intents a test itself causes.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    @After
    public void restore() {
        System.setOut(stdout);
    }

    /** The scripts handed to the Cocos runtime since the last call. */
    private List<String> evals() {
        // Posted tasks run first, so scripts queued on the main looper are printed before the
        // buffer is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> scripts = Arrays.stream(out.toString().split("\n"))
                .filter(l -> l.startsWith("evalString: ")).map(l -> l.substring(12)).collect(Collectors.toList());
        // Clearing the buffer makes each call return only the scripts sent since the previous
        // call.
        out.reset();
        return scripts;
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * The other network slots are fixed to "c1", "y1", "k1" and "b1", which rewardSlotFollowsFrom
     * expects. The fourth slot is left empty.
     */
    private static void setSlots(String reward, String interstitial, String banner, String nativeAd) {
        AppActivity.setAdInfo(reward, interstitial, banner, "", nativeAd, "c1", "y1", "k1", "b1");
    }

    @Test
    public void gameStartWiresTheSdksAndTheLifecycle() {
        // At startup both permissions must be requested together; other permissions may be
        // requested too.
        assertTrue(Arrays.asList(shadowOf(app).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.REQUEST_INSTALL_PACKAGES)));
        assertNotNull(AppActivity.api);
        assertNotNull(app.findViewById(R.id.banner_container));
        assertNotNull(app.findViewById(R.id.native_ad));
        assertTrue(logs("ATSDK").contains("init: " + app.getString(R.string.TOPON_APPKEY)));
        assertTrue(logs("TurboAgent").contains("registerOAIDListener"));

        ViewGroup decor = (ViewGroup) app.getWindow().getDecorView();
        // The splash is taken to be the last child of the decor view. It holds one view at first
        // and none once 3 seconds of looper time have passed.
        ViewGroup splash = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(1, splash.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, splash.getChildCount());

        controller.pause().stop();
        // setGLSurfaceView reaches the wrapper before init, and pause and stop follow resume in
        // lifecycle order.
        assertEquals(Arrays.asList("setGLSurfaceView", "init", "onStart", "onResume", "onPause", "onStop"), logs("SDKWrapper"));
    }

    private void installWeChat() throws Exception {
        // The WeChat SDK's expected signature is read by reflection and given to the installed
        // package, so the SDK accepts it as WeChat.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /**
     * Builds the reply WeChat would send, then runs WXEntryActivity on it through its whole setup.
     */
    private WXEntryActivity answer(String code, int errCode) {
        Intent answer = AppLaunch.weChatAnswer(app, code, errCode);
        return Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
    }

    @Test
    public void weChatLoginSendsOneRequestAndTheCodeReachesTheGame() throws Exception {
        installWeChat();
        AppActivity.WeChatLogin();
        evals();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));
        // A second login while the first is still pending must start nothing.
        AppActivity.WeChatLogin();
        evals();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Error code 0 counts as success. The code reaches the game inside WeChatLoginCb, and the
        // entry activity finishes itself.
        assertTrue(answer("the_code", 0).isFinishing());
        assertEquals(Arrays.asList("window.WeChatLoginCb(\"the_code\")"), evals());
        assertFalse(AppActivity.wxlogining);
    }

    @Test
    public void aWeChatErrorAnswerOnlyEndsTheLogin() {
        // The flag is set by hand to act as a pending login. An answer with error code -4 sends no
        // script but still ends the login.
        AppActivity.wxlogining = true;
        assertTrue(answer("denied", -4).isFinishing());
        assertEquals(new ArrayList<>(), evals());
        assertFalse(AppActivity.wxlogining);
    }

    @Test
    public void guestLoginAndSetAdInfoSendTheDeviceId() {
        String id = app.getAppDeviceId();
        AppActivity.guestLogin();
        setSlots("r1", "i1", "b1", "n1");
        // Expected order: the guest callback first, with the id in double quotes, then the
        // device-id callback from setAdInfo, with single quotes.
        assertEquals(Arrays.asList("window.guestLoginCb(\"" + id + "\")", "window.deviceIdCallBack('" + id + "')"), evals());
    }

    @Test
    public void deviceIdFallsBackFromImeiToOaidToAndroidId() {
        // ANDROID_ID has to be set before a new activity asks for the id, because that value is
        // its fallback.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        String oaid = app.getAppDeviceId();
        // This activity is only created, with the looper not yet run. With no permission the IMEI
        // is "UnKnown", so the id falls back to ANDROID_ID plus the serial, here "a1b2" followed
        // by Build.SERIAL.
        AppActivity fresh = Robolectric.buildActivity(AppActivity.class).create().get();
        assertEquals("UnKnown", DeviceInfoUtils.getIMEI(fresh));
        assertEquals("a1b2" + Build.SERIAL, fresh.getAppDeviceId());
        evals();
        // Once evals has run the looper, the new activity returns the same id as app, and that id
        // does not start with "a1b2".
        assertEquals(oaid, fresh.getAppDeviceId());
        assertFalse(oaid.startsWith("a1b2"));

        // With the permission granted and an IMEI set, the IMEI beats every other source.
        shadowOf(fresh.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) fresh.getSystemService(Context.TELEPHONY_SERVICE)).setImei("866000000000001");
        assertEquals("866000000000001", fresh.getAppDeviceId());
    }

    @Test
    public void rewardedVideoReportsEachStepWithTheModelInItsExtra() {
        setSlots("", "", "", "");
        evals();
        // NO_WRAP keeps the Base64 extra on one line, so it matches the script text exactly.
        String extra = Base64.encodeToString("{\"uid\":\"7\"}".getBytes(), Base64.NO_WRAP);
        AppActivity.onCocosPlayVideoAd("csj", extra);
        List<String> scripts = evals();
        String token = MSManagerUtils.get(app.getString(R.string.huoshan_appid)).getToken();
        // Six scripts in this order. The third is an ad record whose tail varies, so it is copied
        // from the result here and checked by prefix below.
        assertEquals(Arrays.asList("videoExtraCallBack('" + extra + "')", "window.videoShowCallBack('csj')",
                scripts.get(2), "window.getToken('" + token + "')", "window.videoCallBack('stub')",
                "window.videoCloseCallBack('csj')"), scripts);
        assertTrue(scripts.get(2).startsWith("window.adRecord('stub|0.0|c1-"));

        // The built reward extra is logged with the 19-character prefix "buildRewardAdlost: ".
        // substring(19) leaves the JSON.
        String built = logs("cocos日志").stream().filter(m -> m.startsWith("buildRewardAdlost: ")).findFirst().get();
        Map<?, ?> sent = new Gson().fromJson(built.substring(19), Map.class);
        assertEquals("7", sent.get("uid"));
        // The "mode" field holds the maker and model joined by a space, as getDeviceAllInfo
        // returns them.
        assertEquals(DeviceInfoUtils.getDeviceAllInfo(app), sent.get("mode"));
    }

    @Test
    public void rewardSlotFollowsFrom() {
        // Each pair is a value of from and the slot expected in the ad record. "0" uses the reward
        // slot set below, and the others map to the fixed slots from setSlots.
        String[][] cases = {{"0", "r1"}, {"csj", "c1"}, {"ylh", "y1"}, {"ks", "k1"}, {"bd", "b1"}};
        setSlots("r1", "", "", "");
        evals();
        for (String[] c : cases) {
            AppActivity.onCocosPlayVideoAd(c[0], Base64.encodeToString("{}".getBytes(), Base64.NO_WRAP));
            assertTrue(c[0], evals().stream().anyMatch(s -> s.startsWith("window.adRecord('stub|0.0|" + c[1] + "-")));
        }
    }

    @Test
    public void aFailedRewardLoadGivesLoadErrorAndAToast() {
        setSlots("", "", "", "");
        evals();
        // The first extra is a JSON array, not an object. Only the last script is checked, so that
        // call just must not throw. The second call then runs into the empty reward slot.
        AppActivity.onCocosPlayVideoAd("0", Base64.encodeToString("[1]".getBytes(), Base64.NO_WRAP));
        AppActivity.onCocosPlayVideoAd("0", Base64.encodeToString("{}".getBytes(), Base64.NO_WRAP));
        List<String> scripts = evals();
        assertEquals("loadError()", scripts.get(scripts.size() - 1));
        // The toast shows error code 4001 followed by the message about the empty slot.
        assertEquals("视频加载失败:4001placement id is empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void interstitialRecordsItsShowThenItsClose() {
        setSlots("", "i1", "", "");
        evals();
        AppActivity.interactionView();
        List<String> scripts = evals();
        // Exactly two scripts: the show record, then the close callback, with nothing in between.
        assertEquals(2, scripts.size());
        assertTrue(scripts.get(0).startsWith("window.adRecord('stub|0.0|i1-"));
        assertEquals("window.intersitailCloseCallBack()", scripts.get(1));
    }

    @Test
    public void bannerShowsOnlyWhileBannerShowHolds() {
        FrameLayout container = app.findViewById(R.id.banner_container);
        setSlots("", "", "b1", "");
        // Show, hide and preload are all queued before the looper runs. The banner ends up hidden,
        // so the hide wins and the preload does not show it.
        AppActivity.bannerShow(0);
        AppActivity.bannerHide();
        AppActivity.bannerPreLoad(0);
        evals();
        assertEquals(View.GONE, container.getVisibility());

        AppActivity.bannerShow(0);
        List<String> scripts = evals();
        assertEquals(View.VISIBLE, container.getVisibility());
        // The banner view is added as the container's first child.
        assertTrue(container.getChildAt(0) instanceof ATBannerView);
        assertTrue(scripts.get(0).startsWith("window.adRecord('stub|0.0|b1-"));

        AppActivity.bannerHide();
        evals();
        assertEquals(View.GONE, container.getVisibility());
        // Hiding also removes the banner view, not only its visibility.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void nativeAdRendersIntoItsViewUntilHidden() {
        FrameLayout nativeAd = app.findViewById(R.id.native_ad);
        setSlots("", "", "", "n1");
        evals();
        AppActivity.nativeShow(0);
        List<String> scripts = evals();
        assertEquals(View.VISIBLE, nativeAd.getVisibility());
        assertEquals(1, nativeAd.getChildCount());
        assertTrue(scripts.get(0).startsWith("window.adRecord('stub|0.0|n1-"));

        AppActivity.nativeHide();
        evals();
        assertEquals(View.GONE, nativeAd.getVisibility());
        assertEquals(0, nativeAd.getChildCount());
    }

    @Test
    public void tokensReachTheGame() {
        String token = MSManagerUtils.get(app.getString(R.string.huoshan_appid)).getToken();
        AppActivity.getAppid();
        AppActivity.getToken();
        AppActivity.onTokenLoaded();
        List<String> scripts = evals();
        assertEquals("window.getAppid('" + app.getString(R.string.appid) + "')", scripts.get(0));
        assertEquals("window.getToken('" + token + "')", scripts.get(1));
        String sent = scripts.get(2);
        assertTrue(sent.startsWith("window.onTokenLoaded('"));
        // 22 characters strip "window.onTokenLoaded('" and 2 strip the closing "')". Escaped
        // quotes are then restored so Gson can parse the JSON.
        JsonObject info = new Gson().fromJson(sent.substring(22, sent.length() - 2).replace("\\\"", "\""), JsonObject.class);
        assertEquals(token, info.get("token").getAsString());
        assertEquals(app.getAppDeviceId(), info.get("deviceId").getAsString());
    }

    private String pick(Runnable open, int requestCode, String type, File file) {
        Robolectric.setupContentProvider(AppLaunch.MediaProvider.class, "media");
        // The URI ends in the request code, so picks with different codes get different entries.
        Uri uri = Uri.parse("content://media/external/file/" + requestCode);
        AppLaunch.MediaProvider.files.put(uri, file.getAbsolutePath());
        open.run();
        ShadowActivity.IntentForResult picker = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(type, picker.intent.getType());
        assertEquals(requestCode, picker.requestCode);
        // The result is sent back to the activity as the system picker would, with the URI as
        // data.
        shadowOf(app).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return evals().get(0);
    }

    @Test
    public void pickedMediaComesBackWithItsPathAndBase64() throws Exception {
        File video = File.createTempFile("clip", ".mp4");
        // The bytes 1, 2, 3 encode to "AQID" in Base64, the value expected in the video script.
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        assertEquals("window.getVideoPath('" + video + "','AQID')", pick(AppActivity::getVideoPath, 2, "video/*", video));
        // The image is checked only for the prefix "/9j/", which is how Base64 of JPEG data
        // begins, so the three raw bytes are not what comes back.
        String image = pick(AppActivity::getImgPath, 1, "image/*", video);
        assertTrue(image.startsWith("window.getImgPath('" + video + "','/9j/"));
    }

    private String started() {
        evals();
        // Runs posted tasks first, then returns the data URI of the next started activity.
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    @Test
    public void phoneHelpers() {
        AppActivity.showToast("hi");
        AppActivity.copyTextToClipboard("copied");
        evals();
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(AppActivity.isAppInstalled(app.getPackageName()));
        assertFalse(AppActivity.isAppInstalled("com.example.absent"));
        AppActivity.setOpenId("o1");
        assertEquals("o1", AppActivity.openId);

        AppActivity.launchApp(app.getPackageName());
        Intent launched = shadowOf(app).getNextStartedActivity();
        // Launching the app's own package starts its launcher activity, SplashActivity, in a new
        // task.
        assertEquals("org.mitalia.buss.SplashActivity", launched.getComponent().getClassName());
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // installApk takes the path Base64-encoded. The install intent carries a file-provider URI
        // with read permission granted.
        AppActivity.installApk(Base64.encodeToString("/data/game.apk".getBytes(), Base64.NO_WRAP));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        AppActivity.toQQGroup("12345");
        assertTrue(started().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        AppActivity.openBrowser("https://example.com/page");
        assertEquals("https://example.com/page", started());
        AppActivity.openDownload("https://example.com/game.apk");
        assertEquals("https://example.com/game.apk", started());
        // A null address must start nothing.
        AppActivity.openDownload(null);
        evals();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("removal")
    public void quitFinishesAndExits() {
        // System.exit is turned into an exception, so the test process survives quit.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission lets every other check pass, so only exit is blocked.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            AppActivity.quit();
        } catch (SecurityException e) {
            // Only checked if quit reaches exit; status 0 is expected.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The activity must already be finishing, so finish comes before the exit.
        assertTrue(app.isFinishing());
    }

    @Test
    public void trackingReachesTurboAgent() {
        // 5000 shows up in the log as 0.5, a factor of 10000.
        AppActivity.onPay(5000);
        AppActivity.onRegister();
        List<String> calls = logs("TurboAgent");
        assertTrue(calls.contains("onPay: 0.5"));
        assertTrue(calls.contains("onRegister"));
    }
}
