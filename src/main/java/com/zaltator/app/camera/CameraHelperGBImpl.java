/*
 * Implements ICameraHelper on the android.hardware.Camera API, which needs API 9, by scanning
 * camera ids for one whose facing matches the request.
 */
package com.zaltator.app.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;

@TargetApi(9)
public class CameraHelperGBImpl implements ICameraHelper
{

    public int getNumberOfCameras()
    {
        return Camera.getNumberOfCameras();
    }

    public Camera openCameraFacing(int facing)
    {
        return Camera.open(getCameraId(facing));
    }

    public boolean hasCamera(int facing)
    {
        return getCameraId(facing) != -1;
    }

    public void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo)
    {
        Camera.getCameraInfo(cameraId, cameraInfo);
    }

    /**
     * Linear scan that reuses one CameraInfo and returns the first id whose facing matches, or -1
     * when none does, for example when no front camera exists.
     */
    private int getCameraId(int facing)
    {
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++)
        {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing)
            {
                return i;
            }
        }
        return -1;
    }

}
