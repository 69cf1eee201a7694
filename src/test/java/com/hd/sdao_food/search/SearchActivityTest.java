/*
 * Checks SearchActivity's search button and its link handling in the result WebView. One test
 * covers the empty-keyword toast and how a keyword is encoded onto the search URL; the other
 * checks that a link tap is taken over and opened in ViewActivity.
 */
package com.hd.sdao_food.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.hd.sdao_food.AppTestBase;
import com.hd.sdao_food.R;
import com.hd.sdao_food.Url;
import com.hd.sdao_food.view.ViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchActivityTest extends AppTestBase {
	@Test
	public void emptyKeywordToastsAndKeywordLoadsEncodedSearch() {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		WebView web = a.findViewById(R.id.webview);
		click(a, R.id.searchBtn);
		waitForToast(R.string.search_empty);
		// An empty keyword only toasts and loads no page.
		assertNull(shadowOf(web).getLastLoadedUrl());
		((EditText) a.findViewById(R.id.keywordEdit)).setText("红烧 肉");
		click(a, R.id.searchBtn);
		// The keyword is form-encoded as UTF-8: each Chinese character becomes three %XX bytes and
		// the space becomes "+".
		assertEquals(Url.get(Url.menu_app_search) + "%E7%BA%A2%E7%83%A7+%E8%82%89", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void linkOpensArticle() {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		WebView web = a.findViewById(R.id.webview);
		String url = Url.get("view_info") + "5";
		// Returning true keeps the WebView from loading the link itself; ViewActivity is started
		// with the same URL instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		Intent i = nextStarted(a);
		assertEquals(ViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(url, i.getStringExtra("url"));
	}
}
