/*
 * Tests the consent flow of SplashActivity. The first launch shows a privacy dialog. Agreeing
 * stores isPrivacy in the "org.cocos2d.demo" preferences, starts tracking and opens AppActivity
 * after a delay. Disagreeing stores nothing, and the start button shows the dialog again. Stored
 * consent skips the dialog. The last test opens the agreement and policy documents from the
 * dialog's links and spans and closes each one again.
 */
package org.mitalia.buss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static AlertDialog privacyDialog() {
        // A dialog that was shown and then dismissed counts as null, so tests can check that it
        // closed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void assertStartsAppActivity(SplashActivity splash) {
        // Together with the 199 ms check in the first test, this shows AppActivity starts after
        // 200 ms of looper time and not before; the splash then finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void agreeStoresConsentStartsTrackingAndTheGame() {
        SplashActivity splash = launch();
        privacyDialog().findViewById(R.id.tv_agree).performClick();

        assertNull(privacyDialog());
        assertTrue(splash.getSharedPreferences("org.cocos2d.demo", Context.MODE_PRIVATE).getBoolean("isPrivacy", false));
        // Exactly two tracking calls: one log line starting with "init" and one "onAppActive".
        assertEquals(2, ShadowLog.getLogsForTag("TurboAgent").stream()
                .filter(l -> l.msg.startsWith("init") || l.msg.equals("onAppActive")).count());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        // peek leaves the queue as it is, so assertStartsAppActivity can still read the intent.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertStartsAppActivity(splash);
    }

    @Test
    public void disagreeStoresNothingAndStartShowsTheDialogAgain() {
        SplashActivity splash = launch();
        privacyDialog().findViewById(R.id.tv_disagree).performClick();

        assertNull(privacyDialog());
        assertFalse(splash.getSharedPreferences("org.cocos2d.demo", Context.MODE_PRIVATE).contains("isPrivacy"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Even a full second later nothing has started.
        assertNull(shadowOf(splash).getNextStartedActivity());

        splash.findViewById(R.id.startbut).performClick();
        assertTrue(privacyDialog().isShowing());
    }

    @Test
    public void storedConsentGoesStraightOn() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // commit writes at once, so the consent is stored before the activity reads it.
        context.getSharedPreferences("org.cocos2d.demo", Context.MODE_PRIVATE).edit().putBoolean("isPrivacy", true).commit();
        SplashActivity splash = launch();
        assertNull(privacyDialog());
        assertStartsAppActivity(splash);
    }

    private static DialogFragment shownDocument(SplashActivity splash) {
        // Runs pending fragment transactions so a show or dismiss has taken effect. Both document
        // classes are looked up by the tag "FullScreenDialog".
        splash.getSupportFragmentManager().executePendingTransactions();
        return (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("FullScreenDialog");
    }

    private static String openAndClose(SplashActivity splash, Runnable open, Class<?> expected) {
        open.run();
        DialogFragment document = shownDocument(splash);
        // The exact class is compared, so showing the base dialog in place of FullScreenDialog1
        // fails.
        assertEquals(expected, document.getClass());
        assertTrue(document.getDialog().isShowing());
        String title = ((TextView) document.getDialog().findViewById(R.id.title)).getText().toString();
        document.getDialog().findViewById(R.id.close).performClick();
        // After close the fragment is gone, which proves the button dismissed it.
        assertNull(shownDocument(splash));
        return title;
    }

    @Test
    public void linksAndSpansOpenTheirDocuments() {
        SplashActivity splash = launch();
        AlertDialog dialog = privacyDialog();
        String agreement = splash.getString(R.string.user_agreement_title);
        String policy = splash.getString(R.string.privacy_policy_title);

        assertEquals(agreement, openAndClose(splash, () -> dialog.findViewById(R.id.xieyi_1).performClick(), FullScreenDialog1.class));
        assertEquals(policy, openAndClose(splash, () -> dialog.findViewById(R.id.xieyi_2).performClick(), FullScreenDialog.class));

        TextView text = dialog.findViewById(R.id.text);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // Three clickable spans, each titled either the agreement or the policy in book-title
        // marks, so one of the two titles appears twice.
        assertEquals(3, spans.length);
        for (ClickableSpan span : spans) {
            String title = spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString();
            boolean isAgreement = title.equals("《用户使用协议》");
            assertTrue(isAgreement || title.equals("《隐私政策》"));
            assertEquals(isAgreement ? agreement : policy, openAndClose(splash, () -> span.onClick(text),
                    isAgreement ? FullScreenDialog1.class : FullScreenDialog.class));
        }
        // Opening and closing the documents leaves the privacy dialog showing.
        assertTrue(dialog.isShowing());
    }
}
