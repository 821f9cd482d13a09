package org.cocos2dx.javascript;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;

/**
 * The device facts the game reports: the phone's id, and the model for the reward extra and the
 * token report.
 */
public class DeviceInfoUtils {

    /**
     * The phone's IMEI when READ_PHONE_STATE is granted and the phone gives one, else "UnKnown".
     */
    public static String getIMEI(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "UnKnown";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getImei();
            return imei == null || imei.isEmpty() ? "UnKnown" : imei;
        } catch (Exception e) {
            return "UnKnown";
        }
    }

    /**
     * The JSON object sent to window.onTokenLoaded: the token, the device id and the device facts.
     */
    public static String getDeviceInfo(Context context, String token, String deviceId) {
        JsonObject info = new JsonObject();
        info.addProperty("token", token);
        info.addProperty("deviceId", deviceId);
        info.addProperty("brand", Build.BRAND);
        info.addProperty("model", Build.MODEL);
        info.addProperty("manufacturer", Build.MANUFACTURER);
        info.addProperty("osVersion", Build.VERSION.RELEASE);
        info.addProperty("sdkInt", Build.VERSION.SDK_INT);
        return info.toString();
    }

    /**
     * The device model text, maker first.
     */
    public static String getDeviceAllInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
