package com.zaltator.app.camera;

import android.hardware.Camera;

/**
 * desc:  相机帮助类
 */
public interface ICameraHelper {

    // 获取相机数量（2个,1个都算入了）
    public int getNumberOfCameras();

    // 打开指定方向的摄像头
    public Camera openCameraFacing(int facing) throws Exception;

    // 检查是否有指定方向的摄像头
    public boolean hasCamera(int facing);

    //获取相机信息
    public void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo);
}
