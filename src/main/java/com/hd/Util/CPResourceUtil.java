/*
 * Looks up a resource ID by name in the app's own package, using Resources.getIdentifier with
 * either the id or the drawable type.
 */
package com.hd.Util;

import android.content.Context;

/**
 * 按名字查找本程序包里的资源ID，没有时返回0。
 */
public class CPResourceUtil {
	public static int getId(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getDrawableId(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
