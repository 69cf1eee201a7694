/*
 * App identifiers and keys for WeChat and QQ, read when QQLogin and WeiXinLogin register their SDK
 * handlers.
 */
package com.hd.sdao_food.user.login.auth;

public class Auth {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static final String WX_SECRET = "YOUR_WX_SECRET";

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

}
