/*
 * Robolectric tests of the welcome pager. One test checks that the button on the last of its three
 * pages finishes the activity and leaves Setting.isFirstRoot() true. The other checks that a page
 * rebuilt after the activity is recreated still shows its image.
 */
package com.hd.sdao_food.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.hd.sdao_food.AppTestBase;
import com.hd.sdao_food.R;
import com.hd.sdao_food.Setting;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WelcomeActivityTest extends AppTestBase {
	@Test
	public void lastPageButtonFinishesAndMarksFirstRunDone() {
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = a.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// The tag has the form FragmentPagerAdapter gives its fragments, so this lookup relies on
		// the pager using that adapter. setCurrentItem(2) just before makes sure the third page is
		// built.
		View last = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2").getView();
		ArrayList<View> button = new ArrayList<>();
		// The button is found by its label text, so changing that string breaks this lookup.
		last.findViewsWithText(button, "立即体验", View.FIND_VIEWS_WITH_TEXT);
		button.get(0).performClick();
		assertTrue(a.isFinishing());
		assertTrue(Setting.create(RuntimeEnvironment.getApplication()).isFirstRoot());
	}

	@Test
	public void rebuiltPageKeepsItsImage() {
		// recreate() destroys and rebuilds the activity, so the page found here is the fragment
		// the fragment manager restored, not a fresh one.
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().recreate().get();
		View first = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView();
		ImageView image = first.findViewById(R.id.imageView);
		// getCreatedFromResId is Robolectric's record of the resource the drawable was loaded
		// from.
		assertEquals(R.drawable.welcome1, shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
