/*
 * Stream, HTTP and bitmap helpers for the push-app code: one fetches a URL's text and saves its
 * bytes to private app storage, one scales a bitmap, and one reads a stream fully into bytes.
 */
package com.dratavik.apppush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class Util {
	private static final String TAG = "Util";
	private static final boolean DEBUG = false;

	/**
	 * For status 200 it deletes pushapp.json, writes the body under localName and returns it as
	 * UTF-8 text. Any other status returns null, and exceptions are logged and rethrown. The
	 * connection and file stream are closed in finally.
	 */
	public static String getTextFromUrlAndSave2AppData(Context context,String url,String localName) throws Exception {
		URL u = new URL(url);
		HttpURLConnection c = null;
		InputStream in = null;
		FileOutputStream outputStream = null;
		try {
			Log.d(TAG, "getText " + url);
			c = (HttpURLConnection) u.openConnection();
			c.setConnectTimeout(30 * 1000);

			int status = c.getResponseCode();
			switch (status) {
			case 200:
				in = new BufferedInputStream(c.getInputStream());				
				File file = new File(context.getFilesDir(),"pushapp.json");
				if(file.exists()) {
					file.delete();
				}
				byte[] bytes = Util.inputStreamToBytes(in);
				outputStream = context.openFileOutput(localName, Context.MODE_PRIVATE);
				outputStream.write(bytes);
				
				return new String(bytes, "UTF-8");
			default:
				Log.w(TAG, url + " return not 200, " + status);
			}
		} catch (Exception e) {
			Log.w(TAG, "Exception when get " + url, e);
			throw e;
		} finally {
			if (c != null) {
				c.disconnect();
			}
			if(outputStream!=null)
				outputStream.close();
		}
		return null;
	}
	
	
	public static Bitmap zoomBitmap(Bitmap oldbmp,int w,int h){
		int width = oldbmp.getWidth();
		int height = oldbmp.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) w / width);
		float scaleHeight = ((float) h / height);
		
		// Takes the larger factor, keeping aspect ratio. Example: 540x810 gives 0.5 and 0.5, so
		// 270x405; 540x405 gives 0.5 and 1.0, so 1.0 and the size is unchanged.
		float sc = scaleWidth>scaleHeight?scaleWidth:scaleHeight;
		matrix.postScale(sc, sc);
		/* create new bmp */
		Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height,
				matrix, true);
		return newbmp;
	}
	
	/**
	 * Copies in 2048-byte chunks and closes the input stream on both paths; any exception makes it
	 * return null.
	 */
	public static byte[] inputStreamToBytes(InputStream inputStream) {
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream(2048);
			byte[] buffer = new byte[2048];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			inputStream.close();
			outputStream.close();
			return outputStream.toByteArray();
		} catch (Exception e) {
			try {
				inputStream.close();
			} catch (IOException ignored) {
			}
		}
		return null;
	}
}
