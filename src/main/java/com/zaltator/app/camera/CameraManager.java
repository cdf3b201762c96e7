/*
 * Keeps one shared camera controller that opens one camera at a time. It remembers which side and
 * which flash mode were last chosen and shows both on two optional option-menu labels. The saved
 * side and flash mode are loaded at construction. switchCamera and switchFlashMode save new values
 * and refresh the labels. Callers bind the labels with bindOptionMenuView, clear them with
 * unbinding, and release the open camera with releaseActivityCamera when done.
 */
package com.zaltator.app.camera;

import android.content.Context;
import android.hardware.Camera;
import android.widget.TextView;

import com.zaltator.app.camera.util.SPConfigUtil;
import com.shirajo.ctfit.R;

import java.util.List;

/**
 * desc: 相机管理: 持有当前打开的摄像头, 记住前后摄像头与闪光灯模式, 并显示在选项菜单上
 */
public class CameraManager {
    /**
     * Preference keys for the saved camera side and flash mode.
     */
    private static final String KEY_CAMERA_FACING = "CameraManager:CAMERA_FACING";
    private static final String KEY_FLASH_MODE = "CameraManager:FLASH_MODE";

    // 闪光灯模式, 按此顺序切换
    private static final int FLASH_AUTO = 0;
    private static final int FLASH_ON = 1;
    private static final int FLASH_OFF = 2;

    /**
     * Shared instance, rebuilt by getInstance when the application context differs.
     */
    private static CameraManager sInstance;

    private final Context mContext;
    private final ICameraHelper mCameraHelper = new CameraHelperGBImpl();

    /**
     * The camera currently open, or null. openCamera returns it instead of opening again.
     */
    private Camera mActivityCamera;
    /**
     * Holds the Camera.CameraInfo facing value, 0 for back and 1 for front, so 1 minus it picks
     * the other side.
     */
    private int mCameraFacing;
    private int mFlashMode;

    /**
     * The labels are null while unbound, and updateOptionMenu skips null ones.
     */
    private TextView mTvFlashLight;
    private TextView mTvCameraDirection;

    private CameraManager(Context context) {
        mContext = context;
        mCameraFacing = SPConfigUtil.loadInt(KEY_CAMERA_FACING, Camera.CameraInfo.CAMERA_FACING_BACK, context);
        mFlashMode = SPConfigUtil.loadInt(KEY_FLASH_MODE, FLASH_AUTO, context);
    }

    public static synchronized CameraManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new CameraManager(appContext);
        }
        return sInstance;
    }

    // region option menu
    public void bindOptionMenuView(TextView flashLight, TextView cameraDirection) {
        mTvFlashLight = flashLight;
        mTvCameraDirection = cameraDirection;
        updateOptionMenu();
    }

    public void unbinding() {
        mTvFlashLight = null;
        mTvCameraDirection = null;
    }

    private void updateOptionMenu() {
        if (mTvFlashLight != null) {
            // Any mode other than on or off is shown as auto.
            int text = mFlashMode == FLASH_ON ? R.string.camera_flash_on
                    : mFlashMode == FLASH_OFF ? R.string.camera_flash_off : R.string.camera_flash_auto;
            mTvFlashLight.setText(text);
        }
        if (mTvCameraDirection != null) {
            mTvCameraDirection.setText(isFrontCamera() ? R.string.camera_direction_front : R.string.camera_direction_back);
        }
    }
    // endregion

    // region camera
    /**
     * 前后摄像头都有时才能切换
     */
    public boolean canSwitch() {
        return mCameraHelper.hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK)
                && mCameraHelper.hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean isFrontCamera() {
        return mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * 打开记住的摄像头 (没有时打开另一个), 已打开则直接返回
     */
    public Camera openCamera() throws Exception {
        if (mActivityCamera == null) {
            if (!mCameraHelper.hasCamera(mCameraFacing)) {
                // Example: a saved front side (1) on a back-only device opens the back camera (0).
                // This fallback is not saved.
                mCameraFacing = 1 - mCameraFacing;
            }
            mActivityCamera = mCameraHelper.openCameraFacing(mCameraFacing);
            updateOptionMenu();
        }
        return mActivityCamera;
    }

    /**
     * 切换前后摄像头, 返回新打开的摄像头
     */
    public Camera switchCamera() throws Exception {
        // Release first, because openCamera would otherwise return the old camera that is still
        // open.
        releaseActivityCamera();
        mCameraFacing = 1 - mCameraFacing;
        SPConfigUtil.save(KEY_CAMERA_FACING, String.valueOf(mCameraFacing), mContext);
        return openCamera();
    }

    /**
     * 当前摄像头的信息 (安装角度等)
     */
    public Camera.CameraInfo getCameraInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < mCameraHelper.getNumberOfCameras(); i++) {
            mCameraHelper.getCameraInfo(i, info);
            // If no camera matches, info keeps the data of the last camera queried.
            if (info.facing == mCameraFacing) break;
        }
        return info;
    }

    public void releaseActivityCamera() {
        if (mActivityCamera != null) {
            mActivityCamera.release();
            mActivityCamera = null;
        }
    }
    // endregion

    // region flash
    /**
     * 切换到下一个闪光灯模式
     */
    public void switchFlashMode() {
        // Cycles auto 0, on 1, off 2. From off, (2 + 1) % 3 returns to auto.
        mFlashMode = (mFlashMode + 1) % 3;
        SPConfigUtil.save(KEY_FLASH_MODE, String.valueOf(mFlashMode), mContext);
        updateOptionMenu();
    }

    /**
     * 把当前闪光灯模式设到参数上 (摄像头支持时)
     */
    public void applyFlashMode(Camera.Parameters parameters) {
        String mode = mFlashMode == FLASH_ON ? Camera.Parameters.FLASH_MODE_ON
                : mFlashMode == FLASH_OFF ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_AUTO;
        List<String> supported = parameters.getSupportedFlashModes();
        // A null supported list, or one without this mode, leaves the parameters' flash mode
        // untouched.
        if (supported != null && supported.contains(mode)) {
            parameters.setFlashMode(mode);
        }
    }
    // endregion
}
