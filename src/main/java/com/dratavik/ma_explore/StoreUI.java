/*
 * Shows a product list from StoreAdapter inside an AlertDialog and forwards purchases to Billing.
 * A tap on a list item maps the product's display name to a billing product id, starts the
 * purchase, and closes the dialog. buyProduct offers the same purchase path without the dialog.
 */
package com.dratavik.ma_explore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dratavik.SuperPixelAdventurer.R;
import com.dratavik.ma_explore.billing.Billing;

public class StoreUI implements  AdapterView.OnItemClickListener {

    
    private Activity mActivity;
    
    private StoreAdapter mStoreAdapter;
    
    /**
     * Non-null only while the store dialog is open; both the back button and an item tap dismiss
     * it and reset it to null.
     */
    private AlertDialog mDialog;
    
    private Billing mBilling;
    
    public StoreUI(Activity activity,Billing billing) {
        mBilling = billing;
        mActivity = activity;
        mStoreAdapter = new StoreAdapter(activity);
    }
    
    public void showStore() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.market_main, null, false);
	    ListView listView  = (ListView)  view.findViewById(R.id.market_list);
	    listView.setAdapter(mStoreAdapter);
	    listView.setOnItemClickListener(this);
	   
	    AlertDialog.Builder b = new  AlertDialog.Builder(mActivity); 
	    b.setTitle("Store")
             .setIcon(com.facebook.android.R.drawable.app_icon)
             .setView(view);
        
        b.setNegativeButton(R.string.back_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel dialog
                        if (null != mDialog) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }
                });     
        mDialog = b.create();
        mDialog.show();
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // map the selected product's name to its product id and buy it
        StoreAdapter.Product product  = (StoreAdapter.Product) mStoreAdapter.getItem(position);
        if (null != product) {
            // Any name not matched below falls back to "coins". Example: "Diamond" maps to
            // "diamond", while an unknown "Gem" buys "coins".
            String productId="coins";
            if (product.name.equals("Coin")) {
                productId ="coin";
            } else if (product.name.equals("Coins")) {
                productId = "coins";
            } else if (product.name.equals("Diamond")) {
                productId = "diamond";
            } else if (product.name.equals("Diamonds")) {
                productId = "diamonds";
            } else if (product.name.equals("Bullet")) {
                productId ="bullet";
            } else if (product.name.equals("Bullets")) {
                productId = "bullets";
            }
            // With no Billing object nothing is bought, but the dialog still closes below.
            if (mBilling != null) {
                mBilling.buyProduct(productId);
            }
        }
        // Runs even when getItem returned null, so any tap closes the store.
        if (null != mDialog) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
    
    /**
     * Lets callers buy by product id directly, with the same null guard as the list path.
     */
    public void buyProduct(String productId) {
        if (mBilling != null) {
            mBilling.buyProduct(productId);
        }
    }
}
