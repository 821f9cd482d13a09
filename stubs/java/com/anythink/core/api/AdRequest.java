// Part of the TopOn ad SDK stand-in: loads an ad on the main looper, and makes the placeholder
// that a shown ad draws.
package com.anythink.core.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.function.Consumer;

public class AdRequest {
    public static void load(String placementId, Runnable onLoaded, Consumer<AdError> onFailed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId != null && !placementId.isEmpty()) {
                onLoaded.run();
            } else {
                onFailed.accept(new AdError("4001", "placement id is empty"));
            }
        });
    }

    public static View placeholder(Context context) {
        View view = new View(context);
        view.setBackgroundColor(Color.rgb(0xFF, 0xA0, 0x00));
        view.setMinimumHeight(100);
        return view;
    }
}
