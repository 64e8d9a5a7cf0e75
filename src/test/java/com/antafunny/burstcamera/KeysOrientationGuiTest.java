/*
 * Feeds hardware key events, orientation readings, user interaction and simulated audio into the
 * running activity, then checks what each triggers. The effects checked include photos, zoom,
 * exposure, focus, panels, icon rotation, shown or hidden controls, the welcome dialog and labels.
 * Key events carry the current uptime and go straight to onKeyDown and onKeyUp. keyDown idles
 * afterwards and returns whether the activity handled the key. The camera helper casts the driver
 * to StubCamera, so tests can read zoom, compensation, ISO, focus distance and preview state.
 */
package com.antafunny.burstcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.intermedia.hd.camera.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import app.camera.ui.CameraOverlay;
import device.StubCamera;

/** Hardware keys, turns of the phone, GUI visibility, the first start dialog, audio control, labels. */
public class KeysOrientationGuiTest extends ScreenTestBase {

    /**
     * Down time and event time are both now, with a repeat count of 0. onKeyDown's result is
     * returned so a test can tell a handled key from one passed on.
     */
    private boolean keyDown(int keyCode) {
        long now = SystemClock.uptimeMillis();
        boolean handled = activity.onKeyDown(keyCode, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        idle();
        return handled;
    }

    /**
     * No idle follows; tests send this to end a held key before changing the volume key setting.
     */
    private void keyUp(int keyCode) {
        long now = SystemClock.uptimeMillis();
        activity.onKeyUp(keyCode, new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
    }

    private StubCamera camera() {
        return (StubCamera) activity.getCameraController().getCameraDriver();
    }

    /**
     * The value is committed at once, and the next key press reads it.
     */
    private void setVolumeKeys(String value) {
        preferences().edit().putString("preference_volume_keys", value).commit();
    }

    @Test
    public void cameraKeyTakesAPhotoAndFocusMenuAndZoomKeysDoTheirJob() throws Exception {
        // Small 320x240 pictures keep the capture short, and the camera key must yield one
        // picture.
        start("camera_resolution_0", "320 240");
        assertTrue(keyDown(KeyEvent.KEYCODE_CAMERA));
        awaitPictures(1);
        long now = SystemClock.uptimeMillis();
        // The focus key is sent without keyDown's idle, so the pending focus is seen before idling
        // completes it.
        activity.onKeyDown(KeyEvent.KEYCODE_FOCUS, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FOCUS, 0));
        assertTrue(activity.getCameraController().isFocusWaiting());
        idle();
        assertFalse(activity.getCameraController().isFocusWaiting());
        // Zoom moves one step per key, from 0 to 1 and back. The menu key opens the popdown panel.
        assertTrue(keyDown(KeyEvent.KEYCODE_ZOOM_IN));
        assertEquals(1, camera().getZoom());
        assertTrue(keyDown(KeyEvent.KEYCODE_ZOOM_OUT));
        assertEquals(0, camera().getZoom());
        assertTrue(keyDown(KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, view(R.id.popdown_setting_layout).getVisibility());
    }

    @Test
    public void volumeKeysDoWhatTheirPreferenceSays() throws Exception {
        start("preference_use_camera2", true, "camera_resolution_0", "320 240");
        // With no volume key preference stored, volume up zooms in by one step.
        assertTrue(keyDown(KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(1, camera().getZoom());
        keyUp(KeyEvent.KEYCODE_VOLUME_UP);

        setVolumeKeys("volume_exposure");
        assertTrue(keyDown(KeyEvent.KEYCODE_VOLUME_UP));
        // In exposure mode, volume up raises compensation by one. Once ISO is manual at 400,
        // volume down lowers the ISO by one to 399 instead.
        assertEquals(1, camera().getExposureCompensation());
        preferences().edit().putString("preference_iso", "400").commit();
        activity.updateSettingsWithToast(true, null);
        assertTrue(keyDown(KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(399, camera().captureResultIso());
        keyUp(KeyEvent.KEYCODE_VOLUME_UP);
        keyUp(KeyEvent.KEYCODE_VOLUME_DOWN);

        setVolumeKeys("volume_focus");
        activity.getCameraController().setFocusValue("focus_mode_manual2");
        // In focus mode with manual focus, volume down sets the focus distance to 0.1. Volume up
        // leads to a picture.
        assertTrue(keyDown(KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0.1f, camera().getFocusDistance(), 1e-6);
        assertTrue(keyDown(KeyEvent.KEYCODE_VOLUME_UP));
        awaitPictures(1);

        setVolumeKeys("volume_really_nothing");
        // volume_really_nothing still reports the key as handled, while an unknown value returns
        // false.
        assertTrue(keyDown(KeyEvent.KEYCODE_VOLUME_UP));
        setVolumeKeys("volume_unknown");
        assertFalse(keyDown(KeyEvent.KEYCODE_VOLUME_UP));
    }

    @Test
    public void autoStabiliseKeyTogglesTheSettingWhereTheAccelerometerIs() {
        start("preference_volume_keys", "volume_auto_stabilise");
        // Without an accelerometer the key only shows a toast. After one is registered, the same
        // key turns auto-level on.
        assertTrue(keyDown(KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("Auto-level is not supported on this device", ShadowToast.getTextOfLatestToast());
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        assertTrue(keyDown(KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(preferences().getBoolean("preference_auto_stabilise", false));
        assertEquals("Auto-level: On", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mediaKeysNeedAWiredHeadsetUnlessTheyTakeAPhoto() throws Exception {
        start("camera_resolution_0", "320 240");
        // Without a wired headset, play/pause is not handled. With one, the key is handled and
        // zoom reads 0 after the zoom-in made just before.
        assertFalse(keyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        activity.zoomIn();
        assertTrue(keyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertEquals(0, camera().getZoom());

        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(false);
        // With volume_take_photo, the stop key takes a photo even without a headset.
        setVolumeKeys("volume_take_photo");
        assertTrue(keyDown(KeyEvent.KEYCODE_MEDIA_STOP));
        awaitPictures(1);
    }

    @Test
    public void aTurnPastTheThresholdRotatesTheIconsAndTellsTheController() {
        start();
        CameraOverlay overlay = activity.getMainUI();
        assertEquals(MainActivity.Orientation.PORTRAIT, activity.getSystemOrientation());
        // In portrait the icons start at -90 degrees, and the ISO seekbar width is recorded for
        // the check after the turn.
        assertEquals(-90, overlay.getButtonRotation());
        int narrow = view(R.id.iso_seekbar).getLayoutParams().width;

        // A reading of 55 leaves the icons as they are, while 61 turns them to 180. That value
        // also reaches the controller as the UI rotation, and the seekbar widens by half, for
        // example 200 to 300.
        activity.orientationEventListener.onOrientationChanged(55);
        assertEquals(-90, overlay.getButtonRotation());
        activity.orientationEventListener.onOrientationChanged(61);
        assertEquals(180, overlay.getButtonRotation());
        assertEquals(180, activity.getCameraController().getUiRotation());
        assertFalse(overlay.rotationChanging);
        assertEquals(narrow * 3 / 2, view(R.id.iso_seekbar).getLayoutParams().width);

        // A reading of 350 returns the icons to -90, and ORIENTATION_UNKNOWN leaves them
        // unchanged.
        activity.orientationEventListener.onOrientationChanged(350);
        assertEquals(-90, overlay.getButtonRotation());
        activity.orientationEventListener.onOrientationChanged(android.view.OrientationEventListener.ORIENTATION_UNKNOWN);
        assertEquals(-90, overlay.getButtonRotation());
    }

    @Test
    public void guiHidesInImmersiveModeAndShowsOnTouch() {
        start("preference_immersive_mode", "immersive_mode_gui");
        // In immersive GUI mode the controls and top bar are gone after 5.1 seconds idle, and any
        // user interaction brings them back.
        idleFor(5100);
        assertTrue(activity.getMainUI().isGuiHidden());
        assertEquals(View.GONE, view(R.id.take_photo).getVisibility());
        assertEquals(View.GONE, view(R.id.top_bar).getVisibility());
        activity.onUserInteraction();
        idle();
        assertFalse(activity.getMainUI().isGuiHidden());
        assertEquals(View.VISIBLE, view(R.id.take_photo).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.top_bar).getVisibility());
    }

    @Test
    public void everythingImmersiveModeAlsoHidesThePauseButtonWhileRecording() {
        // In immersive everything mode, the pause button shown while recording is also hidden when
        // the GUI is hidden.
        start("preference_immersive_mode", "immersive_mode_everything");
        click(R.id.switch_video);
        click(R.id.take_photo);
        assertEquals(View.VISIBLE, view(R.id.pause_video).getVisibility());
        activity.getMainUI().applyGuiHidden(true);
        idle();
        assertEquals(View.GONE, view(R.id.pause_video).getVisibility());
    }

    @Test
    public void controlsHideWhileAPhotoIsTakenAndBarsWhileAPopupIsOpen() {
        start("preference_timer", "2", "camera_resolution_0", "320 240");
        // During the 2-second timer the video switch is INVISIBLE, and it shows again once 2.1
        // seconds have passed. Opening the timer popup hides the center bar, and closing it
        // restores the bar.
        click(R.id.take_photo);
        assertEquals(View.INVISIBLE, view(R.id.switch_video).getVisibility());
        idleFor(2100);
        assertEquals(View.VISIBLE, view(R.id.switch_video).getVisibility());

        click(R.id.set_timer);
        assertEquals(View.GONE, view(R.id.center_bar).getVisibility());
        click(R.id.set_timer);
        assertEquals(View.VISIBLE, view(R.id.center_bar).getVisibility());
    }

    @Test
    public void firstStartDialogPausesThePreviewUntilDismissedAndCanBeStopped() {
        // The activity is built directly rather than through start. The welcome dialog is showing,
        // the preview has not started and the keep-screen-on flag is clear.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Welcome", shadowOf(dialog).getTitle().toString());
        assertFalse(camera().isPreviewStarted());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Dismissing the dialog stores done_intro_dialog, starts the preview and sets
        // keep-screen-on.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(preferences().getBoolean("done_intro_dialog", false));
        assertTrue(camera().isPreviewStarted());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // With the flag stored, building the activity again shows no dialog.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void audioControlTakesAPhotoOnALoudSound() throws Exception {
        start("preference_audio_control", "noise", "camera_resolution_0", "320 240");
        assertEquals(View.VISIBLE, view(R.id.audio_control).getVisibility());
        // Every read fills the buffer with samples alternating between +20000 and -20000, a loud
        // square wave.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++) audioData[offsetInShorts + i] = (short) (i % 2 == 0 ? 20000 : -20000);
                return sizeInShorts;
            }
        });
        click(R.id.audio_control);
        assertEquals("Stop listening", view(R.id.audio_control).getContentDescription());
        // This polls up to 100 times, 20 ms apart, so about 2 seconds, idling each time until a
        // photo is being taken.
        for (int i = 0; i < 100 && !activity.getCameraController().isTakingPhoto(); i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
        awaitPictures(1);
        // A second tap stops listening and restores the start description.
        click(R.id.audio_control);
        assertEquals("Start listening for a sound to take a photo", view(R.id.audio_control).getContentDescription());
    }

    @Test
    public void labelsNameTheValueOrReturnIt() {
        // Known values map to readable labels. Values without one, such as hdr as a scene or flash
        // as a white balance, come back unchanged.
        CameraOverlay overlay = start().getMainUI();
        assertEquals("50Hz", overlay.getAntiBandingLabel("50hz"));
        assertEquals("Sepia", overlay.getColorEffectLabel("sepia"));
        assertEquals("High quality", overlay.getNoiseReductionLabel("high_quality"));
        assertEquals("Night portrait", overlay.getSceneModeLabel("night-portrait"));
        assertEquals("Warm fluorescent", overlay.getWhiteBalanceLabel("warm-fluorescent"));
        assertEquals("hdr", overlay.getSceneModeLabel("hdr"));
        assertEquals("flash", overlay.getWhiteBalanceLabel("flash"));
    }

    @Test
    public void statusViewsFollowTheSettingsAfterTheyAreApplied() {
        start();
        // Written preferences show nowhere until updateSettingsWithToast applies them. After that,
        // the timer, JPEG quality and resolution labels follow, and navbar_bg keeps zero left
        // padding.
        preferences().edit().putString("preference_timer", "10").putString("preference_quality", "80")
                .putString("camera_resolution_0", "1280 720").commit();
        activity.updateSettingsWithToast(true, null);
        assertEquals("10", ((TextView) view(R.id.current_timer)).getText().toString());
        assertEquals("JPG\n80%", ((TextView) view(R.id.current_jpg_quality_txt)).getText().toString());
        assertEquals("1280x720", ((TextView) view(R.id.current_resolution_text)).getText().toString());
        assertEquals(0, view(R.id.navbar_bg).getPaddingLeft());
    }
}
