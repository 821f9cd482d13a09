// Stand-in for DCloud's WeChat callback activity: a plain Activity.
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;

public class AbsWXCallbackActivity extends Activity {
}
