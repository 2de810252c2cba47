package quaterix.growth;

import android.hardware.camera2.CameraDevice;

/**
 * Both open and loss release cameraLock, so code waiting on it can proceed. An error is handled
 * the same way as a disconnect.
 */
class CameraDeviceCallback extends CameraDevice.StateCallback {
    final Camera2Activity activity;

    CameraDeviceCallback(Camera2Activity paramCamera2Activity)
    {
        this.activity = paramCamera2Activity;
    }

    public void onDisconnected(CameraDevice paramCameraDevice)
    {
        this.activity.mCameraLock.release();
        paramCameraDevice.close();
        this.activity.mCameraDevice = null;
        this.activity.finish();
    }

    public void onError(CameraDevice paramCameraDevice, int paramInt)
    {
        onDisconnected(paramCameraDevice);
    }

    public void onOpened(CameraDevice paramCameraDevice)
    {
        this.activity.mCameraLock.release();
        this.activity.mCameraDevice = paramCameraDevice;
        this.activity.createPreviewSession();
    }
}
