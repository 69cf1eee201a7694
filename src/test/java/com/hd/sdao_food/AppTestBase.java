package com.hd.sdao_food;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.hd.sdao_food.user.User;
import com.umeng.socialize.controller.UMServiceFactory;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.SiteServer;

/**
 * Shared set-up: one site stand-in per sandbox with Url pointed at it, the app's singletons
 * cleared before each test, and waiting for background requests on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static SiteServer server;

	@Before
	public void setUpApp() throws Exception {
		// The static field lasts across tests in the same sandbox, so only the first test there
		// starts a server and points Url at it.
		if (server == null) {
			server = SiteServer.start();
			Url.HOST = "127.0.0.1:" + server.getPort();
			Url.SERVER = "http://" + Url.HOST + "/app/";
		}
		// Static state outlives a single test within the sandbox. Without clearing it, one test's
		// login, settings or cached urls would leak into the next.
		Url.urls = null;
		clearStatic(User.class, "mUser");
		clearStatic(Setting.class, "mSetting");
		MainActivity.isRun = false;
		UMServiceFactory.reset();
	}

	private static void clearStatic(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		// The target is null because the field is static.
		f.set(null, null);
	}

	/** Runs the main looper until the condition holds; background requests answer meanwhile. */
	protected static void waitFor(BooleanSupplier condition) {
		// The overall limit is 10 seconds. The 20 ms sleep lets the server thread reply between
		// idles.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more idle runs whatever the change behind the condition queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Points one of Url's handlers (the others as set up) at a closed port: it fails as offline. */
	protected static void unreachable(String tag) throws IOException {
		int port;
		// Binding port 0 picks a free port. Closing it at once leaves a port where connections are
		// refused.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		Url.urls = null;
		// This call fills Url.urls from the current settings; only after that can one entry be
		// replaced.
		Url.get(tag);
		Url.urls.put(tag, "http://127.0.0.1:" + port + "/app/");
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void waitForToast(int resId) {
		// Compares the text itself, so a resource id and its string wait for the same toast.
		waitForToast(RuntimeEnvironment.getApplication().getString(resId));
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Makes a user on the stand-in and stores its login as the app does after a login. */
	protected static User login(String account) throws Exception {
		server.addUser(account, Util.MD5("secret1"), "1", "张三", "13800000000");
		User user = User.create(RuntimeEnvironment.getApplication());
		user.reset(new JSONObject(server.login(account)));
		return user;
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		v.performClick();
	}
}
