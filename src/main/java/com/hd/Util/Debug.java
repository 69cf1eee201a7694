/*
 * Logs debug text under the shared DebugTag, replacing null with a single space so Log.d always
 * gets a string.
 */
package com.hd.Util;

import android.util.Log;

public class Debug{
	public static String DebugTag="DebugMessage";
	public static void log(String msg)
	{
		if(msg==null)msg=" ";
		Log.d(DebugTag, msg);
	}
	
}
