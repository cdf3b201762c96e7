/*
 * Reads every image in the device media store into a list of id and file-path pairs, newest first,
 * through one lazily created shared instance. init must be called with a context before
 * getImagesList, or the list comes back empty. A missing read permission or a null cursor also
 * gives an empty list instead of an error.
 */
package com.zaltator.app.camera.album;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 相册: 从媒体库读取图片, 最新的在前
 */
public class AlbumHelper {
    private static AlbumHelper sInstance;

    private Context mContext;

    private AlbumHelper() {
    }

    public static synchronized AlbumHelper getHelper() {
        if (sInstance == null) {
            sInstance = new AlbumHelper();
        }
        return sInstance;
    }

    public void init(Context context) {
        // Keeps only the application context, so the shared instance holds no activity.
        mContext = context.getApplicationContext();
    }

    @SuppressWarnings("deprecation") // DATA: 文件路径, 29以下用它解码缩略图
    public List<ImageItem> getImagesList() {
        List<ImageItem> list = new ArrayList<>();
        if (mContext == null) return list;

        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        // Rows with the same DATE_ADDED are ordered by descending _ID, so images added in the same
        // second keep a stable order.
        String order = MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC";
        try (Cursor cursor = mContext.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, order)) {
            if (cursor == null) return list;
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                // Column indexes follow the projection order: 0 is _ID and 1 is DATA.
                item.imageId = cursor.getString(0);
                item.imagePath = cursor.getString(1);
                list.add(item);
            }
        } catch (SecurityException e) {
            // 没有读取权限: 当作相册为空
        }
        return list;
    }
}
