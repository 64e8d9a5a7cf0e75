package settings;

/** Names of the preferences that are kept per camera, and of the UI placement preference. */
public class PrefKeys {
    public static String getResolutionPreferenceKey(int cameraId) {
        return "camera_resolution_" + cameraId;
    }

    public static String getVideoQualityPreferenceKey(int cameraId, boolean highSpeed) {
        return "video_quality_" + cameraId + (highSpeed ? "_highspeed" : "");
    }

    public static String getVideoCaptureRatePreferenceKey(int cameraId) {
        return "video_capture_rate_" + cameraId;
    }

    public static String getVideoFpsKey(int cameraId) {
        return "video_fps_" + cameraId;
    }

    public static String getUiPlacementKey() {
        return "preference_ui_placement";
    }
}
