// Stand-in for Volcengine MetaSec's configuration: the app id and the token observers.
package com.volcengine.mobsecBiz.metasec.ml;

import com.volcengine.mobsecBiz.metasec.listener.ITokenObserver;

import java.util.ArrayList;
import java.util.List;

public class MSConfig {
    final String appId;
    final List<ITokenObserver> observers = new ArrayList<>();

    private MSConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private final MSConfig config;

        /**
         * licenseKey and clientType are dropped here, as is the channel below, while the SDK's
         * config carries them.
         */
        public Builder(String appId, String licenseKey, int clientType) {
            config = new MSConfig(appId);
        }

        public Builder setChannel(String channel) {
            return this;
        }

        public Builder addDataObserver(ITokenObserver observer) {
            config.observers.add(observer);
            return this;
        }

        public MSConfig build() {
            return config;
        }
    }
}
