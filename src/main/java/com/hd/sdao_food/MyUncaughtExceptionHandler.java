/*
 * Installs a process-wide handler for uncaught exceptions. It writes the thread name and the full
 * stack trace to Debug.log, then passes the exception on to whichever default handler was set
 * before. getInstance returns the single shared instance, and init must be called to install it.
 */
package com.hd.sdao_food;

import android.content.Context;

import com.hd.Util.Debug;

import java.io.PrintWriter;
import java.io.StringWriter;

/*
 * 异常处理：记录未捕获的异常，再交给原来的处理器
 */
public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static MyUncaughtExceptionHandler mInstance = null;
	private Thread.UncaughtExceptionHandler mDefaultHandler = null;

	private MyUncaughtExceptionHandler()
	{
	}

	public static synchronized MyUncaughtExceptionHandler getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new MyUncaughtExceptionHandler();
		}
		return mInstance;
	}

	public void init(Context context)
	{
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		//已经安装过就不再安装
		if(current != this)
		{
			// Without the check above, a second init would store this handler as the earlier one
			// and forward to itself.
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		Debug.log("程序异常(" + thread.getName() + "):\n" + writer.toString());

		// When no earlier handler existed, the exception is only logged.
		if(mDefaultHandler != null)
		{
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
