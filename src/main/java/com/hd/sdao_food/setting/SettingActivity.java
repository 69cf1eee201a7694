/*
 * Settings screen with three rows: clearing the cache, checking for an update through Umeng, and
 * opening the about page in ViewActivity. The cache row deletes everything under Util.getCachePath
 * and clears the WebView cache. It then recomputes the size text from that same folder. Leaving by
 * either the key or the button sets RESULT_OK before finishing. Umeng page analytics start in
 * onResume and end in onPause.
 */
package com.hd.sdao_food.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.hd.sdao_food.R;
import com.hd.sdao_food.Url;
import com.hd.sdao_food.Util;
import com.hd.sdao_food.view.ViewActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;

/**
 * 设置：清除缓存、检查更新、关于我们。
 */
public class SettingActivity extends Activity
{
	private TextView mCacheText = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		mCacheText = (TextView) findViewById(R.id.setting_cacheText);
		// The size is computed here and again after each clear, so the text reflects the folder
		// only at those moments.
		showCacheSize();

		//清除缓存
		findViewById(R.id.setting_cacheLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				String path = Util.getCachePath(getApplicationContext());
				if(path != null)
				{
					deleteFiles(new File(path));
				}
				// A temporary WebView is made only to reach clearCache(true), which also removes
				// the app's WebView cache files on disk.
				new WebView(SettingActivity.this).clearCache(true);
				Toast.makeText(getApplicationContext(), "缓存已清除", Toast.LENGTH_SHORT).show();
				showCacheSize();
			}
		});

		//检查更新
		findViewById(R.id.setting_updateLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Toast.makeText(getApplicationContext(), R.string.setting_updateing, Toast.LENGTH_SHORT).show();
				UmengUpdateAgent.update(SettingActivity.this);
			}
		});

		//关于我们
		findViewById(R.id.setting_aboutLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getApplicationContext(), ViewActivity.class);
				intent.putExtra("url", Url.get(Url.setting_about));
				Util.startActivity(SettingActivity.this, intent);
			}
		});
	}

	//显示缓存大小，如 0.0KB、3.4MB
	private void showCacheSize()
	{
		String path = Util.getCachePath(getApplicationContext());
		long size = path == null ? 0 : getSize(new File(path));
		// Sizes below 1 MB are shown in KB; e.g. 512 bytes shows 0.5KB and 2097152 bytes shows
		// 2.0MB.
		if(size < 1024 * 1024)
		{
			mCacheText.setText(String.format("%.1fKB", size / 1024f));
		}else{
			mCacheText.setText(String.format("%.1fMB", size / (1024f * 1024f)));
		}
	}

	private long getSize(File file)
	{
		// Adds up file lengths recursively; listFiles gives null for a folder it cannot read,
		// which then counts as 0.
		if(file.isFile())
		{
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if(files != null)
		{
			for(File f : files)
			{
				size += getSize(f);
			}
		}
		return size;
	}

	//删除文件夹里的文件，保留文件夹本身
	private void deleteFiles(File dir)
	{
		File[] files = dir.listFiles();
		if(files != null)
		{
			for(File f : files)
			{
				if(f.isDirectory())
				{
					// The folder's contents go first, because File.delete fails on a folder that
					// is not empty.
					deleteFiles(f);
				}
				f.delete();
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// The back key goes through onBack too, so both ways of leaving set the same result and
		// the same slide animation.
		onBack(null);
	}

	public void onBack(View view)
	{
		setResult(RESULT_OK);
		Util.finishActivity(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("SettingActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("SettingActivity");
		MobclickAgent.onResume(this);
	}
}
