package org.mitalia.buss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void smoke() {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(com.kwad.sdk.R.id.tv_agree).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals("org.cocos2dx.javascript.AppActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(org.cocos2dx.javascript.AppActivity.class).setup();
    }
}
