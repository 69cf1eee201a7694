/*
 * Tests UserInfoActivity, which loads the logged-in profile into edit fields and saves changes.
 * open() waits for the first profile request to finish by polling the loading layout, so each test
 * acts only after the load. The tests cover a successful save that updates the stored User, the
 * order of field checks, expired-token toasts on load and save, and unreachable load and update
 * endpoints.
 */
package com.hd.sdao_food.user.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.hd.sdao_food.AppTestBase;
import com.hd.sdao_food.R;
import com.hd.sdao_food.Url;
import com.hd.sdao_food.user.User;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UserInfoActivityTest extends AppTestBase {
	/**
	 * The server's message for an unknown token, shown as-is in a toast.
	 */
	private static final String EXPIRED = "登录信息已失效,请重新登录";

	/** Opens the screen and waits for the profile load to answer. */
	private static UserInfoActivity open() {
		UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.user_loadingLayout).getVisibility() == View.INVISIBLE);
		return a;
	}

	private static EditText edit(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	private static void fill(Activity a, String name, String mobile, String email) {
		edit(a, R.id.user_info_nameEdit).setText(name);
		edit(a, R.id.user_info_mobleEdit).setText(mobile);
		edit(a, R.id.user_info_emailEdit).setText(email);
	}

	/** A rejected save: the error toast and no request (the spinner comes up only when sending). */
	private static void rejected(UserInfoActivity a, String name, String mobile, String email, int error) {
		fill(a, name, mobile, email);
		a.onSave(null);
		assertEquals(a.getString(error), ShadowToast.getTextOfLatestToast());
		// Validation fails before any request, so the spinner is still hidden.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.user_loadingLayout).getVisibility());
	}

	@Test
	public void loadsAndSavesTheProfile() throws Exception {
		login("lisi");
		UserInfoActivity a = open();
		EditText mobile = edit(a, R.id.user_info_mobleEdit);
		assertEquals("13800000000", mobile.getText().toString());
		// The stored mobile is shown but disabled, so it cannot be edited on this screen.
		assertFalse(mobile.isEnabled());
		fill(a, "李四", "13800000000", "li@food.cn");
		a.onSave(null);
		// A successful save finishes the activity, after which the sent name, the stored User, the
		// toast and RESULT_OK are checked.
		waitFor(a::isFinishing);
		assertEquals("李四", server.lastRequest("user.ashx?op=updateInfo").get("name"));
		Map<String, String> u = User.create(RuntimeEnvironment.getApplication()).get();
		assertEquals("li@food.cn", u.get("Email"));
		assertEquals("李四", u.get("UserName"));
		assertEquals(a.getString(R.string.user_info_update_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void saveChecksNameThenMobileThenEmail() throws Exception {
		login("wangwu");
		UserInfoActivity a = open();
		// Each case fixes the earlier fields so the next rule is hit: an empty name fails first;
		// "23800000000" differs from the accepted number only in its first digit; with an empty
		// mobile the bad email is reported; "1380000000" has only 10 digits. Empty mobile and
		// email then pass, so only the name is required.
		rejected(a, "", "123", "bad", R.string.user_info_username_error);
		rejected(a, "n", "23800000000", "bad", R.string.user_info_mobile_error);
		rejected(a, "n", "", "bad", R.string.user_info_email_error);
		rejected(a, "n", "1380000000", "", R.string.user_info_mobile_error);
		fill(a, "n", "", "");
		a.onSave(null);
		waitFor(a::isFinishing);
	}

	@Test
	public void expiredLoginToastsOnLoadAndSave() throws Exception {
		User.create(RuntimeEnvironment.getApplication())
				.reset(new JSONObject("{TokenID:'gone',UserName:'u',HeadFile:'',Type:'2',UID:'9'}"));
		UserInfoActivity a = open();
		// The load's expired-login toast is already shown when open() returns; resetting toasts
		// lets the save's own toast be awaited.
		assertEquals(EXPIRED, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		a.onSave(null);
		waitForToast(EXPIRED);
		assertFalse(a.isFinishing());
	}

	@Test
	public void offlineLoadAndSaveToastAndHideLoading() throws Exception {
		login("zhengshi");
		// With the load endpoint unreachable the load toasts user_info_failure; the update
		// endpoint is then made unreachable for the save.
		unreachable(Url.user_info);
		UserInfoActivity a = open();
		assertEquals(a.getString(R.string.user_info_failure), ShadowToast.getTextOfLatestToast());
		unreachable(Url.user_info_update);
		fill(a, "郑十", "", "");
		a.onSave(null);
		waitForToast(R.string.user_info_update_failure);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.user_loadingLayout).getVisibility());
		assertFalse(a.isFinishing());
	}

	@Test
	public void withoutLoginItCloses() {
		assertTrue(Robolectric.buildActivity(UserInfoActivity.class).setup().get().isFinishing());
	}
}
