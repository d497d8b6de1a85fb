/*
 * Opens a connection to the given URL off the main thread and takes the server's Date header as
 * the current time. It then reports that time to the listener on the main thread, with -1 for any
 * failure.
 */
package com.dratavik.ma_explore;

import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the time from the Date header of the URL's HTTP answer.
 */
public class NetTimeTask extends AsyncTask<String, Void, Long> {
    private static final int TIMEOUT_MS = 10 * 1000;
    private final ITimeGetListener mListener;

    public NetTimeTask(ITimeGetListener listener) {
        mListener = listener;
    }

    @Override
    protected Long doInBackground(String... urls) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(urls[0]).openConnection();
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            c.connect();
            long date = c.getDate();
            // getDate returns 0 when the header is missing, so any non-positive value also becomes
            // -1.
            return date > 0 ? date : -1L;
        } catch (Exception e) {
            Log.w(MainActivity.TAG, "NetTimeTask " + urls[0] + ": " + e);
            return -1L;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Long time) {
        mListener.curNetTime(time);
    }
}
