// Part of the TopOn ad SDK stand-in: a native ad that renders a placeholder into its view and
// reports its impression when prepared.
package com.anythink.nativead.api;

import android.view.View;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdRequest;

public class NativeAd {
    private final String placementId;
    private ATNativeEventListener listener;
    private ATNativeAdView adView;

    NativeAd(String placementId) {
        this.placementId = placementId;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.listener = listener;
    }

    public void renderAdContainer(ATNativeAdView view, View selfRenderView) {
        adView = view;
        view.removeAllViews();
        view.addView(AdRequest.placeholder(view.getContext()));
    }

    public void prepare(ATNativeAdView view, ATNativePrepareExInfo info) {
        listener.onAdImpressed(view, new ATAdInfo(placementId, "native"));
    }

    public void destory() {
        if (adView != null) {
            adView.removeAllViews();
            adView = null;
        }
    }
}
