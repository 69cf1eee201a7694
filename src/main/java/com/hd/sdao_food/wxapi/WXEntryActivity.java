/*
 * Inherits all callback handling from the Umeng WeChat callback activity.
 */
package com.hd.sdao_food.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
