/*
 * Runs the camera screen. onCreate builds the AppInterface, the CameraController and the
 * CameraOverlay, hooks every button and seekbar to them, opens camera 0 and syncs the overlay.
 * Toggles and seekbars write SharedPreferences and push the value to the camera driver, and
 * updateStatusViews redraws every icon, label and seekbar from those settings. onResume and
 * onPause start and stop orientation tracking, the keep-screen-on flag, the preview, the
 * GUI-hiding timer, the microphone trigger and any recording. The settingSeekBars flag pairs
 * updateSeekBars with the wireSeekBar listeners, so positions set from the camera aren't applied
 * back to it.
 */
package com.antafunny.burstcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.intermedia.hd.camera.pro.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.camera.ui.CameraOverlay;
import controller.CameraDriver;
import preview.CameraController;

/** The camera screen: opens the camera, wires the overlay's controls and hands it keys and turns. */
public class MainActivity extends Activity {
    /**
     * Returned by getSystemOrientation, where any configuration that isn't portrait maps to
     * LANDSCAPE.
     */
    public enum Orientation {
        PORTRAIT,
        LANDSCAPE
    }

    /**
     * Passed to createDontShowAgainDialog. onResume shows the intro only while this boolean
     * preference is false.
     */
    private static final String INTRO_DIALOG_KEY = "done_intro_dialog";
    /**
     * Request code for the folder-tree chooser. onActivityResult ignores any result that carries
     * another code.
     */
    private static final int CHOOSE_SAF_FOLDER = 42;
    /**
     * How long the GUI stays up after the last interaction before hideGui runs, in the immersive
     * modes that hide it.
     */
    private static final long IMMERSIVE_DELAY_MS = 5000;

    private AppInterface applicationInterface;
    private CameraController cameraController;
    private CameraOverlay mainUI;
    /**
     * Created in onCreate, enabled in onResume and disabled in onPause, so the overlay gets turns
     * only while the screen is in front.
     */
    OrientationEventListener orientationEventListener;
    /**
     * Filled on demand by getPreloadedBitmap, keyed by drawable resource id.
     */
    private final Map<Integer, Bitmap> preloadedBitmaps = new HashMap<>();
    /**
     * Main-looper handler that schedules hideGui. onPause, prepareForPopup and onShowGui remove a
     * pending hide through it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted with a delay by onShowGui. It only hides the GUI, and onUserInteraction brings it
     * back.
     */
    private final Runnable hideGui = () -> mainUI.applyGuiHidden(true);
    /**
     * Set only while the microphone trigger runs. The audio_control click starts or stops the
     * trigger depending on whether this is null.
     */
    private AudioListener audioListener;
    /**
     * Makes the intro check run on the first onResume of this instance only, not on every resume.
     */
    private boolean introChecked;
    /**
     * Kept in a field because the chooser's result arrives later, in onActivityResult.
     */
    private boolean revertSafOnCancel;
    /** True while the seekbars are set from the camera, so their listeners don't apply it back. */
    private boolean settingSeekBars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before wireControls and the overlay look up views by id.
        setContentView(R.layout.activity_main);
        applicationInterface = new AppInterface(this);
        cameraController = new CameraController(this);
        mainUI = new CameraOverlay(this);
        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Hands on the raw sensor angle in degrees, or
                // OrientationEventListener.ORIENTATION_UNKNOWN when the device lies flat.
                mainUI.onOrientationChanged(orientation);
            }
        };
        // The click and seekbar lambdas read the fields at event time, and the listeners are
        // registered once here.
        wireControls();
        // Opens camera 0 first. updateStatusViews then reads that camera's ranges; updateSeekBars
        // returns early while no driver is open.
        cameraController.openCamera(0);
        mainUI.refreshLayout();
        updateStatusViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        orientationEventListener.enable();
        // Sets keep-screen-on and, when the preference is set, full brightness.
        setCameraWindowFlags(true);
        setPreviewActive(true);
        // Starts the GUI-hiding timer for this visit.
        onShowGui();
        // The flag is set before the preference check, so a recreated dialog isn't stacked on a
        // later resume.
        if (!introChecked) {
            introChecked = true;
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(INTRO_DIALOG_KEY, false)) {
                mainUI.createDontShowAgainDialog(R.string.intro_title, R.string.intro_message, INTRO_DIALOG_KEY);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        orientationEventListener.disable();
        // A pending hide must not fire while the activity is in the background.
        handler.removeCallbacks(hideGui);
        // Stops the listener thread and releases the microphone, so no loud sound triggers a photo
        // while paused.
        stopAudioListener();
        cameraController.cancelPendingActions();
        // A recording in progress is ended before the preview stops, and the overlay is redrawn to
        // show it stopped.
        if (cameraController.isVideoRecording()) {
            cameraController.stopVideo();
            updateStatusViews();
        }
        // Runs last, after capture and recording have been wound down.
        setPreviewActive(false);
    }

    @Override
    protected void onDestroy() {
        // The camera is released before the activity finishes tearing down.
        cameraController.closeCamera();
        super.onDestroy();
    }

    public CameraController getCameraController() {
        return cameraController;
    }

    public CameraOverlay getMainUI() {
        return mainUI;
    }

    public AppInterface getApplicationInterface() {
        return applicationInterface;
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Short form that attaches a click listener to a view of the content layout.
     */
    private void onClick(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(listener);
    }

    private void wireControls() {
        // The shutter takes a normal picture. The recording-time button below passes true for a
        // snapshot.
        onClick(R.id.take_photo, v -> takePicture(false));
        onClick(R.id.take_photo_when_video_recording, v -> takePicture(true));
        // Switches between photo and video, then redraws, since the controls shown differ by mode.
        onClick(R.id.switch_video, v -> {
            cameraController.switchVideo();
            updateStatusViews();
        });
        // Closes any popup before reopening, since its choices belong to the old camera.
        // getNextCameraId wraps to camera 0 after the last one.
        onClick(R.id.switch_camera, v -> {
            if (cameraController.canSwitchCamera()) {
                closePopup();
                cameraController.openCamera(getNextCameraId());
                updateStatusViews();
            }
        });
        onClick(R.id.pause_video, v -> {
            // Only the pause button is refreshed, not the whole overlay.
            cameraController.pauseVideo();
            mainUI.updatePauseButton();
        });
        // Each string names the popup the overlay opens, so it must match a popup name the overlay
        // knows.
        onClick(R.id.popup, v -> mainUI.showSettingsPopup());
        onClick(R.id.settings, v -> openSettings());
        onClick(R.id.current_scene_mode, v -> mainUI.showPopup("Scene mode"));
        onClick(R.id.current_wb, v -> mainUI.showPopup("White balance"));
        onClick(R.id.current_filter, v -> mainUI.showPopup("Color effect"));
        onClick(R.id.current_flash, v -> mainUI.showPopup("Flash Mode"));
        onClick(R.id.current_focus_button, v -> mainUI.showPopup("Focus Mode"));
        onClick(R.id.set_timer, v -> mainUI.showPopup("Timer Mode"));
        onClick(R.id.ic_photo_mode, v -> mainUI.showPopup("Photo Mode"));
        onClick(R.id.exp_bracket_button, v -> mainUI.showPopup("Capture Mode"));
        onClick(R.id.video_speed_button, v -> mainUI.showPopup("Video Speed"));
        onClick(R.id.save_folder_icon, v -> mainUI.showPopup("Select Folder"));
        // These buttons open or close a panel or wheel in the overlay without opening a popup.
        onClick(R.id.iso_button, v -> mainUI.toggleIsoOrShutterPanel("ISO"));
        onClick(R.id.shutter_button, v -> mainUI.toggleIsoOrShutterPanel("shutter"));
        onClick(R.id.exposure_button, v -> mainUI.toggleExposureWheel());
        onClick(R.id.manual_focus, v -> mainUI.toggleFocusWheel());
        onClick(R.id.txt_current_wb, v -> mainUI.toggleWhiteBalanceContainer());
        onClick(R.id.audio_control, v -> {
            // A second tap stops the trigger. Otherwise a new listener takes a normal picture on
            // each loud sound.
            if (audioListener != null) {
                stopAudioListener();
            } else {
                audioListener = new AudioListener(() -> takePicture(false));
                if (audioListener.start()) {
                    mainUI.setAudioControlRecording();
                } else {
                    // Opening the microphone failed, so the field is cleared and the next tap
                    // tries again.
                    audioListener = null;
                }
            }
        });

        // Each toggle writes one preference and then runs updateStatusViews, so the button shows
        // the new state.
        onClick(R.id.show_grid_btn, v -> toggleString("preference_grid", "preference_grid_none", "preference_grid_3x3"));
        onClick(R.id.show_angle_btn, v -> toggleBoolean("preference_show_angle_line"));
        onClick(R.id.anti_shake_btn_switcher, v -> toggleBoolean("preference_auto_stabilise"));
        onClick(R.id.location_switcher_btn, v -> toggleBoolean("preference_location"));
        onClick(R.id.stamp_photo_btn, v -> toggleString("preference_stamp", "preference_stamp_no", "preference_stamp_yes"));
        onClick(R.id.face_detect_switcher_btn, v -> toggleBoolean("preference_face_detection"));
        onClick(R.id.sound_btn_switcher, v -> toggleBoolean("preference_shutter_sound"));
        onClick(R.id.focus_peaking_btn, v -> toggleString("preference_focus_peaking", "preference_focus_peaking_off", "preference_focus_peaking_on"));
        onClick(R.id.zebra_stripes_btn, v -> toggleString("preference_zebra_stripes", "0", "100"));
        onClick(R.id.histogram_btn, v -> toggleString("preference_histogram", "preference_histogram_off", "preference_histogram_rgb"));
        // Brightness is a window attribute, so the flags are re-applied at once instead of waiting
        // for the next resume.
        onClick(R.id.max_brightness_btn, v -> {
            toggleBoolean("preference_max_brightness");
            setCameraWindowFlags(true);
        });
        onClick(R.id.selfie_mirror_btn, v -> toggleString("preference_front_camera_mirror", "preference_front_camera_mirror_photo", "preference_front_camera_mirror_no"));
        onClick(R.id.nr_mode, v -> {
            // steps through the noise reduction modes
            String[] modes = {"default", "off", "minimal", "fast", "high_quality"};
            String mode = preferences().getString("preference_noise_reduction_mode", "default");
            // Cycles to the next mode and wraps. "fast" (3) goes to "high_quality" (4),
            // "high_quality" wraps to "default" (0), and a stored value not in the list (-1) also
            // becomes "default".
            int next = (Arrays.asList(modes).indexOf(mode) + 1) % modes.length;
            preferences().edit().putString("preference_noise_reduction_mode", modes[next]).apply();
            updateStatusViews();
        });

        // The zoom bar is inverted: progress 0 gives the maximum zoom. With a maximum of 10,
        // progress 3 sets zoom 7.
        wireSeekBar(R.id.zoom_seekbar, progress -> cameraController.getCameraDriver().setZoom(cameraController.getMaxZoom() - progress));
        wireSeekBar(R.id.exposure_seekbar, progress -> {
            // Progress counts up from the minimum compensation. With a range of -6..6, progress 8
            // gives +2.
            int exposure = cameraController.getCameraDriver().getMinimumExposureCompensation() + progress;
            preferences().edit().putInt("preference_exposure", exposure).apply();
            cameraController.getCameraDriver().setExposureCompensation(exposure);
        });
        wireSeekBar(R.id.iso_seekbar, progress -> {
            // Saves the absolute ISO, the minimum plus the progress (minimum 100 and progress 50
            // give "150"), while the controller gets the progress itself.
            preferences().edit().putString("preference_iso", String.valueOf(cameraController.getMinimumIso() + progress)).apply();
            cameraController.setIsoIndex(progress);
        });
        wireSeekBar(R.id.exposure_time_seekbar, progress -> {
            // Maps progress on a logarithmic scale through exposureTimeAt, then saves the time and
            // applies it.
            long time = exposureTimeAt(progress);
            preferences().edit().putLong("preference_exposure_time", time).apply();
            cameraController.getCameraDriver().setExposureTime(time);
        });
        wireSeekBar(R.id.focus_seekbar, progress -> {
            // Linear fraction of the minimum focus distance. With 10.0, progress 50 gives 5.0 and
            // progress 0 gives 0.
            float distance = cameraController.getCameraDriver().getMinimumFocusDistance() * progress / 100;
            preferences().edit().putFloat("preference_focus_distance", distance).apply();
            cameraController.getCameraDriver().setFocusDistance(distance);
        });
        wireSeekBar(R.id.white_balance_seekbar, progress -> {
            // Counts up from the lowest temperature. With a minimum of 2000, progress 3000 sets
            // 5000 and the label "5000k".
            int kelvin = cameraController.getCameraDriver().getMinimumWhiteBalanceTemperature() + progress;
            // Moving the bar switches white balance to manual before the temperature is set.
            preferences().edit().putString("preference_white_balance", "manual").putInt("preference_white_balance_temperature", kelvin).apply();
            cameraController.getCameraDriver().setWhiteBalance("manual");
            cameraController.getCameraDriver().setWhiteBalanceTemperature(kelvin);
            ((TextView) findViewById(R.id.txt_current_wb)).setText(kelvin + "k");
            mainUI.updateWhiteBalanceIcon();
        });
    }

    private interface ProgressListener {
        void onProgress(int progress);
    }

    /** The listener applies each change, from the user or from adjustSeekBar, to the camera. */
    private void wireSeekBar(int id, final ProgressListener listener) {
        ((SeekBar) findViewById(id)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skips the change while updateSeekBars sets positions, and while no camera is
                // open.
                if (!settingSeekBars && cameraController.getCameraDriver() != null) listener.onProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** The exposure time seekbar runs from the shortest to the longest time in 100 even stops. */
    private long exposureTimeAt(int progress) {
        // Interpolates geometrically, so equal steps of progress multiply the time by equal
        // factors.
        CameraDriver camera = cameraController.getCameraDriver();
        double ratio = (double) camera.getMaximumExposureTime() / camera.getMinimumExposureTime();
        // With a minimum of 100 and a maximum of 102400 (ratio 1024), progress 50 gives 100 ×
        // 1024^0.5 = 3200, and progress 100 gives 102400.
        return Math.round(camera.getMinimumExposureTime() * Math.pow(ratio, progress / 100.0));
    }

    private void setSeekBar(int id, int max, int progress) {
        SeekBar seekBar = findViewById(id);
        // A negative range, where the maximum is below the minimum, becomes 0. SeekBar also clamps
        // the progress to 0..max.
        seekBar.setMax(Math.max(max, 0));
        seekBar.setProgress(progress);
    }

    /** Sets each seekbar's range and position from the open camera and the saved settings. */
    private void updateSeekBars() {
        CameraDriver camera = cameraController.getCameraDriver();
        if (camera == null) return;
        SharedPreferences preferences = preferences();
        // Raised before any setProgress call, since each one fires onProgressChanged, and lowered
        // again at the end.
        settingSeekBars = true;
        // Only the range is set here. The zoom position comes from the camera through
        // setZoomProgress.
        setSeekBar(R.id.zoom_seekbar, camera.getMaxZoom(), 0);
        mainUI.setZoomProgress(camera.getZoom());
        findViewById(R.id.zoom_seekbar).setVisibility(cameraController.supportsZoom() ? View.VISIBLE : View.GONE);
        // Offset from the minimum. A range of -6..6 with compensation 0 gives max 12 and progress
        // 6.
        setSeekBar(R.id.exposure_seekbar, camera.getMaximumExposureCompensation() - camera.getMinimumExposureCompensation(),
                camera.getExposureCompensation() - camera.getMinimumExposureCompensation());
        if (cameraController.supportsIsoRange()) {
            int iso = cameraController.getIsoIndex(applicationInterface.getIsoPref());
            // A negative index from the controller makes the bar fall back to the ISO of the last
            // capture result.
            setSeekBar(R.id.iso_seekbar, camera.getMaximumIso() - camera.getMinimumIso(), iso >= 0 ? iso : camera.captureResultIso() - camera.getMinimumIso());
        }
        if (cameraController.supportsExposureTime()) {
            // Defaults to 1000000000 / 30. The position is the inverse of exposureTimeAt,
            // log(time/min) / log(max/min), so min 100, max 102400 and time 3200 give 0.5, which
            // is progress 50.
            long time = preferences.getLong("preference_exposure_time", 1000000000L / 30);
            double stops = Math.log((double) time / camera.getMinimumExposureTime()) / Math.log((double) camera.getMaximumExposureTime() / camera.getMinimumExposureTime());
            setSeekBar(R.id.exposure_time_seekbar, 100, (int) Math.round(stops * 100));
        }
        // Only a positive minimum focus distance gets a bar, which also keeps the division off
        // zero. A saved 5.0 with a minimum of 10.0 gives 50.
        if (camera.getMinimumFocusDistance() > 0) {
            setSeekBar(R.id.focus_seekbar, 100, Math.round(preferences.getFloat("preference_focus_distance", 0) * 100 / camera.getMinimumFocusDistance()));
        }
        if (cameraController.supportsWhiteBalanceTemperature()) {
            // A range of 2000..8000 with a saved 5000 gives max 6000 and progress 3000.
            setSeekBar(R.id.white_balance_seekbar, camera.getMaximumWhiteBalanceTemperature() - camera.getMinimumWhiteBalanceTemperature(),
                    applicationInterface.getWhiteBalanceTemperaturePref() - camera.getMinimumWhiteBalanceTemperature());
        }
        settingSeekBars = false;
    }

    private void toggleBoolean(String key) {
        // A missing key counts as false, so the first toggle writes true.
        preferences().edit().putBoolean(key, !preferences().getBoolean(key, false)).apply();
        updateStatusViews();
    }

    /** Flips between the default value and the other one; any value but the default counts as the other. */
    private void toggleString(String key, String defaultValue, String other) {
        // For example, the grid goes from "preference_grid_none" to 3x3, and any other stored
        // value goes back to none.
        preferences().edit().putString(key, preferences().getString(key, defaultValue).equals(defaultValue) ? other : defaultValue).apply();
        updateStatusViews();
    }

    /** Brings every icon and label of the overlay in line with the settings in force. */
    public void updateStatusViews() {
        // The preview overlay reloads its settings before the buttons are redrawn.
        applicationInterface.getOverlay().updateSettings();
        mainUI.updateCaptureButtons();
        mainUI.updatePauseButton();
        mainUI.updateFlashIcon();
        mainUI.updatePopupIcon();
        mainUI.updateFocusModeIcon();
        mainUI.updateSceneModeIcon();
        mainUI.updateWhiteBalanceIcon();
        mainUI.updateColorEffectLabel();
        mainUI.updateCaptureModeIcon();
        mainUI.updatePhotoModeIcon();
        mainUI.updateTimerLabel();
        mainUI.updateQualityLabels();
        mainUI.updateRawAndBitrateLabels();
        mainUI.updateExposureControls();
        mainUI.updateNavbarPadding();
        mainUI.updateSwitchCameraDescription();
        mainUI.updateGridButton();
        mainUI.updateAngleLineButton();
        mainUI.updateAntiShakeButton();
        mainUI.updateLocationButton();
        mainUI.updateStampButton();
        mainUI.updateFaceDetectButton();
        mainUI.updateShutterSoundButton();
        mainUI.updateFocusPeakingButton();
        mainUI.updateZebraButton();
        mainUI.updateHistogramButton();
        mainUI.updateMaxBrightnessButton();
        mainUI.updateSelfieMirrorButton();
        mainUI.updateNoiseReductionLabel();
        mainUI.updateUpgradeButton();
        mainUI.updateProFeatureViews();
        updateResolutionInfo();
        boolean recording = cameraController.isVideoRecording();
        // Pausing a recording needs Android 7.0 (API 24) or later.
        findViewById(R.id.pause_video).setVisibility(recording && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? View.VISIBLE : View.GONE);
        // The snapshot button shows only while recording, when the camera supports it and the
        // recording isn't high speed video.
        findViewById(R.id.take_photo_when_video_recording).setVisibility(recording && cameraController.supportsPhotoVideoRecording()
                && applicationInterface.allowPhotoWhileRecording() ? View.VISIBLE : View.GONE);
        // Shown whenever an audio control is chosen in preferences, whether or not the listener
        // runs.
        findViewById(R.id.audio_control).setVisibility(hasAudioControl() ? View.VISIBLE : View.GONE);
        // Runs last, under the settingSeekBars guard, so it doesn't push values back to the
        // camera.
        updateSeekBars();
    }

    /** Re-applies the saved settings to the open camera; a toast shows a non-empty text. */
    public void updateSettingsWithToast(boolean refreshOverlay, String toast) {
        // Applies the settings before the toast, so the toast appears after the change has taken
        // effect.
        cameraController.applySettings();
        if (toast != null && !toast.isEmpty()) {
            cameraController.showToast(getToastAnchor(), toast);
        }
        if (refreshOverlay) {
            updateStatusViews();
        }
    }

    /** Closes the open mode popup or settings popup. */
    public void closePopup() {
        // Closes both the popup and any open panels, then redraws so the icons show what the popup
        // changed.
        mainUI.closePopup();
        mainUI.closeAllPanels();
        updateStatusViews();
    }

    /** The camera key, take_photo and a loud sound; photoSnapshot takes a photo while recording. */
    public void takePicture(boolean photoSnapshot) {
        if (photoSnapshot) {
            // Takes a still while a video records.
            cameraController.takePhotoWhileRecording();
        } else {
            cameraController.takePicturePressed();
            // In video mode the overlay is redrawn, so the recording controls follow the press.
            if (cameraController.isVideo()) updateStatusViews();
        }
    }

    public void zoomIn() {
        // Zooming in lowers the progress because the zoom bar is inverted. The bar's listener then
        // applies it.
        mainUI.adjustSeekBar(R.id.zoom_seekbar, -1);
    }

    public void zoomOut() {
        mainUI.adjustSeekBar(R.id.zoom_seekbar, 1);
    }

    public void changeExposure(int change) {
        // Goes through the seekbar, so its listener both saves and applies the new value.
        mainUI.adjustSeekBar(R.id.exposure_seekbar, change);
    }

    public void changeIso(int change) {
        mainUI.adjustSeekBar(R.id.iso_seekbar, change);
    }

    public void changeFocusDistance(int change) {
        mainUI.adjustSeekBar(R.id.focus_seekbar, change);
    }

    /** Shows the popdown settings, or hides them when shown. */
    public void openSettings() {
        View popdown = findViewById(R.id.popdown_setting_layout);
        // A second call hides the popdown instead of showing it.
        if (popdown.getVisibility() == View.VISIBLE) {
            mainUI.hidePopdownLayout();
            return;
        }
        // Closes popups and setting panels first, so only the popdown is open.
        closePopup();
        mainUI.hideSettingPanels();
        popdown.setVisibility(View.VISIBLE);
    }

    public boolean useCamera2() {
        return preferences().getBoolean("preference_use_camera2", false);
    }

    public boolean supportsFastBurst() {
        // Fast burst needs the Camera2 driver and a positive burst pixel limit.
        return cameraController.isUsingCamera2() && cameraController.getCameraDriver().getMaximumBurstPixels() > 0;
    }

    public boolean supportsExpoBracketing() {
        return cameraController.isUsingCamera2() && cameraController.supportsExposureCompensation();
    }

    /** extension: a CameraExtensionCharacteristics.EXTENSION_* value (Android 12 and later). */
    public boolean supportsCameraExtension(int extension) {
        // The SDK check comes first, so the driver isn't asked on older Android versions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && cameraController.isUsingCamera2()
                && cameraController.getCameraDriver().supportsExtension(extension);
    }

    /** Auto-level needs the accelerometer. */
    public boolean supportsAutoStabilise() {
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // False when there is no sensor service or no accelerometer.
        return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    public boolean supportsNoiseReduction() {
        return cameraController.isUsingCamera2() && cameraController.getCameraDriver().supportsNoiseReduction();
    }

    public boolean supportsPreviewAnalysis() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public boolean hasAudioControl() {
        // A missing preference counts as "none", which hides the audio control.
        return !preferences().getString("preference_audio_control", "none").equals("none");
    }

    private void stopAudioListener() {
        if (audioListener != null) {
            // stop waits for the listener thread to end, and that thread releases the AudioRecord
            // before it ends, so the microphone is free when this returns.
            audioListener.stop();
            audioListener = null;
            mainUI.setAudioControlIdle();
        }
    }

    public void showInfoText(boolean longDuration, String text) {
        Toast.makeText(this, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** Asks for the save folder: a name under DCIM or an absolute path. */
    public void chooseSaveFolder() {
        final EditText folder = new EditText(this);
        // Prefilled with the saved folder, or "Camera" when none is saved.
        folder.setText(preferences().getString("preference_save_location", "Camera"));
        new AlertDialog.Builder(this)
                .setTitle(R.string.preference_save_location)
                .setView(folder)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Saves the trimmed text, then closes the popup so its label shows the new
                    // folder.
                    preferences().edit().putString("preference_save_location", folder.getText().toString().trim()).apply();
                    closePopup();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Asks for a folder tree; revertOnCancel turns the storage access framework off if none is chosen. */
    public void openSafFolderChooser(boolean revertOnCancel) {
        revertSafOnCancel = revertOnCancel;
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), CHOOSE_SAF_FOLDER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are left to the superclass.
        if (requestCode != CHOOSE_SAF_FOLDER) return;
        // A cancelled chooser or a result without data gives a null tree.
        Uri tree = resultCode == RESULT_OK && data != null ? data.getData() : null;
        if (tree != null) {
            // Takes a persistable grant, so read and write access to the tree lasts beyond this
            // process.
            getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            preferences().edit().putString(StorageUtils.SAF_TREE_KEY, tree.toString()).putBoolean("preference_using_saf", true).apply();
        } else if (revertSafOnCancel) {
            // Turns SAF off only when the caller asked for it. Otherwise the previous setting
            // stays.
            preferences().edit().putBoolean("preference_using_saf", false).apply();
        }
        // Runs in every case, so the folder popup closes and the overlay redraws.
        closePopup();
    }

    /** The icon of a drawable id, decoded the first time it is asked for. */
    public Bitmap getPreloadedBitmap(int resourceId) {
        Bitmap bitmap = preloadedBitmaps.get(resourceId);
        if (bitmap == null) {
            // Decodes once per id and caches it for later calls.
            bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
            preloadedBitmaps.put(resourceId, bitmap);
        }
        return bitmap;
    }

    /** Shows the picture size, or in video the video quality. */
    public void updateResolutionInfo() {
        TextView info = findViewById(R.id.current_resolution_text);
        if (cameraController.isVideo()) {
            CameraController.VideoQualityHandler qualities = cameraController.getVideoQualityHandler();
            // In video mode it shows the current entry of the supported quality list. For photos
            // it shows the picture size, for example "4000x3000".
            info.setText(qualities.getSupportedVideoQuality().get(qualities.getCurrentVideoQualityIndex()));
        } else {
            CameraDriver.Resolution size = cameraController.getCurrentPictureSize();
            info.setText(size.width + "x" + size.height);
        }
    }

    public View getToastAnchor() {
        return findViewById(R.id.gui_anchor);
    }

    /** Keeps the screen on while the camera shows, at full brightness with preference_max_brightness. */
    public void setCameraWindowFlags(boolean on) {
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // Full brightness only when turning on with preference_max_brightness set. Otherwise
        // brightness goes back to the system setting.
        boolean maxBrightness = on && preferences().getBoolean("preference_max_brightness", false);
        layout.screenBrightness = maxBrightness ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(layout);
        // Keeps the screen from sleeping while the camera shows.
        if (on) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void setPreviewActive(boolean active) {
        CameraDriver camera = cameraController.getCameraDriver();
        // Does nothing while no camera is open.
        if (camera == null) return;
        if (active) camera.startPreview();
        else camera.stopPreview();
    }

    public void onDialogDismissed() {
        // The preview restarts once a dialog closes.
        setPreviewActive(true);
    }

    public void showAlert(AlertDialog dialog) {
        dialog.show();
    }

    /** A popup stays until closed, so the GUI isn't hidden meanwhile. */
    public void prepareForPopup() {
        // Cancels a pending hide. onShowGui starts the timer again later.
        handler.removeCallbacks(hideGui);
    }

    public PackageInfo getAppPackageInfo() {
        try {
            // The app's own package is always installed, so a lookup failure becomes an unchecked
            // exception.
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** With preference_immersive_mode set to hide the GUI, it hides after a while untouched. */
    public void onShowGui() {
        // Removes an earlier hide first, so each call restarts the 5 s wait instead of adding
        // another.
        handler.removeCallbacks(hideGui);
        String immersive = preferences().getString("preference_immersive_mode", "immersive_mode_low_profile");
        // Only these two immersive modes hide the GUI. The default, low profile, never schedules a
        // hide.
        if (immersive.equals("immersive_mode_gui") || immersive.equals("immersive_mode_everything")) {
            handler.postDelayed(hideGui, IMMERSIVE_DELAY_MS);
        }
    }

    @Override
    public void onUserInteraction() {
        // While the GUI is hidden, a touch only shows it. Otherwise the touch restarts the hide
        // timer.
        if (mainUI.isGuiHidden()) mainUI.applyGuiHidden(false);
        else onShowGui();
    }

    /** The picture's, or in video the video quality's, aspect ratio, such as "4:3". */
    public String getAspectRatioPref() {
        if (cameraController.isVideo()) {
            CameraController.VideoQualityHandler qualities = cameraController.getVideoQualityHandler();
            // The quality string is split on "x". For "1920x1080", 1920 and 1080 are passed on.
            String[] size = qualities.getSupportedVideoQuality().get(qualities.getCurrentVideoQualityIndex()).split("x");
            return CameraController.getAspectRatio(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        }
        CameraDriver.Resolution size = cameraController.getCurrentPictureSize();
        return CameraController.getAspectRatio(size.width, size.height);
    }

    public int getNextCameraId() {
        // Wraps around. With 2 cameras, id 1 gives 0.
        return (cameraController.getCameraId() + 1) % cameraController.getCameraManager().getNumberOfCameras();
    }

    public Orientation getSystemOrientation() {
        // Any configuration other than portrait counts as landscape.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? Orientation.PORTRAIT : Orientation.LANDSCAPE;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The overlay gets the key first, and the default handling runs only when the overlay
        // doesn't consume it.
        return mainUI.handleKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The overlay always sees the key release, and the default handling still runs afterwards.
        mainUI.handleKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }
}
