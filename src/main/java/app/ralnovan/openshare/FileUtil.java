package app.ralnovan.openshare;

import android.os.Environment;

import java.io.File;

public class FileUtil {
    public static final String FOLDER = "DCIM";

    public FileUtil() {
    }

    public static void initFolder() {
        File file = new File(getCameraImageFolder());
        // Also calls mkdirs when a plain file occupies that path.
        if (!file.exists() || file.isFile()) {
            file.mkdirs();
        }

    }

    public static String getAppFoler() {
        return Environment.getExternalStorageDirectory() + "/" + "DCIM";
    }

    public static String getCameraImageFolder() {
        return getAppFoler() + "/" + "Camera";
    }

    public static String getCameraImgPath() {
        return "/" + System.currentTimeMillis() + ".jpg";
    }

    public static boolean checkSDcard() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED, so this is true only when external
        // storage is readable and writable.
        return "mounted".equals(Environment.getExternalStorageState());
    }
}
