/*
 * Each test seeds preferences through start, then presses controls by id or calls activity
 * methods. It checks the StubCamera the controller holds, the JPEGs in the save folder, or the
 * Robolectric shadow of the MediaRecorder. Timed tests use both kinds of waiting: idleFor advances
 * the paused main-looper clock so delayed posts fire, while awaitPictures waits in real time for
 * files. Many of the assertions read values the stub only stores or computes, so they check what
 * the controller passed to the driver.
 */
package preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.antafunny.burstcamera.ScreenTestBase;
import com.intermedia.hd.camera.pro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import device.StubCamera;

/** Taking pictures, video, switching camera and the seekbars, from the controls of the running app. */
public class CameraJobsTest extends ScreenTestBase {

    private CameraController controller() {
        return activity.getCameraController();
    }

    private StubCamera camera() {
        // The driver is fetched fresh on each call, so it follows a camera reopened by
        // switchCamera. The cast throws ClassCastException if the controller holds any other
        // driver type.
        return (StubCamera) controller().getCameraDriver();
    }

    @Test
    public void takePhotoSavesAJpegOfTheSavedSizeInTheSaveFolder() throws Exception {
        // A picture size is saved as width and height separated by a space.
        start("camera_resolution_0", "640 480");
        click(R.id.take_photo);
        File[] pictures = awaitPictures(1);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only the JPEG header is read: outMimeType, outWidth and
        // outHeight are set and no bitmap is allocated.
        options.inJustDecodeBounds = true;
        byte[] jpeg = java.nio.file.Files.readAllBytes(pictures[0].toPath());
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(640, options.outWidth);
        assertEquals(480, options.outHeight);
        assertFalse(controller().isTakingPhoto());
    }

    @Test
    public void repeatTakesItsShotsTheIntervalApart() throws Exception {
        // Worked timing: the first shot is taken on the press, and the second falls due 2 s later.
        // After 1900 ms there is still one file; after 200 ms more, 2100 ms in all, there are two,
        // and the repeat is over.
        start("preference_burst_mode", "2", "preference_burst_interval", "2", "camera_resolution_0", "320 240");
        click(R.id.take_photo);
        awaitPictures(1);
        // The controller stays in the taking state between the shots of a repeat, not only while
        // one shot is pending.
        assertTrue(controller().isTakingPhoto());
        idleFor(1900);
        assertEquals(1, awaitPictures(1).length);
        idleFor(200);
        assertEquals(2, awaitPictures(2).length);
        assertFalse(controller().isTakingPhoto());
    }

    @Test
    public void timerDelaysTheShotAndASecondPressCancelsIt() throws Exception {
        start("preference_timer", "3", "camera_resolution_0", "320 240");
        click(R.id.take_photo);
        // With a 3 s timer, nothing is saved at 2900 ms, yet the controller already counts as
        // taking a photo. The folder may not exist before the first save, and list() would give
        // null then, hence the exists check.
        idleFor(2900);
        assertTrue(controller().isTakingPhoto());
        assertEquals(0, saveFolder().exists() ? saveFolder().list().length : 0);
        idleFor(200);
        awaitPictures(1);

        // A second press while the timer runs cancels it. The 5000 ms of idling plus 300 ms of
        // real sleep leave time for any shot that slipped through to be written. awaitPictures(1)
        // returns at once with the earlier file, so the equality with 1 is the real check.
        click(R.id.take_photo);
        assertTrue(controller().isTakingPhoto());
        click(R.id.take_photo);
        assertFalse(controller().isTakingPhoto());
        idleFor(5000);
        Thread.sleep(300);
        assertEquals(1, awaitPictures(1).length);
    }

    @Test
    public void fastBurstTakesTheSavedNumberOfImages() throws Exception {
        // true is saved as a boolean and every other value as a string, following
        // ScreenTestBase.start.
        start("preference_use_camera2", true, "preference_photo_mode", "preference_photo_mode_fast_burst",
                "preference_fast_burst_n_images", "3", "camera_resolution_0", "320 240");
        click(R.id.take_photo);
        assertEquals(3, awaitPictures(3).length);
    }

    @Test
    public void bracketingTakesTheSavedNumberOfImagesAtSpreadExposures() throws Exception {
        start("preference_use_camera2", true, "preference_capture_mode", "photo_mode_bracketing",
                "preference_expo_bracketing_n_images", "5", "preference_expo_bracketing_stops", "1", "camera_resolution_0", "320 240");
        // The steps count in thirds of a stop, which is how StubCamera meters them. Five images
        // one stop apart are centred on 0, giving -2 to +2 stops, or -6, -3, 0, 3, 6 in steps.
        assertEquals(java.util.Arrays.asList(-6, -3, 0, 3, 6), controller().exposureSteps());
        click(R.id.take_photo);
        assertEquals(5, awaitPictures(5).length);
        // After the bracket, exposure compensation is back at 0 on the camera.
        assertEquals(0, camera().getExposureCompensation());
    }

    @Test
    public void videoRecordsPausesAndTakesAPhotoWhileRecording() throws Exception {
        start("preference_video_bitrate", "5000000", "preference_record_audio_src", "audio_src_mic", "camera_resolution_0", "320 240");
        // Switching to video changes both the shutter's and the switch button's descriptions, so
        // these descriptions show the mode.
        click(R.id.switch_video);
        assertTrue(controller().isVideo());
        ImageButton takePhoto = view(R.id.take_photo);
        assertEquals("Start video", takePhoto.getContentDescription());
        assertEquals("Switch to photo mode", view(R.id.switch_video).getContentDescription());

        click(R.id.take_photo);
        assertTrue(controller().isVideoRecording());
        assertEquals("Stop video", takePhoto.getContentDescription());
        // The field is read directly, which the shared preview package allows; the shadow keeps
        // the settings the controller passed to the recorder.
        ShadowMediaRecorder recorder = shadowOf(controller().mediaRecorder);
        assertEquals(saveFolder(), new File(recorder.getOutputPath()).getParentFile());
        assertEquals(5000000, recorder.getVideoEncodingBitRate());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        // The recording is 1920 wide although the saved picture size is 320 240, so the picture
        // size does not set the video size.
        assertEquals(1920, recorder.getVideoWidth());

        click(R.id.pause_video);
        assertTrue(controller().isVideoRecordingPaused());
        assertEquals("Resume video", view(R.id.pause_video).getContentDescription());
        click(R.id.pause_video);
        assertFalse(controller().isVideoRecordingPaused());

        // The photo taken while recording is the first JPEG in the folder, so waiting for one file
        // is enough.
        click(R.id.take_photo_when_video_recording);
        awaitPictures(1);

        click(R.id.take_photo);
        assertFalse(controller().isVideoRecording());
        assertEquals("Start video", takePhoto.getContentDescription());
        // The shadow fetched before stopping still shows the old recorder, which is released once
        // recording stops.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }

    @Test
    public void switchCameraOpensTheNextCamera() {
        start();
        assertEquals("Switch to front camera", view(R.id.switch_camera).getContentDescription());
        click(R.id.switch_camera);
        // One press opens camera 1, the front one. The next press goes back to 0, so with two
        // cameras the button toggles between them.
        assertEquals(1, controller().getCameraId());
        assertEquals(controller.CameraDriver.Facing.FACING_FRONT, controller().getCameraDriver().getFacing());
        assertEquals("Switch to back camera", view(R.id.switch_camera).getContentDescription());
        click(R.id.switch_camera);
        assertEquals(0, controller().getCameraId());
    }

    @Test
    public void seekbarsApplyTheirValueToTheCamera() {
        start("preference_use_camera2", true, "preference_iso", "400");
        activity.zoomIn();
        assertEquals(1, camera().getZoom());
        // The seekbar is inverted: with the back camera's maximum zoom of 50 and zoom 1,
        // updateStatusViews sets its progress to 49.
        activity.updateStatusViews();
        assertEquals(camera().getMaxZoom() - 1, ((SeekBar) view(R.id.zoom_seekbar)).getProgress());
        activity.zoomOut();
        assertEquals(0, camera().getZoom());

        // One step of change moves exposure compensation by 1 and also saves it as an int
        // preference.
        activity.changeExposure(1);
        assertEquals(1, camera().getExposureCompensation());
        assertEquals(1, preferences().getInt("preference_exposure", 0));

        // From the saved ISO 400, a change of 1 gives 401 on the camera, and 401 is saved back as
        // a string.
        activity.changeIso(1);
        assertEquals(401, camera().captureResultIso());
        assertEquals("401", preferences().getString("preference_iso", ""));

        activity.changeFocusDistance(10);
        assertEquals(1.0f, camera().getFocusDistance(), 1e-6);

        ((SeekBar) view(R.id.exposure_time_seekbar)).setProgress(100);
        assertEquals(camera().getMaximumExposureTime(), camera().getExposureTime());

        ((SeekBar) view(R.id.white_balance_seekbar)).setProgress(3500);
        assertEquals("manual", camera().getWhiteBalance());
        assertEquals(5500, camera().getWhiteBalanceTemperature());
    }

    @Test
    public void updateSettingsReappliesTheSavedSettingsAndShowsItsToast() {
        start("preference_use_camera2", true);
        // These values are written after start, so the camera does not see them until
        // updateSettingsWithToast applies them.
        preferences().edit().putString("preference_scene_mode", "night").putString("preference_white_balance", "shade")
                .putString("preference_color_effect", "sepia").putString("preference_iso", "800")
                .putLong("preference_exposure_time", 1000000L).putString("camera_resolution_0", "1280 720").commit();
        activity.updateSettingsWithToast(true, "applied");
        assertEquals("night", camera().getSceneMode());
        assertEquals("shade", camera().getWhiteBalance());
        assertEquals("sepia", camera().getColorEffect());
        assertEquals(800, camera().captureResultIso());
        // Under manual ISO with a positive exposure time, the stub reports that time unchanged, so
        // this checks the saved long.
        assertEquals(1000000L, camera().captureResultExposureTime());
        assertEquals(new controller.CameraDriver.Resolution(1280, 720), controller().getCurrentPictureSize());
        assertEquals("applied", ShadowToast.getTextOfLatestToast());
    }
}
