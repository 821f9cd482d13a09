// Stand-in for Volcengine MetaSec's per-app manager: holds the token that initToken made.
package com.volcengine.mobsecBiz.metasec.ml;

public class MSManager {
    String token;

    public String getToken() {
        return token;
    }
}
