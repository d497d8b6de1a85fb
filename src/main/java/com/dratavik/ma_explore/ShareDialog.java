/*
 * Opens a small modal share dialog for the current activity, with three buttons: a Google+ share,
 * a system "send" chooser for plain text, and a cancel button. It also has a +1 button pointed at
 * the app's store page. The static showShareDialog entry point posts work to the UI thread and
 * keeps at most one tracked instance in sShareDialog. showDialog builds the view, shows it, and
 * sizes the window to 350×200 dp, shrunk to fit the screen. Every way of closing the dialog clears
 * the static reference, so the next call can open a fresh one.
 */
package com.dratavik.ma_explore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.plus.PlusOneButton;
import com.google.android.gms.plus.PlusShare;
import com.dratavik.SuperPixelAdventurer.R;

public class ShareDialog {
    
    /**
     * Non-null while a dialog is open. It is cleared on dismiss, on a button action, or when
     * showDialog throws, so a later call can open a new one; one left by another activity (destroyed
     * with its dialog open) does not block this activity's.
     */
    private static ShareDialog sShareDialog = null;
    
    /**
     * Holds the open dialog and is nulled by dismissShareDialog, so a second dismiss call does
     * nothing.
     */
    public  Dialog mDialog = null;

    /**
     * Must be an Activity, because showDialog casts it to read display metrics; showShareDialog
     * compares it by identity with the calling activity.
     */
    public Context mContext;

    private Button mGoogleButton;
    private Button mMoreButton;
    private Button mCancelButton;
    private PlusOneButton mPlusOneButton;
    
    public ShareDialog(Context context) {
        mContext = context;
    }
    
    /**
     * Runs on the UI thread. A call made while a dialog is already open on this activity does nothing.
     */
    public static void showShareDialog(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                // A tracked dialog that belongs to a different activity is replaced, not reused,
                // so the new activity always gets its own dialog.
                if (sShareDialog == null || sShareDialog.mContext != activity) {
                    sShareDialog = new ShareDialog(activity);
                    try {
                        sShareDialog.showDialog();
                    } catch (Exception e) {
                        // The exception is swallowed, so the user sees nothing when building or
                        // showing the dialog fails.
                        sShareDialog = null;
                    }
                }
            }
        });
    }
    
    /**
     * Must run on the UI thread, as showShareDialog ensures, since it creates and shows views.
     */
    public void showDialog() {
        mDialog = new Dialog(mContext,
                com.facebook.android.R.style.Dialog_transparent);
        // Covers closes that bypass the buttons, such as back or an outside tap, so the static
        // slot is freed in every case.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                sShareDialog = null;
            }
        });
        
        // The view is inflated without a parent, so its size comes from the explicit params passed
        // to setContentView below.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.share_main, null);
        mGoogleButton = (Button)view.findViewById(R.id.share_google);
        mMoreButton = (Button)view.findViewById(R.id.share_more);
        mCancelButton = (Button)view.findViewById(R.id.share_cancel);
        mGoogleButton.setOnClickListener(mClickListener);
        mMoreButton.setOnClickListener(mClickListener);
        mCancelButton.setOnClickListener(mClickListener);
        mPlusOneButton = (PlusOneButton) view.findViewById(R.id.share_plusone);

        String url = "https://play.google.com/store/apps/details?id="
                + mContext.getPackageName();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.setContentView(view, params);
        mDialog.show();

        // Example at density 2.0: 350 dp gives 700.5, truncated to 700 px, and 200 dp gives 400
        // px.
        int w = dip2px(mContext, 350);
        int h = dip2px(mContext, 200);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        int screenWidthPx = dm.widthPixels;
        int screenHeightPx = dm.heightPixels;

        // If the metrics report zero, the dp size is kept unclamped. Example: on a 600×1024 px
        // screen at density 2.0, w is cut from 700 to 600 and h stays 400.
        if (screenWidthPx > 0 && screenHeightPx > 0) {
            if (screenWidthPx < w) {
                w = screenWidthPx;
            }
            if (screenHeightPx < h) {
                h = screenHeightPx;
            }
        }
        // The size is applied after show, to the window that is already on screen.
        mDialog.getWindow().setLayout(w, h);
        mPlusOneButton.initialize(url, 5001);
    }
    
    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel. Example: 350 dp
     * at density 0.75 is 262.5 + 0.5 = 263.0, giving 263. Negative inputs are truncated toward
     * zero instead.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    
  //set click listener
    View.OnClickListener mClickListener   =   new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Once mContext is set by the constructor, this is never null, so every click reaches
            // the switch.
            if ( null != mContext) {
                switch (v.getId()) {
                    case R.id.share_google :{
                        //show google share dialog
                        //access google+
                        try{
                            // The dialog closes only when startActivity succeeds. If building or
                            // launching the Google+ intent throws, a toast appears and the dialog
                            // stays open, so the user can pick "more" instead.
                            Intent shareIntent = new PlusShare.Builder(mContext)
                            .setType("text/plain")
                            .setText("I like this game")
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+mContext.getPackageName()))
                            .getIntent();
                            mContext.startActivity(shareIntent);
                            dismissShareDialog();
                        }
                        catch(Exception e)
                        {
                            Toast.makeText(mContext, "You can't share by Google+,please select more!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    case R.id.share_more:
                    {
                        //show the list of apps that can accept the share
                        Intent intent=new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        // Per the platform flag, the launched share activity is cleared if the
                        // task is reset, so relaunching the app returns to the game rather than
                        // the share target.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Good game");
                        intent.putExtra(Intent.EXTRA_TEXT, "I like this game.  \n https://play.google.com/store/apps/details?id="+mContext.getPackageName());
                        try{
                            mContext.startActivity(intent);
                        }
                        catch(Exception e) {
                            Toast.makeText(mContext, "None app to accpet share message! ", Toast.LENGTH_SHORT).show();
                        }
                        // Unlike the Google+ branch, the dialog closes whether or not a share app
                        // was found.
                        dismissShareDialog();
                        break;
                    }
                    case R.id.share_cancel:{
                        //hide share dialog
                        dismissShareDialog();
                        break;
                    }
                    default:
                        break;
                }//switch
            }//if
        }//onclick
    };
    
    /**
     * Dismissing also fires the onDismiss listener, which nulls sShareDialog again; both paths
     * leave the same state.
     */
    private void dismissShareDialog()
    {
        if (mDialog != null)
        {
            mDialog.dismiss();
            mDialog = null;
            sShareDialog = null;
        }
    }
}
