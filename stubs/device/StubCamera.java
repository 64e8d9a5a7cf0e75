/*
 * Implements CameraDriver with fixed capability lists that depend on the front flag; the front
 * camera has no scene modes, fixed focus and zero ranges. Each set value is stored, and capture
 * results exist only at the back while the preview runs. Auto ISO reports 200, clamped to the
 * range. Exposure time is SCENE_EXPOSURE x 2^(compensation/3) / ISO; for example, ISO 400 at
 * compensation 3 gives about 16,666,667 ns. autoFocus and takePicture only post to the main
 * looper, so nothing completes until it is idled. Each picture is a one-colour JPEG at quality 90,
 * at the picture size set when takePicture was called.
 */
package device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import controller.CameraDriver;

/**
 * Stand-in for a camera device (see README): it holds the values set on it, reports what the
 * back or the front camera of a phone supports, meters a fixed scene for its capture results and
 * takes each picture as a JPEG of one plain colour at the chosen picture size.
 */
public class StubCamera extends CameraDriver {
    /** ISO times exposure time that the scene needs at 0 EV: ISO 200 at 1/60 s. */
    private static final double SCENE_EXPOSURE = 200 * 16_666_667.0;

    private final boolean front;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String sceneMode = "auto";
    private String whiteBalance = "auto";
    private int whiteBalanceTemperature = 5000;
    private String colorEffect = "none";
    private String flashValue;
    private String focusValue;
    private float focusDistance;
    private String iso = "auto";
    private long exposureTime;
    private int exposureCompensation;
    private int zoom;
    private Resolution pictureSize;
    private boolean previewStarted;

    StubCamera(boolean front) {
        this.front = front;
        flashValue = getSupportedFlashValues().get(0);
        focusValue = getSupportedFocusValues().get(0);
        pictureSize = getSupportedPictureSizes().get(0);
    }

    @Override public Facing getFacing() { return front ? Facing.FACING_FRONT : Facing.FACING_BACK; }

    @Override public List<String> getSupportedSceneModes() {
        return front ? null : Arrays.asList("auto", "action", "portrait", "landscape", "night", "night-portrait", "beach", "snow", "sunset", "sports", "party", "hdr");
    }
    @Override public String getSceneMode() { return sceneMode; }
    @Override public void setSceneMode(String sceneMode) { this.sceneMode = sceneMode; }

    @Override public List<String> getSupportedWhiteBalances() {
        return front ? Arrays.asList("auto", "daylight", "cloudy-daylight")
                : Arrays.asList("auto", "incandescent", "fluorescent", "daylight", "cloudy-daylight", "shade", "twilight", "manual");
    }
    @Override public String getWhiteBalance() { return whiteBalance; }
    @Override public void setWhiteBalance(String whiteBalance) { this.whiteBalance = whiteBalance; }
    @Override public int getMinimumWhiteBalanceTemperature() { return front ? 0 : 2000; }
    @Override public int getMaximumWhiteBalanceTemperature() { return front ? 0 : 10000; }
    @Override public void setWhiteBalanceTemperature(int kelvin) { this.whiteBalanceTemperature = kelvin; }

    @Override public List<String> getSupportedColorEffects() {
        return front ? Arrays.asList("none", "mono") : Arrays.asList("none", "mono", "negative", "sepia", "aqua", "posterize", "solarize");
    }
    @Override public String getColorEffect() { return colorEffect; }
    @Override public void setColorEffect(String colorEffect) { this.colorEffect = colorEffect; }

    @Override public List<String> getSupportedFlashValues() {
        return front ? Arrays.asList("flash_off", "flash_frontscreen_auto", "flash_frontscreen_on", "flash_frontscreen_torch")
                : Arrays.asList("flash_off", "flash_auto", "flash_on", "flash_torch", "flash_red_eye");
    }
    @Override public String getFlashValue() { return flashValue; }
    @Override public void setFlashValue(String flashValue) { this.flashValue = flashValue; }

    @Override public List<String> getSupportedFocusValues() {
        return front ? Collections.singletonList("focus_mode_fixed")
                : Arrays.asList("focus_mode_continuous_picture", "focus_mode_continuous_video", "focus_mode_auto", "focus_mode_infinity",
                "focus_mode_macro", "focus_mode_locked", "focus_mode_edof", "focus_mode_manual2");
    }
    @Override public String getFocusValue() { return focusValue; }
    @Override public void setFocusValue(String focusValue) { this.focusValue = focusValue; }
    @Override public float getMinimumFocusDistance() { return front ? 0 : 10; }
    @Override public void setFocusDistance(float dioptres) { this.focusDistance = dioptres; }

    @Override public List<String> getSupportedIsos() { return front ? Arrays.asList("auto", "100", "200", "400", "800") : null; }
    @Override public void setIso(String iso) { this.iso = iso; }
    @Override public int getMinimumIso() { return front ? 0 : 50; }
    @Override public int getMaximumIso() { return front ? 0 : 3200; }

    @Override public long getMinimumExposureTime() { return front ? 0 : 125_000L; }
    @Override public long getMaximumExposureTime() { return front ? 0 : 1_000_000_000L; }
    @Override public void setExposureTime(long nanoseconds) { this.exposureTime = nanoseconds; }

    @Override public int getMinimumExposureCompensation() { return front ? -6 : -12; }
    @Override public int getMaximumExposureCompensation() { return front ? 6 : 12; }
    @Override public int getExposureCompensation() { return exposureCompensation; }
    @Override public void setExposureCompensation(int steps) { this.exposureCompensation = steps; }

    @Override public int getMaxZoom() { return front ? 0 : 50; }
    @Override public int getZoom() { return zoom; }
    @Override public void setZoom(int zoom) { this.zoom = zoom; }

    @Override public List<Resolution> getSupportedPictureSizes() {
        return front ? Arrays.asList(new Resolution(1280, 960), new Resolution(640, 480))
                : Arrays.asList(new Resolution(1600, 1200), new Resolution(1280, 960), new Resolution(1280, 720), new Resolution(640, 480), new Resolution(320, 240));
    }
    @Override public int getMaximumBurstPixels() { return front ? 640 * 480 : 1280 * 960; }
    @Override public void setPictureSize(Resolution size) { this.pictureSize = size; }

    @Override public List<Resolution> getSupportedVideoSizes() {
        return front ? Arrays.asList(new Resolution(1280, 720), new Resolution(640, 480))
                : Arrays.asList(new Resolution(1920, 1080), new Resolution(1280, 720), new Resolution(640, 480));
    }
    @Override public List<Integer> getHighSpeedFrameRates() { return front ? new ArrayList<>() : Arrays.asList(60, 120); }

    @Override public boolean supportsFaceDetection() { return true; }
    @Override public boolean supportsExposureLock() { return !front; }
    @Override public boolean canDisableShutterSound() { return !front; }
    @Override public boolean supportsRaw() { return !front; }
    @Override public boolean supportsVideoSnapshot() { return !front; }
    @Override public boolean supportsNoiseReduction() { return !front; }
    // 1 face retouch at the front; 2 bokeh and 4 night at the back
    @Override public boolean supportsExtension(int extension) { return front ? extension == 1 : extension == 2 || extension == 4; }

    @Override public void startPreview() { previewStarted = true; }
    @Override public void stopPreview() { previewStarted = false; }
    @Override public boolean isPreviewStarted() { return previewStarted; }

    @Override public void autoFocus(Runnable done) { mainHandler.post(done); }

    @Override public void takePicture(final PictureCallback callback) {
        final Resolution size = pictureSize;
        final int colour = front ? Color.rgb(200, 120, 40) : Color.rgb(40, 120, 200);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(colour);
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                bitmap.recycle();
                callback.onPictureTaken(jpeg.toByteArray());
            }
        });
    }

    /** The metered ISO: the manual one, else 200 within the range. */
    @Override public boolean captureResultHasIso() { return previewStarted && !front; }
    @Override public int captureResultIso() {
        return iso.equals("auto") ? Math.max(getMinimumIso(), Math.min(getMaximumIso(), 200)) : Integer.parseInt(iso);
    }

    /** The manual exposure time under manual ISO, else the time the scene needs at that ISO. */
    @Override public boolean captureResultHasExposureTime() { return captureResultHasIso(); }
    @Override public long captureResultExposureTime() {
        if (!iso.equals("auto") && exposureTime > 0) return exposureTime;
        return (long) (SCENE_EXPOSURE * Math.pow(2, exposureCompensation / 3.0) / captureResultIso());
    }

    @Override public void release() { previewStarted = false; }

    // what the tests read back of the values set
    public float getFocusDistance() { return focusDistance; }
    public int getWhiteBalanceTemperature() { return whiteBalanceTemperature; }
    public long getExposureTime() { return exposureTime; }
}
