/*
 * Makes small thumbnails of photos for the camera screen. One method decodes a file path with
 * power-of-two downsampling and EXIF-based rotation. The other asks the media store for a
 * thumbnail of the most recently added image, which needs API 29. Both size the thumbnail from the
 * static screen width, and fall back to 200 pixels while that width is still 0.
 */
package com.zaltator.app.camera.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * desc: 拍照页的图片工具: 最近一张照片的缩略图
 */
public class BitmapUtils {
    // 屏幕尺寸, 由 MyApplication 启动时设置
    public static int mScreenWidth;
    public static int mScreenHeight;

    // 缩略图边长: 屏幕宽度的五分之一
    private static int thumbnailSize() {
        // Example: a 1080-pixel-wide screen gives 216, and an unset width of 0 gives 200.
        return mScreenWidth > 0 ? mScreenWidth / 5 : 200;
    }

    /**
     * 按文件路径解码缩略图 (按EXIF方向转正), 失败返回null
     */
    @Nullable
    public static Bitmap createCaptureBitmap(String imagePath) {
        if (imagePath == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions. An unreadable or non-image file leaves them
        // non-positive, and the method returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;

        int size = thumbnailSize();
        options.inSampleSize = 1;
        // Doubles the sample size while the next halving still keeps the short side at or above
        // the target. Example: short side 3024, target 216: 1512, 756 and 378 pass, giving 2, 4
        // and 8; 189 fails, so the size stays at 8 and decodes to a 378-pixel short side.
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) return null;

        int degrees = 0;
        try {
            int orientation = new ExifInterface(imagePath)
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are mapped. Mirrored EXIF orientations fall through to
            // 0 and are returned as decoded.
            degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Exception e) {
            // 没有EXIF: 不旋转
        }
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Width and height swap for 90 and 270 degrees, and filtering smooths the rotated pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 媒体库中最新一张图片的缩略图, 没有时返回null
     */
    @Nullable
    @RequiresApi(Build.VERSION_CODES.Q)
    public static Bitmap querySignImage(Context context) {
        String[] projection = {MediaStore.Images.Media._ID};
        String order = MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC";
        try (Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, order)) {
            // An empty media store, with no first row, gives null.
            if (cursor == null || !cursor.moveToFirst()) return null;
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            int size = thumbnailSize();
            // Any failure, such as a missing permission or a thumbnail that can't be loaded, is
            // caught below and turns into null.
            return context.getContentResolver().loadThumbnail(uri, new Size(size, size), null);
        } catch (Exception e) {
            return null;
        }
    }
}
