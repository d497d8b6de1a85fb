package com.dratavik.insert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.dratavik.SuperPixelAdventurer.R;
import com.dratavik.ma_explore.ShareDialog;

/**
 * The self ad: a dialog with one image; a tap on it runs the click action and closes the ad.
 */
public class InsertAD extends Dialog {

    public InsertAD(Context context, String imagePath, final View.OnClickListener onClick) {
        super(context, R.style.Dialog_transparent);
        ImageView image = new ImageView(context);
        image.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onClick.onClick(v);
            }
        });
        setContentView(image);
        setCanceledOnTouchOutside(true);
    }

    public static int dip2px(Context context, float dpValue) {
        return ShareDialog.dip2px(context, dpValue);
    }
}
