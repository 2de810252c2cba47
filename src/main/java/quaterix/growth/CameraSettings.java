/*
 * Holds camera option values, with the defaults grid off, HDR off, flash auto, 16:9 and no
 * selected camera (-1). The HDR, flash and aspect-ratio setters take an index into the matching
 * constant array. For example, setFlashMode(2) stores "off", and an index outside the array throws
 * ArrayIndexOutOfBoundsException.
 */
package quaterix.growth;

public class CameraSettings {

    public static final String[] ON_OFF_MODES = {"off", "on"};

    public static final String[] FLASH_MODES = {
            "auto", "on", "off"
    };

    /**
     * Index 0 is 16:9 (about 1.78) and index 1 is 4:3 (about 1.33).
     */
    public static final float[] ASPECT_RATIOS = {
            16f / 9, 4f / 3,
    };

    private int gridLines = 0;
    private String hdrMode = "off";
    private String flashMode = "auto";
    private float aspectRatio = 16f / 9;
    private int selectedCamera = -1;

    public int getGridLines() {
        return gridLines;
    }

    public void setGridLines(int gridLines) {
        this.gridLines = gridLines;
    }

    public String getHdrMode() {
        return hdrMode;
    }

    public void setHdrMode(int index) {
        this.hdrMode = ON_OFF_MODES[index];
    }

    public String getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(int index) {
        this.flashMode = FLASH_MODES[index];
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(int index) {
        this.aspectRatio = ASPECT_RATIOS[index];
    }

    public int getSelectedCamera() {
        return selectedCamera;
    }

    public void setSelectedCamera(int selectedCamera) {
        this.selectedCamera = selectedCamera;
    }
}
