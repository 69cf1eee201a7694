/*
 * Shows one page of the site in a WebView and adds native tools around it: a comment box, a
 * favourite (collect) button and a social share panel. The start URL comes from the launching
 * Intent, either given directly or built from a numeric id. Every page start goes through
 * updateUI, which stores the URL in mUrl, sets the article controls by getInfoID and asks the
 * server for the favourite state. Pages can supply share text through the WebJS bridge; onShare
 * reads it, and ShareCall reports a completed share to the server and may call a page script with
 * the reply. Comment and favourite actions post form fields with the stored TokenID and react to
 * the JSON reply.
 */
package com.hd.sdao_food.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hd.Util.Debug;
import com.hd.sdao_food.MainActivity;
import com.hd.sdao_food.R;
import com.hd.sdao_food.Url;
import com.hd.sdao_food.Util;
import com.hd.sdao_food.user.User;
import com.hd.sdao_food.user.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import network.AsynJsonRequest;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewActivity extends Activity {
	private LinearLayout mCommentLayout;
	private EditText mCommentEdit = null;
	private WebView mWebView;
	private UMSocialService mUMSocial = null;
	private ImageView mLoadingView;
	private String mShareTitle = null;
	private String mShareMessage = null;
	/**
	 * Set true at each page start and false by onReceivedError; onPageFinished reveals the WebView
	 * only while it is still true, so a failed load keeps the loading animation on screen.
	 */
	private boolean mLoadUrlSuccess = true;
	/**
	 * URL of the page being shown, replaced on every page start; getInfoID on it decides whether
	 * commenting, favouriting and share tracking apply.
	 */
	private String mUrl = null;
	private ImageButton mCollectBtn = null;
	/**
	 * Intent extra keys read by initUrl; a non-empty URL extra wins over ID.
	 */
	public final static String URL = "url";
	public final static String ID = "id";
	public static final int REQUEST_VIEW = 300;

	/**
	 * Gets messages only from onPageFinished, 500 ms after a successful load; any message swaps
	 * the loading animation for the WebView.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			mWebView.setVisibility(View.VISIBLE);
			mLoadingView.clearAnimation();
			mLoadingView.setVisibility(View.INVISIBLE);
			return false;
		}
	});

	/**
	 * Exposed to page script as "android", and only on API 17 and later. Its method runs on the
	 * WebView's script bridge thread, not the UI thread. The stored values are not cleared when
	 * another page loads, so they stay until a later call replaces them.
	 */
	@SuppressLint("JavascriptInterface")
	public class WebJS {
		@JavascriptInterface
		public void setShareData(String title, String message) {
			// 只接受本站页面设置的分享内容
			if (!mUrl.startsWith(Url.SERVER))
				return;
			mShareTitle = title;
			mShareMessage = message;
		}
	}

	/**
	 * If initUrl gives no URL, the activity finishes before any view is looked up, so only mUrl
	 * has been set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view);
		Debug.log("view->onCreate");
		mUrl = initUrl();
		if (mUrl == null || mUrl.length() <= 0) {
			// 如果网址为null,或长度<=0,就直接结束当前页面
			finish();
			return;
		} else {
			// These three views must be found before updateUI, which changes their visibility and,
			// through loadCollect, the collect button's image.
			mCommentLayout = (LinearLayout) findViewById(R.id.commentLayout);
			mCommentEdit = (EditText) findViewById(R.id.commentText);
			mCollectBtn = (ImageButton) findViewById(R.id.view_collectBtn);
			// 首次更新UI
			updateUI(mUrl);
			mLoadingView = (ImageView) findViewById(R.id.loadingView);
			mWebView = (WebView) findViewById(R.id.view_webview);
			WebSettings setting = mWebView.getSettings();
			setting.setJavaScriptEnabled(true);
			setting.setJavaScriptCanOpenWindowsAutomatically(true);

			setting.setUseWideViewPort(true);
			setting.setLoadWithOverviewMode(true);
			// Offline, cached copies are used even when stale, so a page seen before can still
			// open.
			if (Util.isNetworkConnected(this))
				setting.setCacheMode(WebSettings.LOAD_DEFAULT);
			else
				setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			mWebView.setWebChromeClient(new WebChromeClient());
			// Any failure while adding the bridge is ignored, so the page still loads without it.
			try {
				// API 17 以下页面可通过反射调用任意方法,只在 17 及以上开放
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
					mWebView.addJavascriptInterface(new WebJS(), "android");
			} catch (Exception e) {
			}
			// Downloads are not handled in the WebView; the URL goes to whichever app handles
			// ACTION_VIEW for it.
			mWebView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
			mWebView.setWebViewClient(new WebViewClient() {

				// The 500 ms delay keeps the loading animation up briefly after the page reports
				// it is finished.
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if (mLoadUrlSuccess)
						mHandler.sendMessageDelayed(new Message(), 500);
				}

				// Runs for links and redirects too, so the controls, mUrl and the favourite state
				// always follow the page now loading, not the first one.
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					mLoadUrlSuccess = true;
					mWebView.setVisibility(View.INVISIBLE);
					Animation animation = AnimationUtils.loadAnimation(
							view.getContext(), R.anim.loading);
					mLoadingView.startAnimation(animation);
					mLoadingView.setVisibility(View.VISIBLE);
					updateUI(url);

				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// 当加载网页的过程中发生的一些异常时进入
					mLoadUrlSuccess = false;
					super.onReceivedError(view, errorCode, description,
							failingUrl);
				}
			});
			// Reset before the first load so the first onPageFinished can reveal the page.
			mLoadUrlSuccess = true;
			mWebView.loadUrl(mUrl);
			PushAgent.getInstance(this).onAppStart();
		}
	}

	/**
	 * mUrl is assigned before loadCollect because loadCollect reads it. Example:
	 * "SERVER/view.aspx?id=42" gives info id 42, so the comment bar and collect button show.
	 */
	private void updateUI(String url) {
		// 当是文章页面时,就显示评论view否则就隐藏
		if (getInfoID(url) > 0) {
			mCommentLayout.setVisibility(View.VISIBLE);
			mCollectBtn.setVisibility(View.VISIBLE);
		} else {
			mCommentLayout.setVisibility(View.GONE);
			mCollectBtn.setVisibility(View.GONE);
		}
		mUrl = url;
		loadCollect();
	}

	/**
	 * A non-empty URL extra is returned as is. Otherwise an id such as "123" that Util.isNumStr
	 * accepts becomes Url.get(Url.view_info) + "123"; an id it rejects gives null and onCreate
	 * finishes.
	 */
	private String initUrl() {
		String loadUrl = null;
		Intent intent = getIntent();
		loadUrl = intent.getStringExtra(URL);
		if (loadUrl == null || loadUrl.length() <= 0) {
			String id = intent.getStringExtra(ID);
			if (Util.isNumStr(id))
				loadUrl = Url.get(Url.view_info) + id;
			else
				loadUrl = null;
		}
		return loadUrl;
	}

	/**
	 * super.onBackPressed finishes this activity first. When MainActivity is not running, it is
	 * started with the "left" transition so the user lands back in the app rather than leaving it.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (isUmPush()) {
			Intent intent = new Intent(getApplicationContext(),
					MainActivity.class);
			Util.startActivity(this, intent, "left");
		} else {
			Util.finishActivity(this);
		}
	}

	/**
	 * Click handler for the back button; same branch as onBackPressed, then finish() is always
	 * called.
	 */
	public void onBack(View v) {
		if (isUmPush()) {
			Intent intent = new Intent(getApplicationContext(),
					MainActivity.class);
			Util.startActivity(this, intent, "left");
		} else {
			Util.finishActivity(this);
		}
		finish();
	}

	/**
	 * True whenever MainActivity.isRun is false.
	 */
	private boolean isUmPush() {
		return !MainActivity.isRun;
	}

	/**
	 * Registered anew by each onShare call and receives the share SDK's result callback.
	 */
	class ShareCall implements SocializeListeners.SnsPostListener {

		@Override
		public void onStart() {
		}

		/**
		 * mShareTag lets the body run once per opened share panel. Clearing it, together with
		 * cleanListeners, under synchronized stops a repeated callback from posting the share
		 * twice. Only code 200 is treated as success.
		 */
		@Override
		public synchronized void onComplete(SHARE_MEDIA media, int code,
				SocializeEntity entity) {
			if (mShareTag) {
				mShareTag = false;
				SocializeConfig.getSocializeConfig().cleanListeners();
				if (code == 200) {
					User loginInfo = User.create(ViewActivity.this);
					Map<String, String> user = loginInfo.get();
					// The share is reported only for a logged-in user; other platforms not in the
					// chain send type 0.
					if (user != null) {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("uid",
								user.get("UID")));
						try {
							params.add(new BasicNameValuePair("infoid", ""
									+ getInfoID(mUrl)));
						} catch (Exception e1) {
						}
						int type = 0; // 1.微信朋友圈 2.微信 3 QQ 4.新浪微博 5.QQ空间
						if (SHARE_MEDIA.WEIXIN_CIRCLE == media) { // 分享到微信朋友圈成功
							type = 1;
						} else if (SHARE_MEDIA.WEIXIN == media) { // 分享到微信成功
							type = 2;
						} else if (SHARE_MEDIA.QQ == media) { // 分享到QQ成功
							type = 3;
						} else if (SHARE_MEDIA.SINA == media) {// 分享到新浪微博成功
							type = 4;
						} else if (SHARE_MEDIA.QZONE == media) {// 分享到QQ空间成功
							type = 5;
						}
						// mShareUrl is the link built by the latest onShare, including its share
						// and shareid parameters.
						params.add(new BasicNameValuePair("link", mShareUrl));
						params.add(new BasicNameValuePair("type", "" + type));
						AsynJsonRequest asyn = new AsynJsonRequest(
								getApplicationContext());
						asyn.post(Url.get(Url.share_integral_add), params,
								new AsynJsonRequest.IAsynListen() {

									@Override
									public void onState(HttpPost m) {

									}

									@Override
									public void onError(Exception e) {

									}

									@Override
									public void onDone(int code, JSONObject json) {
										Debug.log(json.toString());
										try {
											// State 2 carries a prize. A digits-only ActID is
											// passed as a number, anything else as a quoted
											// string. Example: ActID 7, PzeName "A", SNCode "B"
											// gives javascript:showPzeMsg(7,"A","B").
											if (json.getInt("state") == 2) {
												String actID = json.get("ActID")
														.toString();
												if (!actID.matches("\\d+"))
													actID = JSONObject.quote(actID);
												String snCode = json
														.get("SNCode")
														.toString();
												String pzeName = json.get(
														"PzeName").toString();
												mWebView.loadUrl("javascript:showPzeMsg("
														+ actID
														+ ","
														+ JSONObject.quote(pzeName)
														+ ","
														+ JSONObject.quote(snCode)
														+ ")");
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, null);
					}
				}
			}
		}
	}

	/**
	 * Link actually shared, kept in a field so ShareCall can send the same link that was offered.
	 */
	private String mShareUrl = null;

	/**
	 * Does nothing until the page has a non-empty title. On article pages the sharer's UID is
	 * added: "…view.aspx?id=42" already has "?", so it becomes
	 * "…view.aspx?id=42&share=1&shareid=9". Without a UID the value after "shareid=" is empty.
	 */
	public void onShare(View v) {
		if (mUMSocial == null) {
			// Created once and reused for later shares; the TENCENT platform is removed from the
			// panel.
			mUMSocial = UMServiceFactory.getUMSocialService("com.umeng.share");
			mUMSocial.getConfig().removePlatform(SHARE_MEDIA.TENCENT);
		}
		String title = mWebView.getTitle();
		if (title != null && title.length() > 0) {
			mShareUrl = mUrl;
			if (getInfoID(mShareUrl) > 0) {
				User loginInfo = User.create(this);
				Map<String, String> map = loginInfo.get();
				String userId = "";
				if (map != null && map.get("UID") != null)
					userId = map.get("UID");
				if (mShareUrl.indexOf("?") >= 0)
					mShareUrl = mShareUrl + "&share=1&shareid=" + userId;
				else
					mShareUrl = mShareUrl + "?share=1&shareid=" + userId;

			}
			UMImage shareImage = new UMImage(this.getApplicationContext(),
					R.drawable.share);

			if (mShareTitle != null && mShareTitle.length() > 0) {
				title = mShareTitle;
			} else {
				title = getString(R.string.app_name);
			}
			// All whitespace is removed from title and message. When the page set no message, the
			// message falls back to the page title, which is non-empty here.
			title = title.replaceAll("\\s", "").trim();
			String msg = null;
			if (mShareMessage != null && mShareMessage.length() > 0) {
				msg = mShareMessage;
			} else {
				msg = mWebView.getTitle();
			}
			msg = msg.replaceAll("\\s", "");
			String appID = "YOUR_WEIXIN_APP_ID";
			String appSecret = "YOUR_WEIXIN_APP_SECRET";
			// WeChat chat and Moments use separate handlers, the second marked with setToCircle;
			// all handlers are registered again with the current link and title on each share.
			UMWXHandler wxHandler = new UMWXHandler(this, appID, appSecret);
			wxHandler.setTargetUrl(mShareUrl);
			wxHandler.setTitle(title);
			wxHandler.addToSocialSDK();
			UMWXHandler wxCircleHandler = new UMWXHandler(this, appID,
					appSecret);
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.setTargetUrl(mShareUrl);
			wxCircleHandler.setTitle(title);
			wxCircleHandler.addToSocialSDK();
			String qqID = "YOUR_QQ_APP_ID";
			String qqKey = "YOUR_QQ_APP_KEY";
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, qqID, qqKey);
			qqSsoHandler.setTargetUrl(mShareUrl);
			qqSsoHandler.setTitle(title);
			qqSsoHandler.addToSocialSDK();
			QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, qqID,
					qqKey);
			qZoneSsoHandler.addToSocialSDK();
			QZoneShareContent qzone = new QZoneShareContent();
			qzone.setShareContent(msg);
			qzone.setTitle(title);
			qzone.setTargetUrl(mShareUrl);
			qzone.setShareImage(shareImage);
			mUMSocial.setShareMedia(qzone);

			// 分享到新浪微博
			SinaShareContent sina = new SinaShareContent();
			sina.setTitle(title);
			sina.setShareImage(shareImage);
			sina.setTargetUrl(mShareUrl);
			// Texts up to 85 characters are kept; longer ones are cut to their first 84 before a
			// space and the link are added. Example: 90 characters become 84.
			String shareText = "【" + title + "】" + msg;
			if (shareText.length() > 85)
				shareText = shareText.substring(0, 84);
			sina.setShareContent(shareText + " " + mShareUrl);
			mUMSocial.setShareMedia(sina);

			// Default text, image and site used for platforms without their own share content.
			mUMSocial.setShareContent(msg);
			mUMSocial.setShareMedia(shareImage);
			mUMSocial.setAppWebSite(mShareUrl);
			// Armed before the listener is registered and the panel opens, so the first completion
			// is handled.
			mShareTag = true;
			mUMSocial.getConfig().registerListener(new ShareCall());
			mUMSocial.openShare(this, false);
		}
	}

	private boolean mShareTag = false;

	/**
	 * Returns -1 unless the URL contains both Url.SERVER and "view.aspx". The number is read after
	 * the last "id=" to the end, so "…view.aspx?id=42" gives 42. A URL without "id=", or with text
	 * after the number such as "id=42&x=1", fails to parse and gives -1.
	 */
	private int getInfoID(String url) {
		int infoID = -1;
		if (url.indexOf(Url.SERVER) >= 0 && url.indexOf("view.aspx") >= 0) {
			try {
				infoID = Integer.parseInt(url.substring(url
						.lastIndexOf("id=") + 3));
			} catch (Exception e) {
			}
		}
		return infoID;
	}

	/**
	 * Runs only for a logged-in user with a TokenID on an article page. A reply with state 1 sets
	 * the button from flag, where "1" means favourited; errors leave the button as it is.
	 */
	public void loadCollect() {
		User user = User.create(this);
		Map<String, String> map = user.get();
		if (map != null && map.get("TokenID") != null) {
			int infoid = getInfoID(mUrl);
			if (infoid > 0) {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("tokenid", map
						.get("TokenID")));
				nvps.add(new BasicNameValuePair("infoid", "" + infoid));
				AsynJsonRequest asynReq = new AsynJsonRequest(
						getApplicationContext());
				asynReq.post(Url.get(Url.hasCollect), nvps, new AsynJsonRequest.IAsynListen() {

					@Override
					public void onState(HttpPost m) {

					}

					@Override
					public void onError(Exception e) {
					}

					@Override
					public void onDone(int code, JSONObject json) {
						Debug.log(json.toString());
						try {
							int state = json.getInt("state");
							if (state == 1)
								updateCollect(json.get("flag")
										.toString().equals("1"));
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, null);
			}
		}
	}

	/**
	 * The tag "1" or "0" is the state that onCollect reads to decide the next action.
	 */
	public void updateCollect(boolean b) {
		if (b) {
			mCollectBtn.setTag("1");
			mCollectBtn.setImageResource(R.drawable.icon_coll_en);
		} else {
			mCollectBtn.setTag("0");
			mCollectBtn.setImageResource(R.drawable.icon_coll);
		}
	}

	/**
	 * Updates the button at once, before the server answers; a null tag counts as not favourited.
	 * A reply with state 1 then sets the final state from the server's flag. Off article pages it
	 * does nothing; without a login it opens LoginActivity.
	 */
	public void onCollect(View v) {
		int infoid = getInfoID(mUrl);
		if (infoid > 0) {
			User user = User.create(ViewActivity.this);
			Map<String, String> map = user.get();
			if (map != null && map.get("TokenID") != null) {
				ImageButton ib = (ImageButton) v;
				int flag = 0; // 0:取消收藏 1:收藏
				if (ib.getTag() == null || ib.getTag().toString().equals("0")) {
					flag = 1;
					ib.setTag("1");
					ib.setImageResource(R.drawable.icon_coll_en);
				} else {
					flag = 0;
					ib.setTag("0");
					ib.setImageResource(R.drawable.icon_coll);
				}
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("tokenid", map
						.get("TokenID")));
				nvps.add(new BasicNameValuePair("infoid", "" + infoid));
				nvps.add(new BasicNameValuePair("flag", "" + flag));
				AsynJsonRequest asynReq = new AsynJsonRequest(
						getApplicationContext());
				asynReq.post(Url.get(Url.toCollect), nvps, new AsynJsonRequest.IAsynListen() {

					@Override
					public void onState(HttpPost m) {

					}

					@Override
					public void onError(Exception e) {
						// 请求失败,按钮恢复原来的状态
						updateCollect(!"1".equals(mCollectBtn.getTag()));
					}

					@Override
					public void onDone(int code, JSONObject json) {
						Debug.log(json.toString());
						try {
							int state = json.getInt("state");
							if (state == 1)
								updateCollect(json.getString(
										"flag").equals("1"));
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, null);
			} else {
				Toast.makeText(getApplicationContext(), "请先登录",
						Toast.LENGTH_SHORT).show();
				Intent i = new Intent(ViewActivity.this, LoginActivity.class);
				Util.startActivity(ViewActivity.this, i);
			}
		}

	}

	/**
	 * Created on the first send and reused for later comments.
	 */
	AsynJsonRequest mSendAsyn = null;

	// 用户点击发送评论
	public void onSend(View v) {
		// An empty comment is ignored. Without saved login data the user is sent to LoginActivity;
		// otherwise the text is posted with the info id and the stored TokenID.
		if (mSendAsyn == null)
			mSendAsyn = new AsynJsonRequest(getApplicationContext());
		String comment = mCommentEdit.getText().toString();
		if (comment == null || comment.length() <= 0)
			return;
		User loginInfo = User.create(this);
		Map<String, String> user = loginInfo.get();
		if (user == null) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, LoginActivity.class);
			Util.startActivity(this, intent);
		} else {
			String tokenId = user.get("TokenID");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("comment", comment));
			params.add(new BasicNameValuePair("infoid", "" + getInfoID(mUrl)));
			params.add(new BasicNameValuePair("tokenid", tokenId));
			mSendAsyn.post(Url.get(Url.view_comment), params, new AsynJsonRequest.IAsynListen() {

				@Override
				public void onState(HttpPost m) {
				}

				@Override
				public void onError(Exception e) {
					Toast.makeText(getApplicationContext(),
							R.string.view_comment_failure, Toast.LENGTH_SHORT).show();
				}

				// On state 1 the comment is added to the page by androidComment with the user's
				// head image and name and the text still in the box. State -2 means the login is
				// no longer valid and 2 means the user is muted. The box is cleared after every
				// reply, including unreadable ones.
				@Override
				public void onDone(int code, JSONObject json) {
					try {
						int state = json.getInt("state");
						if (state == 1) {
							Toast.makeText(getApplicationContext(),
									R.string.view_comment_success,
									Toast.LENGTH_SHORT).show();
							User loginInfo = User.create(ViewActivity.this);
							Map<String, String> user = loginInfo.get();
							String headUrl = user.get("HeadFile");
							String userName = user.get("UserName");
							String comment = mCommentEdit.getText().toString();
							// 参数以JS字符串字面量传入,防止引号破坏脚本
							mWebView.loadUrl("javascript:androidComment("
									+ JSONObject.quote(headUrl) + ","
									+ JSONObject.quote(userName) + ","
									+ JSONObject.quote(comment) + ")");
						} else if (state == -2) { // 没有登录信息
							Toast.makeText(getApplicationContext(),
									"登录信息已失效,请重新登录", Toast.LENGTH_SHORT).show();
						} else if (state == 2) { // 您已被禁言
							Toast.makeText(getApplicationContext(), "您已被禁言",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.view_comment_failure,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(getApplicationContext(),
								R.string.view_comment_failure,
								Toast.LENGTH_SHORT).show();
					}
					mCommentEdit.setText("");

				}
			}, null);
		}
	}

	/**
	 * Passes results to the sign-on handler registered for this request code, so QQ or other
	 * logins started from the share panel can finish.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** SSO授权的Callback **/
		UMSsoHandler ssoHandler = mUMSocial.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Ends the analytics page timing and session that onResume starts under the same
	 * "ViewActivity" name.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ViewActivity");
		MobclickAgent.onPause(this);
		Debug.log("view->onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ViewActivity");
		MobclickAgent.onResume(this);
		Debug.log("view->onResume");
	}
	
}
