// Stand-in for Volcengine MetaSec: there is no risk server here, so initToken makes a random token
// itself and hands it to the app's observers on the main looper, as the server's answer would come.
package com.volcengine.mobsecBiz.metasec.ml;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.volcengine.mobsecBiz.metasec.listener.ITokenObserver;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MSManagerUtils {
    private static final Map<String, MSConfig> configs = new HashMap<>();
    private static final Map<String, MSManager> managers = new HashMap<>();

    public static void init(Context context, MSConfig config) {
        configs.put(config.appId, config);
        managers.put(config.appId, new MSManager());
    }

    public static MSManager get(String appId) {
        return managers.get(appId);
    }

    public static void initToken(String appId) {
        final MSConfig config = configs.get(appId);
        if (config == null) {
            return;
        }
        final String token = UUID.randomUUID().toString().replace("-", "");
        managers.get(appId).token = token;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ITokenObserver observer : config.observers) {
                observer.onTokenLoaded(token);
            }
        });
    }
}
