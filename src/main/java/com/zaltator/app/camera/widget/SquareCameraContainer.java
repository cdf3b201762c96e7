/*
 * Shows a square camera viewfinder and saves square photos. A TextureView child is measured to the
 * full width at the preview's aspect ratio and shifted up so its middle fills the square. The
 * camera is opened through CameraManager in onStart and let go in onStop. Preview starts only once
 * both the camera and the surface texture exist, whichever comes last. takePicture passes the JPEG
 * to a background thread, which decodes, rotates and centre-crops it, writes a file and publishes
 * it to the album. It then posts back to the UI thread to clear the busy flag, refresh the
 * thumbnail button and restart the preview.
 */
package com.zaltator.app.camera.widget;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.zaltator.app.camera.CameraManager;
import com.zaltator.app.camera.IActivityLifiCycle;
import com.zaltator.app.camera.ICameraOperation;
import com.zaltator.app.camera.util.BitmapUtils;
import com.zaltator.app.camera.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * desc: 正方形取景框: 预览居中裁成正方形, 拍下的照片也裁成正方形保存到相册
 */
public class SquareCameraContainer extends FrameLayout
        implements ICameraOperation, IActivityLifiCycle, TextureView.SurfaceTextureListener {

    private static final String TAG = "SquareCameraContainer";

    // 保存照片时短边不小于此值 (再大只是占内存)
    private static final int PICTURE_MIN_SIDE = 1080;

    private final CameraManager mCameraManager;
    private final TextureView mPreview;

    private Activity mActivity;
    private ImageButton mImageButton;
    private Camera mCamera;
    private SurfaceTexture mSurfaceTexture;
    /**
     * setupCamera updates this from the chosen preview size. onMeasure reads it for the preview
     * height, so a change needs requestLayout.
     */
    private float mPreviewRatio = 4f / 3f; // 长边/短边
    /**
     * Set from takePicture until the posted block in savePicture runs. While set, it blocks a
     * second capture and camera switching.
     */
    private boolean mTakingPicture;

    public SquareCameraContainer(Context context) {
        this(context, null);
    }

    public SquareCameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraManager = CameraManager.getInstance(context);
        mPreview = new TextureView(context);
        mPreview.setSurfaceTextureListener(this);
        addView(mPreview);
    }

    /**
     * The activity supplies the display rotation for the orientation maths; without it, rotation 0
     * is assumed. If a camera is already open, its display orientation is recomputed here.
     */
    public void bindActivity(Activity activity) {
        mActivity = activity;
        if (mCamera != null) {
            mCamera.setDisplayOrientation(displayOrientation());
        }
    }

    /**
     * 拍照后在此按钮上显示新照片的缩略图
     */
    public void setImage(ImageButton imageButton) {
        mImageButton = imageButton;
    }

    // region layout: 正方形, 预览按比例铺满宽度并垂直居中
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width alone sets the side and the height spec is ignored, so the view is always
        // square. Example: 1080 wide at a 4:3 ratio measures the preview at 1080 x 1440.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
        mPreview.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (size * mPreviewRatio), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Half of the extra preview height goes above the top edge. Example: a 1440-tall preview
        // in a 1080 square gives an offset of 180, so it is laid out from -180 to 1260 and the
        // middle 1080 rows show.
        int offset = (mPreview.getMeasuredHeight() - (bottom - top)) / 2;
        mPreview.layout(0, -offset, mPreview.getMeasuredWidth(), mPreview.getMeasuredHeight() - offset);
    }
    // endregion

    // region IActivityLifiCycle
    @Override
    public void onStart() {
        openCamera();
    }

    @Override
    public void onStop() {
        releaseCamera();
    }
    // endregion

    // region camera
    private void openCamera() {
        // A second open is skipped. A failure leaves mCamera null, so the camera methods below
        // return early.
        if (mCamera != null) return;
        try {
            mCamera = mCameraManager.openCamera();
            setupCamera();
        } catch (Exception e) {
            Log.w(TAG, "openCamera failed", e);
            mCamera = null;
        }
    }

    private void setupCamera() {
        // Picks the largest picture size, then the preview size whose ratio is nearest to it, so
        // the preview and the photo share an aspect ratio as closely as the camera allows.
        Camera.Parameters parameters = mCamera.getParameters();
        Camera.Size picture = largest(parameters.getSupportedPictureSizes());
        if (picture != null) {
            parameters.setPictureSize(picture.width, picture.height);
            Camera.Size preview = closestRatio(parameters.getSupportedPreviewSizes(), picture);
            if (preview != null) {
                parameters.setPreviewSize(preview.width, preview.height);
                // Stored as the long side over the short side, whatever the orientation. Example:
                // 1920x1080 gives about 1.78.
                mPreviewRatio = (float) Math.max(preview.width, preview.height) / Math.min(preview.width, preview.height);
            }
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // The flash mode comes from CameraManager's state and is applied again on every setup.
        mCameraManager.applyFlashMode(parameters);
        mCamera.setParameters(parameters);
        mCamera.setDisplayOrientation(displayOrientation());
        // requestLayout makes onMeasure use the new ratio. startPreview does nothing until a
        // surface texture exists; onSurfaceTextureAvailable starts the preview then.
        requestLayout();
        startPreview();
    }

    private void startPreview() {
        if (mCamera == null || mSurfaceTexture == null) return;
        try {
            mCamera.setPreviewTexture(mSurfaceTexture);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.w(TAG, "startPreview failed", e);
        }
    }

    private static Camera.Size largest(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Compares pixel counts. When two sizes have the same area, the first one listed
                // wins.
                if (best == null || size.width * size.height > best.width * best.height) best = size;
            }
        }
        return best;
    }

    // 与照片比例最接近的预览尺寸 (比例相同时取大的)
    private static Camera.Size closestRatio(List<Camera.Size> sizes, Camera.Size picture) {
        Camera.Size best = null;
        double ratio = (double) picture.width / picture.height;
        double bestDiff = Double.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                double diff = Math.abs((double) size.width / size.height - ratio);
                // A candidate wins if its ratio difference beats the best by more than 0.01, or is
                // within 0.01 of it and the candidate is wider. Example: picture 4000x3000, ratio
                // 1.333. Sizes 640x480 and 1440x1080 both differ by 0, so the wider 1440x1080 is
                // kept.
                if (diff < bestDiff - 0.01 || (diff < bestDiff + 0.01 && size.width > best.width)) {
                    best = size;
                    // bestDiff only decreases, so a wider near-tie that wins does not widen the
                    // margin for later sizes.
                    bestDiff = Math.min(diff, bestDiff);
                }
            }
        }
        return best;
    }

    private int displayDegrees() {
        // With no bound activity, the display counts as unrotated.
        int rotation = mActivity != null ? mActivity.getWindowManager().getDefaultDisplay().getRotation()
                : Surface.ROTATION_0;
        switch (rotation) {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default: return 0;
        }
    }

    private int displayOrientation() {
        Camera.CameraInfo info = mCameraManager.getCameraInfo();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For the front camera the preview is mirrored, so the combined angle is inverted.
            // Example: sensor 270 with display 0 gives (360 - 270) % 360 = 90.
            return (360 - (info.orientation + displayDegrees()) % 360) % 360; // 前置镜像
        }
        // Back camera example: sensor 90 gives 90 with display rotation 0, and 0 with display
        // rotation 90.
        return (info.orientation - displayDegrees() + 360) % 360;
    }

    // 照片需要旋转的角度
    private int pictureRotation() {
        // The front camera returns the plain sum, without the inversion used for the preview.
        // Example: front sensor 270 with display 0 gives 270.
        Camera.CameraInfo info = mCameraManager.getCameraInfo();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + displayDegrees()) % 360;
        }
        return (info.orientation - displayDegrees() + 360) % 360;
    }
    // endregion

    // region ICameraOperation
    @Override
    public boolean takePicture() {
        if (mCamera == null || mTakingPicture) return false;
        mTakingPicture = true;
        // The rotation is read when the shot is taken, not when the JPEG arrives.
        final int rotation = pictureRotation();
        try {
            // Only the JPEG callback is given. Saving runs on a new thread, so decoding and file
            // writing stay off the UI thread.
            mCamera.takePicture(null, null, (data, camera) ->
                    new Thread(() -> savePicture(data, rotation)).start());
        } catch (RuntimeException e) {
            Log.w(TAG, "takePicture failed", e);
            // A refused capture clears the flag so the next attempt is not blocked.
            mTakingPicture = false;
            return false;
        }
        return true;
    }

    private void savePicture(byte[] data, int rotation) {
        String path = null;
        // Null data or an undecodable JPEG skips saving. The posted block below still runs, so the
        // flag is cleared and the preview restarts.
        Bitmap square = data != null ? squareBitmap(data, rotation) : null;
        if (square != null) {
            FileUtil.initFolder(getContext());
            path = FileUtil.getCameraImgPath(getContext());
            try (OutputStream out = new FileOutputStream(path)) {
                square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                Log.w(TAG, "savePicture failed", e);
                // After a failed write, path becomes null, so nothing is published and the button
                // is not updated.
                path = null;
            }
            // Only the written file is needed from here on, so the square bitmap is recycled.
            square.recycle();
            if (path != null) {
                try {
                    // A publish failure is only logged; the file that was written is still used
                    // for the thumbnail.
                    publishToAlbum(path);
                } catch (Exception e) {
                    Log.w(TAG, "publishToAlbum failed", e);
                }
            }
        }

        final String savedPath = path;
        // Runs on the UI thread, where the button, the busy flag and the preview restart are
        // handled.
        post(() -> {
            mTakingPicture = false;
            if (savedPath != null && mImageButton != null) {
                mImageButton.setImageBitmap(BitmapUtils.createCaptureBitmap(savedPath));
            }
            // The Camera API stops the preview after takePicture, so it has to be started again
            // here.
            startPreview(); // 拍照后预览会停止
        });
    }

    // 解码, 转正, 裁出中间的正方形
    private static Bitmap squareBitmap(byte[] data, int rotation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass; non-positive dimensions mean the data isn't a decodable image.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;

        int side = Math.min(options.outWidth, options.outHeight);
        // The sample size doubles while the next halving keeps the short side at 1080 or more.
        // Example: a 3000-pixel short side stops at 2, because 3000/4 = 750, and decodes to 1500.
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= PICTURE_MIN_SIDE) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) return null;

        // Measured again because the sample size changed the decoded dimensions.
        side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // The square is cut from the centre of the unrotated decode, and the rotation is applied
        // to it. Example: 2000x1500 gives a side of 1500 and an x offset of 250.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2,
                side, side, matrix, true);
        // createBitmap can return the source itself when nothing changes, so the source is
        // recycled only when a new bitmap came back.
        if (square != bitmap) bitmap.recycle();
        return square;
    }

    // 让相册看到新照片: 29以下扫描公共目录中的文件, 29起应用目录相册看不到, 复制一份到 DCIM/SweetCamera
    private void publishToAlbum(String path) throws Exception {
        Context context = getContext();
        // The original file stays where it is in both cases. From API 29 the album gets a separate
        // copy under DCIM.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/jpeg"}, null);
            return;
        }
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + FileUtil.FOLDER);
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // If the insert is refused, nothing is copied.
        if (uri == null) return;
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // java.nio.file needs API 26; that holds because this branch only runs on API 29 and
            // above.
            if (out != null) java.nio.file.Files.copy(file.toPath(), out);
        }
    }

    @Override
    public void setZoom(int zoom) {
        if (mCamera == null) return;
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.isZoomSupported()) {
            // Clamped to the range 0 to max. Example: with max 30, a zoom of 45 becomes 30 and -2
            // becomes 0.
            parameters.setZoom(Math.max(0, Math.min(zoom, parameters.getMaxZoom())));
            mCamera.setParameters(parameters);
        }
    }

    @Override
    public int getZoom() {
        return mCamera != null ? mCamera.getParameters().getZoom() : 0;
    }

    @Override
    public int getMaxZoom() {
        if (mCamera == null) return 0;
        Camera.Parameters parameters = mCamera.getParameters();
        return parameters.isZoomSupported() ? parameters.getMaxZoom() : 0;
    }

    @Override
    public void switchCamera() {
        if (!mCameraManager.canSwitch() || mTakingPicture) return;
        // The old preview is stopped before CameraManager returns the other camera. setupCamera
        // then sets sizes, focus, flash and orientation again for that camera.
        if (mCamera != null) mCamera.stopPreview();
        mCamera = null;
        try {
            mCamera = mCameraManager.switchCamera();
            setupCamera();
        } catch (Exception e) {
            Log.w(TAG, "switchCamera failed", e);
            mCamera = null;
        }
    }

    @Override
    public void switchFlashMode() {
        // The mode changes in CameraManager even with no open camera; setupCamera applies it to
        // the next camera.
        mCameraManager.switchFlashMode();
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            mCameraManager.applyFlashMode(parameters);
            mCamera.setParameters(parameters);
        }
    }

    @Override
    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            // Clearing the reference lets openCamera fetch a camera again on the next onStart.
            // releaseActivityCamera is called even when no camera was held.
            mCamera = null;
        }
        mCameraManager.releaseActivityCamera();
    }
    // endregion

    // region TextureView.SurfaceTextureListener
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Kept so a camera opened later can still start on it. If a camera is already open, its
        // preview starts now.
        mSurfaceTexture = surface;
        startPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mCamera != null) mCamera.stopPreview();
        mSurfaceTexture = null;
        // Returning true lets the TextureView release the texture. Clearing the field makes
        // startPreview wait for the next one.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
    // endregion
}
