package com.dratavik.tool;

import android.content.Context;

public class ImagePathUtil {

    /**
     * Where an image downloaded from that URL is kept: the files directory and the URL's last
     * segment, as AppPushMain saves it.
     */
    public static String localPathForHttpImage(Context context, String http) {
        String[] ary = http.split("/");
        String name = ary.length > 1 ? ary[ary.length - 1] : "";
        if (name.equals(".") || name.equals("..")) {
            name = "";
        }
        return context.getFilesDir().getAbsolutePath() + "/" + name;
    }
}
