/*
 * Wraps the WeChat OpenSDK. The constructor creates and registers an IWXAPI for the given app id,
 * and sendEntryToWx turns a WxShareEntry into a SendMessageToWX request. Only text and image share
 * types are dispatched; any other shareType returns false without sending. Each request takes its
 * scene from the entry's platformType and its transaction id from the share type plus the current
 * time in milliseconds.
 */
package app.ralnovan.openshare;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import app.ralnovan.openshare.wxapi.WxShareEntry;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WeChatShareHelper {

    /**
     * Compared against WxShareEntry.shareType in sendEntryToWx and used to choose the transaction
     * id prefix.
     */
    public static final int SHARE_TYPE_TEXT = 0;
    public static final int SHARE_TYPE_IMAGE = 1;
    public static final int SHARE_TYPE_MUSIC = 2;
    public static final int SHARE_TYPE_VIDEO = 3;
    public static final int SHARE_TYPE_WEBPAGE = 4;

    /**
     * SOURCE retention: the annotation only lets lint flag ints outside these five values; nothing
     * is checked at run time.
     */
    @IntDef({SHARE_TYPE_TEXT, SHARE_TYPE_IMAGE, SHARE_TYPE_MUSIC, SHARE_TYPE_VIDEO, SHARE_TYPE_WEBPAGE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareType {
    }

    /**
     * Thumbnail edge in pixels; the image is scaled to exactly 150 x 150 whatever its aspect
     * ratio.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * 朋友
     */
    public static final int DESTINATION_FRIEND = 0;

    /**
     * 朋友圈
     */
    public static final int DESTINATION_TIMELINE = 1;

    /**
     * 微信收藏
     */
    public static final int DESTINATION_FAVORITE = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface WxDestination {
    }


    private IWXAPI mIWXAPI;

    public WeChatShareHelper(Context context, String appId) {

        //初始化mIWXAPI
        mIWXAPI = WXAPIFactory.createWXAPI(context, appId, true);
        // Registers the app id with WeChat so that later sendReq calls are accepted under it.
        mIWXAPI.registerApp(appId);
    }

    public void unregister() {

        if (mIWXAPI != null) {
            mIWXAPI.unregisterApp();
        }
    }

    /**
     * Returns true only when the chosen sender returns true; for example a shareType of
     * SHARE_TYPE_MUSIC falls through the switch and returns false.
     */
    public boolean sendEntryToWx(@NonNull WxShareEntry wxShareEntry) {
        boolean haveSentToWx = false;

        int shareType = wxShareEntry.shareType;

        switch (shareType) {
            case SHARE_TYPE_TEXT:
                haveSentToWx = sendText(wxShareEntry);
                break;
            case SHARE_TYPE_IMAGE:
                haveSentToWx = sendImage(wxShareEntry);
                break;
        }

        return haveSentToWx;
    }

    /**
     * Any non-WeChat platform falls to the default, so FACEBOOK or a null-free unknown value maps
     * to WXSceneSession. A null platformType throws NullPointerException when the switch reads it.
     */
    private int getWxScene(SharePlatformType platformType) {

        int scene;

        switch (platformType) {
            case WECHAT_SESSION:
                scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case WECHAT_TIMELINE:
                scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case WECHAT_FAVORITE:

                scene = SendMessageToWX.Req.WXSceneFavorite;
                break;
            default:
                scene = SendMessageToWX.Req.WXSceneSession;

                break;
        }
        return scene;
    }

    /**
     * Prefixes the millisecond clock by type: at a clock of 12345, an image gives "img12345" and
     * text gives "12345" with no prefix.
     */
    private String transactionForShareType(@ShareType int shareType) {

        String currentTimeMills = String.valueOf(System.currentTimeMillis());

        switch (shareType) {
            case SHARE_TYPE_TEXT:
                return currentTimeMills;
            case SHARE_TYPE_IMAGE:
                return "img" + currentTimeMills;
            case SHARE_TYPE_MUSIC:
                return "music" + currentTimeMills;
            case SHARE_TYPE_VIDEO:
                return "video" + currentTimeMills;
            case SHARE_TYPE_WEBPAGE:
                return "webpage" + currentTimeMills;
            default:
                return String.valueOf(System.currentTimeMillis());
        }
    }

    /**
     * Returns sendReq's result, which covers handing the request to WeChat; whether the user
     * completes the share is not part of it.
     */
    private boolean sendMessageToWx(WXMediaMessage wxMediaMessage, SharePlatformType platformType,
                                    @ShareType int shareType) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = getWxScene(platformType);
        req.transaction = transactionForShareType(shareType);
        req.message = wxMediaMessage;

        //直接返回
        return mIWXAPI.sendReq(req);
    }

    /**
     * 分享纯文本
     */
    private boolean sendText(@NonNull WxShareEntry wxShareEntry) {

        //初始化一个WXTextObject对象，填写分享的文本内容
        WXTextObject textObj = new WXTextObject();
        // A null shareMessage is passed through as is; no check is made here.
        textObj.text = wxShareEntry.shareMessage;

        //用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = textObj;

        //分享描述
        wxMediaMessage.description = wxShareEntry.shareDescription;

        return sendMessageToWx(wxMediaMessage, wxShareEntry.platformType, SHARE_TYPE_TEXT);
    }

    /**
     * 分享图片
     */
    private boolean sendImage(@NonNull WxShareEntry wxShareEntry) {

        // A null bitmap ends the share with false, and no request is sent.
        Bitmap shareBitmap = wxShareEntry.getShareBitmap();

        //防止空指针出现
        if (shareBitmap == null) {
            return false;
        }

        //初始化WXImageObject和WXMediaMessage对象
        WXImageObject wxImageObject = new WXImageObject(shareBitmap);
        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = wxImageObject;

        //分享描述
        wxMediaMessage.description = wxShareEntry.shareDescription;

        // 设置缩略图
        Bitmap thumpBitmap = Bitmap.createScaledBitmap(shareBitmap, THUMB_SIZE, THUMB_SIZE, true);

        // createScaledBitmap returns the source itself when it is already 150 x 150, so the
        // thumbnail is recycled only when it is a new bitmap; otherwise the caller's bitmap would
        // be recycled.
        wxMediaMessage.thumbData = bmpToByteArray(thumpBitmap, thumpBitmap != shareBitmap);

        return sendMessageToWx(wxMediaMessage, wxShareEntry.platformType, SHARE_TYPE_IMAGE);
    }


    /**
     * 分享音乐
     */
    private boolean sendMusic(WxShareEntry wxShareEntry) {

        //初始化一个WXMusicObject对象，填写url
        WXMusicObject musicObj = new WXMusicObject();
        musicObj.musicUrl = "音乐链接";

        //用WXMusicObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = musicObj;

        //填写标题、描述
        msg.title = "音乐标题";
        msg.description = "音乐描述";

        return sendMessageToWx(msg, wxShareEntry.platformType, SHARE_TYPE_MUSIC);
    }

    /**
     * 分享视频
     */
    private boolean sendVideo(WxShareEntry wxShareEntry) {

        //初始化一个WXVideoObject，填写url
        WXVideoObject videoObject = new WXVideoObject();
        videoObject.videoUrl = "视频链接";

        //构造一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = videoObject;

        //填写标题、描述
        msg.title = "视频标题";
        msg.description = "视频描述";

        return sendMessageToWx(msg, wxShareEntry.platformType, SHARE_TYPE_VIDEO);
    }

    /**
     * 分享网页
     */
    private boolean sendWebPage(WxShareEntry wxShareEntry) {

        //初始化一个WXWebpageObject，填写url
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = "网页链接";

        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpageObject;

        //填写标题、描述
        msg.title = "网页标题";
        msg.description = "网页描述";

        return sendMessageToWx(msg, wxShareEntry.platformType, SHARE_TYPE_WEBPAGE);
    }

    /**
     * 将bitmap转为Byte数组
     *
     * @param isRecycle 是否需要回收bitmap
     * @return 转化后的ByteArray
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean isRecycle) {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();

        // PNG is lossless, so the quality of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling comes after compress, because encoding needs the pixels.
        if (isRecycle) {
            bitmap.recycle();
        }
        byte[] bytes = output.toByteArray();

        try {
            // Closing a ByteArrayOutputStream has no effect; the bytes were already copied out by
            // toByteArray.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytes;
    }
}
