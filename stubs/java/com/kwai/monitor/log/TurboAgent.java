// Stand-in for the Kuaishou tracking SDK: each call is logged under the tag "TurboAgent" instead of
// being reported. The OAID is this install's own anonymous id, handed to the listener on the main
// looper as the phone's id service would.
package com.kwai.monitor.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class TurboAgent {
    private static final String TAG = "TurboAgent";

    public static void init(TurboConfig config) {
        Log.i(TAG, "init: " + config);
    }

    public static void onAppActive() {
        Log.i(TAG, "onAppActive");
    }

    public static void onPay(double amount) {
        Log.i(TAG, "onPay: " + amount);
    }

    public static void onRegister() {
        Log.i(TAG, "onRegister");
    }

    public static void registerOAIDListener(Context context, OAIDListener listener) {
        Log.i(TAG, "registerOAIDListener");
        SharedPreferences prefs = context.getSharedPreferences("turbo_agent", Context.MODE_PRIVATE);
        String oaid = prefs.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", oaid).apply();
        }
        final String id = oaid;
        new Handler(Looper.getMainLooper()).post(() -> listener.OnOAIDValid(id));
    }
}
