/*
 * Shows a short toast for the tweet-composer broadcasts: upload success, upload failure, or
 * composing cancelled; any other action is ignored.
 */
package com.zaltator.app.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.shirajo.ctfit.R;

/**
 * <pre>
 *     desc   : Twitter分享回调
 *
 * </pre>
 */
public class TwitterShareReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Comparing from the constant side lets a broadcast with a null action fall through every
        // branch without error.
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            Toast.makeText(context, R.string.openshare_success, Toast.LENGTH_SHORT).show();
        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            Toast.makeText(context, R.string.openshare_failed, Toast.LENGTH_SHORT).show();
        } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
            Toast.makeText(context, R.string.openshare_cancelled, Toast.LENGTH_SHORT).show();
        }
    }
}
