/*
 * Covers UserActivity for a logged-in user: name and share count, logout, the header photo flow
 * and the link to favourites. A login is seeded with login(...) or by resetting User with a JSON
 * record, and stored() reads the saved login map back, which is null once logged out. The header
 * flow is onHeader, a two-item dialog, its camera item, then onActivityResult with a small bitmap;
 * the upload runs in the background, so tests poll the loading layout and the recorded server
 * requests. Without a login, both UserActivity and CollectActivity finish at once.
 */
package com.hd.sdao_food.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.sdao_food.AppTestBase;
import com.hd.sdao_food.R;
import com.hd.sdao_food.Url;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UserActivityTest extends AppTestBase {
	private static UserActivity open() {
		return Robolectric.buildActivity(UserActivity.class).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int loading(Activity a) {
		// INVISIBLE here means no request is in progress.
		return a.findViewById(R.id.user_loadingLayout).getVisibility();
	}

	private static Map<String, String> stored() {
		// Null when nobody is logged in.
		return User.create(RuntimeEnvironment.getApplication()).get();
	}

	/** Opens the header dialog, picks the camera item; returns the camera's request code. */
	private static int pickCamera(UserActivity a) {
		a.onHeader(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, shadowOf(dialog).getItems().length);
		shadowOf(dialog).clickOnItem(0);
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		// The test feeds this same code back into onActivityResult to act as the camera's answer.
		return started.requestCode;
	}

	private static Intent photo() {
		// The "data" extra holds the bitmap that an ACTION_IMAGE_CAPTURE result without an output
		// URI carries; 10x10 is enough to give a non-empty upload.
		return new Intent().putExtra("data", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void profileShowsNameAndShareCount() throws Exception {
		login("lisi");
		UserActivity a = open();
		assertEquals("张三", text(a, R.id.user_info_nameText1));
		assertEquals("张三", text(a, R.id.user_info_nameText2));
		// The share count comes from a later request, so it is polled; the expected text is the
		// count followed by its unit.
		waitFor(() -> text(a, R.id.user_info_shareCountText).equals("0篇"));
	}

	@Test
	public void withoutLoginProfileAndFavouritesClose() {
		assertTrue(open().isFinishing());
		assertTrue(Robolectric.buildActivity(CollectActivity.class).setup().get().isFinishing());
	}

	@Test
	public void logoutClearsTheLogin() throws Exception {
		login("wangwu");
		UserActivity a = open();
		a.onLogout(null);
		// Logout removes the whole stored login, so get() returns null rather than an empty map.
		assertNull(stored());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void cameraHeaderIsUploadedAndShown() throws Exception {
		login("zhaoliu");
		UserActivity a = open();
		a.onActivityResult(pickCamera(a), Activity.RESULT_OK, photo());
		// The upload is over when the loading layout is hidden again; then the token sent, a
		// non-empty header part, the server's new HeadFile, the stored copy of it and the cached
		// image file are all checked.
		waitFor(() -> loading(a) == View.INVISIBLE);
		assertEquals(a.getString(R.string.user_info_header_upload_success), ShadowToast.getTextOfLatestToast());
		Map<String, String> sent = server.lastRequest("user.ashx?op=uploadHeader");
		assertEquals(stored().get("TokenID"), sent.get("tokenid"));
		assertTrue(Integer.parseInt(sent.get("header.size")) > 0);
		String head = server.user("zhaoliu").get("HeadFile");
		assertTrue(head.length() > 0);
		assertEquals(head, stored().get("HeadFile"));
		assertTrue(new File(stored().get("HeadFileCache")).isFile());
	}

	@Test
	public void headerIgnoresCanceledAndOtherResults() throws Exception {
		login("sunqi");
		UserActivity a = open();
		// A canceled camera result and an OK result for REQUEST_USERINFO must both be ignored, so
		// no upload starts and loading stays hidden.
		a.onActivityResult(pickCamera(a), Activity.RESULT_CANCELED, photo());
		a.onActivityResult(UserActivity.REQUEST_USERINFO, Activity.RESULT_OK, photo());
		assertEquals(View.INVISIBLE, loading(a));
	}

	@Test
	public void headerUploadWithExpiredLoginToasts() throws Exception {
		// The token "gone" is unknown to the server, so the upload answer is the expired-login
		// message and loading is hidden again.
		User.create(RuntimeEnvironment.getApplication())
				.reset(new JSONObject("{TokenID:'gone',UserName:'u',HeadFile:'',Type:'2',UID:'9'}"));
		UserActivity a = open();
		a.onActivityResult(pickCamera(a), Activity.RESULT_OK, photo());
		waitForToast("登录信息已失效,请重新登录");
		assertEquals(View.INVISIBLE, loading(a));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes for real, so a non-image gives no bitmap
	public void headerThatIsNotAnImageKeepsTheDefault() throws Exception {
		// The header URL points at a page that is not an image; background-thread crashes are
		// collected through the default handler, and the 500 ms sleep gives decoding time to
		// finish before checking that nothing crashed, the default drawable stayed and no cache
		// path was saved.
		login("wujiu").setHeader(Url.SERVER + "intro.ashx");
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			UserActivity a = open();
			waitFor(() -> server.lastRequest("intro.ashx") != null);
			Thread.sleep(500);
			assertEquals("[]", crashes.toString());
			assertEquals(R.drawable.header, shadowOf(((ImageView) a.findViewById(R.id.user_info_headerImage)).getDrawable()).getCreatedFromResId());
			assertNull(stored().get("HeadFileCache"));
		} finally {
			// Restores the previous handler so later tests do not collect into this list.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void favouritesLoadTheUsersCollectList() throws Exception {
		String token = login("zhouba").get().get("TokenID");
		UserActivity a = open();
		a.onCollect(null);
		Intent i = nextStarted(a);
		assertEquals(CollectActivity.class.getName(), i.getComponent().getClassName());
		// CollectActivity is built from the intent UserActivity started, and its list URL carries
		// the login's token as tokenid.
		CollectActivity c = Robolectric.buildActivity(CollectActivity.class, i).setup().get();
		assertEquals(Url.get(Url.collectList) + "?tokenid=" + token,
				shadowOf((WebView) c.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
