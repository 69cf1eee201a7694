/*
 * Exercises LoginActivity's account login and its QQ, WeChat and Weibo logins. open() builds a
 * fresh activity, fills the account and password fields and keeps it in the activity field, which
 * helper lambdas and later assertions read. A social login is driven by setting an account per
 * platform on UMServiceFactory; the activity checks whether the account exists, registers it
 * through regAuth when it does not, then logs in, stores the answer in User and finishes. A failed
 * request shows the login-failure toast, hides the loading layout and leaves nothing stored.
 */
package com.hd.sdao_food.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.hd.sdao_food.AppTestBase;
import com.hd.sdao_food.R;
import com.hd.sdao_food.Url;
import com.hd.sdao_food.Util;
import com.hd.sdao_food.user.User;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {
	/**
	 * The activity last opened; each open call replaces it.
	 */
	private LoginActivity activity;

	private LoginActivity open(String account, String password) {
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.user_account)).setText(account);
		((EditText) activity.findViewById(R.id.user_password)).setText(password);
		return activity;
	}

	private static Map<String, String> stored() {
		return User.create(RuntimeEnvironment.getApplication()).get();
	}

	@Test
	public void accountLoginStoresTheLoginAndCloses() {
		server.addUser("zhangsan", Util.MD5("secret1"), "1", "张三", "13800000001");
		open("zhangsan", "secret1").onLogin(null);
		waitFor(activity::isFinishing);
		assertEquals("张三", stored().get("UserName"));
		// The password parameter is a fixed 32-character hex value rather than the plain text
		// typed into the field.
		assertEquals("e5e86212b9af265ceaa0d65f329d0f32", server.lastRequest("user.ashx?op=login").get("password"));
	}

	@Test
	public void emptyFieldTakesFocusAndSendsNothing() {
		// An empty field takes the focus and mLoginAsyn never starts.
		open("zhangsan", "").onLogin(null);
		assertTrue(activity.findViewById(R.id.user_password).hasFocus());
		assertFalse(activity.mLoginAsyn.isAsyning());
		// Focus is put on the password first, so the next assertion shows onLogin moved it to the
		// empty account field.
		open("", "secret1").findViewById(R.id.user_password).requestFocus();
		activity.onLogin(null);
		assertTrue(activity.findViewById(R.id.user_account).hasFocus());
		assertFalse(activity.mLoginAsyn.isAsyning());
	}

	@Test
	public void wrongPasswordToastsFailureAndStays() {
		server.addUser("wrongpw11", Util.MD5("secret1"), "1", "王五", "");
		open("wrongpw11", "secret2").onLogin(null);
		waitForToast(R.string.user_login_failure);
		assertFalse(activity.isFinishing());
		assertNull(stored());
	}

	@Test
	public void answerWithoutUidLeavesNoLoginAndStays() throws Exception {
		login("olduser11");
		// A state-1 answer without UID saves nothing, and the earlier login is gone too.
		open("", "").loginResponse(new JSONObject("{state:1,TokenID:'t',UserName:'n',HeadFile:'',Type:'1'}"));
		assertNull(stored());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void qqNewAccountRegistersAndLogsIn() {
		// Account type codes seen in these tests: 1 for account login, 2 WeChat, 3 Weibo, 4 QQ;
		// the gender text is sent as sex 1 and the password is the MD5 of the openid.
		UMServiceFactory.setAccount(SHARE_MEDIA.QQ, "qq-openid-12", Map.of("screen_name", "小明", "gender", "男",
				"profile_image_url", "http://h/q.png", "province", "山东", "city", "济南"));
		open("", "").onQQLogin(null);
		waitFor(activity::isFinishing);
		Map<String, String> reg = server.lastRequest("user.ashx?op=regAuth");
		assertEquals("qq-openid-12 4 小明 1 济南 " + Util.MD5("qq-openid-12"), reg.get("account") + " "
				+ reg.get("type") + " " + reg.get("name") + " " + reg.get("sex") + " " + reg.get("city") + " " + reg.get("password"));
		assertEquals("小明", stored().get("UserName"));
	}

	@Test
	public void weiXinExistingAccountLogsIn() {
		server.addUser("wx-openid-12", Util.MD5("wx-openid-12"), "2", "微信用户", "");
		// With the account already on the server, no registration is needed and login is sent with
		// type 2.
		UMServiceFactory.setAccount(SHARE_MEDIA.WEIXIN, "wx-openid-12", null);
		open("", "").onWeiXinLogin(null);
		waitFor(activity::isFinishing);
		Map<String, String> req = server.lastRequest("user.ashx?op=login");
		assertEquals("wx-openid-12 2", req.get("account") + " " + req.get("type"));
		assertEquals("微信用户", stored().get("UserName"));
		assertEquals("2", stored().get("Type"));
	}

	@Test
	public void weiBoNewAccountSplitsLocation() {
		// The Weibo "location" value is split at the space into province and city; gender "2" is
		// sent as sex 2.
		UMServiceFactory.setAccount(SHARE_MEDIA.SINA, "wb-uid-12", Map.of("screen_name", "微博", "gender", "2",
				"location", "山东 青岛"));
		open("", "").onWeiBoLogin(null);
		waitFor(activity::isFinishing);
		Map<String, String> reg = server.lastRequest("user.ashx?op=regAuth");
		assertEquals("wb-uid-12 3 2 山东 青岛", reg.get("account") + " " + reg.get("type") + " " + reg.get("sex")
				+ " " + reg.get("province") + " " + reg.get("city"));
		assertEquals("微博", stored().get("UserName"));
	}

	/** Starts a social login and waits for the failure toast with the spinner gone. */
	private void failsAndHidesLoading(Runnable login) {
		// Clears toasts so waitForToast sees this attempt's toast, not an earlier one.
		ShadowToast.reset();
		open("", "");
		login.run();
		waitForToast(R.string.user_login_failure);
		assertTrue(activity.findViewById(R.id.user_loadingLayout).getVisibility() != View.VISIBLE);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void socialLoginRequestFailuresToastAndHideLoading() throws Exception {
		UMServiceFactory.setAccount(SHARE_MEDIA.QQ, "qq-openid-13", null);
		UMServiceFactory.setAccount(SHARE_MEDIA.WEIXIN, "wx-openid-13", null);
		UMServiceFactory.setAccount(SHARE_MEDIA.SINA, "wb-uid-13", Map.of("screen_name", "微博"));
		// Each later step makes another endpoint unreachable and retries a social login, and every
		// attempt must fail the same way.
		unreachable(Url.user_account_exist);
		failsAndHidesLoading(() -> activity.onQQLogin(null));
		failsAndHidesLoading(() -> activity.onWeiXinLogin(null));
		failsAndHidesLoading(() -> activity.onWeiBoLogin(null));
		unreachable(Url.user_auth_reg);
		failsAndHidesLoading(() -> activity.onWeiBoLogin(null));
		server.addUser("wb-uid-13", Util.MD5("wb-uid-13"), "3", "微博", "");
		unreachable(Url.user_login);
		failsAndHidesLoading(() -> activity.onWeiBoLogin(null));
		assertNull(stored());
	}

	@Test
	public void noSocialAccountToastsAndHidesLoading() {
		// No QQ account is set, so authorization itself fails with user_auth_failure.
		open("", "").onQQLogin(null);
		waitForToast(R.string.user_auth_failure);
		assertTrue(activity.findViewById(R.id.user_loadingLayout).getVisibility() != View.VISIBLE);
		assertNull(stored());
	}
}
