/*
 * Keeps the logged-in user's profile in the private SharedEdit file "login" through one
 * process-wide instance built by create. reset replaces everything with the fields of a login
 * response, set merges partial profile updates, and get reads the fields back as a map keyed like
 * the JSON fields. The avatar URL is stored under HeadFile and the path of a locally saved copy
 * under HeadFileCache; changing the URL drops the cached path, so the next loadHeader downloads
 * and caches the image again before posting it to a Handler. clear wipes the store, after which
 * get returns null.
 */
package com.hd.sdao_food.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.hd.Util.Debug;
import com.hd.sdao_food.Url;
import com.hd.sdao_food.Util;

import file.SharedEdit;

import graphics.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class User 
{
	/**
	 * Preference keys; their text matches the map and JSON keys that set, reset and get use.
	 */
	public static final String HEADER = "HeadFile";
	public static final String HEADER_CACHE = "HeadFileCache";
	public static final String USERNAME = "UserName";
	public static final String TOKENID = "TokenID";
	public static final String EMAIL = "Email";
	public static final String MOBILE = "Mobile";
	public static final String TYPE = "Type";
	public static final String UID = "UID";

	public static final String FILE = "login";
	/**
	 * Singleton; the Context given to the first create call is the one kept for all later calls.
	 */
	private static User mUser = null;
	Context mContext = null;
	SharedEdit mSharedEdit = null;
	
	private User(Context context) {
		mContext = context;
		mSharedEdit = new SharedEdit(context,
				FILE,Context.MODE_PRIVATE);
	}
	
	/**
	 * Synchronized so two threads calling at once cannot both build an instance; the context
	 * argument of later calls is ignored.
	 */
	public synchronized static User create(Context context)
	{
		if(mUser == null)
		{
			mUser = new User(context);
		}
		
		return mUser;
	}
	
	public void setHeader(String  header)
	{
		// Null or empty URLs are ignored, so a partial update cannot erase the avatar; a new URL
		// removes the cache path so loadHeader fetches the new image.
		if(header != null && header.length() > 0)
		{
			mSharedEdit.setValue(HEADER, header);
			mSharedEdit.remove(HEADER_CACHE);
		}
	}
	
	
	public void set(Map<String, String> user)
	{
		if(user != null)
		{
			String userName = user.get("UserName");
			String headerFile = user.get("HeadFile");
			String email = user.get("Email");
			String mobile = user.get("Mobile");
			
			// Only keys present in the map are written, and absent ones keep their stored values;
			// HeadFile goes through setHeader so the cache is invalidated.
			if( userName != null ) mSharedEdit.setValue(USERNAME, userName);
			if( headerFile != null ) setHeader(headerFile);
			if( email != null ) mSharedEdit.setValue(EMAIL, email);
			if( mobile != null ) mSharedEdit.setValue(MOBILE, mobile);
		}
	}
	
	public boolean reset(JSONObject login)
	{
		// Everything is removed first, including Email, Mobile and HeadFileCache, which the login
		// response does not carry; they stay unset until set supplies them.
		mSharedEdit.removeAll();
		
		boolean ret = false;
		// All five values are read before any is written, so a missing field makes getString
		// throw, leaves the store empty and returns false.
		try {
			String tokenid = login.getString("TokenID");
			String username = login.getString("UserName");
			String headerfile = login.getString("HeadFile");
			
			String type = login.getString("Type");
			String uid = login.getString("UID");

			mSharedEdit.setValue(TOKENID, tokenid);
			mSharedEdit.setValue(USERNAME, username);
			mSharedEdit.setValue(HEADER, headerfile);
			
			mSharedEdit.setValue(TYPE, type);
			mSharedEdit.setValue(UID, uid);
			
			ret = true;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public Map<String, String> get()
	{
		Map<String, String> map = new HashMap<String,String> ();
		
		String tokenid = (String) mSharedEdit.getValue(TOKENID, null, SharedEdit.ValueType.STRING);
		String username = (String) mSharedEdit.getValue(USERNAME, null, SharedEdit.ValueType.STRING);
		String headerfile = (String) mSharedEdit.getValue(HEADER, null, SharedEdit.ValueType.STRING);
		String headercache = (String) mSharedEdit.getValue(HEADER_CACHE, null, SharedEdit.ValueType.STRING);
		String email = (String) mSharedEdit.getValue(EMAIL, null, SharedEdit.ValueType.STRING);
		String mobile = (String) mSharedEdit.getValue(MOBILE, null, SharedEdit.ValueType.STRING);
		String type = (String) mSharedEdit.getValue(TYPE, null, SharedEdit.ValueType.STRING);
		String uid = (String) mSharedEdit.getValue(UID, null, SharedEdit.ValueType.STRING);
		// Only UID is mapped to "" when absent; the other fields can be null in the map.
		if( uid == null ) uid = "";
		
		// No token means not logged in, so the whole result is null; UserActivity closes itself in
		// that case.
		if( tokenid == null ) map = null;
		else
		{
			map.put("TokenID", tokenid);
			map.put("UserName", username);
			map.put("HeadFile", headerfile);
			map.put("HeadFileCache", headercache);
			map.put("Email", email);
			map.put("Mobile", mobile);
			map.put("Type", type);
			map.put("UID", uid);
		}
		
		return map;
	}
	
	/**
	 * Decodes the cached image file on the calling thread and forwards its bitmap.
	 */
	private void sendHeaderHandler(String file, Handler handler,int what, String bundleKey)
	{
		BitmapDrawable db = (BitmapDrawable)BitmapDrawable.createFromPath(file);
		sendHeaderHandler(db.getBitmap(), handler, what,bundleKey);
	}
	
	/**
	 * Puts the bitmap in a Bundle as a Parcelable under bundleKey and sends it with the caller's
	 * what code, so one handler can tell apart loads started for different reasons.
	 */
	private void sendHeaderHandler(Bitmap bmp, Handler handler,int what, String bundleKey)
	{
		Message msg = new Message();

		Bundle bundle = new Bundle();
		bundle.putParcelable(bundleKey,bmp);

		msg.setData(bundle);
		msg.what = what;

		handler.sendMessage(msg);
	}
	
    /**
     * Sends the header bitmap to handler with the given what and bundle key. A cached file is
     * decoded on the caller's thread; otherwise the image is downloaded on a new thread and the
     * message is sent from there. Nothing is sent if the header URL is unset, the download fails
     * or is not an image, or there is no cache folder.
     */
    public void loadHeader(final Handler handler,final int what,final String bundleKey)
    {
    	// A null handler does nothing: no cache check and no download.
    	if(handler != null) 
    	{
    		String headerCache = (String) mSharedEdit.getValue(HEADER_CACHE, null, SharedEdit.ValueType.STRING);
    		// The cache is used only if a path is stored and the file still exists; a deleted file
    		// falls back to downloading.
    		if( headerCache != null && headerCache.length() > 0 && new File(headerCache).exists() )
    		{
    			Debug.log("loadHeader:有缓存直接返回缓存");
    			sendHeaderHandler(headerCache,handler,what,bundleKey);
    		}
    		else
    		{
    			Debug.log("loadHeader:没有缓存开始下载");
    			final String cachePath = Util.getCachePath(mContext);
    			if(cachePath == null)
    			{
    				Debug.log("loadHeader:没有缓存文件夹，取消下载");
    			}
    			else
    			{
    				Thread thread = new Thread(new Runnable() {  
    					public void run() {  
    						try 
    						{
    							// Read on the worker thread, so the URL fetched is whatever is
    							// stored when the thread reaches this line.
    							String header = (String) mSharedEdit.getValue(HEADER, null, SharedEdit.ValueType.STRING);

    							if( header != null )	
    							{
    								URL url = new URL(header);
    								InputStream is = url.openStream();
    								Bitmap temp = BitmapFactory.decodeStream(is);
    								is.close(); 
    								// decodeStream returns null for non-image data; throwing takes
    								// the IOException path, so no cache path is stored and no
    								// message is sent.
    								if( temp == null )
    									throw new IOException("header is not an image: " + header);

    								// The bitmap returned by Util.getHeaderBitmap, not the
    								// downloaded one, is what gets saved and sent.
    								Bitmap bmp = Util.getHeaderBitmap(temp);

    								// The timestamp gives each download a new file name instead of
    								// overwriting the previous cache file.
    								String fileName = "header_" + Util.getTimestamp() + ".png";
    								String file = BitmapUtil.SaveBitmap(bmp, cachePath, fileName, Bitmap.CompressFormat.PNG);	

    								// Stored before sending, so the next loadHeader finds the
    								// cached file.
    								mSharedEdit.setValue(HEADER_CACHE, file);
        							
    								// 释放原有的
    								temp.recycle();

    								// Sent from the worker thread; Handler.sendMessage queues the
    								// message on the handler's own thread, so the receiver can
    								// update views.
    								sendHeaderHandler(bmp,handler,what,bundleKey);

    								Debug.log("loadHeader:头像下载成功");
    							}					
    						} 
    						catch (MalformedURLException e) 
    						{
    							e.printStackTrace();
    						} 
    						catch (IOException e) 
    						{
    							e.printStackTrace();
    						}   
    					}  
    				});  	
    				thread.start(); 
    			}
    		}
    	}
    }
    
    public void clear()
    {
    	mSharedEdit.removeAll();
		// After this, get returns null, so UserActivity.updateUI treats the user as logged out.
		Util.synCookies(mContext, Url.HOST,null);
    }
}
