/*
 * Shows and edits the signed-in user's name, email and mobile. init reads the stored login map and
 * closes the screen when the type is not numeric or the token is missing. Otherwise it fills the
 * fields from the cached values, then posts the token to the user-info endpoint and overwrites
 * both the fields and the stored map with the server's answer. onSave checks the fields and posts
 * them with the same token to the update endpoint; on success it stores the returned values, sets
 * RESULT_OK and closes. Both requests show the loading overlay, and every callback hides it again.
 */
package com.hd.sdao_food.user.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hd.Util.Debug;
import com.hd.sdao_food.R;
import com.hd.sdao_food.Url;
import com.hd.sdao_food.Util;
import com.hd.sdao_food.user.User;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.AsynJsonRequest;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends Activity {

	/**
	 * Loading overlay and its spinning image, shown while a request runs and hidden by each
	 * request callback.
	 */
	private RelativeLayout mLoadingLayout = null;
	private ImageView      mLoadingImage  = null;
	private EditText mMobileEdit   = null;
	private EditText mNameEdit   = null;
	private EditText mEmailEdit   = null;
	/**
	 * Created on first use in init and reused after that; mSaveAsyn is handled the same way in
	 * onSave.
	 */
	AsynJsonRequest mLoadAsyn = null;
	private AsynJsonRequest mSaveAsyn = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		mLoadingLayout = (RelativeLayout)findViewById(R.id.user_loadingLayout);
		mLoadingImage  = (ImageView)findViewById(R.id.user_loadingImage);
		mMobileEdit = (EditText)findViewById(R.id.user_info_mobleEdit);
		mNameEdit = (EditText)findViewById(R.id.user_info_nameEdit);
		mEmailEdit = (EditText)findViewById(R.id.user_info_emailEdit);
		// init must run after the edit fields are bound, because it disables and fills them.
		init();
	}
	
	public void init(){
		if(mLoadAsyn == null){
			mLoadAsyn = new AsynJsonRequest(getApplicationContext());
		}
		User loginInfo = User.create(UserInfoActivity.this);
    	Map<String,String> loginRes = loginInfo.get();
    	// A null map gives a null token and type, so the check below closes the screen before
    	// loginRes is read again.
    	String tokenid = loginRes == null ? null : loginRes.get("TokenID");
    	String type   = loginRes == null ? null : loginRes.get("Type");
    	// Integer.parseInt is reached only after Util.isNumStr has accepted type. For example, "1"
    	// keeps the screen open and locks the mobile field, while null or "abc" closes it.
    	if( Util.isNumStr(type) == false || tokenid == null){
    		//没有登录就退出
    		finish();
    		return;
    	}else if(Integer.parseInt(type) == 1){
    		//手机登不让改手机号
    		mMobileEdit.setEnabled(false);
    	}
    	// The cached values are shown at once, so the fields are not blank while the request runs.
    	String _mobile  = loginRes.get("Mobile");
		String _email   = loginRes.get("Email");
		String _username = loginRes.get("UserName");
	    
	    mNameEdit.setText(_username);
	    mEmailEdit.setText(_email);
	    mMobileEdit.setText(_mobile);
	    
		//日志中不输出登录凭证
		Map<String,String> logRes = new HashMap<String,String>(loginRes);
		// The copy keeps TokenID in loginRes, because only the map that gets logged loses the key.
		logRes.remove("TokenID");
		Debug.log(logRes.toString());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tokenid",tokenid));
		mLoadAsyn.post(Url.get(Url.user_info), params, new AsynJsonRequest.IAsynListen() {
			@Override
			public void onState(HttpPost request) {
				
			}
			@Override
			public void onError(Exception e) {
				hideLoading();
				Toast.makeText(getApplicationContext(), R.string.user_info_failure,Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onDone(int code, JSONObject response) {
				// The overlay is hidden before parsing, so a JSONException also leaves it hidden.
				hideLoading();
				try {
					// A state of 1 copies the three fields into the edits and the stored map. A
					// state of -2 shows a message asking the user to log in again, and any other
					// state or a parse error shows the load-failure toast.
					if(response.getInt("state") == 1){
						String username = response.getString("UserName");
						String email    = response.getString("Email");
						String mobile   = response.getString("Mobile");
						mNameEdit.setText(username);
						mEmailEdit.setText(email);
						mMobileEdit.setText(mobile);
						
						User loginInfo = User.create(getApplicationContext());
						// This map holds only UserName, Email and Mobile; TokenID and Type are not
						// part of it.
						Map<String,String> loginRes = new HashMap<String,String>();
						loginRes.put("UserName",username);
						loginRes.put("Email",email);
						loginRes.put("Mobile",mobile);
						loginInfo.set(loginRes);
					}else if(response.getInt("state") == -2){
						Toast.makeText(getApplicationContext(), "登录信息已失效,请重新登录",Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), R.string.user_info_failure,Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), R.string.user_info_failure,Toast.LENGTH_SHORT).show();
				}
			}}, null);
		showLoading();
	}
	
	public void showLoading(){
		mLoadingLayout.setVisibility(View.VISIBLE);
		mLoadingImage.setVisibility(View.VISIBLE);
		mLoadingImage.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading));
	}
	public void hideLoading(){
		mLoadingImage.clearAnimation();
		mLoadingImage.setVisibility(View.INVISIBLE);
		mLoadingLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onBackPressed(){
		// RESULT_OK is returned on back as well, so the caller gets the same result whether or not
		// the user saved.
		setResult(RESULT_OK,new Intent());
		super.onBackPressed();
	}
	
	public void onBack(View v){
		setResult(RESULT_OK,new Intent());
		Util.finishActivity(this);
	}
	
	/**
	 * Checks run in the order name, mobile, email. The first field that fails gets a toast and the
	 * focus, and nothing is sent. The name must not be empty, while an empty mobile or email is
	 * sent as an empty string.
	 */
	public void onSave(View v){  
		if(mSaveAsyn == null){
			mSaveAsyn = new AsynJsonRequest(getApplicationContext());
		}
		User loginInfo = User.create(UserInfoActivity.this);
    	Map<String,String> loginRes = loginInfo.get();
    	String tokenid = loginRes.get("TokenID");
    	String name = mNameEdit.getText().toString();
		if(name.length() <= 0){
			Toast.makeText(getApplicationContext(), getString(R.string.user_info_username_error), Toast.LENGTH_SHORT).show();
			Util.focusable(mNameEdit);
			return ;
		}
    	String mobile = mMobileEdit.getText().toString();
		if(mobile.length() > 0 && !Util.isMobileStr(mobile)){
			Toast.makeText(getApplicationContext(), getString(R.string.user_info_mobile_error), Toast.LENGTH_SHORT).show();
			Util.focusable(mMobileEdit);
			return ;
		}
		String email = mEmailEdit.getText().toString();
		if(email.length() > 0 && !Util.isEmailStr(email)){
			Toast.makeText(getApplicationContext(), getString(R.string.user_info_email_error), Toast.LENGTH_SHORT).show();
			Util.focusable(mEmailEdit);
			return ;
		}      
		// The overlay appears only once every check has passed.
		showLoading();
		String url = Url.get(Url.user_info_update);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tokenid",tokenid));
		params.add(new BasicNameValuePair("name",mNameEdit.getText().toString()));
		params.add(new BasicNameValuePair("email",email));
		params.add(new BasicNameValuePair("mobile",mobile));
		mSaveAsyn.post(url, params, new AsynJsonRequest.IAsynListen(){

			@Override
			public void onState(HttpPost request) {
				
			}

			@Override
			public void onError(Exception exception) {
				hideLoading();
				Toast.makeText(getApplicationContext(), R.string.user_info_update_failure,Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onDone(int code, JSONObject response) {
				hideLoading();
				try {
					// On success the values stored are the ones the server returned, not the typed
					// text; then RESULT_OK is set and the screen closes.
					if(response.getInt("state") == 1){
						String username = response.getString("UserName");
						String email    = response.getString("Email");
						String mobile   = response.getString("Mobile");
						User loginInfo = User.create(getApplicationContext());
						Map<String,String> loginRes = new HashMap<String,String>();
						loginRes.put("UserName",username);
						loginRes.put("Email",email);
						loginRes.put("Mobile",mobile);
						loginInfo.set(loginRes);
						Toast.makeText(getApplicationContext(), R.string.user_info_update_success,Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK,new Intent());
						Util.finishActivity(UserInfoActivity.this);
					}else if(response.getInt("state") == -2){
						Toast.makeText(getApplicationContext(), "登录信息已失效,请重新登录",Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), R.string.user_info_update_failure,Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), R.string.user_info_update_failure,Toast.LENGTH_SHORT).show();
				}
			}
			
		}, null);
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        // The page name "UserInfoActivity" must match the one passed to onPageStart in onResume, or
        // the page statistics will not pair up.
        MobclickAgent.onPageEnd("UserInfoActivity");
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("UserInfoActivity"); //统计页面
        MobclickAgent.onResume(this);
    }

}
