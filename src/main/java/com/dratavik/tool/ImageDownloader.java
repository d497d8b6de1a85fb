/*
 * Downloads a URL on PushAppProxy's executor and writes the body beside the target as a .part
 * file. It renames that file into place only after the whole body is written, so code that tests
 * for the target file sees only a complete image.
 */
package com.dratavik.tool;

import android.util.Log;

import com.dratavik.apppush.PushAppProxy;
import com.dratavik.apppush.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader {
    private static final String TAG = "ImageDownloader";

    /**
     * Downloads the URL in the background to outPath; the file appears only once it is whole.
     */
    public static void downLoadAsync(final String url, final String outPath) {
        PushAppProxy.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File out = new File(outPath);
                File part = new File(outPath + ".part");
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setConnectTimeout(30 * 1000);
                    c.setReadTimeout(30 * 1000);
                    InputStream in = c.getInputStream();
                    // The whole body is read into memory before anything is written, so a dropped
                    // connection leaves no file behind.
                    byte[] bytes = Util.inputStreamToBytes(in);
                    c.disconnect();
                    FileOutputStream os = new FileOutputStream(part);
                    os.write(bytes);
                    os.close();
                    if (!part.renameTo(out)) {
                        Log.w(TAG, "cannot move " + part + " to " + out);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "download " + url + " failed: " + e);
                    // Only the partial file is removed, so an earlier complete copy at outPath
                    // survives a failed download.
                    part.delete();
                }
            }
        });
    }
}
