/*
 * Runs the first registration step. It takes a mobile number and, once Util.isMobileStr accepts
 * it, posts it to the user_reg_verifcode URL. A reply with state 1 opens RegInfoActivity for a
 * result and passes it the submitted number under the MOBILE key. When that screen comes back with
 * RESULT_OK this activity finishes too, so both steps close together.
 */
package com.hd.sdao_food.user.reg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.hd.sdao_food.R;
import com.hd.sdao_food.Url;
import com.hd.sdao_food.Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import network.AsynJsonRequest;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends Activity {

	/**
	 * This key serves two roles: it is the request parameter name, and it is the intent extra key
	 * that RegInfoActivity reads back.
	 */
	public static final String MOBILE = "mobile";

	private AsynJsonRequest mAsyn = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_reg);
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling and replaces the default exit transition with the
		// in_to_left / out_to_right animations.
		overridePendingTransition(R.anim.in_to_left, R.anim.out_to_right);
	}

	// 点击返回按钮
	public void onBack(View v) {
		Util.finishActivity(this);
	}

	// 点击验证码按钮
	public void onRegInfo(View v) {
		// The request object is created on the first press and reused by every later press.
		if (mAsyn == null) {
			mAsyn = new AsynJsonRequest(this.getApplicationContext());
		}

		// The final local is captured by the callback, so the number sent is fixed at the moment
		// of sending.
		final String mobile = ((EditText) this.findViewById(R.id.mobileedit))
				.getText().toString();
		if (Util.isMobileStr(mobile)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(MOBILE, mobile));
			mAsyn.post(Url.get(Url.user_reg_verifcode), params,
					new AsynJsonRequest.IAsynListen() {

						@Override
						public void onState(HttpPost data) {
						}

						@Override
						public void onError(Exception e) {
						}

						@Override
						public void onDone(int code, JSONObject json) {
							try {
								// getInt throws JSONException if "state" is missing or not an
								// integer, and that lands in the failure toast below.
								int state = json.getInt("state");
								if (state == 1) {
									Intent intent = new Intent();
									// 传递发送验证码时的号码,而不是输入框里后来改过的
									intent.putExtra(MOBILE, mobile);
									intent.setClass(RegActivity.this,
											RegInfoActivity.class);
									// Request code 0 is never checked; onActivityResult looks only
									// at the result code.
									Util.startActivityForResult(
											RegActivity.this, intent, 0, null);
									Toast.makeText(
											getApplicationContext(),
											R.string.user_reg_mobile_success,
											Toast.LENGTH_SHORT).show();
								} else if (state == 2) {
									Toast.makeText(getApplicationContext(),
											R.string.user_reg_mobile_again, Toast.LENGTH_SHORT)
											.show();
								} else {
									// Any state other than 1 or 2, such as 0 or 3, ends up here.
									Toast.makeText(getApplicationContext(),
											R.string.user_reg_mobile_exist, Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {// 异常
								Toast.makeText(getApplicationContext(),
										R.string.user_reg_failure, Toast.LENGTH_SHORT).show();
							}
						}
					}, null);
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.user_reg_mobile_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK closes this screen. Pressing back in the next step returns a different
		// code, which leaves this screen open so the number can be sent again.
		switch (resultCode) {
		case RESULT_OK:
			finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPageEnd here pairs with onPageStart in onResume, so each visit to the page is
		// measured.
		MobclickAgent.onPageEnd("RegActivity"); // 统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

}
