/*
 * Hosts the main screen in a sliding-menu activity, with a navigation menu on the left and an app
 * menu on the right. onCreate installs the crash handler and opens either the intro splash or the
 * welcome screen on top of itself. It then warns when offline, builds both menus, sets up
 * analytics, update checks and push, and creates the MainPage. The static isRun flag is true from
 * the end of onCreate until onDestroy. Leaving takes two back presses within 3 seconds.
 */
package com.hd.sdao_food;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.hd.Util.Debug;
import com.hd.sdao_food.menu.MenuAppFragment;
import com.hd.sdao_food.menu.MenuNavFragment;
import com.hd.sdao_food.welcome.WelcomeActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

import network.AsynJsonRequest;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

	public class MainActivity extends SlidingFragmentActivity  {


	public static final int REQUEST_LOGIN=100;//登录请求
	public static final int REQUEST_SETTING=200;//设置请求
	public static final int REQUEST_USER =300;//用户请求

	private	MainPage mMainPage=null;
	private	MenuNavFragment mMenuNav=null;
	private	MenuAppFragment mMenuApp=null;
	private	long							mExitTime=0;
	PushAgent mPushAgent;
	/*
	 * 程序是否正在运行
	 */
	public	static boolean isRun=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		//打开异常处理
		MyUncaughtExceptionHandler crashHandler = MyUncaughtExceptionHandler.getInstance();
		crashHandler.init(getApplicationContext());
		//欢迎页功能
		if(Setting.create(getApplicationContext()).isFirstRoot())
		{
			//启动广告页
			startActivity(new Intent(getApplicationContext(),IntroActivity.class));
		}else {
			//启动欢迎页
			startActivity(new Intent(getApplicationContext(), WelcomeActivity.class));
		}

		//是否有网络，没网络提醒
         if(!Util.isNetworkConnected(MainActivity.this))
        {
			// The offline toast is only a warning; setup below continues without a network.
			Toast.makeText(getApplicationContext(), R.string.not_network, Toast.LENGTH_LONG).show();
        }
		//初始化侧边菜单
		initSlidingMenu();
		//网站统计功能
		initUMeng();
		//创建页面
		initMainPage();
		// Set only after every setup call has returned, so a reader of isRun sees true only once
		// the menus and MainPage exist.
		isRun=true;
	
	}
	
	
	@Override
	protected void onDestroy() {
		isRun=false;
		super.onDestroy();
	}

	/**
	 * Posts this package name to the server; the update check and online config run only when the
	 * reply has state 1 and enable "1". Exceptions from reading those fields are swallowed.
	 */
	private	void initUMeng()
	{
		AsynJsonRequest asyn = new AsynJsonRequest(getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("package", getPackageName()));

		asyn.post(Url.get(Url.dv_update), params, new AsynJsonRequest.IAsynListen() {

			@Override
			public void onState(HttpPost httppost) {}

			@Override
			public void onDone(int code, JSONObject json) {
				Debug.log(json.toString());
				//返回可用，友盟统计
				try
				{
					if(json.getInt("state")==1&&json.get("enable").toString().equals("1"))

					{
						//友盟版本更新系统
						UmengUpdateAgent.update(MainActivity.this);
						//友盟在线参数功能
						MobclickAgent.updateOnlineConfig(MainActivity.this);
					}
				
				}catch(Exception e){}

			}

			@Override
			public void onError(Exception e) {

			}
		}, null);
		
		
		// 推送
				mPushAgent = PushAgent.getInstance(MainActivity.this);
				// Push registration runs right after the request is posted, without waiting for
				// the reply.
				mPushAgent.enable();
				//统计应用的启动信息
				mPushAgent.onAppStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainActivity"); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		// updateUI relies on mMenuApp, which initSlidingMenu creates in onCreate before any
		// onResume; the app menu is refreshed every time this screen returns to the foreground.
		super.onResume();
		MobclickAgent.onPageStart("MainActivity");  //统计页面
		MobclickAgent.onResume(this);
		//刷新应用菜单
		mMenuApp.updateUI();
	}

	public MainPage getMainPage()
	{
		return mMainPage;
	}

	public MenuNavFragment getMenuNav()
	{
		return mMenuNav;
	}

	public MenuAppFragment getMenuApp()
	{
		return mMenuApp;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initMainPage() {

		mMainPage=new MainPage(this);
	}

	/**
	 * LEFT_RIGHT mode gives two menus: the behind view holds MenuNavFragment on the left and the
	 * secondary menu holds MenuAppFragment on the right. TOUCHMODE_MARGIN lets the menus be
	 * dragged open only from the screen edge.
	 */
	private void initSlidingMenu() {

		// set the Behind View
		mMenuNav = new MenuNavFragment();
		setBehindContentView(R.layout.menu_nav_frame);
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.menu_nav_frame, mMenuNav).commit();


		// customize the SlidingMenu
		SlidingMenu menu = getSlidingMenu();
		menu.setMode(SlidingMenu.LEFT_RIGHT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		//阴影
		menu.setShadowWidthRes(R.dimen.menu_shadow_width);
		menu.setShadowDrawable(R.drawable.menu_nav_shadow);

		//偏移量
		menu.setBehindOffsetRes(R.dimen.menu_offset);

		menu.setBehindWidthRes(R.dimen.menu_width);

		//渐变程度
		menu.setFadeDegree(0.35f);

		menu.setSecondaryShadowDrawable(R.drawable.menu_nav_shadow);
		menu.setSecondaryMenu(R.layout.menu_app_frame);
		menu.setSecondaryShadowDrawable(R.drawable.menu_app_shadow);

		mMenuApp=new MenuAppFragment();
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.menu_app_frame, mMenuApp)
		.commit();




	}

	/**
	 * The View parameter lets this and showRightMenu serve as click handlers; they open the
	 * navigation menu and the app menu.
	 */
	public void showLeftMenu(View v)
	{
		getSlidingMenu().showMenu();
	}

	public void showRightMenu(View v)
	{
		getSlidingMenu().showSecondaryMenu();
	}
	
	/**
	 * The first press stores the time and shows a toast, and a press less than 3000 ms later
	 * exits. For example, presses at t and t+2000 exit, while a press at t+4000 only starts a new
	 * window. mExitTime starts at 0, so the first press only shows the toast.
	 */
	@Override
	public void onBackPressed() {
		if((System.currentTimeMillis()-mExitTime)<3000)
		{
			super.onBackPressed();
		}else
		{
			mExitTime=System.currentTimeMillis();
			Toast.makeText(getApplicationContext(), getString(R.string.exit), Toast.LENGTH_SHORT).show();
		}
	}


}
