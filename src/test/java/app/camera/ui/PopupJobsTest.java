/*
 * Drives each mode popup of the running camera screen the way a user would. A test starts the
 * activity, taps the control that opens a popup, and picks an option by its content description.
 * It then checks the camera driver, the saved preferences and the status views that follow the
 * choice. The helpers find the popup inside its container, assert that a container has closed, and
 * walk the view tree of a stepper popup, whose rows end with a previous arrow, a value text and a
 * next arrow. Start arguments such as the Camera2 pair change which camera opens, so the options a
 * popup offers depend on them.
 */
package app.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.antafunny.burstcamera.ScreenTestBase;
import com.intermedia.hd.camera.pro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import controller.CameraDriver;

/** Each mode popup, opened from its control in the running app: a choice takes effect. */
public class PopupJobsTest extends ScreenTestBase {

    /**
     * The container must be visible before its first child is taken as the popup. If the container
     * holds some other view first, the cast throws, so a test that opened the wrong popup fails
     * here.
     */
    private PopupScene popupIn(int containerId) {
        ViewGroup container = view(containerId);
        assertEquals(View.VISIBLE, container.getVisibility());
        return (PopupScene) container.getChildAt(0);
    }

    /**
     * Both the container being GONE and the overlay's mode-popup flag are checked, so a choice
     * that hides the view but leaves the flag set still fails.
     */
    private void assertClosed(int containerId) {
        assertEquals(View.GONE, view(containerId).getVisibility());
        assertFalse(activity.getMainUI().isModePopupShown());
    }

    /** A grid option reacts to clicks on its icon only. */
    private void clickGridOption(String item) {
        // The option is searched for from the decor view, so the whole window is covered and not
        // just the popup.
        View option = withDescription(activity.getWindow().getDecorView(), item);
        // The option is a ViewGroup whose first child is the clickable icon. performClick returns
        // true only when a click listener ran, so the assert proves the icon reacted.
        assertTrue(((ViewGroup) option).getChildAt(0).performClick());
        idle();
    }

    /** The views of a stepper row of the popup: its arrows and value last. */
    private ViewGroup stepperRow(PopupScene popup, int row) {
        // The popup's last child wraps the rows in its first child, so row 0 is the top stepper of
        // the content.
        ViewGroup content = (ViewGroup) ((ViewGroup) popup.getChildAt(popup.getChildCount() - 1)).getChildAt(0);
        return (ViewGroup) content.getChildAt(row);
    }

    private View arrow(ViewGroup row, boolean next) {
        // Counted from the row's end, the last child is the next arrow and the third from last is
        // the previous arrow. For example, in a five-child row the previous arrow is at index 2
        // and the next arrow at index 4.
        return row.getChildAt(row.getChildCount() - (next ? 1 : 3));
    }

    private String value(ViewGroup row) {
        // The value text sits between the two arrows, as the second child from the end.
        return ((TextView) row.getChildAt(row.getChildCount() - 2)).getText().toString();
    }

    private CameraDriver camera() {
        // The driver under the controller reports the state the camera was last set to.
        return activity.getCameraController().getCameraDriver();
    }

    @Test
    public void sceneModeChoiceSetsTheCameraAndItsIcon() {
        start();
        click(R.id.current_scene_mode);
        popupIn(R.id.popup_scene_container);
        // Scene options in the grid are matched by their raw value.
        clickGridOption("night");
        assertEquals("night", camera().getSceneMode());
        assertClosed(R.id.popup_scene_container);
        assertEquals("night", ((TextView) view(R.id.txt_current_scene)).getText().toString());
        // After a scene is chosen, the second scene indicator is shown as well as the label.
        assertEquals(View.VISIBLE, view(R.id.current_scene_mode2).getVisibility());
        // Reapplying the settings still yields night, so the choice was stored and not only pushed
        // to the driver.
        activity.updateSettingsWithToast(true, null);
        assertEquals("night", camera().getSceneMode());
    }

    @Test
    public void whiteBalanceManualShowsTheManualContainer() {
        start();
        click(R.id.current_wb);
        PopupScene popup = popupIn(R.id.popup_button_container);
        // The manual option must carry an icon before it is chosen.
        assertTrue(((android.widget.ImageButton) withDescription(popup, "manual")).getDrawable() != null);
        clickOption("manual");
        assertEquals("manual", camera().getWhiteBalance());
        assertClosed(R.id.popup_button_container);
        // Choosing manual white balance also shows the manual white balance container, and the
        // label reads manual.
        assertEquals(View.VISIBLE, view(R.id.manual_white_balance_container).getVisibility());
        assertEquals("manual", ((TextView) view(R.id.txt_current_wb_mode)).getText().toString());
    }

    @Test
    public void colorEffectChoiceUpdatesTheEffectLabel() {
        start();
        click(R.id.current_filter);
        popupIn(R.id.popup_button_container);
        clickOption("sepia");
        assertEquals("sepia", camera().getColorEffect());
        assertEquals("sepia", ((TextView) view(R.id.txt_current_effect)).getText().toString());
    }

    @Test
    public void flashChoiceSetsTheFlashAndItsIcons() {
        start();
        click(R.id.current_flash);
        popupIn(R.id.popup_flash_container);
        // Flash options have a two-line description, a title and then the value, so the match uses
        // "Flash\nflash_on". The choice sets both the flash button icon and the settings button
        // icon.
        clickOption("Flash\nflash_on");
        assertEquals("flash_on", activity.getCameraController().getCurrentFlashValue());
        assertClosed(R.id.popup_flash_container);
        assertEquals(R.drawable.flash_on, shadowOf(((android.widget.ImageView) view(R.id.current_flash)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.popup_flash_on, shadowOf(((android.widget.ImageView) view(R.id.popup)).getDrawable()).getCreatedFromResId());

        // After switching to the other camera, the list offers front-screen flash but not
        // front-screen torch, so it is built for the camera now open.
        click(R.id.switch_camera);
        click(R.id.current_flash);
        PopupScene popup = popupIn(R.id.popup_flash_container);
        assertTrue(withDescription(popup, "Flash\nflash_frontscreen_on") != null);
        assertNull(withDescription(popup, "Flash\nflash_frontscreen_torch"));
    }

    @Test
    public void focusManualShowsTheFocusWheelAndOffersNoFixedModes() {
        // With Camera2 on, EDOF and continuous-video focus are left out of the list. Choosing
        // manual focus shows the focus wheel and the label reads Manual.
        start("preference_use_camera2", true);
        click(R.id.current_focus_button);
        PopupScene popup = popupIn(R.id.popup_button_container);
        assertNull(withDescription(popup, "Focus\nfocus_mode_edof"));
        assertNull(withDescription(popup, "Focus\nfocus_mode_continuous_video"));
        clickOption("Focus\nfocus_mode_manual2");
        assertEquals("focus_mode_manual2", activity.getCameraController().getCurrentFocusValue());
        assertEquals(View.VISIBLE, view(R.id.wheeler_focus_seekbar_layout).getVisibility());
        assertEquals("Manual", ((TextView) view(R.id.txt_current_focus_mode)).getText().toString());
    }

    @Test
    public void timerChoiceIsSavedAndLabelled() {
        start();
        click(R.id.set_timer);
        popupIn(R.id.popup_flash_container);
        clickOption("5");
        // The timer is saved as the string "5", and the timer label shows it unchanged.
        assertEquals("5", preferences().getString("preference_timer", ""));
        assertEquals("5", ((TextView) view(R.id.current_timer)).getText().toString());
    }

    @Test
    public void photoModeChoiceWritesItsModeAndOffersWhatTheCameraHas() {
        start("preference_use_camera2", true);
        click(R.id.ic_photo_mode);
        PopupScene popup = popupIn(R.id.popup_scene_container);
        // Beauty mode is not offered here, but X-Night is. The choice writes the photo mode key
        // with the preference prefix and the capture mode key without it, then shows the mode's
        // display name in a toast.
        assertNull(withDescription(popup, "photo_mode_x_beauty"));
        clickGridOption("photo_mode_x_night");
        assertEquals("preference_photo_mode_x_night", preferences().getString("preference_photo_mode", ""));
        assertEquals("photo_mode_x_night", preferences().getString("preference_capture_mode", ""));
        assertEquals("X-Night", ShadowToast.getTextOfLatestToast());
        assertClosed(R.id.popup_scene_container);
    }

    @Test
    public void photoModeIntervalOpensIntervalShotFromStandardMode() {
        start();
        click(R.id.ic_photo_mode);
        // From the standard mode, interval is not set as a mode; it opens the stepper popup in
        // exp_brk_container.
        clickGridOption("photo_mode_interval");
        popupIn(R.id.exp_brk_container);
    }

    @Test
    public void captureModeIntervalOpensIntervalShotWhoseArrowsSaveEachStep() {
        start();
        click(R.id.exp_bracket_button);
        // The capture mode button opens a wrapped list. Choosing interval replaces it with the
        // stepper popup and labels the photo mode Interval.
        popupIn(R.id.popup_wrapped_container);
        clickOption("photo_mode_interval");
        PopupScene popup = popupIn(R.id.exp_brk_container);
        assertEquals("Interval", ((TextView) view(R.id.txt_current_photo_mode)).getText().toString());
        ViewGroup repeat = stepperRow(popup, 0);
        assertEquals("Off", value(repeat));
        // Off is the first repeat value, so the previous arrow is INVISIBLE; unlike GONE, it still
        // keeps its space in the row.
        assertEquals(View.INVISIBLE, arrow(repeat, false).getVisibility());
        // Each arrow click saves at once, with no confirm step. One step from Off stores a burst
        // count of 2 and shows "2 photos".
        assertTrue(arrow(repeat, true).performClick());
        assertEquals("2", preferences().getString("preference_burst_mode", ""));
        assertEquals("2 photos", value(repeat));
        ViewGroup interval = stepperRow(popup, 1);
        // The second row is the burst interval, and its first step stores "2".
        assertTrue(arrow(interval, true).performClick());
        assertEquals("2", preferences().getString("preference_burst_interval", ""));

        // This scene mode is written only to preferences. Closing the stepper with the capture
        // mode button makes the driver report snow, so closing applies the stored settings.
        preferences().edit().putString("preference_scene_mode", "snow").commit();
        click(R.id.exp_bracket_button);
        assertClosed(R.id.exp_brk_container);
        assertEquals("snow", camera().getSceneMode());
    }

    @Test
    public void captureModeBracketingOpensExposureBracket() {
        start("preference_use_camera2", true);
        click(R.id.exp_bracket_button);
        clickOption("photo_mode_bracketing");
        PopupScene popup = popupIn(R.id.exp_brk_container);
        ViewGroup images = stepperRow(popup, 0);
        // Bracketing opens at 3 images, and the next step stores 5. The stops row's first step
        // stores 2.
        assertEquals("3 images", value(images));
        assertTrue(arrow(images, true).performClick());
        assertEquals("5", preferences().getString("preference_expo_bracketing_n_images", ""));
        ViewGroup stops = stepperRow(popup, 1);
        assertTrue(arrow(stops, true).performClick());
        assertEquals("2", preferences().getString("preference_expo_bracketing_stops", ""));
    }

    @Test
    public void fastBurstOffersCountsUpToTheSaverQueueAndHidesTheArrowAtTheEnd() {
        start("preference_use_camera2", true);
        click(R.id.exp_bracket_button);
        clickOption("photo_mode_burst");
        // Choosing burst stores the fast burst photo mode under the photo mode key.
        assertEquals("preference_photo_mode_fast_burst", preferences().getString("preference_photo_mode", ""));
        ViewGroup count = stepperRow(popupIn(R.id.exp_brk_container), 0);
        // The count opens at 5 images and one step reaches 10. 10 is the last count offered, so
        // the next arrow is then hidden.
        assertEquals("5 images", value(count));
        assertTrue(arrow(count, true).performClick());
        assertEquals("10 images", value(count));
        assertEquals("10", preferences().getString("preference_fast_burst_n_images", ""));
        assertEquals(View.INVISIBLE, arrow(count, true).getVisibility());
    }

    @Test
    public void videoSpeedStepsThroughTheCaptureRates() {
        // A capture rate of 7.0 is stored under camera 0's key, yet the stepper opens on Normal.
        preferences().edit().putFloat("video_capture_rate_0", 7.0f).commit();
        start();
        click(R.id.switch_video);
        click(R.id.video_speed_button);
        ViewGroup rate = stepperRow(popupIn(R.id.exp_brk_container), 0);
        assertEquals("Normal", value(rate));
        // One step forward from Normal gives 2.0x and stores 2.0 as a float. Two steps back from
        // there reach 0.5x.
        assertTrue(arrow(rate, true).performClick());
        assertEquals("2.0x", value(rate));
        assertEquals(2.0f, preferences().getFloat("video_capture_rate_0", 0), 1e-6);
        assertTrue(arrow(rate, false).performClick());
        assertTrue(arrow(rate, false).performClick());
        assertEquals("0.5x", value(rate));
        // Closing with a rate of 0.5x sets the slow-motion icon on the speed button.
        click(R.id.video_speed_button);
        assertEquals(R.drawable.ic_slow_motion_video_white_48dp,
                shadowOf(((android.widget.ImageView) view(R.id.video_speed_button)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void resolutionModeSavesThePictureSizeUnderTheCameraKey() {
        start();
        click(R.id.popup);
        // Choosing Resolution Mode closes the settings popup before the resolution list opens.
        clickOption("Resolution Mode");
        assertFalse(activity.getMainUI().isPopupShown());
        popupIn(R.id.popup_scene_container);
        clickOption("1280x720 (0.9MP, 16:9)");
        // The size is stored as "width height" under camera_resolution_0, the key PrefKeys builds
        // for camera 0. The driver gets the same size, and the label shows it with an x.
        assertEquals("1280 720", preferences().getString("camera_resolution_0", ""));
        assertEquals(new CameraDriver.Resolution(1280, 720), activity.getCameraController().getCurrentPictureSize());
        assertEquals("1280x720", ((TextView) view(R.id.current_resolution_text)).getText().toString());
    }

    @Test
    public void resolutionModeInVideoSavesTheVideoQuality() {
        start();
        click(R.id.switch_video);
        click(R.id.popup);
        clickOption("Resolution Mode");
        clickOption("HD 1280x720 (0.9MP, 16:9)");
        // In video mode the same entry lists video qualities. The choice is stored as "1280x720"
        // under video_quality_0, the key without the high-speed suffix, and becomes quality index
        // 1.
        assertEquals("1280x720", preferences().getString("video_quality_0", ""));
        assertEquals(1, activity.getCameraController().getVideoQualityHandler().getCurrentVideoQualityIndex());
    }

    @Test
    public void bitrateModeIsSaved() {
        start();
        click(R.id.switch_video);
        click(R.id.popup);
        clickOption("Bitrate Mode");
        // Bitrate options are matched on their raw bits-per-second value, and the label shows
        // 10000000 as 10 Mbps.
        clickOption("10000000");
        assertEquals("10000000", preferences().getString("preference_video_bitrate", ""));
        assertEquals("10 Mbps", ((TextView) view(R.id.current_bitrate_text)).getText().toString());
    }

    @Test
    public void videoRateShowsTheNormalRateByNameAndSavesTheChoice() {
        start();
        click(R.id.switch_video);
        click(R.id.popup);
        clickOption("Video Rate");
        PopupScene popup = popupIn(R.id.popup_scene_container);
        // The current rate, Normal, is at full alpha, while other rates are dimmed to 0.6.
        // Choosing 4.0x stores 4.0 and closes the popup.
        assertEquals(1.0f, withDescription(popup, "Normal").getAlpha(), 1e-6);
        assertEquals(0.6f, withDescription(popup, "4.0x").getAlpha(), 1e-6);
        clickOption("4.0x");
        assertEquals(4.0f, preferences().getFloat("video_capture_rate_0", 0), 1e-6);
        assertClosed(R.id.popup_scene_container);
    }

    @Test
    public void audioSourceIsSaved() {
        start();
        click(R.id.switch_video);
        click(R.id.popup);
        clickOption("Audio Source");
        popupIn(R.id.popup_wrapped_container);
        // Audio sources open in the wrapped container and are stored by their raw value.
        clickOption("audio_src_mic");
        assertEquals("audio_src_mic", preferences().getString("preference_record_audio_src", ""));
    }

    @Test
    public void selectFolderChoosesTheFolderOrTheStorageAccessTree() {
        start();
        click(R.id.settings);
        click(R.id.save_folder_icon);
        PopupScene popup = popupIn(R.id.popup_wrapped_container);
        // The folder row is the first child of the popup's second child's first child. Its second
        // child shows the save folder's absolute path, and tapping it opens a text dialog.
        TextView folderName = (TextView) ((LinearLayout) ((ViewGroup) ((ViewGroup) popup.getChildAt(1)).getChildAt(0)).getChildAt(0)).getChildAt(1);
        assertEquals(saveFolder().getAbsolutePath(), folderName.getText().toString());
        assertTrue(folderName.performClick());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Holiday");
        // Confirming the typed name stores it as the save location, and the save folder then
        // resolves to a folder of that name.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Holiday", preferences().getString("preference_save_location", ""));
        assertEquals("Holiday", saveFolder().getName());

        click(R.id.save_folder_icon);
        // The storage access switch sits beside the folder row. Checking it starts the
        // document-tree picker and sets preference_using_saf before any result arrives.
        Switch saf = (Switch) ((ViewGroup) ((ViewGroup) popupIn(R.id.popup_wrapped_container).getChildAt(1)).getChildAt(0)).getChildAt(1);
        saf.setChecked(true);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, chooser.getAction());
        assertTrue(preferences().getBoolean("preference_using_saf", false));
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3APictures%2FTrip");
        // Delivering the picked tree as the picker's result maps the save folder to Pictures/Trip
        // under external storage.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(tree));
        idle();
        assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "Pictures/Trip"), saveFolder());
    }

    @Test
    public void aCameraWithoutTheListGetsTheNoSupportedTitle() {
        start();
        // The other camera offers no scene modes, so its scene control is hidden. Opening the
        // popup by name still works, and its first child is only the "No Supported Scene mode"
        // title.
        click(R.id.switch_camera);
        assertEquals(View.GONE, view(R.id.current_scene_mode).getVisibility());
        activity.getMainUI().showPopup("Scene mode");
        PopupScene popup = popupIn(R.id.popup_scene_container);
        assertEquals("No Supported Scene mode", ((TextView) popup.getChildAt(0)).getText().toString());
    }
}
