/*
 * Sets up the main screen's WebView and loads category pages into it. The constructor finds the
 * WebView and the loading image in the activity and passes them to initWebView. initWebView turns
 * on JavaScript and wide-viewport scaling. It also installs a client that hides the page behind a
 * spinning loading image while each page loads, and that sends each link whose URL starts with
 * http to a new ViewActivity instead of opening it in place. loadNav builds a page address from
 * Url using a fixed key plus the tag.
 */
package com.hd.sdao_food;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.hd.sdao_food.view.ViewActivity;

/*
 * 主页面：显示分类网页，链接在ViewActivity中打开
 */
public class MainPage {
	private WebView mWebView = null;

	public MainPage(MainActivity activity)
	{
		mWebView = (WebView) activity.findViewById(R.id.main_webview);
		initWebView(activity, mWebView, (ImageView) activity.findViewById(R.id.loadingView));
	}

	/*
	 * 网页设置：加载时显示loading，链接在ViewActivity中打开（收藏页也用）
	 */
	public static void initWebView(final Activity activity, final WebView webView, final ImageView loadingView)
	{
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);

		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				//加载中显示loading
				webView.setVisibility(View.INVISIBLE);
				Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.loading);
				loadingView.startAnimation(animation);
				loadingView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// Reverses what onPageStarted did, so after every load the page is visible again
				// and the spinner is stopped and hidden.
				webView.setVisibility(View.VISIBLE);
				loadingView.clearAnimation();
				loadingView.setVisibility(View.INVISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				//网页链接在文章页打开
				if( url.startsWith("http") )
				{
					Intent intent = new Intent();
					intent.putExtra("url", url);
					// The intent is built with the application context, but it is started through
					// the activity so that Util can apply the forward slide animation.
					intent.setClass(activity.getApplicationContext(), ViewActivity.class);

					Util.startActivity(activity, intent);
					// Returning true stops the WebView from loading the link, so this page stays
					// where it was.
					return true;
				}

				// Returning false lets the WebView load any other scheme by itself.
				return false;
			}
		});
	}

	//加载分类页面
	public void loadNav(Object tag)
	{
		// The key is the prefix plus the tag's string form, e.g. tag 3 gives menu_nav_item3; a
		// null tag gives menu_nav_itemnull.
		mWebView.loadUrl(Url.get("menu_nav_item" + tag));
	}
}
