/*
 * Tests two-step registration: RegActivity checks a mobile number and asks the server to send a
 * code, then RegInfoActivity, started with the mobile as an extra, checks code, account, password
 * and name and registers. sendMobile creates one RegActivity per test on first use and reuses it,
 * clearing toasts before each send. fill submits RegInfoActivity the same way, and check confirms
 * a rejected field gave its toast without starting mAsyn.
 */
package com.hd.sdao_food.user.reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.hd.sdao_food.AppTestBase;
import com.hd.sdao_food.R;
import com.hd.sdao_food.Util;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RegActivityTest extends AppTestBase {
	/**
	 * JUnit makes a new instance per test, so this starts null in each test.
	 */
	private RegActivity reg;

	private void sendMobile(String mobile) {
		if (reg == null) reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		((EditText) reg.findViewById(R.id.mobileedit)).setText(mobile);
		ShadowToast.reset();
		reg.onRegInfo(null);
	}

	private static RegInfoActivity fill(RegInfoActivity a, String code, String account, String password, String name) {
		((EditText) a.findViewById(R.id.user_reg_verifcode)).setText(code);
		((EditText) a.findViewById(R.id.user_reg_account)).setText(account);
		((EditText) a.findViewById(R.id.user_reg_password)).setText(password);
		((EditText) a.findViewById(R.id.user_reg_name)).setText(name);
		ShadowToast.reset();
		a.onRegInfo(null);
		return a;
	}

	private static RegInfoActivity info(Intent intent) {
		return Robolectric.buildActivity(RegInfoActivity.class, intent).setup().get();
	}

	private static void assertToast(int resId) {
		assertEquals(RuntimeEnvironment.getApplication().getString(resId), ShadowToast.getTextOfLatestToast());
	}

	private static void check(RegInfoActivity a, int resId) {
		assertToast(resId);
		assertFalse(a.mAsyn.isAsyning());
	}

	@Test
	public void mobileGetsCodeThenRegistrationMakesTheUser() {
		sendMobile("13913000001");
		waitForToast(R.string.user_reg_mobile_success);
		Intent next = nextStarted(reg);
		assertEquals(RegInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13913000001", next.getStringExtra("mobile"));
		// sentCode gives the code the server sent to that mobile, so registration uses the real
		// code.
		RegInfoActivity a = fill(info(next), server.sentCode("13913000001"), "reguser13", "secret1", "李四");
		waitFor(a::isFinishing);
		assertToast(R.string.user_reg_success);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Map<String, String> user = server.user("reguser13");
		assertEquals("13913000001 1", user.get("Mobile") + " " + user.get("Type"));
		// The new user keeps the mobile from step one with Type 1, and the password is sent as a
		// fixed hex value, not plain text.
		assertEquals("e5e86212b9af265ceaa0d65f329d0f32", server.lastRequest("user.ashx?op=reg").get("password"));
	}

	@Test
	public void mobileRulesAndSendAnswers() {
		// Rejected locally: 10 digits, 12 digits, a leading 2 and a letter; the toast is checked
		// at once, with no wait.
		for (String bad : new String[] { "1391300000", "139130000022", "23913000002", "1391300000a" }) {
			sendMobile(bad);
			assertToast(R.string.user_reg_mobile_error);
		}
		server.addUser("mobileuser13", Util.MD5("secret1"), "1", "赵六", "13913000002");
		// A mobile already used by a user still sends the sendMsg request and gets the exist
		// answer; sending twice to one fresh number gets the "again" answer.
		sendMobile("13913000002");
		waitForToast(R.string.user_reg_mobile_exist);
		assertEquals("13913000002", server.lastRequest("user.ashx?op=sendMsg").get("mobile"));
		sendMobile("13913000003");
		waitForToast(R.string.user_reg_mobile_success);
		sendMobile("13913000003");
		waitForToast(R.string.user_reg_mobile_again);
	}

	@Test
	public void infoFieldsAreCheckedInOrder() {
		RegInfoActivity a = info(new Intent().putExtra("mobile", "13913000004"));
		// The code is checked first; accounts of 5 and 13 characters fail and 6 passes, passwords
		// of 5 and 13 fail, and a 12-character account and password both pass, leaving only the
		// empty name.
		check(fill(a, "", "", "", ""), R.string.user_reg_verifcode_error);
		for (String account : new String[] { "abcde", "abcdefghijklm" })
			check(fill(a, "1", account, "", ""), R.string.user_reg_account_error);
		for (String password : new String[] { "12345", "1234567890123" })
			check(fill(a, "1", "abcdef", password, ""), R.string.user_reg_password_error);
		check(fill(a, "1", "abcdefghijkl", "123456789012", ""), R.string.user_reg_name_error);
	}

	@Test
	public void wrongCodeAndTakenAccountStay() {
		sendMobile("13913000005");
		waitForToast(R.string.user_reg_mobile_success);
		server.addUser("taken13", Util.MD5("secret1"), "1", "钱七", "");
		// The wrong code "x" is refused by the server; with the right code the taken account is
		// refused, and the existing user's empty mobile stays unchanged.
		RegInfoActivity a = fill(info(nextStarted(reg)), "x", "taken13", "secret1", "钱七");
		waitForToast(R.string.user_reg_verifcode_error);
		fill(a, server.sentCode("13913000005"), "taken13", "secret1", "钱七");
		waitForToast(R.string.user_reg_account_exist);
		assertFalse(a.isFinishing());
		assertTrue(server.user("taken13").get("Mobile").isEmpty());
	}
}
