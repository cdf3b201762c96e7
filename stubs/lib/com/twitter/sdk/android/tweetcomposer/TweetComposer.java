// Stand-in for Twitter Kit's TweetComposer (com.twitter.sdk.android.tweetcomposer), not the real
// library: it posts nothing and answers as if the Twitter app were not installed, with the failure
// broadcast that the app's TwitterShareReceiver listens for.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TweetComposer {

    public static final String UPLOAD_FAILURE = "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE";

    public static class Builder {

        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder image(Uri imageUri) {
            return this;
        }

        public void show() {
            Intent intent = new Intent(UPLOAD_FAILURE);
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        }
    }
}
