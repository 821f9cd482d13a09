package net.garlenix.runtianhuayuan.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/**
 * The WeChat SDK finds this callback by package and class name, so keep both.
 */
public class WXEntryActivity extends AbsWXCallbackActivity {
	
}
