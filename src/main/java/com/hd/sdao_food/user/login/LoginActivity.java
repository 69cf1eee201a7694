/*
 * Signs the user in, either with account and password or through one of three third-party login
 * helpers. onLogin checks both fields, then posts the account, a fixed type of "1" and the
 * Util.MD5 hash of the password. It hands the JSON reply to loginResponse, which stores it through
 * User.reset and closes with RESULT_OK when the state is 1. The social buttons create their helper
 * once, start its login and show the overlay, and onActivityResult forwards authorization results
 * to the social service's SSO handler for that request code. The push agent starts in onCreate,
 * and analytics are paired in onResume and onPause.
 */
package com.hd.sdao_food.user.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hd.sdao_food.R;
import com.hd.sdao_food.Url;
import com.hd.sdao_food.Util;
import com.hd.sdao_food.user.User;
import com.hd.sdao_food.user.login.auth.QQLogin;
import com.hd.sdao_food.user.login.auth.WeiBoLogin;
import com.hd.sdao_food.user.login.auth.WeiXinLogin;
import com.hd.sdao_food.user.reg.RegActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import network.AsynJsonRequest;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	/**
	 * Each helper is built on its first tap and reused after that; all of them get this activity
	 * and the shared mUMSocial.
	 */
	private QQLogin     mQQLogin  = null;
	private WeiXinLogin mWeiXinLogin = null;
	private WeiBoLogin  mWeiBoLogin = null;

	private RelativeLayout mLoadingLayout = null;
	private ImageView      mLoadingImage  = null;
	/**
	 * Set in onCreate through initUMSocial; the helpers and onActivityResult read it.
	 */
	private UMSocialService mUMSocial = null;
	AsynJsonRequest mLoginAsyn = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mLoadingLayout = (RelativeLayout)findViewById(R.id.user_loadingLayout);
		mLoadingImage  = (ImageView)findViewById(R.id.user_loadingImage);
		initUMMsg();
		// initUMSocial has to run here, before any social button or onActivityResult can read
		// mUMSocial.
		initUMSocial();
	}
	
	private void initUMMsg(){
		PushAgent pushAgent = PushAgent.getInstance(this);
		pushAgent.onAppStart();
	}
    
	private void initUMSocial(){
		Log.LOG = true;
		mUMSocial = UMServiceFactory.getUMSocialService("com.umeng.login");
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Reverse slide, the mirror of the in_to_right/out_to_left pair that onReg uses.
		overridePendingTransition(R.anim.in_to_left,R.anim.out_to_right);
	}
	
	public void onBack(View v){
		finish();
		overridePendingTransition(R.anim.in_to_left,R.anim.out_to_right);
	}

    public void onReg(View v){
       Intent i = new Intent();
       i.setClass(getApplicationContext(), RegActivity.class);
       startActivity(i);
       overridePendingTransition(R.anim.in_to_right,R.anim.out_to_left);
    }
	
    public void onLogin(View v){
    	if(mLoginAsyn == null){
    		mLoginAsyn = new AsynJsonRequest(getApplicationContext());
		}
    	EditText accountEdit = (EditText)findViewById(R.id.user_account);
    	// An empty field gets the focus with no toast and no request; the account is checked
    	// before the password.
    	if(accountEdit.getText().length() <= 0){
    		accountEdit.setFocusable(true);
			accountEdit.setFocusableInTouchMode(true);
			accountEdit.requestFocus();
    		return ;
    	}
    	EditText passwdEdit = (EditText)findViewById(R.id.user_password);
    	if(passwdEdit.getText().length() <= 0){
    		passwdEdit.setFocusable(true);
			passwdEdit.setFocusableInTouchMode(true);
			passwdEdit.requestFocus();
    		return ;
    	}
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account" , accountEdit.getText().toString()));
		params.add(new BasicNameValuePair("type" , "1"));
		// The password is sent only as its Util.MD5 hash, never as the typed text.
		params.add(new BasicNameValuePair("password" , Util.MD5(passwdEdit.getText().toString())));
		mLoginAsyn.post(Url.get(Url.user_login), params, new AsynJsonRequest.IAsynListen(){
			@Override
			public void onState(HttpPost request) {
				
			}
			@Override
			public void onError(Exception e) {
				loginFailure();
			}
			@Override
			public void onDone(int code, JSONObject response) {
				loginResponse(response);
			}}, null);
    }
	/**
	 * State is read as a long, and only 1 counts as success. If User.reset returns false, no toast
	 * is shown and the screen stays open. hideLoading sits after the try, so it runs on every
	 * path, including a JSONException.
	 */
	public void loginResponse(JSONObject response){
		try {
			if(response.getLong("state") == 1){
				User loginInfo = User.create(getApplicationContext());
				if(loginInfo.reset(response)){
					Toast.makeText(getApplicationContext(), R.string.user_login_success,Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK,new Intent());
					Util.finishActivity(LoginActivity.this);
				}
			}else{
				Toast.makeText(getApplicationContext(), R.string.user_login_failure,Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Toast.makeText(getApplicationContext(), R.string.user_login_failure,Toast.LENGTH_SHORT).show();
		}
		hideLoading();
	}
	/**
	 * A login request that got no answer, or an answer without a state: the failure toast, and the
	 * spinner goes.
	 */
	public void loginFailure(){
		Toast.makeText(getApplicationContext(), R.string.user_login_failure,Toast.LENGTH_SHORT).show();
		hideLoading();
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
	public void onQQLogin(View v){
		if(mQQLogin == null){
			mQQLogin = new QQLogin(this,mUMSocial);
		}
		mQQLogin.login();
		showLoading();
	}
	public void onWeiXinLogin(View v){
		if(mWeiXinLogin == null){
			mWeiXinLogin = new WeiXinLogin(this,mUMSocial);
		}
		mWeiXinLogin.login();
		showLoading();
	}
	public void onWeiBoLogin(View v){
		if(mWeiBoLogin == null){
			mWeiBoLogin = new WeiBoLogin(this,mUMSocial);
		}
		mWeiBoLogin.login();
		showLoading();
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //把授权结果交给对应的SSO处理器
        UMSsoHandler ssoHandler = mUMSocial.getConfig().getSsoHandler(requestCode) ;
        // A request code with no registered SSO handler is ignored.
        if(ssoHandler != null){
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
	
    
    @Override
    protected void onPause() {
        super.onPause();
        // The page name must match the one given to onPageStart in onResume.
        MobclickAgent.onPageEnd("LoginActivity");
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LoginActivity"); //统计页面
        MobclickAgent.onResume(this);
    }
}
