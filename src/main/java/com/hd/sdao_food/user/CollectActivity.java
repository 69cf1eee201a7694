/*
 * Shows the signed-in user's favourites list in a WebView. The WebView is set up by
 * MainPage.initWebView, so it shows the loading image and opens http links in ViewActivity. The
 * user's TokenID is URL-encoded and added as a query parameter to the collect list address. If no
 * user is stored, the activity finishes before any layout is set.
 */
package com.hd.sdao_food.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.hd.sdao_food.MainPage;
import com.hd.sdao_food.R;
import com.hd.sdao_food.Url;
import com.hd.sdao_food.Util;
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

		MainPage.initWebView(this, mWebView, mLoadingView);

		try
		{
			// Encoding stops characters such as + or & in the token from breaking the query
			// string.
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
		// The system back key finishes through super, then applies the same backward slide that
		// Util.finishActivity uses.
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
		MobclickAgent.onPageEnd("CollectActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("CollectActivity");
		MobclickAgent.onResume(this);
	}
}
