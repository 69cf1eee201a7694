package com.hd.sdao_food.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.hd.sdao_food.R;
import com.hd.sdao_food.Url;
import com.hd.sdao_food.Util;
import com.hd.sdao_food.view.ViewActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 我的收藏：显示登录用户的收藏列表网页，链接在 ViewActivity 中打开。
 */
public class CollectActivity extends Activity
{
	private WebView mWebView = null;
	private ImageView mLoadingView = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Map<String, String> user = User.create(getApplicationContext()).get();
		// 没有登录直接结束
		if(user == null)
		{
			finish();
			return;
		}

		setContentView(R.layout.activity_collect);

		mLoadingView = (ImageView) findViewById(R.id.loadingView);
		mWebView = (WebView) findViewById(R.id.webview);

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
				// 收藏的文章在 ViewActivity 中打开
				if( url.startsWith("http") )
				{
					Intent intent = new Intent();
					intent.putExtra("url", url);
					intent.setClass(getApplicationContext(), ViewActivity.class);

					Util.startActivity(CollectActivity.this, intent);
					return true;
				}

				return false;
			}
		});

		try
		{
			String tokenid = URLEncoder.encode(user.get("TokenID"), "UTF-8");
			mWebView.loadUrl(Url.get(Url.collectList) + "?tokenid=" + tokenid);
		}
		catch (UnsupportedEncodingException e)
		{
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.in_to_left, R.anim.out_to_right);
	}

	public void onBack(View view)
	{
		Util.finishActivity(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}
}
