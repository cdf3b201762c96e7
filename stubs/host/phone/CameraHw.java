/*
 * Stand-in for the phone's two cameras, not real hardware: a back camera (0) and a front one (1); a picture comes
 * out as a real JPEG (a plain 640x480 frame, coloured by camera), as the hardware hands it to the jpeg callback.
 */
package phone;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class CameraHw extends ShadowCamera {

    public static volatile int pictures;

    public static void install() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(getLastOpenedCameraId() == 0 ? Color.rgb(40, 120, 200) : Color.rgb(200, 120, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        pictures++;
        if (shutter != null) shutter.onShutter();
        if (jpeg != null) jpeg.onPictureTaken(out.toByteArray(), null);
    }
}
