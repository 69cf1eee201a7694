/*
 * Signs a user in through QQ via the Umeng social service and then into the app's own backend.
 * login() asks for QQ authorization, and on success keeps the returned Bundle in mAuthInfo and
 * posts its uid to the account-existence endpoint. The reply's state picks the branch. State 2
 * fetches the QQ profile and posts it to the auth-register endpoint, and state 1 posts straight to
 * the login endpoint. Both branches hand the server's JSON to the activity's loginResponse. The
 * constructor has to run first, because it registers the QQ handler and creates the request helper
 * that every callback shares.
 */
package com.hd.sdao_food.user.login.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.hd.Util.Debug;
import com.hd.sdao_food.R;
import com.hd.sdao_food.Url;
import com.hd.sdao_food.Util;
import com.hd.sdao_food.user.login.LoginActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.AsynJsonRequest;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin {
    /**
     * Activity that owns the flow and supplies the context for toasts and strings. Outcomes are
     * reported back through its hideLoading, loginFailure and loginResponse methods.
     */
    LoginActivity mActivity = null;
    /**
     * Shared Umeng service. The same instance carries the QQ handler added in the constructor and
     * runs both the authorization and the later profile fetch.
     */
    UMSocialService mUMSocial;
    /**
     * Replaced on each accepted authorization with the returned Bundle and platform. The register
     * and login branches read the uid back from it. It is filled before the existence check is
     * posted, so it is already set when that reply arrives.
     */
    private Map<String, Object> mAuthInfo = null;

    /**
     * Keys into mAuthInfo. The entry under the value key must be a Bundle, because both branches
     * cast it back to Bundle.
     */
    private final String AUTHINFO_VALUE = "value";
    private final String AUTHINFO_PLATFORM = "platform";

    /**
     * One request helper bound to the activity, reused for the existence check, the registration
     * and the login posts.
     */
    AsynJsonRequest mAsyn = null;

    /**
     * Sent as the type parameter with the account on every backend request this class makes. The
     * Weibo and WeChat classes send their own values here.
     */
    final private String USER_TYPE = "4";

    /**
     * Registers QQ sign-on with the id and key from Auth and builds the request helper; it must be
     * constructed before login() is called.
     */
    public QQLogin(LoginActivity activity, UMSocialService socialService) {
        mActivity = activity;
        mUMSocial = socialService;

        // Added to the social SDK here so that the QQ authorization started in login() can use it.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity,
                Auth.QQ_APP_ID, Auth.QQ_APP_KEY);
        qqSsoHandler.addToSocialSDK();

        mAsyn = new AsynJsonRequest(mActivity);
    }

    /**
     * Starts the chain and returns at once; every result arrives through the nested callbacks.
     * Failures before a uid is known, and a failed profile fetch, end in hideLoading plus a toast.
     * Transport and parse failures of backend requests end in loginFailure.
     */
    public void login() {
        mUMSocial.doOauthVerify(mActivity, SHARE_MEDIA.QQ,
                new SocializeListeners.UMAuthListener() {

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        // A cancelled authorization shows no toast; it only calls hideLoading.
                        mActivity.hideLoading();
                    }

                    @Override
                    public void onComplete(Bundle value, SHARE_MEDIA platform) {
                        // The result is accepted only when a Bundle arrived and its uid is
                        // non-empty. A null Bundle, a missing uid or an empty uid all take the
                        // else branch with the failure toast.
                        if (value != null
                                && !TextUtils.isEmpty(value.getString("uid"))) {

                            // A new map per accepted authorization, so the nested callbacks read
                            // the Bundle from the most recent run.
                            mAuthInfo = new HashMap<String, Object>();
                            mAuthInfo.put(AUTHINFO_VALUE, value);
                            mAuthInfo.put(AUTHINFO_PLATFORM, platform);

                            // The platform uid becomes the backend account name for the existence
                            // check, the registration and the login.
                            final String openid = value.getString("uid");

                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("account", openid));
                            params.add(new BasicNameValuePair("type",
                                    USER_TYPE));
                            // Asks the backend whether an account with this uid and type exists;
                            // the integer state in its reply drives the branches below.
                            mAsyn.post(Url.get(Url.user_account_exist), params,
                                    new AsynJsonRequest.IAsynListen() {

                                        @Override
                                        public void onState(HttpPost poster) {
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            // A transport failure of the existence check goes to
                                            // loginFailure instead of the toast path.
                                            mActivity.loginFailure();
                                        }

                                        @Override
                                        public void onDone(int code,
                                                           JSONObject json) {
                                            try {
                                                // getInt throws JSONException when state is missing
                                                // or not numeric, which lands in the catch below. A
                                                // state other than 1 or 2 matches neither branch, so
                                                // no further request is made.
                                                int state = json
                                                        .getInt("state");
                                                // state 2: no account yet, register one; state 1: account exists, log in
                                                if (state == 2) {
                                                    // Registration needs profile data, so QQ user info
                                                    // is fetched through the same service before
                                                    // anything is posted.
                                                    mUMSocial
                                                            .getPlatformInfo(
                                                                    mActivity,
                                                                    SHARE_MEDIA.QQ,
                                                                    new SocializeListeners.UMDataListener() {

                                                                        @Override
                                                                        public void onStart() {
                                                                        }

                                                                        @Override
                                                                        public void onComplete(
                                                                                int status,
                                                                                Map<String, Object> info) {
                                                                            // Only a 200 status with a non-null map is used. Any
                                                                            // other status, or a null map, calls hideLoading and
                                                                            // shows the failure toast.
                                                                            if (status == 200
                                                                                    && info != null) {
                                                                                // Absent profile fields become empty strings, so
                                                                                // each parameter still carries a value. For example,
                                                                                // a profile without city sends city="".
                                                                                final String header = info
                                                                                        .get("profile_image_url") != null ?
                                                                                        info.get("profile_image_url").toString() : "";
                                                                                // The gender value is compared with the literal "男".
                                                                                // A match sends sex "1"; any other value sends "2".
                                                                                final String sex = info
                                                                                        .get("gender")
                                                                                        .equals("男") ? "1"
                                                                                        : "2";
                                                                                final String name = info
                                                                                        .get("screen_name") != null ?
                                                                                        info.get("screen_name").toString() : "";
                                                                                final String province = info
                                                                                        .get("province") != null ?
                                                                                        info.get("province").toString() : "";
                                                                                final String city = info
                                                                                        .get("city") != null ?
                                                                                        info.get("city").toString() : "";
                                                                                // Reads the uid back from the stored Bundle. It
                                                                                // equals openid unless a later authorization has
                                                                                // replaced mAuthInfo in the meantime.
                                                                                final String account = ((Bundle) mAuthInfo
                                                                                        .get(AUTHINFO_VALUE)).get("uid").toString();
                                                                                // The password is derived from the uid alone, and
                                                                                // the login branch computes it the same way. An
                                                                                // account registered here can therefore later sign
                                                                                // in by sending Util.MD5 of the same uid.
                                                                                final String password = Util
                                                                                        .MD5(account);

                                                                                // Eight parameters. The account and type repeat the
                                                                                // existence check; the derived password and the five
                                                                                // profile fields follow.
                                                                                List<NameValuePair> params = new ArrayList<NameValuePair>();
                                                                                params.add(new BasicNameValuePair(
                                                                                        "account",
                                                                                        account));
                                                                                params.add(new BasicNameValuePair(
                                                                                        "password",
                                                                                        password));
                                                                                params.add(new BasicNameValuePair(
                                                                                        "type",
                                                                                        USER_TYPE));
                                                                                params.add(new BasicNameValuePair(
                                                                                        "name",
                                                                                        name));
                                                                                params.add(new BasicNameValuePair(
                                                                                        "header",
                                                                                        header));
                                                                                params.add(new BasicNameValuePair(
                                                                                        "province",
                                                                                        province));
                                                                                params.add(new BasicNameValuePair(
                                                                                        "city",
                                                                                        city));
                                                                                params.add(new BasicNameValuePair(
                                                                                        "sex",
                                                                                        sex));
                                                                                // Posts the registration and passes the reply on to
                                                                                // the same loginResponse that the login branch uses.
                                                                                mAsyn.post(
                                                                                        Url.get(Url.user_auth_reg),
                                                                                        params,
                                                                                        new AsynJsonRequest.IAsynListen() {

                                                                                            @Override
                                                                                            public void onState(
                                                                                                    HttpPost poster) {
                                                                                            }

                                                                                            @Override
                                                                                            public void onError(
                                                                                                    Exception e) {
                                                                                                // A transport failure of the registration post is
                                                                                                // reported through loginFailure.
                                                                                                mActivity.loginFailure();
                                                                                            }

                                                                                            @Override
                                                                                            public void onDone(
                                                                                                    int code,
                                                                                                    JSONObject json) {
                                                                                                // The HTTP code is not inspected; the JSON body goes
                                                                                                // to the activity as it arrived.
                                                                                                mActivity
                                                                                                        .loginResponse(json);
                                                                                            }

                                                                                        },
                                                                                        null);
                                                                            } else {
                                                                                // A failed profile fetch ends the flow with
                                                                                // hideLoading and the auth-failure toast; nothing is
                                                                                // posted.
                                                                                mActivity.hideLoading();
                                                                                Toast.makeText(
                                                                                        mActivity,
                                                                                        mActivity
                                                                                                .getString(R.string.user_auth_failure),
                                                                                        Toast.LENGTH_SHORT)
                                                                                        .show();
                                                                            }
                                                                        }
                                                                    });
                                                } else if (state == 1) {
                                                    // Existing account: the uid from the stored Bundle
                                                    // is the account, and its MD5 is the password,
                                                    // matching what registration sent.
                                                    final String account = ((Bundle) mAuthInfo
                                                            .get(AUTHINFO_VALUE)).get("uid").toString();

                                                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                                                    params.add(new BasicNameValuePair(
                                                            "account",
                                                            account));
                                                    params.add(new BasicNameValuePair(
                                                            "type",
                                                            USER_TYPE));
                                                    params.add(new BasicNameValuePair(
                                                            "password",
                                                            Util.MD5(account)));
                                                    // Posts the credentials to the login endpoint; a
                                                    // transport error goes to loginFailure and any reply
                                                    // goes to loginResponse.
                                                    mAsyn.post(
                                                            Url.get(Url.user_login),
                                                            params,
                                                            new AsynJsonRequest.IAsynListen() {

                                                                @Override
                                                                public void onState(
                                                                        HttpPost poster) {
                                                                }

                                                                @Override
                                                                public void onError(
                                                                        Exception e) {
                                                                    // A network failure of the login post is reported
                                                                    // the same way as the other backend failures.
                                                                    mActivity.loginFailure();
                                                                }

                                                                @Override
                                                                public void onDone(
                                                                        int code,
                                                                        JSONObject json) {
                                                                    // The reply is passed on without checking the code
                                                                    // or the body.
                                                                    mActivity
                                                                            .loginResponse(json);
                                                                }

                                                            }, null);

                                                }
                                            } catch (JSONException e) {
                                                // Reached when the existence reply has no integer
                                                // state; after logging, the activity is told the
                                                // login failed.
                                                Debug.log("QQexist error");
                                                e.printStackTrace();
                                                mActivity.loginFailure();
                                            }

                                        }

                                    }, null);

                        } else {
                            // Authorization finished without a usable uid, so the flow stops
                            // before any backend request.
                            mActivity.hideLoading();
                            Toast.makeText(mActivity,
                                    mActivity.getString(R.string.user_auth_failure), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(SocializeException e,
                                        SHARE_MEDIA platform) {
                        // An SDK error during authorization is handled like a missing uid:
                        // hideLoading and the failure toast.
                        mActivity.hideLoading();
                        Toast.makeText(mActivity,
                                mActivity.getString(R.string.user_auth_failure),
                                Toast.LENGTH_SHORT).show();
                    }

                    // Nothing is done when authorization starts.
                    @Override
                    public void onStart(SHARE_MEDIA platform) {

                    }

                });
    }
}
