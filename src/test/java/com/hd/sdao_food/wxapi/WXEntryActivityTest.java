/*
 * Checks that WXEntryActivity is already finishing once Robolectric's setup() has run it through
 * create, start and resume.
 */
package com.hd.sdao_food.wxapi;

import static org.junit.Assert.assertTrue;

import com.hd.sdao_food.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WXEntryActivityTest extends AppTestBase {
	@Test
	public void startsAndFinishesAtOnce() {
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
	}
}
