/*
 * Shows a bottom sheet grid of share targets and hands a tap to the matching platform SDK. The
 * constructor fixes the platform list. show must run before any item click, because it stores the
 * activity and entry that the click path uses. A click broadcasts ENTER_INTO_SHARE, stamps the
 * entry's platformType, then dispatches: WeChat through a lazily built WeChatShareHelper, Facebook
 * through FBUtils, Instagram through a Umeng ShareAction, and Twitter through TweetComposer with a
 * FileProvider Uri of the bitmap saved to disk. Every branch casts the entry to WxShareEntry, so a
 * plain ShareEntry fails with ClassCastException.
 */
package app.ralnovan.openshare;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.ralnovan.openshare.fbapi.FBUtils;
import app.ralnovan.openshare.fbapi.ShareBean;
import app.ralnovan.openshare.ui.ShareGridView;
import app.ralnovan.openshare.ui.SharePlatformModel;
import app.ralnovan.openshare.wxapi.WxShareEntry;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.SocializeUtils;

import java.io.File;
import java.util.ArrayList;

public class OpenShareSheet implements ShareGridView.OnItemClickListener {

    private static final String TAG = "OpenShareSheet";

    public static final String ENTER_INTO_SHARE = "ENTER_INTO_SHARE";

    /**
     * Insertion order is the grid order; onItemClicked maps a clicked position back to its
     * platform by index.
     */
    private final ArrayList<SharePlatformModel> mPlatformModels = new ArrayList<>();


    private BottomSheetDialog mBottomSheetDialog;

    private ShareEntry mShareEntry;

    private Context mContext;

    private WeChatShareHelper mWeChatShareHelper;

    private ProgressDialog dialog;

    /**
     * WeChat targets are added only when both flags are false; for example showWechatFavorite =
     * true leaves just Facebook, Instagram and Twitter.
     */
    public OpenShareSheet(boolean showWechatFavorite, boolean enableQQ) {

        addPlatform(SharePlatformType.FACEBOOK);
        addPlatform(SharePlatformType.INSTAGRAM);
        addPlatform(SharePlatformType.TWITTER);

        if (!showWechatFavorite && !enableQQ) {

            addPlatform(SharePlatformType.WECHAT_SESSION);
            addPlatform(SharePlatformType.WECHAT_TIMELINE);
        }
    }

    public void addPlatform(SharePlatformType type) {
        mPlatformModels.add(new SharePlatformModel(type));
    }

    /**
     * The context must be an Activity, since the Instagram branch casts mContext to Activity. The
     * ProgressDialog created here is the one the Umeng listener closes.
     */
    public void show(Activity context, ShareEntry shareEntry) {

        mContext = context;
        mShareEntry = shareEntry;

        dialog = new ProgressDialog(mContext);

        final ShareGridView platformList = new ShareGridView(context);
        platformList.setPlatformModels(mPlatformModels);

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(platformList);
        bottomSheetDialog.setCancelable(true);

        platformList.setOnItemClickListener(this);
        platformList.getCancelBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();
        // Kept so onItemClicked can dismiss the sheet once a choice is made.
        mBottomSheetDialog = bottomSheetDialog;
    }

    @Override
    public void onItemClicked(ShareGridView platformList, int position) {

        // An out-of-range position skips both the broadcast and the share, but the sheet is still
        // dismissed below.
        if (position >= 0 && position < mPlatformModels.size()) {

            Intent intent = new Intent();
            intent.setAction(ENTER_INTO_SHARE);
            // Sent before the share starts, so receivers for this action learn of it even if the
            // platform call fails.
            mContext.sendBroadcast(intent);

            handleShareSelection(mPlatformModels.get(position));
        }

        mBottomSheetDialog.dismiss();

    }

    /**
     * Built on first WeChat use with the current mContext and reused afterwards; it is never null
     * after this returns, so the null checks in handleShareSelection always pass.
     */
    private WeChatShareHelper getWeChatShareHelper() {
        if (mWeChatShareHelper == null) {
            mWeChatShareHelper = new WeChatShareHelper(mContext, OpenShareHelper.getAppIdForWeChat());
        }

        return mWeChatShareHelper;
    }

    private void handleShareSelection(SharePlatformModel model) {

        // Must be set before dispatch: WeChatShareHelper reads platformType to choose between the
        // session and timeline scenes.
        mShareEntry.platformType = model.getPlatformType();

        switch (model.getPlatformType()) {
            case WECHAT_SESSION:
                if (getWeChatShareHelper() != null) {

                    // Reads the field directly; the getter call above has just ensured it is set.
                    if (mWeChatShareHelper.sendEntryToWx(((WxShareEntry) mShareEntry))) {
                        Log.d(TAG, "handleShareSelection: 分享到微信好友");
                    } else {
                        Toast.makeText(mContext, "分享到微信失败，检查相关参数设置", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case WECHAT_TIMELINE:
                if (getWeChatShareHelper() != null) {

                    if (mWeChatShareHelper.sendEntryToWx(((WxShareEntry) mShareEntry))) {
                        Log.d(TAG, "handleShareSelection: 分享到微信朋友圈");
                        Toast.makeText(mContext, "正在分享到微信朋友圈...", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, "分享到微信朋友圈失败，检查相关参数设置", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case FACEBOOK:

                // FBUtils takes the bitmap from this static field rather than from an argument, so
                // it has to be assigned before share is called.
                ShareBean.bitmap = ((WxShareEntry) mShareEntry).getShareBitmap();

               FBUtils.share(mContext,shareCallback);

                break;

            case INSTAGRAM:

                Bitmap bitmap = ((WxShareEntry) mShareEntry).getShareBitmap();
                UMImage image = new UMImage(mContext, bitmap);
                // Asks Umeng to compress the image by scaling before handing it to Instagram.
                image.compressStyle = UMImage.CompressStyle.SCALE;


                // Start, result, error and cancel events arrive in shareListener.
                new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.INSTAGRAM).withMedia(image)
                        .setCallback(shareListener).share();
                break;

            case TWITTER:

                // A null bitmap or unmounted storage yields an empty Uri, and the composer is
                // still opened.
                Uri uri = getUri(((WxShareEntry) mShareEntry).getShareBitmap());

                final TweetComposer.Builder builder = new TweetComposer.Builder(mContext)
                        .image(uri);

                builder.show();

                break;
        }
    }

    /**
     * Ensures the folder exists and builds a path like .../DCIM/Camera/<millis>.jpg. It checks
     * that storage is mounted, compresses and saves the bitmap, and returns a content Uri. The
     * authority packageName + ".fileprovider" must match a FileProvider the app declares, or
     * getUriForFile throws IllegalArgumentException.
     */
    private Uri getUri(Bitmap bitmap) {
        String path;
        FileUtil.initFolder();
        path = FileUtil.getCameraImageFolder() + FileUtil.getCameraImgPath();

        if (isEmpty(path)) {

            Log.e(TAG, "要保存的图片路径为空");
            return Uri.parse("");
        }

        if (!FileUtil.checkSDcard()) {

            Toast.makeText(mContext, "SD卡为空", Toast.LENGTH_LONG).show();
            return Uri.parse("");
        }

        if (bitmap == null) {
            return Uri.parse("");
        }

        Bitmap scaleImage = BitmapUtils.compressImage(bitmap);

        BitmapUtils.saveBitmap(scaleImage, path);

        return FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(path));
    }

    /**
     * True only for null or ""; a string of spaces counts as non-empty.
     */
    public static boolean isEmpty(String str) {
        if (str == null || "".equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * 分享监听
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

            // Closes the progress dialog as soon as Umeng starts the share, so it does not stay
            // over the Instagram hand-off.
            SocializeUtils.safeCloseDialog(dialog);
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(mContext, R.string.openshare_success, Toast.LENGTH_SHORT).show();

            SocializeUtils.safeCloseDialog(dialog);
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mContext, R.string.openshare_failed, Toast.LENGTH_SHORT).show();
            SocializeUtils.safeCloseDialog(dialog);
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台名称
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mContext, R.string.openshare_cancelled, Toast.LENGTH_SHORT).show();
            SocializeUtils.safeCloseDialog(dialog);
        }
    };



    /**
     * Facebook results only produce a toast; unlike shareListener, no dialog is closed here.
     */
    private FBUtils.IShareCallback shareCallback = new FBUtils.IShareCallback() {
        @Override
        public void onShareSuccess(String postId) {
            Toast.makeText(mContext, R.string.openshare_success, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onShareFail() {
            Toast.makeText(mContext, R.string.openshare_failed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onShareCancel() {
            Toast.makeText(mContext, R.string.openshare_cancelled, Toast.LENGTH_SHORT).show();

        }
    };
}
