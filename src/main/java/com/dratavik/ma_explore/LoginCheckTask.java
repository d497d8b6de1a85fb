package com.dratavik.ma_explore;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Records the login of the net time's day and hands back the number of consecutive login days,
 * or null when that day's award was already received or the time is negative.
 */
public class LoginCheckTask extends AsyncTask<Long, Void, String> {

    public interface ILoginCheckTaskCompleteListener {
        void onComplete(String day);
    }

    private final Context mContext;
    private ILoginCheckTaskCompleteListener mListener;

    public LoginCheckTask(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setLoginCheckTaskCompleteListener(ILoginCheckTaskCompleteListener listener) {
        mListener = listener;
    }

    @Override
    protected String doInBackground(Long... times) {
        long time = times[0];
        if (time < 0) {
            return null;
        }
        LoginDbAdapter db = new LoginDbAdapter(mContext).open();
        try {
            int days = db.login(time);
            return days > 0 ? String.valueOf(days) : null;
        } finally {
            db.close();
        }
    }

    @Override
    protected void onPostExecute(String day) {
        if (mListener != null) {
            mListener.onComplete(day);
        }
    }
}
