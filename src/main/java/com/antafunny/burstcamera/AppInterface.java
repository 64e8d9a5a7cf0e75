package com.antafunny.burstcamera;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.intermedia.hd.camera.pro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import controller.CameraDriver;
import preview.PreviewOverlay;
import settings.PrefKeys;

/** What the overlay and the popups ask of the app: its settings, the saver and the storage. */
public class AppInterface {
    private static final float[] TIMELAPSE_RATES = {2, 3, 4, 5, 10, 20, 30, 60, 120, 240};
    private final MainActivity activity;
    private final PreviewOverlay overlay;
    private final StorageUtils storageUtils;
    private final ImageSaver imageSaver;

    AppInterface(MainActivity activity) {
        this.activity = activity;
        this.overlay = new PreviewOverlay(activity);
        this.storageUtils = new StorageUtils(activity);
        this.imageSaver = new ImageSaver(storageUtils);
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    public PreviewOverlay getOverlay() {
        return overlay;
    }

    public ImageSaver getImageSaver() {
        return imageSaver;
    }

    public StorageUtils getStorageUtils() {
        return storageUtils;
    }

    public int getCameraId() {
        return activity.getCameraController().getCameraId();
    }

    /**
     * From preference_photo_mode; the standard mode counts as bracketing when the capture mode
     * chosen is bracketing.
     */
    public ShootingModes.ShootingMode getPhotoMode() {
        switch (preferences().getString("preference_photo_mode", "preference_photo_mode_std")) {
            case "preference_photo_mode_fast_burst":
                return ShootingModes.ShootingMode.FastBurst;
            case "preference_photo_mode_hdr":
                return ShootingModes.ShootingMode.HDR;
            case "preference_photo_mode_x_night":
                return ShootingModes.ShootingMode.X_Night;
            case "preference_photo_mode_x_bokeh":
                return ShootingModes.ShootingMode.X_Bokeh;
            case "preference_photo_mode_x_beauty":
                return ShootingModes.ShootingMode.X_Beauty;
            case "preference_photo_mode_std":
                return preferences().getString("preference_capture_mode", "photo_mode_single").equals("photo_mode_bracketing")
                        ? ShootingModes.ShootingMode.ExpoBracketing : ShootingModes.ShootingMode.Standard;
            default:
                return ShootingModes.ShootingMode.Standard;
        }
    }

    /** The capture rate of the current camera; below 1 is slow motion, above 1 time lapse. */
    public float getVideoSpeed() {
        return preferences().getFloat(PrefKeys.getVideoCaptureRatePreferenceKey(getCameraId()), 1.0f);
    }

    /** Slow motion is recorded as high speed video. */
    public boolean isHighSpeedVideo() {
        return getVideoSpeed() < 1.0f;
    }

    public boolean useVideoFastForward() {
        return getVideoSpeed() > 1.0f;
    }

    /**
     * Slow motion rates from the camera's high speed frame rates (30 / fps), the normal rate, then
     * the time lapse rates; in ascending order.
     */
    public List<Float> getSupportedVideoCaptureRates() {
        List<Float> rates = new ArrayList<>();
        CameraDriver camera = activity.getCameraController().getCameraDriver();
        if (camera != null) {
            for (int fps : camera.getHighSpeedFrameRates()) {
                rates.add(30.0f / fps);
            }
        }
        rates.add(1.0f);
        for (float rate : TIMELAPSE_RATES) {
            rates.add(rate);
        }
        Collections.sort(rates);
        return rates;
    }

    public boolean isVideoSpeedEnabled() {
        return getSupportedVideoCaptureRates().size() > 1;
    }

    public String getWhiteBalancePref() {
        return preferences().getString("preference_white_balance", "auto");
    }

    public int getWhiteBalanceTemperaturePref() {
        return preferences().getInt("preference_white_balance_temperature", 5000);
    }

    public String getIsoPref() {
        return preferences().getString("preference_iso", "auto");
    }

    public boolean isCenterBarHidden() {
        return activity.findViewById(R.id.center_bar).getVisibility() != View.VISIBLE;
    }

    /** A photo can't be taken while high speed video records. */
    public boolean allowPhotoWhileRecording() {
        return !isHighSpeedVideo();
    }
}
