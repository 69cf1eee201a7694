/*
 * Exercises SettingActivity's rows: cache size display and clearing, the update check, the about
 * page and back. Each test opens a fresh resumed activity, clicks a row by id and then reads the
 * cache label, the latest toast, logs, the next started intent or the result code.
 */
package com.hd.sdao_food.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.hd.sdao_food.AppTestBase;
import com.hd.sdao_food.R;
import com.hd.sdao_food.Url;
import com.hd.sdao_food.Util;
import com.hd.sdao_food.view.ViewActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends AppTestBase {
	private static SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static String cacheText(Activity a) {
		return ((TextView) a.findViewById(R.id.setting_cacheText)).getText().toString();
	}

	@Test
	public void showsAndClearsTheCacheSize() throws Exception {
		// The file is written before the activity opens, so the size shown at create is 2048
		// bytes, which is 2048 / 1024 = 2.0KB; clearing empties the folder and the label drops to
		// 0.0KB.
		File dir = new File(Util.getCachePath(RuntimeEnvironment.getApplication()), "img");
		dir.mkdirs();
		Files.write(new File(dir, "a.jpg").toPath(), new byte[2048]);
		SettingActivity a = open();
		assertEquals("2.0KB", cacheText(a));
		click(a, R.id.setting_cacheLayout);
		assertEquals("0.0KB", cacheText(a));
	}

	@Test
	public void updateToastsAndRunsTheUpdate() {
		SettingActivity a = open();
		click(a, R.id.setting_updateLayout);
		assertEquals(a.getString(R.string.setting_updateing), ShadowToast.getTextOfLatestToast());
		// Checked right after the click with no waiting, so the update agent is expected to be
		// called synchronously from the click.
		assertTrue(ShadowLog.getLogsForTag("UmengStub").stream().anyMatch(l -> l.msg.equals("UmengUpdateAgent.update")));
	}

	@Test
	public void aboutOpensTheAboutPage() {
		SettingActivity a = open();
		click(a, R.id.setting_aboutLayout);
		Intent i = nextStarted(a);
		assertEquals(ViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(Url.get(Url.setting_about), i.getStringExtra("url"));
	}

	@Test
	public void backReturnsOk() {
		SettingActivity a = open();
		a.onBack(null);
		// onBack sets RESULT_OK before finishing.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}
}
