package controller;

import java.util.List;

/**
 * One opened camera device: the values set on it, what it supports, and its capture results.
 * {@code preview.CameraController} drives it; the device stand-in in stubs/ implements it.
 */
public abstract class CameraDriver {

    /** A picture or video size in pixels. */
    public static class Resolution {
        public final int width;
        public final int height;

        public Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Resolution && ((Resolution) o).width == width && ((Resolution) o).height == height;
        }

        @Override
        public int hashCode() {
            return 31 * width + height;
        }
    }

    public enum Facing {
        FACING_BACK,
        FACING_FRONT,
        FACING_EXTERNAL,
        FACING_UNKNOWN
    }

    /** Receives the JPEG of one shot. */
    public interface PictureCallback {
        void onPictureTaken(byte[] jpeg);
    }

    public abstract Facing getFacing();

    /** Null when the camera has no scene modes. */
    public abstract List<String> getSupportedSceneModes();

    public abstract String getSceneMode();

    public abstract void setSceneMode(String sceneMode);

    public abstract List<String> getSupportedWhiteBalances();

    public abstract String getWhiteBalance();

    public abstract void setWhiteBalance(String whiteBalance);

    /** 0 and 0 when the camera has no manual white balance temperature. */
    public abstract int getMinimumWhiteBalanceTemperature();

    public abstract int getMaximumWhiteBalanceTemperature();

    public abstract void setWhiteBalanceTemperature(int kelvin);

    public abstract List<String> getSupportedColorEffects();

    public abstract String getColorEffect();

    public abstract void setColorEffect(String colorEffect);

    public abstract List<String> getSupportedFlashValues();

    public abstract String getFlashValue();

    public abstract void setFlashValue(String flashValue);

    public abstract List<String> getSupportedFocusValues();

    public abstract String getFocusValue();

    public abstract void setFocusValue(String focusValue);

    /** 0 when the lens has a fixed focus; else the nearest distance in dioptres. */
    public abstract float getMinimumFocusDistance();

    public abstract void setFocusDistance(float dioptres);

    /** Discrete ISO values, "auto" first; null for a camera that takes an ISO range instead. */
    public abstract List<String> getSupportedIsos();

    /** "auto", or an ISO value in the range or the discrete list. */
    public abstract void setIso(String iso);

    /** 0 and 0 when the camera has no ISO range. */
    public abstract int getMinimumIso();

    public abstract int getMaximumIso();

    /** Nanoseconds; 0 and 0 when the camera has no manual exposure time. */
    public abstract long getMinimumExposureTime();

    public abstract long getMaximumExposureTime();

    public abstract void setExposureTime(long nanoseconds);

    /** In steps of a third of a stop. */
    public abstract int getMinimumExposureCompensation();

    public abstract int getMaximumExposureCompensation();

    public abstract int getExposureCompensation();

    public abstract void setExposureCompensation(int steps);

    /** 0 when the camera can't zoom. */
    public abstract int getMaxZoom();

    public abstract int getZoom();

    public abstract void setZoom(int zoom);

    public abstract List<Resolution> getSupportedPictureSizes();

    /** The largest picture, in pixels, that the camera can take in a fast sequence. */
    public abstract int getMaximumBurstPixels();

    public abstract void setPictureSize(Resolution size);

    public abstract List<Resolution> getSupportedVideoSizes();

    /** Frame rates above 30 fps at which the camera records high speed video. */
    public abstract List<Integer> getHighSpeedFrameRates();

    public abstract boolean supportsFaceDetection();

    public abstract boolean supportsExposureLock();

    public abstract boolean canDisableShutterSound();

    public abstract boolean supportsRaw();

    public abstract boolean supportsVideoSnapshot();

    public abstract boolean supportsNoiseReduction();

    /** extension: a CameraExtensionCharacteristics.EXTENSION_* value. */
    public abstract boolean supportsExtension(int extension);

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract boolean isPreviewStarted();

    /** Focuses, then runs done on the main thread. */
    public abstract void autoFocus(Runnable done);

    /** Takes one picture with the values in force; callback runs on the main thread. */
    public abstract void takePicture(PictureCallback callback);

    public abstract boolean captureResultHasIso();

    public abstract int captureResultIso();

    public abstract boolean captureResultHasExposureTime();

    public abstract long captureResultExposureTime();

    public abstract void release();
}
