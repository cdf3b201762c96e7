/*
 * JPEG helpers. One re-encodes a bitmap at falling quality until it is small enough and decodes
 * the result. The other writes a bitmap as JPEG to a file path, creating any missing folders.
 */
package app.ralnovan.openshare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * The target size for the encoded JPEG: 100 × 1024 = 102400 bytes.
     */
    private static final int MAX_SIZE = 100 * 1024;

    /**
     * @return the bitmap as a JPEG of at most about 100 KB, lowering the quality as needed
     */
    static Bitmap compressImage(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        // Quality drops in steps of 10 and stops at 10 even if the output is still too large. The
        // steps run 100, 90, ..., 10, so there are at most ten encodes.
        while (output.size() > MAX_SIZE && quality > 10) {
            quality -= 10;
            output.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
        byte[] bytes = output.toByteArray();
        Bitmap compressed = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // If decoding the compressed bytes fails, the original bitmap is returned unchanged.
        return compressed != null ? compressed : bitmap;
    }

    static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked. If the folder cannot be made, opening the
            // stream below fails and the IOException is only logged.
            parent.mkdirs();
        }
        try (FileOutputStream output = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap: " + path, e);
        }
    }
}
