/*
 * Shows a full-screen splash screen and sends the user on to the main AppActivity once a privacy
 * consent flag is set. onCreate and the start button both call checkPrivacy, which reads the
 * "isPrivacy" flag from shared preferences. If the flag is unset, it shows a consent dialog whose
 * agree button stores the flag and continues. Continuing runs enterMainPage through a try/catch
 * wrapper. enterMainPage starts the Kuaishou TurboAgent tracking, then starts AppActivity after a
 * short delay and closes the splash.
 */
package org.mitalia.buss;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.R;

public class SplashActivity extends FragmentActivity {
    /**
     * Holds the ad_view container from the splash layout; enterMainPage empties it before leaving
     * the screen.
     */
    public FrameLayout adContainer;
    /**
     * Set only in checkPrivacy, which runs before showPrivacyDialog can be shown, so the agree
     * handler always finds it assigned.
     */
    private SharedPreferences.Editor prefsEditor ;

    /**
     * Catches any exception from enterMainPage so the splash stays open, logging it and showing
     * its message in a long toast instead.
     */
    private void delayEntryPage() {
        try {
            enterMainPage();
        } catch (Exception e) {
            Log.e("SplashActivity", "delayEntryPage: ", e);
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the tracking config for the "ks" channel with debug on, then initialises the agent.
     * The activation event is reported only after init.
     */
    private void initTurboAgent() {
        //请在初始化配置的地方设置渠道信息
        TurboConfig config = TurboConfig.TurboConfigBuilder.create(this)
                .setAppId("")
                .setAppName("")
                .setAppChannel("ks")
                .setEnableDebug(true)
                .build();

        //启动埋点
        TurboAgent.init(config);
        //上报激活事件
        TurboAgent.onAppActive();
    }

    /**
     * Builds and shows the consent dialog from privacy_dialog. It holds agree and disagree
     * buttons, two underlined agreement links, and a body text whose bracketed document titles are
     * yellow and clickable.
     */
    private void showPrivacyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.privacy_dialog,null);
        builder.setView(view);
        TextView btAgree = view.findViewById(R.id.tv_agree);
        TextView btDisAgree = view.findViewById(R.id.tv_disagree);
        TextView userAgreementLink = view.findViewById(R.id.xieyi_1);
        TextView privacyPolicyLink =view.findViewById(R.id.xieyi_2);

        userAgreementLink.getPaint().setFlags(userAgreementLink.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyLink.getPaint().setFlags(privacyPolicyLink.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);


        // Non-cancelable, so the back key or an outside tap cannot dismiss it; only the two
        // buttons close it.
        builder.setCancelable(false);
        builder.create();
        final AlertDialog dialog  = builder.show(); //显示隐私政策弹窗
        // Removes the dialog window's default background so only the inflated layout's own
        // background is drawn.
        dialog.getWindow().getDecorView().setBackground(null);

        btAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Committing synchronously means the flag is on disk before navigation starts, so
                // later launches skip the dialog.
                prefsEditor.putBoolean("isPrivacy",true);
                prefsEditor.commit();
                delayEntryPage();
            }
        });

        btDisAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes the dialog without storing consent; tapping the start button calls
                // checkPrivacy again and shows it anew.
                dialog.dismiss();
            }
        });
        userAgreementLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FullScreenDialog1 fullScreenDialog = new FullScreenDialog1(); // 创建全屏弹窗对话框实例
                fullScreenDialog.show(getSupportFragmentManager(), "FullScreenDialog"); // 显示用户使用协议弹窗
            }
        });
        privacyPolicyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FullScreenDialog fullScreenDialog = new FullScreenDialog(); // 创建全屏弹窗对话框实例
                fullScreenDialog.show(getSupportFragmentManager(), "FullScreenDialog"); // 显示隐私政策弹窗
            }
        });
        //处理点击问题
        // 创建 SpannableString 用于处理点击事件和文本颜色
        TextView bodyText = view.findViewById(R.id.text);
        // 《隐私政策》 appears twice and 《用户使用协议》 once. Each title must be present, since a missing one
        // gives index -1 and setSpan would throw.
        SpannableString spannableString = new SpannableString(
                "欢迎您信任并使用《小绿盒子》，我们依据相关法律制定了《用户使用协议》及《隐私政策》" +
                        "帮助您了解我们手机使用、存储和共享个人信息的情况，请您在点击之前仔细阅读并充分理解相关条款，" +
                        "其中重点条款已为您标注，方便您了解自己的相关权利，我们将通过《隐私政策》向您说明。");

        // 获取隐私政策文本的位置
        int privacyStart = spannableString.toString().lastIndexOf("《隐私政策》");
        // For the second 《隐私政策》 near the end, the span runs from its start to start + 6, the
        // title's length.
        int privacyEnd = privacyStart + "《隐私政策》".length();

        // 创建前景色的 ForegroundColorSpan
        ForegroundColorSpan privacyColorSpan  = new ForegroundColorSpan(Color.YELLOW);

        // 将 ForegroundColorSpan 添加到 SpannableString
        spannableString.setSpan(privacyColorSpan , privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 创建可点击的 Span 对象
        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FullScreenDialog fullScreenDialog = new FullScreenDialog(); // 创建全屏弹窗对话框实例
                fullScreenDialog.show(getSupportFragmentManager(), "FullScreenDialog"); // 显示隐私政策弹窗
                        }
        };

        // 将 ClickableSpan 添加到 SpannableString
        spannableString.setSpan(privacyClickableSpan , privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // 获取隐私政策文本的位置
         privacyStart = spannableString.toString().indexOf("《隐私政策》");
         // indexOf finds the first 《隐私政策》, at 35. Counting from 欢 at 0, the span is 35 to 41.
         privacyEnd = privacyStart + "《隐私政策》".length();

        // 创建前景色的 ForegroundColorSpan
        privacyColorSpan  = new ForegroundColorSpan(Color.YELLOW);

        // 将 ForegroundColorSpan 添加到 SpannableString
        spannableString.setSpan(privacyColorSpan , privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 创建可点击的 Span 对象
         privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FullScreenDialog fullScreenDialog = new FullScreenDialog(); // 创建全屏弹窗对话框实例
                fullScreenDialog.show(getSupportFragmentManager(), "FullScreenDialog"); // 显示隐私政策弹窗
            }
        };

        // 将 ClickableSpan 添加到 SpannableString
        spannableString.setSpan(privacyClickableSpan , privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 获取用户使用协议文本的位置
        int userProtocolStart = spannableString.toString().indexOf("《用户使用协议》");
        // 《用户使用协议》 starts at 26 and is 8 characters long, giving 26 to 34. EXCLUSIVE_EXCLUSIVE
        // keeps text inserted at either edge outside the span.
        int userProtocolEnd = userProtocolStart + "《用户使用协议》".length();

// 创建前景色的 ForegroundColorSpan
        ForegroundColorSpan userProtocolColorSpan = new ForegroundColorSpan(Color.YELLOW);

// 将 ForegroundColorSpan 添加到 SpannableString
        spannableString.setSpan(userProtocolColorSpan , userProtocolStart, userProtocolEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

// 创建可点击的 Span 对象
        ClickableSpan userProtocolClickableSpan = new ClickableSpan() {
            // Opens FullScreenDialog1 under the tag "FullScreenDialog", the same dialog the
            // xieyi_1 link opens.
            @Override
            public void onClick(View widget) {
                            // 处理用户使用协议点击事件
                FullScreenDialog1 fullScreenDialog = new FullScreenDialog1(); // 创建全屏弹窗对话框实例
                fullScreenDialog.show(getSupportFragmentManager(), "FullScreenDialog"); // 显示用户使用协议弹窗
                        }
        };

// 将 ClickableSpan 添加到 SpannableString
        spannableString.setSpan(userProtocolClickableSpan , userProtocolStart, userProtocolEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

// 设置 SpannableString 到 TextView
        bodyText.setMovementMethod(LinkMovementMethod.getInstance());
        // LinkMovementMethod must be set for the ClickableSpans to receive taps; without it, the
        // text is only coloured.
        bodyText.setText(spannableString);
    }

    /**
     * Set to the current splash activity in onCreate.
     */
    public static SplashActivity instance;

    /**
     * Reads consent from the "org.cocos2d.demo" preferences, defaulting to false when absent. It
     * also creates the editor used by the agree handler.
     */
    public void checkPrivacy() {
        SharedPreferences sharedPreferences = getSharedPreferences("org.cocos2d.demo", Context.MODE_PRIVATE);
        boolean isPrivacy = sharedPreferences.getBoolean("isPrivacy",false);
        Log.i("SplashActivity","checkPrivacy: " + isPrivacy);
        prefsEditor = sharedPreferences.edit();
        if(!isPrivacy){
            showPrivacyDialog();
        }else{

            delayEntryPage();
        }

    }
    /**
     * Posts to a Handler on the calling (main) thread, starting AppActivity after 200 ms. finish()
     * then drops the splash, so going back from AppActivity does not return here.
     */
    public void enterMainPage() {
        // A tap on start during the delay below would enter a second time.
        findViewById(R.id.startbut).setEnabled(false);
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        initTurboAgent();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start your app main activity
                Intent i = new Intent(SplashActivity.this, AppActivity.class);
                startActivity(i);

                // close this activity
                finish();
            }
        },200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        // The title-bar request and full-screen flags are applied before setContentView, as the
        // window feature must be requested before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash_ad);

        adContainer = findViewById(R.id.ad_view);
        Button startbut = findViewById(R.id.startbut);

        startbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPrivacy();

            }
        });

        // Runs the consent check at once on creation; the start button above only repeats it, for
        // example after the user declined.
        checkPrivacy();

    }


}
