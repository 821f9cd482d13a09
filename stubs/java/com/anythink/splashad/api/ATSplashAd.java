// Part of the TopOn ad SDK stand-in: a splash ad that shows a placeholder in its container and is
// dismissed after three seconds.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdRequest;

public class ATSplashAd {
    private final String placementId;
    private final ATSplashExListener listener;
    private boolean ready;

    /**
     * fetchAdTimeout is ignored here, so onAdLoadTimeout never comes and onAdLoaded always gets
     * false.
     */
    public ATSplashAd(Context context, String placementId, ATSplashExListener listener, int fetchAdTimeout) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void loadAd() {
        AdRequest.load(placementId, () -> {
            ready = true;
            listener.onAdLoaded(false);
        }, listener::onNoAdError);
    }

    public void show(Activity activity, ViewGroup container) {
        ready = false;
        ATAdInfo info = new ATAdInfo(placementId, "splash");
        container.addView(AdRequest.placeholder(activity));
        listener.onAdShow(info);
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> listener.onAdDismiss(info, new ATSplashAdExtraInfo()), 3000);
    }
}
