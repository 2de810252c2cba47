/*
 * Holds the capture button and the toggle buttons for grid lines, HDR, flash, aspect ratio and
 * camera, and keeps the chosen options in one CameraSettings object. Each toggle reports its new
 * index to onStateChanged, which stores it in the settings, updates the matching indicator and
 * forwards the change to the registered CameraControlListener. The capture button reports through
 * onClick in the same way. The listener is called without a null check, so it must be set before
 * any toggle changes or the capture button is clicked. HDR and flash depend on each other: an HDR
 * mode other than "off" disables flash changes.
 */
package quaterix.growth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import quaterix.growth.succulent.R;
import quaterix.growth.widget.MultiToggleImageButton;
import quaterix.growth.widget.OnStateChangeListener;
import quaterix.growth.widget.OverlayToggleLayout;
import quaterix.growth.widget.TopRightLinearLayout;

import java.util.Arrays;

/**
 * Capture button and camera mode options shown over the preview.
 */
public class Camera2Controller extends LinearLayout implements View.OnClickListener, OnStateChangeListener {

    /** Report settings events to listeners. */
    private CameraControlListener mCameraListener;

    /** Capture button: always visible. */
    private ImageButton mCaptureButton;
    /** Mode options shown at the top right of the preview. */
    private TopRightLinearLayout mModeOptions;
    /** Layout that shows and hides the mode options. */
    private OverlayToggleLayout mModeOptionsLayout;

    /**
     * Multi-state toggles; each reports its selected index through onStateChanged, and that index
     * is what the settings store.
     */
    private MultiToggleImageButton mGridLinesButton;
    private MultiToggleImageButton mHDRButton;
    private MultiToggleImageButton mFlashButton;
    private MultiToggleImageButton mAspectRatioButton;

    /**
     * Its index is passed to the listener as the number of the selected camera.
     */
    private MultiToggleImageButton mCameraButton;

    /**
     * Indicators that repeat the drawable of a toggle while its option is not at the default.
     */
    private ImageView mHDRIndicator;
    private ImageView mFlashIndicator;
    private ImageView mAspectRatioIndicator;

    /** Whether the HDR mode may be changed. */
    private boolean hdrEnabled = true;
    /** Whether the flash mode may be changed. */
    private boolean flashEnabled = true;

    /** Current camera settings. */
    private CameraSettings mCameraSettings = new CameraSettings();

    /**
     * Used for inflation from XML; the child views are looked up only in onFinishInflate, so every
     * view field stays null until then.
     */
    public Camera2Controller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        // Children exist only once inflation has finished; registering this view on each toggle
        // routes every change through onStateChanged.
        mModeOptionsLayout = (OverlayToggleLayout) findViewById(R.id.mode_options_layout);

        mModeOptions = (TopRightLinearLayout) findViewById(R.id.mode_options);

        mGridLinesButton = (MultiToggleImageButton) findViewById(R.id.grid_lines_toggle_button);
        mGridLinesButton.setOnStateChangeListener(this);

        mHDRButton = (MultiToggleImageButton) findViewById(R.id.hdr_toggle_button);
        mHDRButton.setOnStateChangeListener(this);

        mFlashButton = (MultiToggleImageButton) findViewById(R.id.flash_toggle_button);
        mFlashButton.setOnStateChangeListener(this);

        mAspectRatioButton =
            (MultiToggleImageButton) findViewById(R.id.aspect_ratio_toggle_button);
        mAspectRatioButton.setOnStateChangeListener(this);
        mCameraButton = (MultiToggleImageButton) findViewById(R.id.camera_toggle_button);
        mCameraButton.setOnStateChangeListener(this);

        mHDRIndicator = (ImageView) findViewById(R.id.hdr_indicator);
        mFlashIndicator = (ImageView) findViewById(R.id.flash_indicator);
        mAspectRatioIndicator = (ImageView) findViewById(R.id.aspect_ratio_indicator);

        mCaptureButton = (ImageButton) findViewById(R.id.capture_button);
        mCaptureButton.setOnClickListener(this);
    }

    /** Restores the last camera state from the preferences. */
    public void restoreSettings(SharedPreferences settings) {
        // Restores through the buttons' setState instead of writing mCameraSettings, and only when
        // the stored value differs from the current one; a missing key reads as 0.
        int lastSelection = settings.getInt("camera_id", 0);
        if (mCameraSettings.getSelectedCamera() != lastSelection) {
			mCameraButton.setState(lastSelection);
        }

        lastSelection = settings.getInt("camera_grid_lines", 0);
        if (mCameraSettings.getGridLines() != lastSelection) {
            mGridLinesButton.setState(lastSelection);
        }

        // indexOf gives -1 when the stored mode is not one of ON_OFF_MODES.
        String lastMode = settings.getString("camera_hdr_mode", "off");
        if (mCameraSettings.getHdrMode() != lastMode) {
            mHDRButton.setState(
                Arrays.asList(CameraSettings.ON_OFF_MODES).indexOf(lastMode)
            );
        }

        // A missing key reads as "auto"; a mode not in FLASH_MODES gives index -1.
        lastMode = settings.getString("camera_flash_mode", "auto");
        if (mCameraSettings.getFlashMode() != lastMode) {
            mFlashButton.setState(Arrays.asList(CameraSettings.FLASH_MODES).indexOf(lastMode));
        }

        // A missing key falls back to 1.7777778, which is 16 / 9.
        float lastAspectRatio = settings.getFloat(
            "camera_aspect_ratio",
            1.7777778f
        );

        if (mCameraSettings.getAspectRatio() != lastAspectRatio) {
            // The stored ratio must match an ASPECT_RATIOS entry exactly; with no match the aspect
            // ratio button is left as it is.
            for (int i = 0; i < CameraSettings.ASPECT_RATIOS.length; i++) {
                if (CameraSettings.ASPECT_RATIOS[i] == lastAspectRatio)
                    mAspectRatioButton.setState(i);
            }
        }
    }

    public CameraSettings getCameraSettings() {
        return mCameraSettings;
    }

    public CameraControlListener getOnCameraSettingChangeListener() {
        return mCameraListener;
    }

    public void setOnCameraSettingChangeListener(CameraControlListener settingChangeListener) {
        mCameraListener = settingChangeListener;
    }

    /**
     * Height of the capture button, which the activity's transform code keeps clear when it shifts
     * the preview; for example, 300 px of spare height and a 120 px button give an offset of 300 /
     * 2 - 120 = 30.
     */
    public int getSuggestedHeight() {
        return mCaptureButton.getHeight();
    }

    public int getSuggestedWidth() {
        return mCaptureButton.getWidth();
    }

    /** Hides the mode options. */
    public void hideModeOptions() {
        mModeOptionsLayout.hideOptions(mModeOptions);
    }

    @Override
    public void onClick(View view) {
        // Only the capture button has this view as its click listener; the options are hidden
        // before the capture is reported.
        switch (view.getId()) {
            case R.id.capture_button:
            	mModeOptionsLayout.hideOptions(mModeOptions);
            	mCameraListener.onCapture();
            	break;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling also collapses the options and makes their toggle unclickable, so no setting
        // can change while the capture button is off.
        super.setEnabled(enabled);
        mModeOptionsLayout.hideOptions(mModeOptions);
        mModeOptionsLayout.setToggleClickable(enabled);
        mCaptureButton.setEnabled(enabled);
    }

    public boolean isFlashModeEnabled() {
        return flashEnabled;
    }

    public boolean isHDRModeEnabled() {
        return hdrEnabled;
    }

    /**
     * @param enabled Whether to allow the user to change the flash mode.
     */
    public void setFlashModeEnabled(boolean enabled) {
        // The flash indicator shows only when flash changes are allowed and the mode is not
        // "auto".
        flashEnabled = enabled;
        mFlashButton.setEnabled(flashEnabled);
        mFlashIndicator.setVisibility(flashEnabled && getCameraSettings().getFlashMode() != "auto"
            ? View.VISIBLE : View.GONE);
    }

    /**
     * @param enabled Whether to allow the user to change the HDR mode.
     */
    public void setHDRModeEnabled(boolean enabled) {
        // The HDR indicator shows only when HDR changes are allowed and the mode is not "off".
        hdrEnabled = enabled;
        mHDRButton.setEnabled(hdrEnabled);
        mHDRIndicator.setVisibility(hdrEnabled && getCameraSettings().getHdrMode() != "off"
            ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the selected option, updates its indicator and reports the change.
     */
    @Override
    public void onStateChanged(View view, int index) {
        // The view id decides which setting the index goes to; any other id is ignored.
        switch (view.getId()) {
            case R.id.grid_lines_toggle_button:
                mCameraSettings.setGridLines(index);
                mCameraListener.onGridToggled(mCameraSettings.getGridLines());
                break;
            case R.id.hdr_toggle_button:
                mCameraSettings.setHdrMode(index);

                // While HDR changes are not allowed, the index is still stored, but the indicator
                // and the listener are not updated.
                if (hdrEnabled) {
                    if (getCameraSettings().getHdrMode() == "off") {
                        mHDRIndicator.setVisibility(View.GONE);
                        setFlashModeEnabled(true);
                    } else {
                        // An HDR mode other than "off" turns off flash changes, and that also
                        // hides the flash indicator.
                        setFlashModeEnabled(false);
                        mHDRIndicator.setImageDrawable(mHDRButton.getDrawable());
                        mHDRIndicator.setVisibility(View.VISIBLE);
                    }
                    mCameraListener.onSceneChanged(mCameraSettings.getHdrMode());
                }

                break;
            case R.id.flash_toggle_button:
                // The flash mode is stored even when flash changes are not allowed; the indicator
                // and the listener are updated only when they are.
                mCameraSettings.setFlashMode(index);

                // Updates indicator accordingly.
                if (flashEnabled) {
                    if (getCameraSettings().getFlashMode() == "auto") {
                        mFlashIndicator.setVisibility(View.GONE);
                    } else {
                        mFlashIndicator.setImageDrawable(mFlashButton.getDrawable());
                        mFlashIndicator.setVisibility(View.VISIBLE);
                    }
                    mCameraListener.onFlashModeChanged(mCameraSettings.getFlashMode());
                }
                break;
            case R.id.aspect_ratio_toggle_button:
                // An aspect ratio change is always reported; the activity's listener closes and
                // reopens the camera for it.
                mCameraSettings.setAspectRatio(index);
                mAspectRatioIndicator.setImageDrawable(mAspectRatioButton.getDrawable());
                mCameraListener.onAspectRatioChanged(mCameraSettings.getAspectRatio());
                break;
            case R.id.camera_toggle_button:
                // The camera index is reported as stored; the activity's listener uses it as a
                // position in the camera id list.
                mCameraSettings.setSelectedCamera(index);
                mCameraListener.onFacingChanged(mCameraSettings.getSelectedCamera());
                break;
            default:
                break;
        }
    }
}
