/*
 * Resolves where captured photos are stored: app-specific DCIM/Pictures on Android Q and later, a
 * shared SweetCamera/cameraImg folder earlier. initFolder and getCameraImgPath both go through
 * getCameraImageFolder, so calling initFolder first gives the returned image path an existing
 * parent.
 */
package com.zaltator.app.camera.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class FileUtil {

    public static final String FOLDER = "SweetCamera";

    public static void initFolder(Context context) {
        String cameraImageFolder = getCameraImageFolder(context);
        File folder = new File(cameraImageFolder);
        // mkdirs also creates any missing parent directories, so one call builds the whole chain
        // down to the image folder.
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     *
     *  1.sdk 29 开始 使用getExternalFilesDir(String type) 获取应用专属的文件保存目录，
     *  这里在 DCIM 目录下再加一层 Pictures 子目录。
     *
     *  2.sdk 29 以下使用外部存储根目录下的 SweetCamera/cameraImg 目录。
     *
     * @param context
     * @return 拍照图片的保存目录
     */
    public static String getCameraImageFolder(Context context) {
        String folder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {

            folder = context.getExternalFilesDir(Environment.DIRECTORY_DCIM)
                    + File.separator + Environment.DIRECTORY_PICTURES;
        } else {
            folder = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + FOLDER + File.separator + "cameraImg";
        }
        return folder;
    }

    public static String getCameraImgPath(Context context) {
        // Names the file by the current time in milliseconds, giving a path shaped like
        // <folder>/<millis>.jpg.
        return getCameraImageFolder(context) + "/" + System.currentTimeMillis() + ".jpg";
    }


    public static boolean checkSDcard() {
        final String flag = Environment.getExternalStorageState();
        // Only the mounted state counts as available; read-only and every other state returns
        // false.
        if (android.os.Environment.MEDIA_MOUNTED.equals(flag)) {
            return true;
        }
        return false;
    }
}
