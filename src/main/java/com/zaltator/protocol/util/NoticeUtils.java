/*
 * Prepares app icons for storage. A Drawable is turned into a Bitmap, by reusing its bitmap when
 * it has one or by drawing it, and the Bitmap is then encoded to PNG bytes.
 */
package com.zaltator.protocol.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/** 应用图标处理（通知过滤列表 NoticePersonalInfo.image） */
public class NoticeUtils {

    private static final int ICON_SIZE = 96;

    public static Bitmap DrawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size, such as plain colours that report -1, are drawn at
        // 96×96 instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : ICON_SIZE;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : ICON_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This changes the bounds of the drawable passed in, which affects other places that draw
        // the same drawable.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** 图标 -> PNG 字节（存入数据库） */
    public static byte[] img(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the stored bytes keep the alpha channel of the ARGB_8888 bitmap.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
