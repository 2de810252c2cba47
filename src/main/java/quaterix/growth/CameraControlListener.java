/*
 * Callbacks that report camera control changes: capture, aspect ratio, grid, scene, flash and lens
 * facing.
 */
package quaterix.growth;

public interface CameraControlListener {

    /**
     * 拍摄
     */
    void onCapture();

    void onAspectRatioChanged(float aspectRatio);

    void onGridToggled(int on);

    void onSceneChanged(String scene);

    void onFlashModeChanged(String flashMode);

    /**
     * 摄像头切换
     */
    void onFacingChanged(int facing);
}
