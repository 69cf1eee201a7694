/*
 * Static helpers shared by the activities: starting and finishing activities with a slide
 * animation, checking the network, finding a cache folder, checking input strings, MD5 hashing,
 * syncing WebView cookies and cutting a round avatar bitmap. Every start and finish overload ends
 * in slide. slide must run right after startActivity or finish, because overridePendingTransition
 * only applies to the transition just requested.
 */
package com.hd.sdao_food;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.webkit.CookieManager;
import android.widget.EditText;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 公共工具：页面切换动画、网络、缓存目录、输入检查、MD5、Cookie、头像图片。
 */
public class Util {

	/*
	 * 页面切换动画，"left"为返回方向，"right"或null为前进方向
	 */
	private static void slide(Activity activity, String dir)
	{
		if("left".equals(dir))
		{
			activity.overridePendingTransition(R.anim.in_to_left, R.anim.out_to_right);
		}else{
			activity.overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
		}
	}

	//结束页面，返回动画
	public static void finishActivity(Activity activity)
	{
		finishActivity(activity, "left");
	}

	public static void finishActivity(Activity activity, String dir)
	{
		activity.finish();
		slide(activity, dir);
	}

	public static void startActivity(Activity activity, Intent intent)
	{
		// A null direction selects the forward animation in slide.
		startActivity(activity, intent, null);
	}

	public static void startActivity(Activity activity, Intent intent, String dir)
	{
		activity.startActivity(intent);
		slide(activity, dir);
	}

	public static void startActivityForResult(Activity activity, Intent intent, int requestCode, String dir)
	{
		activity.startActivityForResult(intent, requestCode);
		slide(activity, dir);
	}

	//是否有可用网络
	public static boolean isNetworkConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo gives null, so this returns false instead
		// of failing.
		return info != null && info.isConnected();
	}

	/*
	 * 缓存文件夹路径，有SD卡用SD卡缓存，否则用内部缓存；没有可用文件夹时返回null
	 */
	public static String getCachePath(Context context)
	{
		File dir = null;
		// The external cache is used only when storage is mounted; getExternalCacheDir can still
		// return null, and then the internal cache is used.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			dir = context.getExternalCacheDir();
		}
		if(dir == null)
		{
			dir = context.getCacheDir();
		}
		// A folder that is missing and cannot be created also gives null, so callers must check
		// the result before using it.
		if(dir == null || (!dir.exists() && !dir.mkdirs()))
		{
			return null;
		}
		return dir.getAbsolutePath();
	}

	//时间戳，用于文件名
	public static String getTimestamp()
	{
		return String.valueOf(System.currentTimeMillis());
	}

	//是否全是数字
	public static boolean isNumStr(String str)
	{
		// matches must fit the whole string, so an empty string, a sign or a space gives false.
		return str != null && str.matches("\\d+");
	}

	//是否是手机号
	public static boolean isMobileStr(String str)
	{
		// Exactly 11 digits that start with 1: 13800000000 passes, while 23800000000 and any
		// 12-digit number fail.
		return str != null && str.matches("1\\d{10}");
	}

	//是否是邮箱
	public static boolean isEmailStr(String str)
	{
		return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	//输入框获得焦点
	public static void focusable(EditText edit)
	{
		edit.setFocusable(true);
		edit.setFocusableInTouchMode(true);
		edit.requestFocus();
	}

	//32位小写MD5
	public static String MD5(String str)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			// Signum 1 reads the digest as a positive number, and %032x restores the leading zeros
			// that the number would drop, so the result is always 32 hex characters.
			return String.format("%032x", new BigInteger(1, digest));
		}catch(Exception e){
			// Any failure, including a null str, is rethrown as an unchecked RuntimeException.
			throw new RuntimeException(e);
		}
	}

	/*
	 * 同步网页Cookie，cookie为null时清除该域名下的Cookie
	 */
	public static void synCookies(Context context, String host, String cookie)
	{
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if(cookie != null)
		{
			cookieManager.setCookie(host, cookie);
		}else{
			// To clear, each cookie name is set again with an empty value and an expiry in the
			// past, so the WebView drops it; e.g. "a=1; b=2" becomes two expiring set calls, one
			// for a and one for b.
			String cookies = cookieManager.getCookie(host);
			if(cookies != null)
			{
				for(String item : cookies.split(";"))
				{
					String name = item.split("=")[0].trim();
					if(name.length() > 0)
					{
						cookieManager.setCookie(host, name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
					}
				}
			}
		}
		// flush writes the cookie store to persistent storage, so the change is not left only in
		// memory.
		cookieManager.flush();
	}

	/*
	 * 头像显示用的圆形图片，返回新的图片，原图由调用者释放
	 */
	public static Bitmap getHeaderBitmap(Bitmap bmp)
	{
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		// The side of the square is the shorter edge; e.g. a 200x100 bitmap gives a 100x100
		// result.
		int size = Math.min(width, height);

		Bitmap header = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(header);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the source pixels only where the circle was drawn, so the corners stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The offsets centre the image on the square; for 200x100 it is drawn at x -50, y 0, which
		// crops 50 pixels from each side.
		canvas.drawBitmap(bmp, (size - width) / 2f, (size - height) / 2f, paint);
		return header;
	}
}
