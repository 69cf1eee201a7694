/*
 * Shows a splash screen whose image, title and link come from a cache in the private "intro"
 * preferences, then closes itself after a delay. onCreate shows the cached image only when the
 * current time falls strictly between the stored start and end times, shows the title and, when a
 * link is stored, the title group. With a network it asks the server for the current intro: a
 * different UID or a missing cached file starts a background download that saves the image and
 * rewrites the stored keys for the next launch, while state 2 clears the cache. Each path posts at
 * least one HANDLER_FINISH to mHandler, which closes the screen the first time it arrives.
 */
package com.hd.sdao_food;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.Util.Debug;
import com.hd.sdao_food.view.ViewActivity;
import com.umeng.analytics.MobclickAgent;

import file.SharedEdit;

import graphics.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import network.AsynJsonRequest;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/*
 * 闪屏广告
 */
public class IntroActivity extends Activity {
	/**
	 * Built during construction on the UI thread, so HANDLER_FINISH messages sent from the
	 * download thread are handled on the UI thread.
	 */
	Handler mHandler=new Handler(new Handler.Callback() {
		@Override
		public synchronized boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Several HANDLER_FINISH messages can be queued, such as the 5 s fallback plus a 2 s
			// or 3 s one, so the isFinishing check lets only the first one close the screen; later
			// ones, or one arriving after onIntroClick's finish, do nothing.
			case HANDLER_FINISH:
				//延时结束当前activity
				if(!isFinishing())
				{
					Util.finishActivity(IntroActivity.this, "right");	
					Debug.log("intro:最终finish");
				}				
				break;
			}

			return false;
		}
	});

	private	ImageView mIntroImage=null;
	private	TextView 	mIntroTitle=null;	
	private static final int HANDLER_FINISH=3;
	/**
	 * These key names are read both as the server's JSON field names and as the preference entry
	 * names, so renaming one changes both.
	 */
	private static final String  INTRO_UID="UID";
	private static final String  INTRO_STARTDTIME="StartDTime";
	private static final String  INTRO_ENDDTIME="EndDTime";
	private static final String  INTRO_IMAGE="Intro";
	private static final String  INTRO_TITLE="Title";
	private static final String  INTRO_URL="URL";
	
	SharedEdit mSharedEdit=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		// The "intro" preferences file holds the cached splash data that the download thread
		// writes below.
		mSharedEdit=new SharedEdit(getApplicationContext(), "intro", MODE_PRIVATE);
		//获取UI
		mIntroImage=(ImageView) findViewById(R.id.intro_introImage);
		mIntroTitle=(TextView) findViewById(R.id.intro_title);
		
		//查询缓存中是否有闪屏图片
		String introImagePath=(String) mSharedEdit.getValue(INTRO_IMAGE, null, SharedEdit.ValueType.STRING);
		//缓存中是否存在本地图片
		if(introImagePath!=null&&introImagePath.length()>0
				&&new File(introImagePath).exists())
		{
			//判断当前时间是否在展示的区间内
			long startTime=Long.parseLong((String) mSharedEdit.getValue(INTRO_STARTDTIME, "0", SharedEdit.ValueType.STRING));
			long endTime=Long.parseLong((String) mSharedEdit.getValue(INTRO_ENDDTIME, "0", SharedEdit.ValueType.STRING));
			// Stored times are compared in whole seconds since the epoch: with start 1000 and end
			// 2000, a current time of 1500 shows the image but 2000 does not. Missing times
			// default to "0", so an absent end time keeps the image hidden.
			long currentTime=System.currentTimeMillis()/1000;
			Debug.log(startTime+"<"+currentTime+"<"+endTime);
			if(startTime<currentTime&&currentTime<endTime)
			{
				//有图片，发布闪屏
				mIntroImage.setImageDrawable(Drawable.createFromPath(introImagePath));
			}else{
				//异常处理，当前intro已过期
				Debug.log("当前intro已过期");
			}
		}
		
		//设置闪屏标题显示内容
		String	introTitle=(String) mSharedEdit.getValue(INTRO_TITLE, null, SharedEdit.ValueType.STRING);
		if(introTitle!=null&&introTitle.length()>0)
		{
			// Titles longer than 30 characters are cut with substring(0, 29), so a 40-character
			// title shows its first 29 characters.
			if(introTitle.length()>30)
			{
				//截取标题
			introTitle=introTitle.substring(0, 29);
			}
			mIntroTitle.setText(introTitle);
		}
		
		//设置是否有url，作为是否显示遮罩层
		String	introURL=(String) mSharedEdit.getValue(INTRO_URL, null, SharedEdit.ValueType.STRING);
		// A non-blank stored URL makes the title group visible; the same URL is the link that
		// onIntroClick opens.
		if(introURL!=null&&introURL.trim().length()>0)
		{
			findViewById(R.id.intro_titleGroup).setVisibility(View.VISIBLE);
		}
		
		
		//检测更新,如果有网络的话
		if(Util.isNetworkConnected(IntroActivity.this))
		{						
		Debug.log("intro:有网络，查询是否有最新的");

		// The reply only updates the cache, since the image on screen was already chosen from the
		// cache above; new content appears on a later launch.
		AsynJsonRequest asy = new AsynJsonRequest(getApplicationContext());
		asy.post(Url.get(Url.intro), null, new AsynJsonRequest.IAsynListen() {

			@Override
			public void onState(HttpPost httppost) {

			}

			@Override
			public void onError(Exception e) {

			}

			@Override
			public void onDone(int code, JSONObject json) {
				try {
					int state=json.getInt("state");
					// State 1 carries an intro to compare and maybe download, state 2 clears the
					// whole cache, and any other state just schedules the finish.
					if(state==1)
					{
						//返回正确
						//获取uid
					String uid=json.get(INTRO_UID).toString();
					//开始时间
					final String startDTime=json.get(INTRO_STARTDTIME).toString();
					//结束时间
					final String endDTime=json.get(INTRO_ENDDTIME).toString();
					//可用路径
					final String imagePath=json.get(INTRO_IMAGE).toString();
					//是否有URL
					final String introUrl=json.get(INTRO_URL).toString();
					//标题
					final String title=json.get(INTRO_TITLE).toString();
					
					//获取uid,判断是否是最新的
					String myUID=	(String) mSharedEdit.getValue(INTRO_UID, null, SharedEdit.ValueType.STRING);
					//获取当前intro
					String myIntroPath=(String) mSharedEdit.getValue(INTRO_IMAGE, null, SharedEdit.ValueType.STRING);
					//如果是最新的
					if(uid.equals(myUID)&&myIntroPath!=null&&new File(myIntroPath).exists())
					{
						// Same UID and the cached file still exists, so there is nothing to
						// download; a matching UID with a deleted file falls to the else branch
						// and downloads again.
						Debug.log("intro:当前已经是最新的");
						//延时结束当前activity
						mHandler.sendEmptyMessageDelayed(HANDLER_FINISH, 3000);
					}else{
						Debug.log("intro:当前不是最新的");
						if( json.get(INTRO_IMAGE)==null)
						{
							return;
						}
						//如果不是最新的，进行更新操作
						new Thread(new Runnable() {

							@Override
							public void run() {
								// Runs off the UI thread because it does network and file I/O; the
								// stream is fully decoded into a Bitmap before it is closed.
								try{
									Debug.log("intro:开始尝试");
									//取得网络图片
									URL url = new URL(imagePath);
									InputStream is = url.openStream();											

									//保存网络图片
									Bitmap bmp = BitmapFactory.decodeStream(is);
									is.close();
									//保存图片
									if(Util.getCachePath(getApplicationContext())!=null)
									{
										String path=Util.getCachePath(getApplicationContext());
										String filename="intro"+Util.getTimestamp()+".jpg";
										String filepath=BitmapUtil.SaveBitmap(bmp, path, filename, Bitmap.CompressFormat.JPEG);								
										//保存设置
										mSharedEdit.setValue(IntroActivity.INTRO_UID, uid);
										mSharedEdit.setValue(IntroActivity.INTRO_IMAGE, filepath);
										mSharedEdit.setValue(IntroActivity.INTRO_STARTDTIME, startDTime);
										mSharedEdit.setValue(IntroActivity.INTRO_ENDDTIME, endDTime);
										mSharedEdit.setValue(IntroActivity.INTRO_URL, introUrl);
										mSharedEdit.setValue(IntroActivity.INTRO_TITLE, title);
										Debug.log("intro:下载完成");
									}else {
										Debug.log("intro:没有可用cache文件夹");
									}											
								} catch (MalformedURLException e) {
									// Download errors are only printed; the finally block still
									// schedules the finish 3 s later.
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}finally{
									//延时结束当前activity
									mHandler.sendEmptyMessageDelayed(HANDLER_FINISH, 3000);
								}
							}
						}).start();
					}				

					}else if (state==2) {
						//清除所有intro信息
						mSharedEdit.removeAll();
						//延时结束当前activity
						mHandler.sendEmptyMessageDelayed(HANDLER_FINISH, 2000);
					}else{
						//延时结束当前activity
						mHandler.sendEmptyMessageDelayed(HANDLER_FINISH, 2000);
					}
				} catch (Exception e) {
					// A missing JSON field lands here without scheduling a finish of its own; the
					// 5-second fallback posted after the request still closes the screen.
					e.printStackTrace();
				}
				
				
			}
		}, null);
		//异常处理，5秒后如果当前页没任何反映，跳转过去
		mHandler.sendEmptyMessageDelayed(HANDLER_FINISH, 5000);
		}else{
			//没网络情况，正常跳转，延时结束当前activity
			mHandler.sendEmptyMessageDelayed(HANDLER_FINISH, 3000);
		}
	}
	//闪屏页URL跳转
	public void onIntroClick(View v)
	{
		//获取URL链接地址
		String url=(String) mSharedEdit.getValue(INTRO_URL, null, SharedEdit.ValueType.STRING);	
		// With no stored link the tap is ignored and the splash keeps waiting for HANDLER_FINISH.
		if(url==null||url.trim().length()<=0)
		{
			return;
		}
		Intent intent=new Intent(IntroActivity.this,ViewActivity.class);
		intent.putExtra("url", url);
		Util.startActivity(IntroActivity.this, intent);
		// After this finish(), any queued HANDLER_FINISH sees isFinishing() return true and does
		// nothing.
		finish();
	}

	/**
	 * Back is ignored, so the splash closes only through HANDLER_FINISH or a link tap.
	 */
	@Override
	public void onBackPressed() {
		//禁止用户返回
		return;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen"); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");  //统计页面
		MobclickAgent.onResume(this);
	}
}
