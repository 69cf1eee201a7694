/*
 * Runs the second registration step. It needs the mobile number passed in the MOBILE extra and
 * finishes at once when that extra is absent. On submit it checks four fields locally, then posts
 * the mobile number, verification code, account, Util.MD5 of the password and the name to the
 * user_reg_info URL. State 1 sets RESULT_OK and finishes, which lets RegActivity close as well.
 * Other states show a message and keep the form open for correction.
 */
package com.hd.sdao_food.user.reg;

import android.app.Activity;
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

public class RegInfoActivity extends Activity {

	AsynJsonRequest mAsyn = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_reg_info);
		// finish() does not return from onCreate, so the line after it still runs before the
		// activity closes.
		if (this.getIntent().getStringExtra(RegActivity.MOBILE) == null) {
			this.finish();
		}
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs the default back handling and then the same Util.finishActivity call that the
		// on-screen back button uses.
		Util.finishActivity(this);
	}

	// 点击返回按钮
	public void onBack(View v) {
		Util.finishActivity(this);
	}

	// 完成注册
	public void onRegInfo(View v) {
		if (mAsyn == null) {
			mAsyn = new AsynJsonRequest(this.getApplicationContext());
		}

		// 获取输入框
		EditText verifcode = (EditText) this
				.findViewById(R.id.user_reg_verifcode);
		EditText account = (EditText) this.findViewById(R.id.user_reg_account);
		EditText password = (EditText) this
				.findViewById(R.id.user_reg_password);
		EditText name = (EditText) this.findViewById(R.id.user_reg_name);

		// The checks run in order and only the first failure is shown. For example, an account of
		// "abc" (3 chars) fails the 6 to 12 bound, "abcdef" (6) passes, and a 13-char value fails.
		if (verifcode.getText().toString().length() <= 0) {
			Toast.makeText(getApplicationContext(),
					R.string.user_reg_verifcode_error, Toast.LENGTH_SHORT)
					.show();
		} else if (account.getText().toString().length() < 6
				|| account.getText().toString().length() > 12) {
			Toast.makeText(getApplicationContext(),
					R.string.user_reg_account_error, Toast.LENGTH_SHORT).show();
		} else if (password.getText().toString().length() < 6
				|| password.getText().toString().length() > 12) {
			Toast.makeText(getApplicationContext(),
					R.string.user_reg_password_error, Toast.LENGTH_SHORT)
					.show();
		} else if (name.getText().toString().length() <= 0) {
			Toast.makeText(getApplicationContext(),
					R.string.user_reg_name_error, Toast.LENGTH_SHORT).show();
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The mobile number comes from the intent, not from a field on this screen, so it
			// matches the number the code was sent to.
			params.add(new BasicNameValuePair(RegActivity.MOBILE, this
					.getIntent().getStringExtra(RegActivity.MOBILE)));
			params.add(new BasicNameValuePair("verifcode", verifcode.getText()
					.toString()));
			params.add(new BasicNameValuePair("account", account.getText()
					.toString()));
			// The 6 to 12 length check applies to the typed text, while the value sent is Util.MD5
			// of it.
			params.add(new BasicNameValuePair("password", Util
					.MD5(password.getText().toString())));
			params.add(new BasicNameValuePair("name", name.getText().toString()));
			mAsyn.post(Url.get(Url.user_reg_info), params, new AsynJsonRequest.IAsynListen() {

				@Override
				public void onState(HttpPost data) {
				}

				@Override
				public void onError(Exception e) {
				}

				@Override
				public void onDone(int code, JSONObject json) {
					try {
						int state = json.getInt("state");
						switch (state) {
						case 1:
							Toast.makeText(getApplicationContext(),
									R.string.user_reg_success,
									Toast.LENGTH_SHORT).show();
							// The result must be set before finishing so that RegActivity's
							// onActivityResult sees RESULT_OK and closes too.
							setResult(RESULT_OK);
							Util.finishActivity(RegInfoActivity.this);
							break;
						case 2:
							Toast.makeText(getApplicationContext(),
									R.string.user_reg_verifcode_error, Toast.LENGTH_SHORT)
									.show();
							break;
						case 3:
							Toast.makeText(getApplicationContext(),
									R.string.user_reg_account_exist, Toast.LENGTH_SHORT).show();
							break;
						// Any state outside 1 to 3, for example 0, falls through to the generic
						// failure message.
						default:
							Toast.makeText(getApplicationContext(),
									R.string.user_reg_failure, Toast.LENGTH_SHORT).show();
							break;
						}
					} catch (JSONException e) {// 注册失败
						Toast.makeText(getApplicationContext(),
								R.string.user_reg_failure, Toast.LENGTH_SHORT).show();
					}
				}
			}, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPageEnd here pairs with onPageStart in onResume for per-page statistics.
		MobclickAgent.onPageEnd("RegInfoActivity"); // 统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegInfoActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}
}
