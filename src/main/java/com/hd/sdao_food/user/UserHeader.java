/*
 * Lets the user take a photo or pick one from the gallery as a new avatar, and passes the
 * resulting bitmap to UserActivity.onHeaderCall. showSettingFaceDialog starts one of two
 * activities for a result on the owning UserActivity. That activity must forward its
 * onActivityResult here, where the two requests are told apart by their request code.
 */
package com.hd.sdao_food.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * 设置头像：拍照或从相册选择图片，选好后交给 UserActivity.onHeaderCall 上传。
 */
public class UserHeader
{
	// 不能和 UserActivity.REQUEST_USERINFO 重复
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;

	private UserActivity mActivity = null;

	public UserHeader(UserActivity activity)
	{
		mActivity = activity;
	}

	public void showSettingFaceDialog()
	{
		new AlertDialog.Builder(mActivity)
			.setTitle("设置头像")
			.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(which == 0)
					{
						// Without an output URI, the camera returns only a small thumbnail in the
						// "data" extra, which is what onActivityResult reads.
						mActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
					}
					else
					{
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						mActivity.startActivityForResult(intent, REQUEST_ALBUM);
					}
				}
			})
			.show();
	}

	/**
	 * 只处理自己的请求码，其余的忽略。
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled picks and empty results stop here, so onHeaderCall runs only when a bitmap was
		// decoded.
		if(resultCode != Activity.RESULT_OK || data == null)
		{
			return;
		}

		Bitmap bmp = null;
		if(requestCode == REQUEST_CAMERA)
		{
			bmp = (Bitmap) data.getParcelableExtra("data");
		}
		else if(requestCode == REQUEST_ALBUM)
		{
			Uri uri = data.getData();
			if(uri != null)
			{
				try
				{
					InputStream is = mActivity.getContentResolver().openInputStream(uri);
					// decodeStream returns null for data it cannot decode, and then the callback
					// is skipped.
					bmp = BitmapFactory.decodeStream(is);
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		if(bmp != null)
		{
			mActivity.onHeaderCall(bmp);
		}
	}
}
