// Part of the TopOn ad SDK stand-in: a banner that draws a placeholder once loaded and reports its
// show when it is put on the screen.
package com.anythink.banner.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdRequest;

public class ATBannerView extends FrameLayout {
    private String placementId;
    private ATBannerListener listener;
    private boolean ready;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdRequest.load(placementId, () -> {
            ready = true;
            removeAllViews();
            addView(AdRequest.placeholder(getContext()));
            listener.onBannerLoaded();
        }, listener::onBannerFailed);
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(ready);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ready) {
            listener.onBannerShow(new ATAdInfo(placementId, "banner"));
        }
    }
}
