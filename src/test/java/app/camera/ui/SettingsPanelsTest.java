/*
 * Exercises the settings popup, the ISO list, the shutter control, the exposure, focus and white
 * balance wheels, and the popdown settings panel on the running screen. isoButtons reads the ISO
 * buttons in layout order and stars the selected one, so a whole list can be compared in one
 * assert. Several tests move through a chain of states, and each assertion depends on the choices
 * made before it, so their steps cannot be reordered freely.
 */
package app.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.antafunny.burstcamera.ScreenTestBase;
import com.intermedia.hd.camera.pro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The settings popup, the ISO panel, the shutter, the wheels and the popdown settings. */
public class SettingsPanelsTest extends ScreenTestBase {

    /**
     * A selected button gets a trailing "*". For example, the list reads auto*, 50, 100 and so on
     * while auto is chosen.
     */
    private List<String> isoButtons() {
        ViewGroup buttons = view(R.id.manual_iso_list_buttons);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            labels.add(button.getText() + (button.isSelected() ? "*" : ""));
        }
        return labels;
    }

    private int visibility(int id) {
        return view(id).getVisibility();
    }

    @Test
    public void settingsPopupOffersThePopupsNoControlOpensAndASecondTapCloses() {
        start();
        // In photo mode the settings popup holds one button, Resolution Mode. A second tap on the
        // same control closes it and hides the container; in video mode the popup holds four
        // entries.
        click(R.id.popup);
        assertTrue(activity.getMainUI().isPopupShown());
        ViewGroup container = view(R.id.popup_container);
        PopupPanel panel = (PopupPanel) container.getChildAt(0);
        assertEquals(1, panel.getChildCount());
        assertEquals("Resolution Mode", ((Button) panel.getChildAt(0)).getText().toString());
        click(R.id.popup);
        assertFalse(activity.getMainUI().isPopupShown());
        assertEquals(View.GONE, container.getVisibility());

        click(R.id.switch_video);
        click(R.id.popup);
        assertEquals(4, ((ViewGroup) container.getChildAt(0)).getChildCount());
    }

    @Test
    public void isoPanelListsTheRangeAndEachChoiceFollowsItsBranch() {
        start("preference_use_camera2", true);
        // With Camera2 on, the list after auto doubles from 50 to 3200, and auto starts selected.
        click(R.id.iso_button);
        assertEquals(View.VISIBLE, visibility(R.id.iso_list_buttons_layout));
        assertEquals(java.util.Arrays.asList("auto*", "50", "100", "200", "400", "800", "1600", "3200"), isoButtons());

        // auto to manual, with a capture result: its exposure time is kept and compensation dimmed
        long metered = activity.getCameraController().getCameraDriver().captureResultExposureTime();
        // Besides copying the metered exposure time, this step forces the scene mode to auto,
        // sends ISO 400 to the driver and announces manual exposure. The compensation button drops
        // to alpha 0.5 and stops being clickable, and the label shows ISO and its value on two
        // lines.
        clickOption("400");
        assertEquals("400", preferences().getString("preference_iso", ""));
        assertEquals(metered, preferences().getLong("preference_exposure_time", 0));
        assertEquals("auto", preferences().getString("preference_scene_mode", ""));
        assertEquals(400, activity.getCameraController().getCameraDriver().captureResultIso());
        assertEquals("Exposure: manual", ShadowToast.getTextOfLatestToast());
        assertFalse(view(R.id.exposure_button).isClickable());
        assertEquals(0.5f, view(R.id.exposure_button).getAlpha(), 1e-6);
        assertEquals("400*", isoButtons().get(4));
        assertEquals("ISO\n400", ((TextView) view(R.id.current_iso_info)).getText().toString());

        // manual to manual
        clickOption("1600");
        // In manual, each new ISO goes straight to the driver. Index 6 is 1600 because auto holds
        // index 0.
        assertEquals(1600, activity.getCameraController().getCameraDriver().captureResultIso());
        assertEquals("1600*", isoButtons().get(6));
        clickOption("200");
        // Rebuilding the buttons from the saved ISO leaves the star only on 200.
        activity.getMainUI().updateIsoButtons();
        assertEquals(java.util.Arrays.asList("auto", "50", "100", "200*", "400", "800", "1600", "3200"), isoButtons());
        // The default exposure time is 1/30 s in nanoseconds: 1000000000 / 30 = 33333333.
        activity.getMainUI().saveDefaultExposureTime();
        assertEquals(1000000000L / 30, preferences().getLong("preference_exposure_time", 0));

        // back to auto
        clickOption("auto");
        // Returning to auto leaves the stored exposure time untouched and makes compensation
        // clickable again. The driver still reports the last manual ISO, 200.
        assertEquals(1000000000L / 30, preferences().getLong("preference_exposure_time", 0));
        assertEquals("Exposure: auto", ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.exposure_button).isClickable());
        assertEquals(200, activity.getCameraController().getCameraDriver().captureResultIso());
    }

    @Test
    public void isoAutoToManualWithoutACaptureResultKeepsTheExposureTime() {
        start("preference_use_camera2", true);
        // With the preview stopped there is no capture result to copy, so choosing 800 stores the
        // ISO but writes no exposure time.
        activity.setPreviewActive(false);
        click(R.id.iso_button);
        clickOption("800");
        assertEquals("800", preferences().getString("preference_iso", ""));
        assertFalse(preferences().contains("preference_exposure_time"));
    }

    @Test
    public void isoWithoutARangeGoesStraightToTheCamera() {
        start();
        click(R.id.switch_camera);
        click(R.id.iso_button);
        // The other camera has no ISO range and lists fixed values from auto to 800. A choice
        // there is stored and marked with no range handling, and its scene control stays hidden.
        assertEquals(java.util.Arrays.asList("auto*", "100", "200", "400", "800"), isoButtons());
        clickOption("200");
        assertEquals("200", preferences().getString("preference_iso", ""));
        assertEquals("200*", isoButtons().get(2));
        assertEquals(View.GONE, visibility(R.id.current_scene_mode));
    }

    @Test
    public void shutterSwitchesIsoToManualFromTheCaptureResultOr800() {
        start("preference_use_camera2", true);
        // Opening the shutter wheel while ISO is auto switches to manual, taking the ISO, here
        // 200, from the capture result. A second tap closes the wheel.
        click(R.id.shutter_button);
        assertEquals("200", preferences().getString("preference_iso", ""));
        assertEquals(View.VISIBLE, visibility(R.id.wheeler_shutter_seekbar_layout));
        assertEquals("Exposure: manual", ShadowToast.getTextOfLatestToast());
        click(R.id.shutter_button);
        assertEquals(View.GONE, visibility(R.id.wheeler_shutter_seekbar_layout));

        // With ISO back to auto and no capture result available, the shutter falls back to ISO
        // 800.
        preferences().edit().putString("preference_iso", "auto").commit();
        activity.setPreviewActive(false);
        click(R.id.shutter_button);
        assertEquals("800", preferences().getString("preference_iso", ""));
    }

    @Test
    public void shutterWithoutExposureTimeShowsTheCantChangeToast() {
        start();
        // This camera has no exposure time control, so its shutter button is hidden. Asking for
        // the panel by name only shows a toast and leaves the wheel closed.
        assertEquals(View.GONE, visibility(R.id.shutter_button));
        activity.getMainUI().toggleIsoOrShutterPanel("shutter");
        assertEquals("Exposure time can't be changed on this camera", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(R.id.wheeler_shutter_seekbar_layout));
    }

    @Test
    public void wheelsHideEachOther() {
        start("preference_use_camera2", true);
        // Opening a wheel hides the one opened before it, in the order exposure, focus, then white
        // balance. Tapping the white balance text again leaves no panel visible.
        CameraOverlay overlay = activity.getMainUI();
        click(R.id.exposure_button);
        assertEquals(View.VISIBLE, visibility(R.id.exposure_wheeler_layout));
        click(R.id.manual_focus);
        assertEquals(View.VISIBLE, visibility(R.id.wheeler_focus_seekbar_layout));
        assertEquals(View.GONE, visibility(R.id.exposure_wheeler_layout));
        click(R.id.txt_current_wb);
        assertEquals(View.VISIBLE, visibility(R.id.manual_white_balance_container));
        assertEquals(View.GONE, visibility(R.id.wheeler_focus_seekbar_layout));
        assertTrue(overlay.isAnyPanelVisible());
        click(R.id.txt_current_wb);
        assertFalse(overlay.isAnyPanelVisible());

        // The ISO list also counts as a panel, so the exposure button closes it.
        overlay.showExposureControl("ISO");
        assertEquals(View.VISIBLE, visibility(R.id.iso_list_buttons_layout));
        click(R.id.exposure_button);
        assertEquals(View.GONE, visibility(R.id.iso_list_buttons_layout));
    }

    @Test
    public void popdownTogglesFlipTheirSettingAndShowIt() {
        SensorManager sensors = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is registered before start so that the auto-level toggle can turn on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        start("preference_use_camera2", true);
        click(R.id.settings);
        assertEquals(View.VISIBLE, visibility(R.id.popdown_setting_layout));
        int[] toggles = {R.id.show_grid_btn, R.id.show_angle_btn, R.id.anti_shake_btn_switcher, R.id.location_switcher_btn,
                R.id.stamp_photo_btn, R.id.face_detect_switcher_btn, R.id.sound_btn_switcher, R.id.focus_peaking_btn,
                R.id.zebra_stripes_btn, R.id.histogram_btn, R.id.max_brightness_btn, R.id.selfie_mirror_btn};
        // Each toggle flips between alpha 1.0 and 0.5. The assert message is the view's resource
        // name, so a failing toggle names itself.
        for (int id : toggles) {
            float before = view(id).getAlpha();
            click(id);
            assertEquals(activity.getResources().getResourceEntryName(id), before == 1.0f ? 0.5f : 1.0f, view(id).getAlpha(), 1e-6);
        }
        // After one click each, auto-level is on, the grid is 3x3 and front mirroring is set to
        // no. Max brightness raises the window brightness to 1.0.
        assertTrue(preferences().getBoolean("preference_auto_stabilise", false));
        assertEquals("preference_grid_3x3", preferences().getString("preference_grid", ""));
        assertEquals("preference_front_camera_mirror_no", preferences().getString("preference_front_camera_mirror", ""));
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 1e-6);

        assertEquals("NR\nSTD", ((TextView) view(R.id.nr_text)).getText().toString());
        // Noise reduction cycles from STD to OFF, shown on two lines.
        click(R.id.nr_mode);
        assertEquals("NR\nOFF", ((TextView) view(R.id.nr_text)).getText().toString());

        // The upgrade entry is shown and the pro feature view is gone. Tapping settings again
        // hides the panel.
        assertEquals(View.VISIBLE, visibility(R.id.upgrade_pro));
        assertEquals(View.GONE, visibility(R.id.pro_feature));
        click(R.id.settings);
        assertEquals(View.GONE, visibility(R.id.popdown_setting_layout));
    }
}
