/*
 * Checks the controller's rules through the running app. The ISO index is a place in the camera2
 * range, and that range is lost without camera2. Burst photo modes cut the picture sizes down to
 * what the camera can burst. The resolution and video quality texts are also checked.
 */
package preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.antafunny.burstcamera.ScreenTestBase;

import org.junit.Test;

import java.util.Arrays;

import controller.CameraDriver.Resolution;

/** The rules that taking pictures and the camera queries rest on. */
public class CameraRulesTest extends ScreenTestBase {

    @Test
    public void isoIndexIsThePlaceInTheCameraRangeAndNeedsCamera2() {
        CameraController controller = start("preference_use_camera2", true).getCameraController();
        // The index is the ISO minus the range minimum of 50, so "50" gives 0 and "3200" gives
        // 3150. "3201", which is outside the range, and "auto" both give -1. setIsoIndex(350) sets
        // ISO 50 + 350 = 400.
        assertEquals(0, controller.getIsoIndex("50"));
        assertEquals(3150, controller.getIsoIndex("3200"));
        assertEquals(-1, controller.getIsoIndex("3201"));
        assertEquals(-1, controller.getIsoIndex("auto"));
        controller.setIsoIndex(350);
        assertEquals(400, controller.getCameraDriver().captureResultIso());

        // The flag only takes effect when the camera is reopened, which is why openCamera(0)
        // follows the commit.
        preferences().edit().putBoolean("preference_use_camera2", false).commit();
        controller.openCamera(0);
        assertFalse(controller.supportsIsoRange());
        assertEquals(-1, controller.getIsoIndex("400"));
        assertNull(controller.getSupportedIsos());
    }

    @Test
    public void burstModesRestrictThePictureSizesToWhatTheCameraTakesFast() {
        CameraController controller = start("preference_use_camera2", true, "camera_resolution_0", "1600 1200").getCameraController();
        assertEquals(new Resolution(1600, 1200), controller.getCurrentPictureSize());
        // getSupportedPictureSizes(true) keeps only sizes within the back camera's burst limit of
        // 1280 x 960 = 1,228,800 pixels. 1600 x 1200 = 1,920,000 pixels is dropped.
        assertEquals(Arrays.asList(new Resolution(1280, 960), new Resolution(1280, 720), new Resolution(640, 480), new Resolution(320, 240)),
                controller.getSupportedPictureSizes(true));

        preferences().edit().putString("preference_photo_mode", "preference_photo_mode_fast_burst").commit();
        // Reapplying settings in fast burst replaces the saved 1600x1200, which is now too large,
        // with 1280x960, the largest size that is still allowed.
        controller.applySettings();
        assertEquals(new Resolution(1280, 960), controller.getCurrentPictureSize());
        assertEquals(Arrays.asList(0, 0, 0, 0, 0), controller.exposureSteps());
    }

    @Test
    public void resolutionAndQualityDescriptions() {
        CameraController controller = start().getCameraController();
        // 1600 x 1200 = 1,920,000 pixels, shown as 1.9MP, and 1920 x 1080 = 2,073,600 pixels,
        // shown as 2.1MP; the ratio is given in lowest terms.
        assertEquals("1600x1200 (1.9MP, 4:3)", CameraController.getResolutionString(1600, 1200));
        assertEquals("FullHD 1920x1080 (2.1MP, 16:9)", controller.getVideoQualityDescription("1920x1080"));
        assertEquals("SD 640x480 (0.3MP, 4:3)", controller.getVideoQualityDescription("640x480"));
        assertEquals(Arrays.asList("1920x1080", "1280x720", "640x480"), controller.getVideoQualityHandler().getSupportedVideoQuality());
    }
}
