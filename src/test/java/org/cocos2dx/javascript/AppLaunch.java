/*
 * Runs a scripted session against the app and prints a transcript. launch copies the saved
 * preferences in, registers MediaProvider, starts SplashActivity, and then, for each non-blank
 * line of the calls file, runs it and calls report. report calls settle, which runs the main
 * looper and turns started intents for the app's own activities into live activities on the stack.
 * Other intents are only printed, and intents started for a result are kept so a later "pick" can
 * answer them. weChatAnswer and MediaProvider are also used by AppActivityTest.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import net.garlenix.runtianhuayuan.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mitalia.buss.SplashActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part: Robolectric is the phone and this plays the Cocos runtime. Launches SplashActivity,
 * then runs the lines of the file that -Dcalls names, printing after each what the phone shows.
 * The app's preferences are kept in target/phone between runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {
    /**
     * Live activities in start order, with the front one last. settle adds and removes entries.
     */
    private final List<Activity> stack = new ArrayList<>();
    /**
     * The latest outside intent started for a result, and the activity that started it. settle
     * sets both, and "pick" answers them.
     */
    private ShadowActivity.IntentForResult picker;
    private Activity pickerCaller;
    /**
     * How many toasts have been seen so far. report prints only when the count grows.
     */
    private int toasts;

    /** The phone's media store: answers the path of each picked file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so entries are shared by every provider instance and stay across tests.
         */
        static final Map<Uri, String> files = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Every query gets one row; a URI with no entry gives a null path.
            cursor.addRow(new Object[]{files.get(uri)});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A relative path, so saved preferences live under the working directory.
        Path saved = Paths.get("target/phone/shared_prefs");
        Path prefs = new File(app.getDataDir(), "shared_prefs").toPath();
        copy(saved, prefs);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        start(Robolectric.buildActivity(SplashActivity.class).setup());
        System.out.println("> launch");
        report();
        // Each line is trimmed and split on whitespace; "bannerShow 0" gives the words
        // "bannerShow" and "0".
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (!line.isBlank()) {
                System.out.println("> " + line);
                run(line.trim().split("\\s+"));
                report();
            }
        }
        // The preferences are saved back, so the next run starts with the same consent state.
        copy(prefs, saved);
    }

    private void run(String[] words) throws Exception {
        Activity front = stack.get(stack.size() - 1);
        switch (words[0]) {
            case "tap":
                // words[1] is a view id name. It is looked up on the topmost showing dialog if
                // there is one, otherwise on the front activity.
                int id = front.getResources().getIdentifier(words[1], "id", front.getPackageName());
                screen().findViewById(id).performClick();
                break;
            case "back":
                Dialog dialog = dialog();
                // A showing dialog takes back first, as on a phone.
                if (dialog != null) dialog.onBackPressed(); else front.onBackPressed();
                break;
            case "pick":
                // Numbered one past the current entry count; with an empty map the first pick gets
                // .../file/1.
                Uri uri = Uri.parse("content://media/external/file/" + (MediaProvider.files.size() + 1));
                MediaProvider.files.put(uri, new File(words[1]).getAbsolutePath());
                // The result goes to the activity that started the picker, which need not be the
                // front one.
                shadowOf(pickerCaller).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
                break;
            case "wechat":
                // Always a successful answer (error code 0) carrying the code given.
                Intent answer = weChatAnswer(front, words[1], 0);
                start(Robolectric.buildActivity(WXEntryActivity.class, answer).setup());
                break;
            default:
                boolean found = false;
                // Looks for a public method with this name and argument count. int parameters are
                // parsed and others passed as strings, so "bannerShow 0" calls bannerShow with 0.
                // The loop does not stop at the first match, so every matching overload runs.
                // invoke gets no target, so the methods are called as static.
                for (Method m : AppActivity.class.getMethods()) {
                    if (m.getName().equals(words[0]) && m.getParameterCount() == words.length - 1) {
                        Object[] values = new Object[words.length - 1];
                        for (int i = 0; i < values.length; i++) {
                            values[i] = m.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(words[i + 1]) : words[i + 1];
                        }
                        found = true;
                        Object result = m.invoke(null, values);
                        // Only non-void calls print a result line.
                        if (m.getReturnType() != void.class) System.out.println("returns: " + result);
                    }
                }
                if (!found) System.out.println("no such call: " + String.join(" ", words));
        }
    }

    /** The intent WeChat sends back after a login, built with the WeChat SDK's own classes. */
    static Intent weChatAnswer(Activity front, String code, int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = errCode;
        // Args tells the WeChat SDK where to deliver the bundled response: this app's
        // WXEntryActivity.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = front.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp?appid=" + front.getString(R.string.WECHAT_APPID);
        args.bundle = new android.os.Bundle();
        resp.toBundle(args.bundle);
        // send starts the delivery intent from front. The entry in the plain started queue is
        // popped first so later readers don't see it, and the intent itself is read from the
        // for-result queue.
        MMessageActV2.send(front, args);
        shadowOf(front).getNextStartedActivity();
        // WeChat marks its answers with its token.
        return shadowOf(front).getNextStartedActivityForResult().intent.putExtra("wx_token_key", args.token);
    }

    /**
     * Only records the activity. Its queued tasks and the activities it starts wait for settle.
     */
    private void start(ActivityController<? extends Activity> controller) {
        stack.add(controller.get());
    }

    /**
     * Runs the main looper with its delays, creates the app's own activities that were started, drops finished ones.
     * Robolectric keeps one queue of started activities for the whole app, so the front activity reads it.
     */
    private void settle() {
        // Repeats while a pass started one of the app's own activities, since that activity's
        // setup may post tasks or start more.
        for (boolean more = true; more; ) {
            more = false;
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            Activity front = stack.get(stack.size() - 1);
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(front).getNextStartedActivityForResult()) != null) {
                ResolveInfo info = front.getPackageManager().resolveActivity(started.intent, 0);
                // Only intents that resolve to an activity in the app's own package are built;
                // anything else is printed.
                if (info != null && info.activityInfo.packageName.equals(front.getPackageName())) {
                    try {
                        start(Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), started.intent).setup());
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                    more = true;
                } else {
                    // A request code of -1 marks a plain start; 0 or more marks a start for a
                    // result, such as the image picker with code 1.
                    System.out.println("started intent: " + started.intent + (started.requestCode >= 0 ? " for result " + started.requestCode : ""));
                    if (started.requestCode >= 0) {
                        picker = started;
                        pickerCaller = front;
                    }
                }
            }
            // Finished activities are dropped after each pass, so the next pass reads the new
            // front.
            stack.removeIf(Activity::isFinishing);
        }
    }

    private Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searched from the newest, so the topmost showing dialog wins over older ones.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    private View screen() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : stack.get(stack.size() - 1).getWindow().getDecorView();
    }

    private void report() {
        settle();
        Dialog dialog = dialog();
        // The stack can be empty once every activity has finished, for example after quit.
        String front = stack.isEmpty() ? "(no activity)" : stack.get(stack.size() - 1).getClass().getSimpleName();
        List<String> texts = new ArrayList<>();
        if (!stack.isEmpty()) texts(screen(), texts);
        System.out.println("screen: " + front + (dialog != null ? " + dialog" : "") + " " + texts);
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Robolectric gives the text of the latest toast only.
        if (shown.size() > toasts) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            toasts = shown.size();
        }
    }

    private static void texts(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so its texts are skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        // Texts are gathered depth-first in child order, skipping empty ones.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void copy(Path from, Path to) throws Exception {
        // A missing source folder is skipped, as on the first run, when nothing is saved yet.
        if (!Files.isDirectory(from)) return;
        Files.createDirectories(to);
        for (Path file : Files.newDirectoryStream(from)) {
            // Copies only top-level files, replacing any with the same name.
            Files.copy(file, to.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
