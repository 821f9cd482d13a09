// Stand-in for the TopOn ad SDK (com.anythink.*): no ad network is reached. An ad loads, on the
// main looper, when its placement id is non-empty and fails with an AdError otherwise; showing it
// draws a plain placeholder and calls the listener's callbacks in order.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public class ATSDK {
    public static void init(Context context, String appId, String appKey) {
        Log.i("ATSDK", "init: " + appId);
    }

    public static void start() {
        Log.i("ATSDK", "start");
    }

    public static void setWXAppId(String wxAppId) {
        Log.i("ATSDK", "setWXAppId: " + wxAppId);
    }
}
