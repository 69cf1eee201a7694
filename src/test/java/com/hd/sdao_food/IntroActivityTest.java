package com.hd.sdao_food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.sdao_food.view.ViewActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class IntroActivityTest extends AppTestBase {
	/**
	 * 30 characters long: the first test expects it shown in full, and the last test adds one more
	 * character and expects only the first 29.
	 */
	private static final String TITLE30 = "美食".repeat(15);
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences intro = app.getSharedPreferences("intro", Context.MODE_PRIVATE);
	/**
	 * Seconds, the same unit the start and end times are stored in.
	 */
	private final long now = System.currentTimeMillis() / 1000;

	/** An 8x8 PNG: the layout's default image is wider, so width 8 means the intro image shows. */
	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static IntroActivity start() {
		return Robolectric.buildActivity(IntroActivity.class).setup().get();
	}

	private void seed(long start, long end, String title) throws Exception {
		File image = new File(app.getCacheDir(), "seed.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			out.write(png());
		}
		// commit writes synchronously, so the activity started next reads the seeded values.
		intro.edit().putString("Intro", image.getPath()).putString("StartDTime", "" + start)
				.putString("EndDTime", "" + end).putString("Title", title).putString("URL", "http://a/b").commit();
	}

	private static ImageView image(IntroActivity a) {
		return a.findViewById(R.id.intro_introImage);
	}

	private static String title(IntroActivity a) {
		return ((TextView) a.findViewById(R.id.intro_title)).getText().toString();
	}

	@Test
	public void downloadsIntroThenShowsItAndOpensItsUrl() {
		String url = "http://" + Url.HOST + "/app/view.aspx?id=7";
		// The window runs from a minute ago to an hour ahead, so the intro is current once
		// downloaded.
		server.setIntro("u1", now - 60, now + 3600, TITLE30, url, png());
		// The first start only triggers the download; the second start shows what was cached.
		start();
		// The stored title serves as the sign that the download has finished writing its fields.
		waitFor(() -> intro.getString("Title", null) != null);
		assertEquals(TITLE30, intro.getString("Title", null));
		IntroActivity a = start();
		assertEquals(8, image(a).getDrawable().getIntrinsicWidth());
		assertEquals(TITLE30, title(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.intro_titleGroup).getVisibility());
		image(a).performClick();
		Intent i = nextStarted(a);
		assertEquals(ViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(url, i.getStringExtra("url"));
		// Clicking the intro both opens its URL in ViewActivity and finishes the intro screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void noIntroOnServerClearsCacheAndFinishes() throws Exception {
		server.clearIntro();
		seed(now - 60, now + 60, "t");
		IntroActivity a = start();
		waitFor(() -> intro.getAll().isEmpty());
		idleFor(2000);
		assertTrue(a.isFinishing());
	}

	@Test
	public void longTitleIsCutAndImageShowsOnlyInsideItsWindow() throws Exception {
		// With no active network nothing is downloaded, so only the seeded cache decides what
		// shows.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// One window lies wholly in the future and one wholly in the past; neither contains now,
		// so both must keep the default image.
		for (long[] window : new long[][] { { now + 60, now + 120 }, { now - 120, now - 60 } }) {
			seed(window[0], window[1], TITLE30 + "节");
			IntroActivity a = start();
			assertNotEquals(8, image(a).getDrawable().getIntrinsicWidth());
			// In both windows the title is still read from the cache, but only its first 29
			// characters are shown.
			assertEquals(TITLE30.substring(0, 29), title(a));
		}
	}
}
