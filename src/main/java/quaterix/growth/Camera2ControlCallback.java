/*
 * Passes camera control events to the Camera2Activity it holds, reading and writing that
 * activity's fields directly. Capture, grid, scene and flash changes each call one activity step.
 * Aspect-ratio and facing changes close the camera, rebuild the transform and reopen it, but only
 * while the TextureView is available. A facing change first scans the device cameras for the first
 * one with the requested lens direction and stores its id and characteristics, so that openCamera
 * uses the new camera.
 */
package quaterix.growth;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;

class Camera2ControlCallback implements CameraControlListener {

    final Camera2Activity activity;

    Camera2ControlCallback(Camera2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCapture() {
        activity.triggerCapture();
    }

    @Override
    public void onAspectRatioChanged(float aspectRatio) {
        if (activity.mTextureView.isAvailable()) {
            activity.closeCamera();
            activity.configureTransform();
            activity.openCamera();
        }
    }

    @Override
    public void onGridToggled(int gridOn) {
        // Zero hides the grid overlay and any other value shows it; INVISIBLE keeps the overlay's
        // layout space.
        activity.mGridLines.setVisibility(gridOn == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onSceneChanged(String scene) {
        // With no open capture session there is no preview to restart, so nothing happens.
        if (null != activity.mCaptureSession) {
            activity.startPreview();
        }
    }

    @Override
    public void onFacingChanged(int facing) {
        // 更新摄像头状态
        try {
            CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
            for (final String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                boolean hdrModeSupported;
                // 检查摄像头方向
                if (facing == 0) {
                    if (characteristics.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_BACK)
                        continue;
                    // HDR counts as supported only when the back camera lists the HDR scene mode.
                    int[] scenes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);
                    hdrModeSupported = false;
                    for (int s : scenes) {
                        if (s == CameraCharacteristics.CONTROL_SCENE_MODE_HDR) {
                            hdrModeSupported = true;
                            break;
                        }
                    }
                } else {
                    if (characteristics.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_FRONT)
                        continue;
                    // 前置摄像头不启用HDR模式
                    hdrModeSupported = false;
                }
                // 禁用HDR或者闪光灯
                activity.mCameraController.setHDRModeEnabled(hdrModeSupported);
                // Flash is turned off whenever HDR is on; otherwise it follows whether the camera
                // has a flash unit.
                activity.mCameraController.setFlashModeEnabled(hdrModeSupported ? false : characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
                // 保存摄像头状态
                activity.mCameraId = cameraId;
                activity.characteristics = characteristics;

                if (activity.mTextureView.isAvailable()) {
                    // 配置尺寸
                    activity.closeCamera();
                    activity.configureTransform();
                    activity.openCamera();
                }
                // Only the first camera with the requested facing is used. If none matches, the
                // activity state stays as it was.
                break;
            }
        } catch (CameraAccessException e) {
            // Camera access errors from the camera manager are shown through the activity.
            activity.showError(e);
        }
    }

    @Override
    public void onFlashModeChanged(String flashMode) {
        if (null != activity.mCaptureSession) {
            activity.startPreview();
        }
    }
}
