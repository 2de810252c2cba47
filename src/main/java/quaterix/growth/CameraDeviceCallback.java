package quaterix.growth;

import android.hardware.camera2.CameraDevice;

/**
 * Both open and loss release mCameraLock, so code waiting on it can proceed. An error is handled
 * the same way as a disconnect.
 */
class CameraDeviceCallback extends CameraDevice.StateCallback {
    final Camera2Activity activity;

    CameraDeviceCallback(Camera2Activity activity)
    {
        this.activity = activity;
    }

    public void onDisconnected(CameraDevice camera)
    {
        this.activity.mCameraLock.release();
        camera.close();
        this.activity.mCameraDevice = null;
        this.activity.finish();
    }

    public void onError(CameraDevice camera, int error)
    {
        onDisconnected(camera);
    }

    public void onOpened(CameraDevice camera)
    {
        this.activity.mCameraLock.release();
        this.activity.mCameraDevice = camera;
        this.activity.createPreviewSession();
    }
}
