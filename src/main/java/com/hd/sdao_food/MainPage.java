package com.hd.sdao_food;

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
	private MainActivity mActivity = null;
	private WebView mWebView = null;
	private ImageView mLoadingView = null;

	public MainPage(MainActivity activity)
	{
		mActivity = activity;
		mLoadingView = (ImageView) activity.findViewById(R.id.loadingView);
		mWebView = (WebView) activity.findViewById(R.id.main_webview);

		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);

		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				//加载中显示loading
				mWebView.setVisibility(View.INVISIBLE);
				Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.loading);
				mLoadingView.startAnimation(animation);
				mLoadingView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				mWebView.setVisibility(View.VISIBLE);
				mLoadingView.clearAnimation();
				mLoadingView.setVisibility(View.INVISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				//网页链接在文章页打开
				if( url.startsWith("http") )
				{
					Intent intent = new Intent();
					intent.putExtra("url", url);
					intent.setClass(mActivity.getApplicationContext(), ViewActivity.class);

					Util.startActivity(mActivity, intent);
					return true;
				}

				return false;
			}
		});
	}

	//加载分类页面
	public void loadNav(Object tag)
	{
		mWebView.loadUrl(Url.get("menu_nav_item" + tag));
	}
}
