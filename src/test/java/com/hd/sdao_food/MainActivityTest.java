/*
 * Drives MainActivity through Robolectric to check startup routing, the update check, double-back
 * exit, the offline notice, the navigation menu and the app menu. Each test builds a fresh
 * activity with start() and then inspects the next started intent, toasts, log lines or the
 * WebView's last loaded URL. The update check is observed only through logs: a "DebugMessage" line
 * carrying the server's answer, and a "UmengStub" line when the update agent runs. The server's
 * update flag for the package is shared between tests, so laterRunOpensIntroAndRunsEnabledUpdate
 * turns it back off before it ends.
 */
package com.hd.sdao_food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.hd.sdao_food.search.SearchActivity;
import com.hd.sdao_food.setting.SettingActivity;
import com.hd.sdao_food.user.UserActivity;
import com.hd.sdao_food.user.login.LoginActivity;
import com.hd.sdao_food.view.ViewActivity;
import com.hd.sdao_food.welcome.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {
	/**
	 * Robolectric's application, used here for the package name, strings, colors and system
	 * services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * setup() runs create, start and resume, so the menus and the WebView exist before any
	 * assertion.
	 */
	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Matches a substring of any message under the tag, so a quoted key such as "enable" is found
	 * inside a longer logged line.
	 */
	private static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
	}

	/**
	 * Each call consumes one started intent, so calls must follow the order in which the screens
	 * are opened.
	 */
	private static void assertOpens(MainActivity a, int id, Class<?> screen) {
		click(a, id);
		assertEquals(screen.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void firstRunOpensWelcomeAndSkipsUpdateWhenDisabled() {
		server.setUpdateEnabled(app.getPackageName(), false);
		MainActivity a = start();
		// With no setFirstRoot call this counts as a first run, and the welcome screen is the
		// first screen started.
		assertEquals(WelcomeActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		// The update answer arrives off the main thread, so the log is polled; only then are the
		// sent package and the absent agent call checked.
		waitFor(() -> logged("DebugMessage", "\"enable\""));
		assertEquals(app.getPackageName(), server.lastRequest("dvupdate.ashx").get("package"));
		assertFalse(logged("UmengStub", "UmengUpdateAgent.update"));
	}

	@Test
	public void laterRunOpensIntroAndRunsEnabledUpdate() {
		server.setUpdateEnabled(app.getPackageName(), true);
		// Marking the first run as done makes start route to the intro screen instead of the
		// welcome screen.
		Setting.create(app).setFirstRoot();
		MainActivity a = start();
		assertEquals(IntroActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		waitFor(() -> logged("UmengStub", "UmengUpdateAgent.update"));
		server.setUpdateEnabled(app.getPackageName(), false);
	}

	@Test
	public void backTwiceExits() {
		MainActivity a = start();
		// The first back press only shows the exit toast; the second one finishes the activity.
		a.onBackPressed();
		assertEquals(app.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void offlineToasts() {
		// A null active network makes the activity see no connection at startup.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		start();
		waitForToast(R.string.not_network);
	}

	@Test
	public void navItemTapMarksSavesLoadsAndClosesMenu() {
		MainActivity a = start();
		WebView web = a.findViewById(R.id.main_webview);
		assertFalse(a.getSlidingMenu().isMenuShowing());
		assertEquals(Url.get("menu_nav_item1"), shadowOf(web).getLastLoadedUrl());
		// Tapping item 3 highlights its text, resets item 1 to the plain color, saves tag 3, loads
		// item 3's URL and closes the menu.
		a.showLeftMenu(null);
		a.getMenuNav().getView().findViewById(R.id.menu_nav_item3).performClick();
		assertEquals(app.getColor(R.color.menu_nav_item_text_en), color(a, R.id.menu_nav_item3_text));
		assertEquals(app.getColor(R.color.menu_nav_item_text), color(a, R.id.menu_nav_item1_text));
		assertEquals(3, Setting.create(app).getNavTag());
		assertEquals(Url.get("menu_nav_item3"), shadowOf(web).getLastLoadedUrl());
		assertFalse(a.getSlidingMenu().isMenuShowing());
	}

	private static int color(MainActivity a, int id) {
		return ((TextView) a.getMenuNav().getView().findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void appMenuLoggedOutOpensLoginSearchSettingAndCopyright() {
		MainActivity a = start();
		// Discards the welcome or intro intent from startup, so assertOpens sees only launches
		// from the menu.
		nextStarted(a);
		TextView name = a.getMenuApp().getView().findViewById(R.id.menu_app_user_name);
		assertEquals(app.getString(R.string.menu_app_user_login_name), name.getText().toString());
		assertOpens(a, R.id.menu_app_user, LoginActivity.class);
		assertOpens(a, R.id.menu_app_search, SearchActivity.class);
		assertOpens(a, R.id.menu_app_setting, SettingActivity.class);
		click(a, R.id.menu_app_copyright);
		Intent i = nextStarted(a);
		assertEquals(ViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(Url.get(Url.menu_app_copyright), i.getStringExtra("url"));
	}

	@Test
	public void appMenuLoggedInShowsNameAndOpensProfile() throws Exception {
		// The displayed name is the stored user name, which differs from the account passed to
		// login.
		login("lisi");
		MainActivity a = start();
		nextStarted(a);
		TextView name = a.getMenuApp().getView().findViewById(R.id.menu_app_user_name);
		assertEquals("张三", name.getText().toString());
		assertOpens(a, R.id.menu_app_user, UserActivity.class);
	}
}
