/*
 * Opens one camera through StubCameraManager, pushes the saved preferences onto it and answers the
 * rest of the app's questions about what the open device supports. A shutter press runs
 * takePicturePressed, then scheduleShot waits out the timer, then capture takes one picture for
 * each exposure step and chains to the next from the picture callback, and finally either
 * schedules the next repeat or calls finishPhoto. Video goes through startVideo and stopVideo, and
 * a non-null mediaRecorder marks a running recording. The fields takingPhoto, pendingShot and
 * shotsLeft carry one shutter press across these steps, and the video flag picks which preference
 * keys and focus default apply. The handler posts onto the main looper, and the driver also
 * delivers its callbacks there, so this state is read and changed on the main thread.
 */
package preview;

import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.antafunny.burstcamera.MainActivity;
import com.antafunny.burstcamera.ShootingModes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import controller.CameraDriver;
import device.StubCameraManager;
import settings.PrefKeys;

/**
 * Opens a camera and drives it: applies the saved settings, answers what it supports, takes
 * pictures (timer, repeat, fast burst, bracketing) and records video.
 */
public class CameraController {
    private static final String TAG = "CameraController";

    /** The video sizes of the open camera as "WIDTHxHEIGHT", and the one in use. */
    public static class VideoQualityHandler {
        /**
         * Filled by applySettings from the driver's video sizes; a size is written as width, "x",
         * height, which is the same text stored under the video quality preference key.
         */
        private final List<String> qualities = new ArrayList<>();
        /**
         * Index into qualities that startVideo records at; it falls back to 0 when the saved
         * quality is missing from the list.
         */
        private int currentIndex;

        public List<String> getSupportedVideoQuality() {
            return qualities;
        }

        public int getCurrentVideoQualityIndex() {
            return currentIndex;
        }
    }

    private final MainActivity activity;
    private final StubCameraManager cameraManager = new StubCameraManager();
    private final VideoQualityHandler videoQualityHandler = new VideoQualityHandler();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null before openCamera and after closeCamera; most queries below check for this and return
     * null, false or 0.
     */
    private CameraDriver camera;
    private int cameraId;
    private boolean usingCamera2;
    /**
     * True in video mode, which gives per camera preferences their "_video" suffix and makes
     * continuous video focus the default.
     */
    private boolean video;
    /**
     * Set from the shutter press until finishPhoto, and it spans the timer, every picture and
     * every repeat interval.
     */
    private boolean takingPhoto;
    private boolean focusWaiting;
    private int uiRotation;
    private CameraDriver.Resolution currentPictureSize;
    /**
     * Non-null exactly while a recording runs, which is the test that isVideoRecording uses.
     */
    MediaRecorder mediaRecorder;
    private boolean videoPaused;
    /**
     * The posted runnable for the next timer or repeat delay; it is null while a picture is being
     * taken.
     */
    private Runnable pendingShot;
    /**
     * Repeats still to start after the current one; scheduleShot's runnable decrements it before
     * capturing.
     */
    private int shotsLeft;

    public CameraController(MainActivity activity) {
        this.activity = activity;
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Falls back on any text that isn't an integer, so stored values such as "default" give the
     * fallback.
     */
    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public void openCamera(int cameraId) {
        // Closing first stops any recording, drops pending shots and releases the previous device
        // before a new one is opened.
        closeCamera();
        this.cameraId = cameraId;
        camera = cameraManager.openCamera(cameraId);
        usingCamera2 = activity.useCamera2();
        // Settings go on before the preview starts, so the first preview frames already use them.
        applySettings();
        camera.startPreview();
    }

    public void closeCamera() {
        if (isVideoRecording()) {
            stopVideo();
        }
        cancelPendingActions();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public CameraDriver getCameraDriver() {
        return camera;
    }

    public int getCameraId() {
        return cameraId;
    }

    public StubCameraManager getCameraManager() {
        return cameraManager;
    }

    public boolean isUsingCamera2() {
        return usingCamera2;
    }

    public boolean canSwitchCamera() {
        // Switching is refused while a recording or any part of a shutter press is in progress.
        return cameraManager.getNumberOfCameras() > 1 && !isVideoRecording() && !takingPhoto;
    }

    public void setUiRotation(int uiRotation) {
        this.uiRotation = uiRotation;
    }

    public int getUiRotation() {
        return uiRotation;
    }

    /** The preference key of a per camera value, apart for photo and video where they differ. */
    private String cameraKey(String name) {
        // With camera 0 in video mode, "flash_value" becomes "flash_value_0_video"; in photo mode
        // it becomes "flash_value_0".
        return name + "_" + cameraId + (video ? "_video" : "");
    }

    /** Re-applies the saved settings to the open camera. */
    public void applySettings() {
        if (camera == null) return;
        SharedPreferences preferences = preferences();

        ShootingModes.ShootingMode mode = activity.getApplicationInterface().getPhotoMode();
        // HDR, fast burst and bracketing take several pictures per press, so only sizes within
        // getMaximumBurstPixels are offered to them.
        List<CameraDriver.Resolution> sizes = getSupportedPictureSizes(mode == ShootingModes.ShootingMode.HDR
                || mode == ShootingModes.ShootingMode.FastBurst || mode == ShootingModes.ShootingMode.ExpoBracketing);
        currentPictureSize = sizes.get(0);
        // The saved resolution is two integers separated by a space, such as "4000 3000"; it is
        // used only if it is in the allowed list, and otherwise the first size stays.
        String[] saved = preferences.getString(PrefKeys.getResolutionPreferenceKey(cameraId), "").split(" ");
        if (saved.length == 2) {
            CameraDriver.Resolution size = new CameraDriver.Resolution(parseInt(saved[0], 0), parseInt(saved[1], 0));
            if (sizes.contains(size)) currentPictureSize = size;
        }
        camera.setPictureSize(currentPictureSize);

        videoQualityHandler.qualities.clear();
        for (CameraDriver.Resolution size : camera.getSupportedVideoSizes()) {
            videoQualityHandler.qualities.add(size.width + "x" + size.height);
        }
        String quality = preferences.getString(PrefKeys.getVideoQualityPreferenceKey(cameraId,
                activity.getApplicationInterface().isHighSpeedVideo()), "");
        // indexOf gives -1 for an unknown or empty saved quality, and Math.max turns that into the
        // first size.
        videoQualityHandler.currentIndex = Math.max(0, videoQualityHandler.qualities.indexOf(quality));

        String iso = preferences.getString("preference_iso", "auto");
        // On a range camera the value must fall between the minimum and maximum ISO; on a discrete
        // camera it must be in the list and not "auto". Either way, anything else falls back to
        // automatic ISO.
        boolean manualIso = supportsIsoRange() ? getIsoIndex(iso) >= 0
                : camera.getSupportedIsos() != null && camera.getSupportedIsos().contains(iso) && !iso.equals("auto");
        camera.setIso(manualIso ? iso : "auto");
        if (manualIso && supportsExposureTime()) {
            // The default is 1/30 second, which is 33,333,333 nanoseconds, clamped into the
            // camera's exposure time range.
            long time = preferences.getLong("preference_exposure_time", 1000000000L / 30);
            camera.setExposureTime(Math.max(camera.getMinimumExposureTime(), Math.min(camera.getMaximumExposureTime(), time)));
        } else {
            // Zero is passed whenever ISO is automatic or exposure time is unsupported, so a
            // manual time is never left over from an earlier manual ISO.
            camera.setExposureTime(0);
        }
        int exposure = preferences.getInt("preference_exposure", 0);
        // Clamped, so a value saved for another camera with a wider range still lands inside this
        // camera's range.
        camera.setExposureCompensation(Math.max(camera.getMinimumExposureCompensation(), Math.min(camera.getMaximumExposureCompensation(), exposure)));

        camera.setSceneMode(supported(camera.getSupportedSceneModes(), preferences.getString("preference_scene_mode", "auto"), "auto"));
        camera.setWhiteBalance(supported(camera.getSupportedWhiteBalances(), preferences.getString("preference_white_balance", "auto"), "auto"));
        // The temperature is applied only after the manual white balance has actually been
        // accepted by the driver.
        if (camera.getWhiteBalance().equals("manual") && supportsWhiteBalanceTemperature()) {
            camera.setWhiteBalanceTemperature(activity.getApplicationInterface().getWhiteBalanceTemperaturePref());
        }
        camera.setColorEffect(supported(camera.getSupportedColorEffects(), preferences.getString("preference_color_effect", "none"), "none"));

        List<String> flashValues = getSupportedFlashValues();
        camera.setFlashValue(supported(flashValues, preferences.getString(cameraKey("flash_value"), null), flashValues.get(0)));
        List<String> focusValues = getSupportedFocusValues();
        // The preferred default is continuous focus for the current mode, or the camera's first
        // focus value when that mode is missing.
        String focusDefault = supported(focusValues, video ? "focus_mode_continuous_video" : "focus_mode_continuous_picture", focusValues.get(0));
        camera.setFocusValue(supported(focusValues, preferences.getString(cameraKey("focus_value"), null), focusDefault));
        // Reads back the value the driver holds, so the distance is set only when manual focus
        // really took effect.
        if (camera.getFocusValue().equals("focus_mode_manual2")) {
            camera.setFocusDistance(preferences.getFloat("preference_focus_distance", 0));
        }
    }

    /**
     * A null list counts as unsupported, so the fallback is returned.
     */
    private static String supported(List<String> values, String value, String fallback) {
        return values != null && values.contains(value) ? value : fallback;
    }

    public List<String> getSupportedSceneModes() {
        return camera == null ? null : camera.getSupportedSceneModes();
    }

    public List<String> getSupportedWhiteBalances() {
        return camera == null ? null : camera.getSupportedWhiteBalances();
    }

    public List<String> getSupportedColorEffects() {
        return camera == null ? null : camera.getSupportedColorEffects();
    }

    public List<String> getSupportedFlashValues() {
        return camera == null ? null : camera.getSupportedFlashValues();
    }

    /** Manual focus distance needs Camera2. */
    public List<String> getSupportedFocusValues() {
        if (camera == null) return null;
        // Works on a copy, so removing the manual entry leaves the driver's own list untouched.
        List<String> values = new ArrayList<>(camera.getSupportedFocusValues());
        if (!usingCamera2) values.remove("focus_mode_manual2");
        return values;
    }

    public List<String> getSupportedIsos() {
        return camera == null ? null : camera.getSupportedIsos();
    }

    public String getCurrentFlashValue() {
        return camera == null ? null : camera.getFlashValue();
    }

    public void setFlashValue(String flashValue) {
        preferences().edit().putString(cameraKey("flash_value"), flashValue).apply();
        if (camera != null) camera.setFlashValue(flashValue);
    }

    public String getCurrentFocusValue() {
        return camera == null ? null : camera.getFocusValue();
    }

    public void setFocusValue(String focusValue) {
        preferences().edit().putString(cameraKey("focus_value"), focusValue).apply();
        if (camera != null) camera.setFocusValue(focusValue);
    }

    public boolean supportsFocusModes() {
        // getSupportedFocusValues is reached only after the null check, because it returns null
        // without a camera.
        return camera != null && getSupportedFocusValues().size() > 1;
    }

    /** ISO, exposure time and white balance temperature ranges need Camera2. */
    public boolean supportsIsoRange() {
        return camera != null && usingCamera2 && camera.getMaximumIso() > 0;
    }

    public int getMinimumIso() {
        return camera.getMinimumIso();
    }

    public int getMaximumIso() {
        return camera.getMaximumIso();
    }

    /** The position of an ISO value in the camera's range (minimum at 0), or -1 outside it. */
    public int getIsoIndex(String iso) {
        int value = parseInt(iso, -1);
        // With a range of 100 to 3200, "400" gives 300; "auto", "50" or a camera without a range
        // gives -1.
        return supportsIsoRange() && value >= getMinimumIso() && value <= getMaximumIso() ? value - getMinimumIso() : -1;
    }

    public void setIsoIndex(int index) {
        // Inverse of getIsoIndex: index 300 with a minimum of 100 sets ISO "400".
        camera.setIso(String.valueOf(getMinimumIso() + index));
    }

    public boolean supportsExposureTime() {
        return camera != null && usingCamera2 && camera.getMaximumExposureTime() > 0;
    }

    public boolean supportsWhiteBalanceTemperature() {
        return camera != null && usingCamera2 && camera.getMaximumWhiteBalanceTemperature() > 0;
    }

    public boolean supportsExposureCompensation() {
        return camera != null && camera.getMaximumExposureCompensation() > camera.getMinimumExposureCompensation();
    }

    public boolean supportsExposureLock() {
        return camera != null && camera.supportsExposureLock();
    }

    public boolean supportsFaceDetection() {
        return camera != null && camera.supportsFaceDetection();
    }

    public boolean canDisableShutterSound() {
        return camera != null && camera.canDisableShutterSound();
    }

    public boolean supportsRaw() {
        return camera != null && usingCamera2 && camera.supportsRaw();
    }

    public boolean supportsPhotoVideoRecording() {
        return camera != null && camera.supportsVideoSnapshot();
    }

    public boolean supportsZoom() {
        return getMaxZoom() > 0;
    }

    public int getMaxZoom() {
        return camera == null ? 0 : camera.getMaxZoom();
    }

    /** With restrict, only the sizes that the camera can take in a fast sequence. */
    public List<CameraDriver.Resolution> getSupportedPictureSizes(boolean restrict) {
        List<CameraDriver.Resolution> sizes = new ArrayList<>();
        for (CameraDriver.Resolution size : camera.getSupportedPictureSizes()) {
            // Compares area in pixels: with a limit of 8,000,000, a 4000x3000 picture (12,000,000)
            // is left out and 3264x2448 (7,990,272) stays.
            if (!restrict || size.width * size.height <= camera.getMaximumBurstPixels()) sizes.add(size);
        }
        return sizes;
    }

    public CameraDriver.Resolution getCurrentPictureSize() {
        return currentPictureSize;
    }

    public VideoQualityHandler getVideoQualityHandler() {
        return videoQualityHandler;
    }

    /** "1920x1080" gives "FullHD 1920x1080 (2.1MP, 16:9)". */
    public String getVideoQualityDescription(String quality) {
        String[] size = quality.split("x");
        int width = parseInt(size[0], 0);
        int height = size.length > 1 ? parseInt(size[1], 0) : 0;
        // The label depends on height alone: 1280x720 gives "HD ", 640x480 "SD ", and anything
        // under 480 gets no label.
        String name = height >= 2160 ? "4K UHD " : height >= 1080 ? "FullHD " : height >= 720 ? "HD " : height >= 480 ? "SD " : "";
        return name + getResolutionString(width, height);
    }

    /** 1600 and 1200 give "1600x1200 (1.9MP, 4:3)". */
    public static String getResolutionString(int width, int height) {
        return String.format(Locale.US, "%dx%d (%.1fMP, %s)", width, height, width * height / 1000000.0f, getAspectRatio(width, height));
    }

    /** 1920 and 1080 give "16:9". */
    public static String getAspectRatio(int width, int height) {
        int a = width, b = height;
        // Euclid's algorithm leaves the greatest common divisor in a: 1920 and 1080 reduce through
        // 1080, 840, 240 and 120, giving 120, so the result is 16:9.
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        // Only when both sides are 0 does a end at 0, and that case returns "0:0" instead of
        // dividing by zero.
        return a == 0 ? "0:0" : width / a + ":" + height / a;
    }

    public void showToast(View anchor, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    public void showToastResource(View anchor, int resourceId) {
        showToast(anchor, activity.getResources().getString(resourceId));
    }

    public boolean isFocusWaiting() {
        return focusWaiting;
    }

    public void requestAutoFocus() {
        if (camera == null) return;
        // Stays true until the driver runs the done callback on the main thread.
        focusWaiting = true;
        camera.autoFocus(() -> focusWaiting = false);
    }

    public boolean isTakingPhoto() {
        return takingPhoto;
    }

    /** Cancels a timer countdown or the rest of a repeat; a shot already taken is still saved. */
    public void cancelPendingActions() {
        // Only acts during a timer or repeat wait; while a picture is in flight pendingShot is
        // null, and this returns without changing anything.
        if (pendingShot != null) {
            handler.removeCallbacks(pendingShot);
            pendingShot = null;
            finishPhoto();
        }
    }

    /**
     * The shutter: in video starts or stops recording; in photo starts the timer, then takes
     * preference_burst_mode shots preference_burst_interval seconds apart. A press during a
     * countdown or repeat cancels it.
     */
    public void takePicturePressed() {
        if (camera == null) return;
        if (video) {
            if (isVideoRecording()) stopVideo();
            else startVideo();
            return;
        }
        if (takingPhoto) {
            cancelPendingActions();
            return;
        }
        SharedPreferences preferences = preferences();
        takingPhoto = true;
        // The interface is hidden from the press until finishPhoto shows it again.
        activity.getMainUI().setShowGui(false, false);
        // Counts repeats, at least 1; with "3", three shots are taken.
        shotsLeft = Math.max(1, parseInt(preferences.getString("preference_burst_mode", "1"), 1));
        // A timer of "3" delays the first shot by 3000 ms; "0" posts it at once.
        scheduleShot(parseInt(preferences.getString("preference_timer", "0"), 0) * 1000L);
    }

    private void scheduleShot(long delayMs) {
        pendingShot = () -> {
            // Cleared first, so once capturing starts a cancel no longer finds anything to remove.
            pendingShot = null;
            shotsLeft--;
            capture(exposureSteps(), 0);
        };
        handler.postDelayed(pendingShot, delayMs);
    }

    /**
     * The exposure compensation of each picture of one shot, in thirds of a stop: fast burst
     * takes preference_fast_burst_n_images at 0; bracketing spreads
     * preference_expo_bracketing_n_images evenly, preference_expo_bracketing_stops apart.
     */
    List<Integer> exposureSteps() {
        SharedPreferences preferences = preferences();
        List<Integer> steps = new ArrayList<>();
        switch (activity.getApplicationInterface().getPhotoMode()) {
            case FastBurst:
                int images = parseInt(preferences.getString("preference_fast_burst_n_images", "5"), 1);
                for (int i = 0; i < images; i++) steps.add(0);
                break;
            case ExpoBracketing:
                int n = parseInt(preferences.getString("preference_expo_bracketing_n_images", "3"), 1);
                int stops = parseInt(preferences.getString("preference_expo_bracketing_stops", "2"), 1);
                // Steps are in thirds of a stop, centred on 0: with 3 images 2 stops apart, i of
                // 0, 1 and 2 gives -6, 0 and 6, which is -2, 0 and +2 stops.
                for (int i = 0; i < n; i++) steps.add((2 * i - (n - 1)) * stops * 3 / 2);
                break;
            default:
                steps.add(0);
        }
        return steps;
    }

    private void capture(final List<Integer> steps, final int index) {
        if (camera == null) {
            finishPhoto();
            return;
        }
        // Remembers which device took this picture, so the callback can tell whether the camera
        // was closed or replaced in between.
        final CameraDriver shooting = camera;
        // Each step is added to the user's compensation and then clamped; the base is restored
        // after every picture, so the steps never add up.
        final int base = camera.getExposureCompensation();
        camera.setExposureCompensation(Math.max(camera.getMinimumExposureCompensation(),
                Math.min(camera.getMaximumExposureCompensation(), base + steps.get(index))));
        camera.takePicture(jpeg -> {
            shooting.setExposureCompensation(base);
            activity.getApplicationInterface().getImageSaver().saveImage(jpeg);
            // The image is always saved, but the chain stops here if the press was cancelled or
            // the camera changed.
            if (!takingPhoto || shooting != camera) return;
            if (index + 1 < steps.size()) {
                capture(steps, index + 1);
            } else if (shotsLeft > 0) {
                // The next repeat waits preference_burst_interval seconds, so "2" gives 2000 ms
                // between repeats.
                scheduleShot(parseInt(preferences().getString("preference_burst_interval", "0"), 0) * 1000L);
            } else {
                finishPhoto();
            }
        });
    }

    private void finishPhoto() {
        takingPhoto = false;
        activity.getMainUI().setShowGui(true, false);
    }

    /** A single picture while video records. */
    public void takePhotoWhileRecording() {
        if (camera != null && isVideoRecording() && supportsPhotoVideoRecording()) {
            // Not counted as part of a shutter press: takingPhoto stays unchanged and the picture
            // is simply saved.
            camera.takePicture(jpeg -> activity.getApplicationInterface().getImageSaver().saveImage(jpeg));
        }
    }

    public boolean isVideo() {
        return video;
    }

    public void switchVideo() {
        // Refused during recording or a shutter press, since the mode change re-applies settings
        // and alters preference keys.
        if (isVideoRecording() || takingPhoto) return;
        video = !video;
        applySettings();
    }

    public boolean isVideoRecording() {
        return mediaRecorder != null;
    }

    public boolean isVideoRecordingPaused() {
        return videoPaused;
    }

    private static int audioSource(String value) {
        switch (value) {
            case "audio_src_mic":
                return MediaRecorder.AudioSource.MIC;
            case "audio_src_default":
                return MediaRecorder.AudioSource.DEFAULT;
            case "audio_src_voice_communication":
                return MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            case "audio_src_unprocessed":
                return MediaRecorder.AudioSource.UNPROCESSED;
            default:
                // Unknown values, including the default "audio_src_camcorder", map to the
                // camcorder source.
                return MediaRecorder.AudioSource.CAMCORDER;
        }
    }

    /**
     * Records to a new file in the save folder at the saved quality and preference_video_bitrate
     * (by default an eighth of a bit a pixel), with sound from preference_record_audio_src unless
     * the capture rate differs from 1, which captures at 30 / rate frames a second.
     */
    public void startVideo() {
        SharedPreferences preferences = preferences();
        String[] size = videoQualityHandler.qualities.get(videoQualityHandler.currentIndex).split("x");
        int width = Integer.parseInt(size[0]);
        int height = Integer.parseInt(size[1]);
        // A stored "default" or any other non-number gives 30 fps.
        int frameRate = parseInt(preferences.getString(PrefKeys.getVideoFpsKey(cameraId), "default"), 30);
        float rate = activity.getApplicationInterface().getVideoSpeed();
        // Compares with a tolerance instead of exact equality, because the speed is a float.
        boolean normalSpeed = Math.abs(rate - 1.0f) < 1.0e-5;
        File file = activity.getApplicationInterface().getStorageUtils().createOutputFile("VID_", "mp4");
        MediaRecorder recorder = new MediaRecorder();
        // MediaRecorder needs its sources set before the output format, so audio is chosen here
        // and its encoder only after the format.
        if (normalSpeed && preferences.getBoolean("preference_record_audio", true)) {
            recorder.setAudioSource(audioSource(preferences.getString("preference_record_audio_src", "audio_src_camcorder")));
        }
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(file.getAbsolutePath());
        recorder.setVideoSize(width, height);
        recorder.setVideoFrameRate(frameRate);
        // Default is width times height times fps divided by 8: 1920x1080 at 30 fps gives
        // 7,776,000 bits a second.
        recorder.setVideoEncodingBitRate(parseInt(preferences.getString("preference_video_bitrate", "default"), width * height * frameRate / 8));
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (normalSpeed && preferences.getBoolean("preference_record_audio", true)) {
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        } else if (!normalSpeed) {
            // At speed 4, frames are captured at 7.5 a second and played at frameRate. No audio
            // source is set in this case, so the file has no sound.
            recorder.setCaptureRate(30.0 / rate);
        }
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "can't start recording", e);
            // On failure the recorder is released and mediaRecorder stays null, so nothing reports
            // the recording as running.
            recorder.release();
            return;
        }
        mediaRecorder = recorder;
        videoPaused = false;
        activity.getMainUI().setShowGui(false, true);
    }

    public void stopVideo() {
        if (mediaRecorder == null) return;
        try {
            // stop throws when no data was recorded; the recorder is still released and the state
            // reset after that.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "recording ended without data", e);
        }
        mediaRecorder.release();
        mediaRecorder = null;
        videoPaused = false;
        activity.getMainUI().setShowGui(true, true);
    }

    /** Pauses a recording, or resumes a paused one (Android 7 and later). */
    public void pauseVideo() {
        if (mediaRecorder == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;
        if (videoPaused) mediaRecorder.resume();
        else mediaRecorder.pause();
        // Flipped only after the call succeeds on a supported version; older versions return
        // earlier and never change the flag.
        videoPaused = !videoPaused;
    }
}
