/*
 * Shows the promoted-app list full screen, using the adapter and click listener of the shared
 * AppPushMain, with a button that finishes the activity.
 */
package com.dratavik.apppush;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.kywx.adlib.R;
import com.dratavik.ad.PushAppAppManager;

public class MoreAppActivity extends Activity {
      
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        this.setContentView(R.layout.more_app);
		    ListView listView = (ListView) findViewById(R.id.list_view);

		    // Makes sure the manager exists; on the first call it builds AppPushMain with this
		    // activity and an empty list.
		    PushAppAppManager.getInstance(this);
		    AppPushMain apm = PushAppAppManager.getAppPushMain();
			listView.setAdapter(apm.newStoreAdapter());
			listView.setOnItemClickListener(apm.getOnItemClickListener());
			ImageButton  ibutton =(ImageButton)this.findViewById(R.id.close_button);
			ibutton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					finish();
				}
			});
	  }
}
