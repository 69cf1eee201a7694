/*
 * Shows the logged-in user's profile: name, a share count fetched from the server with the stored
 * token, and the avatar. Results that arrive off the UI thread go through mHandler under three
 * what codes: a plain avatar load, the server reply to an avatar upload, and the avatar reload
 * that follows a successful upload. onHeader opens UserHeader's dialog and activity results are
 * forwarded to it; onHeaderCall takes a bitmap, shrinks it, saves it as JPEG and uploads it, and
 * on success the new URL is stored in User and loadHeader shows it and hides the loading overlay.
 * Logout clears User, and an OK return from the info screen runs updateUI again.
 */
package com.hd.sdao_food.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hd.Util.Debug;
import com.hd.sdao_food.R;
import com.hd.sdao_food.Url;
import com.hd.sdao_food.Util;
import com.hd.sdao_food.user.info.UserInfoActivity;
import com.umeng.analytics.MobclickAgent;

import graphics.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.AsynJsonRequest;
import network.UploadUtil;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends Activity 
{
	/**
	 * Request code for UserInfoActivity; an OK result with this code refreshes the screen.
	 */
	public static final int REQUEST_USERINFO = 100;
	
	ImageView mHeadImage = null;
	TextView mNameText1 = null;
	TextView mNameText2 = null;
	TextView mShareCountText = null;
	
	private RelativeLayout mLoadingLayout = null;
	private ImageView mLoadingImage = null;

	/**
	 * what codes for mHandler; both avatar-load codes use the bundle key "header", but only the
	 * post-upload reload hides the loading overlay.
	 */
	private final int HANDLER_HEADER_LOAD = 1;
	private final int HANDLER_HEADER_UPLOAD = 2;
	private final int HANDLER_HEADER_UPLOAD_LOAD = 3;
	Handler mHandler = null;
	
	AsynJsonRequest mShareCountAsyn = null;
	private UserHeader mUserInfoHeader = null;
	
	public UserActivity()
	{
		// Built in the constructor, which runs on the main thread, so the Handler binds to the
		// main Looper and its callback can update views.
		mHandler = new Handler(new Handler.Callback() 
		{
			
			@Override
			public boolean handleMessage(Message msg) 
			{
				switch(msg.what)
				{
				case HANDLER_HEADER_LOAD:
					{
						Bitmap bmp = (Bitmap) msg.getData().get("header");
						mHeadImage.setImageBitmap(bmp);
					}break;
				case HANDLER_HEADER_UPLOAD:
					{
					  try 
					  {
						  // msg.obj holds the upload response text passed from onUploadDone; state
						  // 1 means success, -2 an expired login, and any other value failure.
						  JSONObject login = new JSONObject(msg.obj.toString());
						  Debug.log("" + login);
						  
						if(login.getLong("state") == 1)
						{
							Toast.makeText(getApplicationContext(),R.string.user_info_header_upload_success ,Toast.LENGTH_SHORT).show();
							String headerFile = login.getString("HeadFile");
							
							User user = User.create(getApplicationContext());
							// setHeader drops the cached avatar path, so loadHeader below
							// downloads the new image instead of showing the old file.
							user.setHeader(headerFile);
							
							// 加载并显示头像
							user.loadHeader(mHandler, HANDLER_HEADER_UPLOAD_LOAD, "header");	
								
							Toast.makeText(getApplicationContext(),R.string.user_info_header_upload_success ,Toast.LENGTH_SHORT).show();
						}
						else if(login.getInt("state") == -2)
						{
							Toast.makeText(getApplicationContext(),"登录信息已失效,请重新登录" ,Toast.LENGTH_SHORT).show();					
							// The overlay is hidden here only on failure; on success it stays up
							// until the HANDLER_HEADER_UPLOAD_LOAD message arrives.
							hideLoading();
						}
						else 
						{
							Toast.makeText(getApplicationContext(),R.string.user_info_header_upload_failure ,Toast.LENGTH_SHORT).show();
							hideLoading();
						}		
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
						Toast.makeText(getApplicationContext(),R.string.user_info_header_upload_failure ,Toast.LENGTH_SHORT).show();
						hideLoading();
					}
				}break;
				case HANDLER_HEADER_UPLOAD_LOAD:
					{
					Bitmap bmp = (Bitmap) msg.getData().get("header");
					mHeadImage.setImageBitmap(bmp);
				
					hideLoading();
				}break;
				}
				
				// Returning false lets the Handler's own handleMessage run as well.
				return false;
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user);

		mNameText1 = (TextView)findViewById(R.id.user_info_nameText1);
		mNameText2 = (TextView)findViewById(R.id.user_info_nameText2);
		mShareCountText = (TextView)findViewById(R.id.user_info_shareCountText);
		mHeadImage = (ImageView)findViewById(R.id.user_info_headerImage);
		
		mLoadingLayout = (RelativeLayout)findViewById(R.id.user_loadingLayout);
		mLoadingImage = (ImageView)findViewById(R.id.user_loadingImage);

		updateUI();
	}

	@Override
	public void onBackPressed() 
	{
	    // Reports OK to the caller, as onBack and onLogout also do.
	    setResult(Activity.RESULT_OK,new Intent());
		
	    super.onBackPressed();
	    overridePendingTransition(R.anim.in_to_left, R.anim.out_to_right);
	}
	
	public void updateUI()
	{
		User user = User.create(getApplicationContext());
		Map<String, String> userInfo = user.get();
		// No stored token, so the screen closes instead of showing an empty profile.
		if(userInfo == null)
		{
			finish();
		}
		else
		{
			String tokenid = userInfo.get("TokenID");
			String name = userInfo.get("UserName");
			String header = userInfo.get("HeadFile");
			
			mNameText1.setText(name);
			mNameText2.setText(name);
			
			// 分享数量
			if(mShareCountAsyn == null)
			{
				// One request object is created once and reused across updateUI calls.
				mShareCountAsyn = new AsynJsonRequest(this);
			}
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tokenid", tokenid));   
			mShareCountAsyn.post(Url.get(Url.share_integral_get),params,new AsynJsonRequest.IAsynListen() 
			{
				
				@Override
				public void onDone(int errorcode, JSONObject result) 
				{
					Debug.log(result.toString());
					try 
					{
						// State 1 shows the Integral count followed by the unit text; any other
						// state or a parse exception shows the failure text.
						if(result.getInt("state") == 1)
						{
							mShareCountText.setText(result.getInt("Integral")+"篇");
						}
						else
						{
							mShareCountText.setText("获取失败");	
						}
					}
					catch (Exception e) 
					{
						mShareCountText.setText("获取失败");	
					}
				}
				
				@Override
				public void onError(Exception e) {
					
				}

				@Override
				public void onState(HttpPost request) {
					
				}
			}, null);
			
			// 头像
			mHeadImage.setImageResource(R.drawable.header);
			
			// Only fetched when an avatar URL is stored; loadHeader's message then arrives with
			// the HANDLER_HEADER_LOAD code.
			if( header != null && header.length() > 0 )
			{
				// 加载并显示头像
				user.loadHeader(mHandler, HANDLER_HEADER_LOAD, "header");
			}
		}
	}

	public void onBack(View view)
	{
		setResult(Activity.RESULT_OK,new Intent());
		
		finish();
		overridePendingTransition(R.anim.in_to_left, R.anim.out_to_right);
	}

	public void onLogout(View view)
	{
		User user = User.create(getApplicationContext());
		// Clearing removes the stored token, so any later User.get returns null.
		user.clear();

		setResult(Activity.RESULT_OK,new Intent());
		
		Util.finishActivity(this);
	}
	
	public void onHeader(View view)
	{
		if(mUserInfoHeader == null)
		{
			// Created lazily and kept, so onActivityResult can forward results to the same
			// instance that opened the dialog.
			mUserInfoHeader = new UserHeader(this);
		}
		
		mUserInfoHeader.showSettingFaceDialog();
	}
	
	/**
	 * Overlay shown while an avatar upload and the reload that follows are running.
	 */
	public void showLoading()
	{
		mLoadingLayout.setVisibility(View.VISIBLE);
		mLoadingImage.setVisibility(View.VISIBLE);
		
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading);	
		mLoadingImage.startAnimation(animation);	
	}
	
	public void hideLoading()
	{
		mLoadingImage.clearAnimation();
		mLoadingImage.setVisibility(View.INVISIBLE);
		mLoadingLayout.setVisibility(View.INVISIBLE);
	}
	 
	public void onHeaderCall(Bitmap bmp)
	{
		// Shown first; mHandler hides it on an upload failure, or on success when the reload
		// message arrives.
		showLoading();
		User user = User.create(getApplicationContext());
		Map<String, String> userInfo = user.get();
		if(userInfo != null)
		{
			// Resized to 200 by 200 with BitmapUtil.zoomBitmap; if a different bitmap comes back
			// the original is recycled, and only the resized one is used afterwards.
			Bitmap resize = BitmapUtil.zoomBitmap(bmp, 200, 200);
			if(resize !=bmp )
			{
				// 如果不一样说明有新的
				bmp.recycle();
			}
			bmp = resize;
			
			String cachePath = Util.getCachePath(getApplicationContext());
			if(cachePath == null)
			{
				Debug.log("header:没有缓存文件夹");
			}
			else
			{
				// The timestamp gives each upload its own file in the cache folder.
				String fileName = "header_" + Util.getTimestamp() + ".jpg";
				String file = BitmapUtil.SaveBitmap(bmp, cachePath, fileName, Bitmap.CompressFormat.JPEG);	
						
				UploadUtil uploadUtil = UploadUtil.getInstance();   
				// Only the done callback is used: the response text goes to mHandler as msg.obj,
				// so it is handled on the main thread.
				uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() 
				{  
					@Override  
					public void initUpload(int fileSize){}  

					@Override  
					public void onUploadProcess(int uploadSize){}  

					@Override  
					public void onUploadDone(int responseCode, String message) 
					{
						Message msg  = new Message();
						msg.what = HANDLER_HEADER_UPLOAD;
						msg.obj = message;
						mHandler.sendMessage(msg);  
					}  
				});  

				String tokenid = userInfo.get("TokenID");

				Map<String, String> params = new HashMap<String, String>();  
				params.put("tokenid", tokenid); 

				// The saved file is sent in the "header" field, with the token as a form
				// parameter, to the upload URL.
				uploadUtil.uploadFile(file,"header",Url.get(Url.user_upload_header),params);
			}
		}
	}
	
	public void onInfo(View view)
	{	
		Util.startActivityForResult(this, new Intent(getApplicationContext() ,UserInfoActivity.class),REQUEST_USERINFO,null);
	}
	
	public void onCollect(View view)
	{
	  Util.startActivity(this, new Intent(getApplicationContext() ,CollectActivity.class));	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Every result goes to UserHeader first, whatever the request code; only REQUEST_USERINFO
		// with RESULT_OK refreshes the profile.
		if(mUserInfoHeader != null)
		{
			mUserInfoHeader.onActivityResult(requestCode, resultCode, data);
		}
		
		if(requestCode == REQUEST_USERINFO && resultCode == Activity.RESULT_OK)
		{
			updateUI();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The page name must match the one given to onPageStart in onResume.
		MobclickAgent.onPageEnd("UserActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UserActivity");
		MobclickAgent.onResume(this);
	}
}
