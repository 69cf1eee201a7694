/*
 * Shows a search box above a WebView: a non-empty keyword is URL-encoded as UTF-8, appended to the
 * menu search address and loaded in the WebView. While any page loads, the WebView is hidden
 * behind a spinning loading image. The shared flag mLoadUrlSuccess is reset to true before each
 * search and cleared by a load error, and it decides whether the finished page is revealed. Any
 * http link tapped in the results opens in ViewActivity, passed as the "url" extra. The push agent
 * starts in onCreate, and analytics calls are paired in onPause and onResume.
 */
package com.hd.sdao_food.search;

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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.hd.sdao_food.R;
import com.hd.sdao_food.Url;
import com.hd.sdao_food.Util;
import com.hd.sdao_food.view.ViewActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchActivity extends Activity 
{
	private ImageButton mSearchBtn;
	private EditText mKeywordEdit;
	private WebView mWebView = null;
	private ImageView mLoadingView = null;
	/**
	 * Cleared by onReceivedError and reset to true just before each search load; while false,
	 * onPageFinished leaves the WebView hidden and the loading image shown.
	 */
	private boolean mLoadUrlSuccess = true;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_search);

		mSearchBtn = (ImageButton) findViewById(R.id.searchBtn);
		mSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				try 
				{
					// An empty box only shows a toast, and nothing is loaded.
					if(mKeywordEdit.getText().toString().length() <= 0)
					{
						Toast.makeText(getApplicationContext(), R.string.search_empty, Toast.LENGTH_SHORT).show();
					}
					else
					{
						// Encoding keeps spaces and non-ASCII text valid in the query string; for
						// example "a b" becomes "a+b".
						String keyword = URLEncoder.encode(mKeywordEdit.getText().toString(),"UTF-8");

						// Reset before loading, so an earlier failed search does not keep later
						// results hidden.
						mLoadUrlSuccess = true;
						mWebView.loadUrl( Url.get(Url.menu_app_search) + keyword );
					}
				} 
				catch (UnsupportedEncodingException e) 
				{
				}
			}});

		// Assigned after the click listener is registered; that works because onClick can only run
		// after onCreate has returned.
		mKeywordEdit = (EditText) findViewById(R.id.keywordEdit);
		mLoadingView = (ImageView) findViewById(R.id.loadingView);
		
		mWebView = (WebView) findViewById(R.id.webview);

		WebSettings setting = mWebView.getSettings();
		// JavaScript is on, and wide viewport with overview mode scales the page to fit the screen
		// width.
		setting.setJavaScriptEnabled(true);
		setting.setUseWideViewPort(true); 
		setting.setLoadWithOverviewMode(true);  

		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url) 
			{
				super.onPageFinished(view, url);
				
				// After a load error the page stays hidden and the loading image keeps spinning.
				if(mLoadUrlSuccess)
				{
					mWebView.setVisibility(View.VISIBLE);
					mLoadingView.clearAnimation();
					mLoadingView.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) 
			{
				super.onPageStarted(view, url, favicon);
				
				// Runs for every navigation, including each search, so the spinner shows until
				// onPageFinished.
				mWebView.setVisibility(View.INVISIBLE);
				
				Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.loading);	
				mLoadingView.startAnimation(animation);
				mLoadingView.setVisibility(View.VISIBLE);
			}
			
			@Override  
			 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
			{
				mLoadUrlSuccess = false;
		         super.onReceivedError(view, errorCode, description, failingUrl);  
			 }
			
			@Override 
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Any URL starting with "http", https included, opens in ViewActivity, and
				// returning true stops this WebView from navigating; other schemes return false
				// and load here.
				if( url.startsWith("http") )
				{
					Intent intent = new Intent();
					intent.putExtra("url", url);
					intent.setClass(getApplicationContext(),  ViewActivity.class);

					Util.startActivity(SearchActivity.this, intent);
					return true;
				}

				return false;
			}
		});
		
		//推送注册
		PushAgent pushAgent = PushAgent.getInstance(this);
		pushAgent.onAppStart();		
	}

	@Override
	public void onBackPressed() 
	{
	    super.onBackPressed();
	    // Slide-out pair applied after finishing, the same pair UserActivity uses on back.
	    overridePendingTransition(R.anim.in_to_left, R.anim.out_to_right);
	}
	
	public void onBack(View view)
	{
		Util.finishActivity(this);
	}

	public void onShare(View view)
	{

	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		// The page name must match the one given to onPageStart in onResume.
		MobclickAgent.onPageEnd("SearchActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		MobclickAgent.onPageStart("SearchActivity");
		MobclickAgent.onResume(this);
	}
}
