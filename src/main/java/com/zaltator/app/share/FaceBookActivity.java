/*
 * Shares ShareBean.bitmap through the app in FACEBOOK_PACKAGE: the bitmap is inserted into
 * MediaStore to get a URL, an ACTION_SEND intent carries it, and onActivityResult maps the outcome
 * to an FBUtils result, which finishWith reports before closing.
 */
package com.zaltator.app.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import app.ralnovan.openshare.fbapi.FBUtils;
import app.ralnovan.openshare.fbapi.ShareBean;

import com.zaltator.product.ProductConfig;

/**
 * Started on the "share_facebook" broadcast of FBUtils: hands ShareBean's image to the Facebook app
 * and tells FBUtils how it went.
 */
public class FaceBookActivity extends Activity {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final int REQUEST_SHARE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the activity is being recreated with the share pending, so it must
        // not insert and send again; the result still arrives in onActivityResult.
        if (savedInstanceState != null) {
            return;
        }

        Bitmap bitmap = ShareBean.bitmap;
        String url = null;
        // The image is stored only when a bitmap exists and the package is reported installed; a
        // null URL from insertImage and a thrown exception both end in RESULT_FAIL.
        if (bitmap != null && ProductConfig.checkApkExist(this, FACEBOOK_PACKAGE)) {
            try {
                url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (url == null) {
            finishWith(FBUtils.RESULT_FAIL);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
        intent.setPackage(FACEBOOK_PACKAGE);
        startActivityForResult(intent, REQUEST_SHARE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any resultCode other than RESULT_OK, such as a back press, is reported as a cancel.
        if (requestCode == REQUEST_SHARE) {
            finishWith(resultCode == RESULT_OK ? FBUtils.RESULT_SUCCESS : FBUtils.RESULT_CANCEL);
        }
    }

    private void finishWith(int result) {
        FBUtils.onShareResult(result, null);
        finish();
    }
}
