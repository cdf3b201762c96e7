/*
 * Lets the user pick a profile portrait from the camera or the gallery, crops it to a square, and
 * returns it as a Drawable plus a saved file path. showActionSheet offers the choices, and the
 * chosen action launches an activity from the fragment. The fragment must pass its results to
 * onActivityResult, which chains capture or pick into the crop activity and, after cropping,
 * decodes the crop output. Request codes tie each result to its step, and tempPhotoUri carries the
 * crop target from startPhotoZoom to the crop result. destroy drops the fragment and the callback.
 */
package com.zaltator.app.managers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.ralnovan.assistant.actionsheet.ActionHandler;
import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.actionsheet.AlertAction;

import com.zaltator.app.UserDefaults;
import com.zaltator.app.features.agps.uitls.AGpsPermissionHelper;
import com.zaltator.app.utils.FileUtil;
import com.zaltator.app.utils.UriUtils;
import com.shirajo.ctfit.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class TakePortraitManager {
    private static final String TAG = "TakePortraitManager";
    /**
     * Tags only need to differ from each other to tell the sheet entries apart; the handler has no
     * case for the cancel tag, so it does nothing for that entry.
     */
    private static final int ACTION_TAKE_PICTURES = 36865;
    private static final int ACTION_TAKE_ALBUM = 36866;
    private static final int ACTION_CANCEL = ACTION_TAKE_ALBUM + 1;

    private static final String TEMP_IMAGE_FILE_NAME = "temp.jpg";
    private static final String IMAGE_FILE_NAME = "portrait.jpg";
    private static final int REQUESTCODE_TAKE = 0;//相机取图标识码
    private static final int REQUESTCODE_PICK = REQUESTCODE_TAKE + 1; //相册选图标识码
    private static final int REQUESTCODE_CUTTING = REQUESTCODE_PICK + 1; //图片裁剪标识码

    private ActionSheet mActionSheetDialog;

    private Fragment mFragment;

    public interface OnPickPortraitCallback{
        void onPickPortraitCallback(Drawable drawablePortrait, String filePath);
    }

    private OnPickPortraitCallback mPickPortraitCallback;
    public TakePortraitManager(Fragment fragment, OnPickPortraitCallback onPickPortraitCallback){
        mFragment = fragment;
        mPickPortraitCallback = onPickPortraitCallback;
    }

    public void destroy(){
        mFragment = null;
        mPickPortraitCallback = null;
    }

    private String getRootPath(){
        String path = UserDefaults.getExternalRootPath(mFragment.requireContext());
        new File(path).mkdirs(); // the camera and crop apps write into it, so it must exist
        return path;
    }

    /**
     * Set by getTempUri and read when the crop result arrives, so the crop step must run on this
     * same instance.
     */
    Uri tempPhotoUri;
    /**
     * Creates the crop output file if absent (createNewFile leaves an existing file untouched) and
     * returns its file URI. On IOException it returns whatever tempPhotoUri already held, which
     * may be null.
     */
    private Uri getTempUri() {
        if (null == mFragment) return null;
        File min_file = new File(getRootPath(), TEMP_IMAGE_FILE_NAME);
        try {
            min_file.createNewFile();
            tempPhotoUri = Uri.fromFile(min_file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempPhotoUri;
    }

    private File getOutPutFile() {
        return new File(getRootPath(), IMAGE_FILE_NAME);
    }

    private ActionHandler mActionHandler = new ActionHandler() {
        @Override
        public void onActionClicked(@NonNull ActionSheet actionSheet, @NonNull AlertAction alertAction) {
            switch (alertAction.getTag()){
                case ACTION_TAKE_PICTURES:
                    // Capture starts only when the permission helper reports the permission. The
                    // photo is written straight to the portrait output file, which
                    // onActivityResult then hands to the crop step.
                    if (AGpsPermissionHelper.requestCamaresPermission(mFragment.getActivity())) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File outPutFile = getOutPutFile();
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.fromFile(getActivity(), outPutFile));
                        intent.putExtra("return-data", false);
                        mFragment.startActivityForResult(intent, REQUESTCODE_TAKE);
                    }
                    break;
                case ACTION_TAKE_ALBUM:
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    mFragment.startActivityForResult(intent, REQUESTCODE_PICK);
                    break;
            }
        }
    };

    /**
     * The sheet is built on the first call and reused afterwards; its three entries share one
     * handler and differ only by tag.
     */
    public void showActionSheet(){
        if (null == mActionSheetDialog) {
            mActionSheetDialog = new ActionSheet(mFragment.getActivity());
            AlertAction takePictures = new AlertAction(0,
                    getString(R.string.btn_take_pictures), mActionHandler);
            takePictures.setTag(ACTION_TAKE_PICTURES);
            mActionSheetDialog.addAlertAction(takePictures);

            AlertAction takeFromAlbum = new AlertAction(0,
                    getString(R.string.btn_take_album), mActionHandler);
            takeFromAlbum.setTag(ACTION_TAKE_ALBUM);
            mActionSheetDialog.addAlertAction(takeFromAlbum);

            AlertAction cancel = new AlertAction(1,
                    getString(R.string.openshare_btn_cancel), mActionHandler);
            cancel.setTag(ACTION_CANCEL);
            mActionSheetDialog.addAlertAction(cancel);
        }

        mActionSheetDialog.show(false);
    }

    private Activity getActivity(){
        return mFragment.getActivity();
    }

    private String getString(int resId){
        return mFragment.getString(resId);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel at any step ends the chain without a callback; request codes other than the
        // three are ignored.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case REQUESTCODE_TAKE:
                File outPutFile = getOutPutFile();

                startPhotoZoom((UriUtils.fromFile(getActivity(), outPutFile)));

                break;
            case REQUESTCODE_PICK:
                try {
                    // The gallery result's data URI goes straight to cropping. A null Intent
                    // throws NullPointerException, which is caught and logged, so the chain simply
                    // stops.
                    startPhotoZoom(data.getData());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;

            case REQUESTCODE_CUTTING:
                if (tempPhotoUri != null) {
                    setPicWithUri(tempPhotoUri);
                }
                break;
        }
    }

    /**
     * Requests a 1:1 crop whose side is 300 dp in pixels, e.g. 600×600 at density 2.0. The result
     * is written to the temp file, not returned in the Intent, since return-data is false. On API
     * 24 and later the crop activity is granted read access to the source URI.
     */
    public void startPhotoZoom(Uri uri) {
        float density = mFragment.getResources().getDisplayMetrics().density;
        int size = (int) (300 * density);
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
        intent.putExtra("return-data", false);

        mFragment.startActivityForResult(intent, REQUESTCODE_CUTTING);
    }

    /**
     * Decodes the cropped image, saves it again as the portrait file and reports both; a missing
     * file or an undecodable image returns without calling back.
     */
    private void setPicWithUri(Uri uri) {
        final Bitmap bitmap;

        try {
            InputStream inputStream = mFragment.getActivity().getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        if (null == bitmap) return;

        final Drawable drawablePortrait = new BitmapDrawable(null, bitmap);
        String portraitFilePath = FileUtil.saveFile(mFragment.getActivity(), IMAGE_FILE_NAME, bitmap);
        if (null != mPickPortraitCallback)
            mPickPortraitCallback.onPickPortraitCallback(drawablePortrait, portraitFilePath);
    }

}
