// Stand-in for Google+'s share builder (the service is gone and not served): it builds a plain
// text share Intent.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {
    public static class Builder {
        private final Intent mIntent = new Intent(Intent.ACTION_SEND);
        private String mText = "";

        public Builder(Context context) {
        }

        public Builder setType(String type) {
            mIntent.setType(type);
            return this;
        }

        public Builder setText(String text) {
            mText = text;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            mText = mText + " " + url;
            return this;
        }

        public Intent getIntent() {
            return mIntent.putExtra(Intent.EXTRA_TEXT, mText);
        }
    }
}
