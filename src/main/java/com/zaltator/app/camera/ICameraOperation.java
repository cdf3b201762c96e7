/*
 * Camera actions: capture, get and set zoom, switching camera and flash, and release.
 */
package com.zaltator.app.camera;

public interface ICameraOperation {
    boolean takePicture();
    void setZoom(int zoom);
    int getZoom();
    int getMaxZoom();
    void switchCamera();
    void switchFlashMode();
    void releaseCamera();
}
