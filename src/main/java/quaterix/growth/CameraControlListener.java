package quaterix.growth;

public interface CameraControlListener {

    /**
     * 拍摄
     */
    void onCapture();

    void onZoomChanged(float aspectRatio);

    /**
     * on is 0 to hide the grid, and any other value shows it.
     */
    void onGridToggled(int on);

    void onSceneChanged(String scene);

    void onSizeChanged(String size);

    /**
     * 摄像头切换
     */
    void onFacingChanged(int facing);
}
