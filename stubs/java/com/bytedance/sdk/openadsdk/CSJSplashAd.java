// Stand-in for the CSJ ad SDK's splash ad: the type alone.
package com.bytedance.sdk.openadsdk;

public interface CSJSplashAd {
}
