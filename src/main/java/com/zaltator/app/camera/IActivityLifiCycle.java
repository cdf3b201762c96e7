package com.zaltator.app.camera;

/**
 * desc: Activity生命周期的 onStart,onStop方法
 */
public interface IActivityLifiCycle {

    /**
     * Callers pair onStart with onStop, as CameraFragment does for its container.
     */
    void onStart();

    void onStop();

}
