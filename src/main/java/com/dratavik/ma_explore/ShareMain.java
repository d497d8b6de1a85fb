/*
 * Full-screen activity version of the same share screen. It uses the same layout, buttons and
 * intents as the dialog class, but calls finish() where the dialog would be dismissed. onCreate
 * binds the buttons to one listener. onResume re-initializes the +1 button each time the activity
 * returns to the foreground.
 */
package com.dratavik.ma_explore;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.plus.PlusOneButton;
import com.google.android.gms.plus.PlusShare;
import com.dratavik.SuperPixelAdventurer.R;

public class ShareMain extends Activity
{
    
    private Button mGoogleButton;
    private Button mMoreButton;
    private Button mCancelButton;
    private PlusOneButton mPlusOneButton;
    
    
    //set click listener
    View.OnClickListener mClickListener   =   new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.share_google :{
                //show google share dialog
                //access google+
                try{
                    Intent shareIntent = new PlusShare.Builder(ShareMain.this)
                    .setType("text/plain")
                    .setText("I like this game")
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()))
                    .getIntent();
                    startActivity(shareIntent);
                    // finish() runs only after a successful launch. On failure the toast shows and
                    // this screen stays up, so the user can choose "more".
                    finish();
                }
                catch(Exception e)
                {
                    Toast.makeText(ShareMain.this, "You can't share by Google+,please select more!", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.share_more:
            {
                //show the list of apps that can accept the share
                Intent intent=new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Good game");
                intent.putExtra(Intent.EXTRA_TEXT, "I like this game.  \n https://play.google.com/store/apps/details?id="+getPackageName());
                try{
                    // The chooser app list comes from the system. If no app accepts ACTION_SEND
                    // for text/plain, startActivity throws and the toast below is shown.
                    ShareMain.this.startActivity(intent);
                }
                catch(Exception e) {
                    Toast.makeText(ShareMain.this, "None app to accpet share message! ", Toast.LENGTH_SHORT).show();
                }
                // The activity finishes whether or not a share app was started.
                finish();
                break;
            }
            case R.id.share_cancel:{
                //hide share dialog
                finish();
                break;
            }
            default:
                break;
            }//switch
        }//onclick
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_main);
        
        mGoogleButton = (Button)findViewById(R.id.share_google);
        mMoreButton = (Button)findViewById(R.id.share_more);
        mCancelButton = (Button)findViewById(R.id.share_cancel);
        
        mGoogleButton.setOnClickListener(mClickListener);
        mMoreButton.setOnClickListener(mClickListener);
        mCancelButton.setOnClickListener(mClickListener);
        // The +1 button is only looked up here; it is initialized in onResume, after the view
        // exists.
        mPlusOneButton = (PlusOneButton) findViewById(R.id.share_plusone);

    }

    @Override
    protected void onResume() {
        super.onResume();

        String url = "https://play.google.com/store/apps/details?id="+getPackageName();
        // Runs on every resume, for example after returning from a share app, so the button is set
        // up again each time the screen is shown.
        mPlusOneButton.initialize(url, 5001);
    }
}
