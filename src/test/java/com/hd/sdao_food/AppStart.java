package com.hd.sdao_food;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.SiteServer;

/**
 * The start (not part of the test run): the launcher MainActivity on Robolectric, talking to the
 * site stand-in on a loopback port. Prints the activity it opens next and saves the screen as
 * target/screen.png. Run: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		SiteServer server = SiteServer.start();
		Url.HOST = "127.0.0.1:" + server.getPort();
		Url.SERVER = "http://" + Url.HOST + "/app/";
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Lets the start-up request and the looper finish.
			long end = System.currentTimeMillis() + 3000;
			while (System.currentTimeMillis() < end) {
				// idle runs the queued main-looper work, and the sleep lets the server thread
				// answer between runs.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			Intent next = shadowOf(activity).getNextStartedActivity();
			// null means the activity started nothing within the 3 seconds.
			System.out.println("Next activity: " + (next == null ? "none" : next.getComponent().getClassName()));

			View decor = activity.getWindow().getDecorView();
			// The NATIVE graphics mode on the class is what makes draw produce real pixels.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File file = new File("target/screen.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen saved: " + file.getAbsolutePath());
		} finally {
			// Stopped in finally so a failed run does not leave the port open.
			server.stop();
		}
	}
}
