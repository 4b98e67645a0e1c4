package com.nordenia.wlbmiddleware.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Base64;

import java.io.File;

/**
 * Picture files: the photo cache, the picture folder, and pictures sent as text.
 */
public class ImageTools {

	public static void deleteAllPhoto(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isFile())
				file.delete();
		}
	}

	/** The folder that saved pictures go into, "" when external storage is not available. */
	public static String getSavePictureCachePath(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return "";
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "wlb");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/** A picture sent by the server as Base64 text. */
	public static Drawable stringtoDefaultDrawable(String text) {
		byte[] bytes = Base64.decode(text, Base64.DEFAULT);
		return new BitmapDrawable(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
	}
}
