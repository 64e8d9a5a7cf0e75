/*
 * Drives the camera screen's on-screen controls for a MainActivity. It turns icons to follow the
 * device, opens and closes the manual setting panels and popups, maps hardware keys to camera
 * actions, and refreshes button icons, labels and alpha from SharedPreferences and the camera
 * controller. onOrientationChanged snaps the sensor angle and calls refreshLayout, which computes
 * buttonRotation and animates the icons and popup containers to it. The panel toggles first close
 * open popups through closeAllPanels and hidePopdownLayout, then hide the other setting panels
 * through hideSettingPanels before showing their own. The popupShown, modePopupShown and
 * expBrkShown flags, with the cached popupPanel and modeView, record which popup is open; the
 * close methods clear them in an order that stops each close/dismiss pair from calling the other
 * again.
 */
package app.camera.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import settings.PrefKeys;
import com.antafunny.burstcamera.MainActivity;
import com.intermedia.hd.camera.pro.R;
import preview.CameraController;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Holds view logic only: views are looked up by id on the activity each time they are needed, and
 * the only views kept in fields are the two popup contents, the ISO button list and its cache.
 */
public class CameraOverlay {
    /**
     * Cleared on every full layout refresh and returned as is by getPopupAnchor.
     */
    private View popupAnchor = null;

    /**
     * Source of every view, preference and the camera controller used in this class.
     */
    private final MainActivity activity;
    /**
     * Settings popup content, built on the first showSettingsPopup and reused until dismissPopup
     * sets it to null.
     */
    private PopupPanel popupPanel;
    /**
     * Mode popup content for showPopup; closeModePopup sets it to null, so the next showPopup
     * builds a fresh one for the requested popup type.
     */
    private PopupScene modeView;

    private boolean autoHideEnabled = false;

    /**
     * Set by applyGuiHidden; while it is true, showGui returns at once without touching any view.
     */
    private boolean guiHidden; // whether the GUI is currently hidden
    /**
     * Set on key down and cleared on key up for each volume key, so handleKeyDown can tell when
     * both are held together, which the volume_focus setting treats as a shutter press.
     */
    private boolean volumeUpHeld;
    private boolean volumeDownHeld;

    /**
     * Re-read from preferences at the start of every layout update, so the initial value only
     * holds until the first refresh.
     */
    private UiPlacement uiPlacement = UiPlacement.UIPLACEMENT_RIGHT;
    /**
     * Set by onOrientationChanged only around its refreshLayout call; while true the rotate
     * helpers skip setRotation and animate from each view's present angle.
     */
    public boolean rotationChanging; // true during rotation
    /**
     * Starts at 0 and changes only when the sensor angle moves more than 60 degrees away from it.
     */
    private int snappedRotation;      // device rotation snapped to 0, 90, 180 or 270 degrees
    /**
     * Computed by updateLayoutForRotation as a multiple of 90 from -90 to 270; it is passed to the
     * camera controller, to every rotated view and to the ISO button builder.
     */
    public int buttonRotation; // compensation to apply to UI buttons to take into account different phone orientations


    /**
     * Navigation bar size in pixels from the platform dimension resources; 0 until the first
     * layout update, and used by updateNavbarPadding as left padding.
     */
    int navbarHeight;

    /**
     * showGui makes the main controls VISIBLE only when both this flag and showGuiVideo are true;
     * the center bar group depends on this photo flag alone.
     */
    private boolean showGuiPhoto = true; // whether GUI is enabled (in photo mode)
    private boolean showGuiVideo = true; // whether GUI is enabled (in video mode)

    /**
     * Returned by PopupPanel.createButtons in populateIsoPanel and iterated by updateIsoButtons,
     * so populateIsoPanel has to run before that method reaches its loop.
     */
    private List<View> isoButtons;       // cached ISO buttons

    // Views of the ISO buttons, filled when the buttons are created
    private final Map<String, View> viewCache = new Hashtable<>();

    /**
     * Fallback button for updateIsoButtons when the stored ISO matches no button text: 1 after a
     * range-based list is built, -1 for a fixed list, which turns the fallback off.
     */
    private int selectedIsoIndex = -1;

    /**
     * True while the settings popup is attached to popup_container; showSettingsPopup sets it and
     * closePopup clears it.
     */
    private volatile boolean popupShown;
    /**
     * True while a showPopup container holds modeView; cleared only in closeAllPanels.
     */
    private volatile boolean modePopupShown;
    /**
     * Set when showPopup opens the exposure bracket, interval shot, video speed or fast burst
     * popup, so that closing it pushes the changed settings to the camera with a toast.
     */
    private volatile boolean expBrkShown;

    /**
     * Loaded once in the constructor and reused by every showPopup call for the flash/timer and
     * focus/white balance/color effect containers.
     */
    Animation slideDownAnimation;
    Animation slideRightAnimation;

    /**
     * readUiPlacement maps "ui_left" and "ui_top" to their constants; any other stored string,
     * including "ui_right", becomes UIPLACEMENT_RIGHT.
     */
    enum UiPlacement {
        UIPLACEMENT_RIGHT,
        UIPLACEMENT_LEFT,
        UIPLACEMENT_TOP,
    }


    /**
     * Looks up seek bars, the gallery and several buttons by id, so the activity must already have
     * inflated the layout holding them; a missing id makes findViewById return null and the
     * following call on it throws.
     */
    public CameraOverlay(MainActivity activity) {
        this.activity = activity;
        slideDownAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide_down);
        slideRightAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide_right);
        // Apply seekbar tints programmatically
        tintSeekBars();
        clearImageBackground(R.id.gallery); // Clear the gallery background

        // Use helper to dim buttons
        dimButton(R.id.settings);
        dimButton(R.id.popup);
        dimButton(R.id.current_scene_mode2);    // Scene mode button
        dimButton(R.id.audio_control);
        dimButton(R.id.trash);
        dimButton(R.id.share);

    }


    // Helper methods
    private void dimButton(int buttonId) {
        // The result is cast to ImageButton on assignment, so every id passed here must name an
        // ImageButton or a ClassCastException follows.
        ImageButton button = activity.findViewById(buttonId);
        // A grey of 63 per channel at alpha 63 of 255 replaces any drawable background the layout
        // gave the button.
        button.setBackgroundColor(Color.argb(63, 63, 63, 63)); // 25% opacity
    }

    private void clearImageBackground(int viewId) {
        ImageView view = activity.findViewById(viewId);
        // A fully transparent color replaces any drawable background set in the layout, leaving
        // only the image.
        view.setBackgroundColor(Color.TRANSPARENT); // Clear background
    }

    /**
     * Falls back to "ui_top" when the preference was never saved, so a fresh install lays out as
     * UIPLACEMENT_TOP.
     */
    private UiPlacement readUiPlacement() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String uiPlacementPref = sharedPreferences.getString("preference_ui_placement", "ui_top");
        switch (uiPlacementPref) {
            case "ui_left":
                return UiPlacement.UIPLACEMENT_LEFT;
            case "ui_top":
                return UiPlacement.UIPLACEMENT_TOP;
            default:
                return UiPlacement.UIPLACEMENT_RIGHT;
        }
    }

    /**
     * Gives the zoom, exposure and ISO seek bars a light grey progress tint and a white thumb; the
     * tint-list setters used here need API 21 or higher.
     */
    private void tintSeekBars() {
        int lightGrey = Color.argb(255, 240, 240, 240);
        int white = Color.argb(255, 255, 255, 255);

        ColorStateList progressTint = ColorStateList.valueOf(lightGrey);
        ColorStateList thumbTint = ColorStateList.valueOf(white);

        SeekBar zoomSeekBar = activity.findViewById(R.id.zoom_seekbar);
        zoomSeekBar.setProgressTintList(progressTint);
        zoomSeekBar.setThumbTintList(thumbTint);

        SeekBar exposureSeekBar = activity.findViewById(R.id.exposure_seekbar);
        exposureSeekBar.setProgressTintList(progressTint);
        exposureSeekBar.setThumbTintList(thumbTint);

        SeekBar isoSeekBar = activity.findViewById(R.id.iso_seekbar);
        isoSeekBar.setProgressTintList(progressTint);
        isoSeekBar.setThumbTintList(thumbTint);
    }


    /**
     * Return the height of navigation bar for the device
     *
     * @param context  the app's context
     * @param rotation the phone's rotation
     * @return the height of navigation bar for the device
     */
    private int getNavigationBarHeight(Context context, int rotation) {

        Resources resources = context.getResources();
        String orientationStatus = "";
        // Any rotation value other than 1 selects the "_landscape" variant of the platform
        // dimension name.
        if (rotation != 1) {
            // landscape
            orientationStatus = "_landscape";
        }
        int id = resources.getIdentifier("navigation_bar_height" + orientationStatus, "dimen", "android");
        // getIdentifier returns 0 when the platform defines no such dimension, and the method then
        // reports 0 instead of failing.
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }


    /* Sets rotation + animates a view from its current rotation to the new rotation, taking care not to rotate through the long
       way round if the rotation were to wraparound 360 degrees.
     */
    private void rotateViewBy(View view, final float rotate_to) {
        // During an orientation change the view keeps its present angle, so the animation starts
        // from where it is. Otherwise the rotation is set to the target first, which leaves
        // rotate_by at 0 and makes the animation a no-op.
        // don't set rotation if rotation changing as the rotation may just be an animation callback
        if (!rotationChanging)
            view.setRotation(rotate_to); // first set, so subsequent wraparounds work correctly

        // Example during a rotation change: view at 180, target -90 gives -270, below -181, so 360
        // is added and the view turns +90 instead of three quarters the other way. The 181
        // threshold lets a difference of exactly 180 pass unchanged.
        float rotate_by = rotate_to - view.getRotation();
        if (rotate_by > 181.0f) {
            rotate_by -= 360.0f;
        } else if (rotate_by < -181.0f) {
            rotate_by += 360.0f;
        }
        final int duration_ms = 100;
        // Turns the view by the computed delta over 100 ms, easing in and out.
        view.animate().rotationBy(rotate_by).setDuration(duration_ms).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }


    /* Like rotateViewBy(), but turns the view a further 90 degrees.
     */
    private void rotateIconView(final View view, float rotate_to) {
        // Both paths end with the view at rotate_to + 90, modulo 360. After setRotation the
        // difference is 0, and the view turns only the extra 90.
        // don't set rotation if rotation changing as the rotation may just be an animation callback
        if (!rotationChanging)
            view.setRotation(rotate_to); // first set, so subsequent wraparounds work correctly

        float rotate_by = rotate_to - view.getRotation();
        if (rotate_by > 181.0f) {
            rotate_by -= 360.0f;
        } else if (rotate_by < -181.0f) {
            rotate_by += 360.0f;
        }
        // Example during a change: the view rests at 90 from an earlier target of 0; a new target
        // of 90 gives a difference of 0, plus 90, so it turns a quarter and ends at 180.
        rotate_by = rotate_by + 90;
        Log.d("rotate_by", " "+rotate_by);
        // rotate_by is now the difference to rotate, taking into account possible wraparound
        final int duration_ms = 100;
        view.animate().rotationBy(rotate_by).setDuration(duration_ms).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }


    /**
     * Recomputes buttonRotation from the snapped device angle and the display rotation, hands it
     * to the camera controller and reads the navigation bar height on every call. With onResume
     * false it also animates every icon and popup container to the new angle, refreshes the white
     * balance label, resizes three seek bars and redraws the capture buttons.
     */
    private void updateLayoutForRotation(boolean onResume) {
        // The system orientation decides the extra -90 degree correction applied further down.
        boolean is_portrait = activity.getSystemOrientation() == MainActivity.Orientation.PORTRAIT;

        // Re-read here so a placement change made in settings takes effect on the next refresh.
        uiPlacement = readUiPlacement();

        // Get the current rotation from the activity's window manager
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Stays 0 if getRotation returns a value outside the four Surface constants.
        int displayDegrees = 0;

        // Convert rotation constant to degrees
        switch (rotation) {
            case Surface.ROTATION_0:
                displayDegrees = 0;
                break;
            case Surface.ROTATION_90:
                displayDegrees = 90;
                break;
            case Surface.ROTATION_180:
                displayDegrees = 180;
                break;
            case Surface.ROTATION_270:
                displayDegrees = 270;
                break;
        }

        // Example: device snapped to 90 with display ROTATION_0 gives a sum of 90, relative 90,
        // rotatedValue (360 - 90) % 360 = 270, and 180 in portrait. Device at 0 in portrait gives
        // 0, then -90.
        int rotationSum = snappedRotation + displayDegrees;

        // Combined rotation of device and display
        int relativeRotation = rotationSum % 360;

        // Turning the icons by the negative of the combined rotation keeps them upright; the outer
        // % 360 maps a relative rotation of 0 to 0 rather than 360.
        int rotatedValue = (360 - relativeRotation) % 360;
        if (is_portrait) {
            rotatedValue -= 90;
        }
        buttonRotation = rotatedValue;

        // The camera controller receives the same angle the icons are animated to.
        activity.getCameraController().setUiRotation(buttonRotation);
        // get display size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.d("display height = ", String.valueOf(displayMetrics.heightPixels));
        Log.d("display width = ", String.valueOf(displayMetrics.widthPixels));

        // The snapped device angle in degrees is what chooses between the portrait and landscape
        // navigation bar dimension.
        navbarHeight = getNavigationBarHeight(activity, snappedRotation);
        Log.d("navbar_height = ", String.valueOf(navbarHeight));

        // With onResume true this whole block of view rotations is skipped; only the values
        // computed above are refreshed.
        if (!onResume) {
            // Any popup anchor recorded earlier is cleared on each full refresh.
            popupAnchor = null;
            View gui_anchor = activity.findViewById(R.id.gui_anchor);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gui_anchor.getLayoutParams();

            // Standard view rotations
            rotateIconView(gui_anchor, buttonRotation);
            rotateIconView(activity.findViewById(R.id.gallery), buttonRotation);
            rotateIconView(activity.findViewById(R.id.settings), buttonRotation);
            rotateViewBy(activity.findViewById(R.id.popup_scene_container), buttonRotation);
            rotateViewBy(activity.findViewById(R.id.popup_container), buttonRotation);
            rotateViewBy(activity.findViewById(R.id.popup_wrapped_container), buttonRotation);
            rotateViewBy(activity.findViewById(R.id.popup_exit_dialog), buttonRotation);

            rotateIconView(activity.findViewById(R.id.switch_camera_layout), buttonRotation);
            rotateIconView(activity.findViewById(R.id.current_aperture_button), buttonRotation);
            rotateIconView(activity.findViewById(R.id.current_flash), buttonRotation);
            rotateIconView(activity.findViewById(R.id.ic_photo_mode), buttonRotation);
            rotateIconView(activity.findViewById(R.id.audio_control), buttonRotation);
            rotateIconView(activity.findViewById(R.id.txt_focus_auto), buttonRotation);
            rotateIconView(activity.findViewById(R.id.img_infinite), buttonRotation);

            rotateIconView(activity.findViewById(R.id.purchase_dialog), buttonRotation);


            float density = activity.getResources().getDisplayMetrics().density;
            int result = displayMetrics.heightPixels / Math.round(density) / 5; // 5th part of display
            Log.d("Height Display", String.valueOf(result));

            rotateIconView(activity.findViewById(R.id.ic_photo_mode_layout), buttonRotation);
            rotateIconView(activity.findViewById(R.id.pager_main), buttonRotation);
            rotateIconView(activity.findViewById(R.id.pager_tab_strip), buttonRotation);
            rotateIconView(activity.findViewById(R.id.exposure_button), buttonRotation);
            rotateIconView(activity.findViewById(R.id.iso_button), buttonRotation);
            rotateIconView(activity.findViewById(R.id.shutter_button), buttonRotation);
            rotateIconView(activity.findViewById(R.id.current_focus_button), buttonRotation);
            rotateIconView(activity.findViewById(R.id.current_wb), buttonRotation);
            rotateIconView(activity.findViewById(R.id.current_scene_mode), buttonRotation);
            rotateIconView(activity.findViewById(R.id.current_filter), buttonRotation);
            rotateIconView(activity.findViewById(R.id.set_timer_layout), buttonRotation);
            rotateIconView(activity.findViewById(R.id.show_grid), buttonRotation);
            rotateIconView(activity.findViewById(R.id.trash), buttonRotation);
            rotateIconView(activity.findViewById(R.id.share), buttonRotation);

            rotateIconView(activity.findViewById(R.id.take_photo), buttonRotation);
            rotateIconView(activity.findViewById(R.id.switch_video), buttonRotation);
            rotateIconView(activity.findViewById(R.id.pause_video), buttonRotation);
            rotateIconView(activity.findViewById(R.id.take_photo_when_video_recording), buttonRotation);
            rotateIconView(activity.findViewById(R.id.manual_focus), buttonRotation);
            rotateIconView(activity.findViewById(R.id.txt_wb_seekbar), buttonRotation);
            rotateIconView(activity.findViewById(R.id.txt_wb_seekbar_auto), buttonRotation);
            rotateIconView(activity.findViewById(R.id.ic_shutter_seekbar), buttonRotation);
            rotateIconView(activity.findViewById(R.id.txt_shutter_seekbar_auto), buttonRotation);
            rotateIconView(activity.findViewById(R.id.txt_iso_seekbar), buttonRotation);
            rotateIconView(activity.findViewById(R.id.txt_iso_seekbar_auto), buttonRotation);
            rotateIconView(activity.findViewById(R.id.exposure_lock_button), buttonRotation);
            rotateIconView(activity.findViewById(R.id.txt_exp), buttonRotation);
            rotateIconView(activity.findViewById(R.id.ic_audio_disabled), buttonRotation);
            rotateIconView(activity.findViewById(R.id.ic_face_detection), buttonRotation);
            rotateIconView(activity.findViewById(R.id.ic_gps_location), buttonRotation);
            rotateIconView(activity.findViewById(R.id.memory_left_info), buttonRotation);
            rotateIconView(activity.findViewById(R.id.current_res_info), buttonRotation);
            rotateIconView(activity.findViewById(R.id.current_aperture), buttonRotation);
            rotateIconView(activity.findViewById(R.id.current_auto_exp_info), buttonRotation);
            rotateIconView(activity.findViewById(R.id.current_iso_info), buttonRotation);
            rotateIconView(activity.findViewById(R.id.txt_current_shutter_info), buttonRotation);
            rotateIconView(activity.findViewById(R.id.current_resolution_text), buttonRotation);
            rotateIconView(activity.findViewById(R.id.current_jpg_raw_txt), buttonRotation);

            rotateIconView(activity.findViewById(R.id.current_bitrate_text), buttonRotation);
            rotateIconView(activity.findViewById(R.id.current_jpg_quality_txt), buttonRotation);
            rotateIconView(activity.findViewById(R.id.current_fps_text), buttonRotation);
            rotateIconView(activity.findViewById(R.id.enable_mic_icon), buttonRotation);

            rotateIconView(activity.findViewById(R.id.show_angle_icon), buttonRotation);
            rotateIconView(activity.findViewById(R.id.anti_shake_icon), buttonRotation);
            rotateIconView(activity.findViewById(R.id.location_switcher_icon), buttonRotation);
            rotateIconView(activity.findViewById(R.id.stamp_photo_icon), buttonRotation);
            rotateIconView(activity.findViewById(R.id.face_detect_icon), buttonRotation);
            rotateIconView(activity.findViewById(R.id.sound_btn_icon), buttonRotation);
            rotateIconView(activity.findViewById(R.id.save_folder_icon), buttonRotation);
            rotateIconView(activity.findViewById(R.id.app_info_icon), buttonRotation);
            rotateIconView(activity.findViewById(R.id.nr_text), buttonRotation);
            rotateIconView(activity.findViewById(R.id.fp_text), buttonRotation);
            rotateIconView(activity.findViewById(R.id.zebra_stripes_icon), buttonRotation);
            rotateIconView(activity.findViewById(R.id.upgrade_pro), buttonRotation);
            rotateIconView(activity.findViewById(R.id.histogram_icon), buttonRotation);
            rotateIconView(activity.findViewById(R.id.brightness_icon), buttonRotation);
            rotateIconView(activity.findViewById(R.id.api_text), buttonRotation);


            rotateIconView(activity.findViewById(R.id.histogram_layout), buttonRotation);
            rotateIconView(activity.findViewById(R.id.ic_use_location_layout), buttonRotation);
            // The popup button is turned without the extra 90 degrees the surrounding icons get.
            rotateViewBy(activity.findViewById(R.id.popup), buttonRotation);

            TextView textWB = activity.findViewById(R.id.txt_current_wb);
            // Update WB value
            if (activity.getCameraController().supportsWhiteBalanceTemperature()) {
                String wbValue = activity.getApplicationInterface().getWhiteBalancePref();
                int selectedTemp = activity.getApplicationInterface().getWhiteBalanceTemperaturePref();
                Log.d("WB Value :", wbValue);
                String displayText;
                // Example: Camera2 with "manual" and a stored temperature of 5000 shows "5000k";
                // every other case shows the stored preference string as it is.
                if (activity.getCameraController().isUsingCamera2() && wbValue.equals("manual")) {
                    displayText = selectedTemp + "k";
                } else {
                    displayText = wbValue;
                }
                textWB.setText(displayText);
            }

        }
        if (!onResume) {
            // Example at density 2.0 with buttonRotation 0: 300 dp gives (int) 600.5 = 600 px wide
            // and 50 dp gives 100 px tall; at -90, 90 or 270 the width drops to 200 dp, 400 px.
            // Adding 0.5 before the int cast rounds to the nearest pixel.
            int widthDp = (buttonRotation == 0 || buttonRotation == 180) ? 300 : 200;
            float density = activity.getResources().getDisplayMetrics().density;
            int width = (int) (widthDp * density + 0.5f);
            int height = (int) (50 * density + 0.5f);

            View exposureSeekBar = activity.findViewById(R.id.exposure_seekbar2);
            RelativeLayout.LayoutParams exposureLayout = (RelativeLayout.LayoutParams) exposureSeekBar.getLayoutParams();
            exposureLayout.width = width;
            exposureLayout.height = height;
            exposureSeekBar.setLayoutParams(exposureLayout);

            View isoSeekBar = activity.findViewById(R.id.iso_seekbar);
            RelativeLayout.LayoutParams isoSeekBarParams = (RelativeLayout.LayoutParams) isoSeekBar.getLayoutParams();
            isoSeekBarParams.width = width;
            isoSeekBarParams.height = height;
            isoSeekBar.setLayoutParams(isoSeekBarParams);

            View exposureTimeSeekBar = activity.findViewById(R.id.exposure_time_seekbar);
            RelativeLayout.LayoutParams exposureTimeParams = (RelativeLayout.LayoutParams) exposureTimeSeekBar.getLayoutParams();
            exposureTimeParams.width = width;
            exposureTimeParams.height = height;
            exposureTimeSeekBar.setLayoutParams(exposureTimeParams);
        }

        // Refresh the capture buttons for the new layout
        if (!onResume) {
            // Runs after the icons were turned, so the capture and switch buttons get the icon,
            // tag and description of the current mode.
            updateCaptureButtons();
        }
    }


    /**
     * Returns true when the key was consumed and false to let the system handle it, for example a
     * volume key with an unrecognised volume-key setting, or a media key while no wired headset is
     * reported.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a camera key press takes a photo; its repeats fall through to
        // the focus branch further down.
        if (keyCode == KeyEvent.KEYCODE_CAMERA && event.getRepeatCount() == 0) {
            activity.takePicture(false);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_STOP
        ) {

            // The held flags are set before the preference and headset checks, so they track both
            // volume keys even when this press is not consumed.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                volumeUpHeld = true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                volumeDownHeld = true;
            }
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // An unset preference means volume_zoom.
            String value = sharedPreferences.getString("preference_volume_keys", "volume_zoom");

            if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
                // A media key with any setting other than volume_take_photo is passed on unless a
                // wired headset is reported; a null AudioManager counts as no headset.
                if (!value.equals("volume_take_photo")) {
                    AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager == null || !audioManager.isWiredHeadsetOn()) {
                        // media keys are only handled while a wired headset is plugged in, unless they are set to take a photo
                        return false;
                    }
                }
            }

            // Each recognised setting consumes the key; an unrecognised one leaves the switch and
            // the method returns false.
            switch (value) {
                case "volume_focus":
                    if (volumeUpHeld && volumeDownHeld) {
                        // both volume keys held: take a photo
                        activity.takePicture(false);
                    } else if (activity.getCameraController().getCurrentFocusValue() != null && activity.getCameraController().getCurrentFocusValue().equals("focus_mode_manual2")) {
                        // In manual focus, volume up calls changeFocusDistance(-1) and volume down
                        // +1, so every repeat event moves the focus distance one step.
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                            activity.changeFocusDistance(-1);
                        } else {
                            activity.changeFocusDistance(1);
                        }
                    } else if (event.getDownTime() == event.getEventTime() && !activity.getCameraController().isFocusWaiting()) {
                        // only focus on the initial key press, not on repeats
                        activity.getCameraController().requestAutoFocus();
                    }
                    return true;
                case "volume_zoom":
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        activity.zoomIn();
                    } else {
                        activity.zoomOut();
                    }
                    return true;
                case "volume_take_photo":
                    activity.takePicture(false);
                    return true;
                case "volume_exposure":
                    // Without an open camera driver nothing changes, though the key is still
                    // consumed.
                    if (activity.getCameraController().getCameraDriver() != null) {
                        String current_iso = sharedPreferences.getString("preference_iso", "auto");
                        Log.d("MainUI", "ISO Get " + current_iso);
                        // Any stored ISO other than "auto" counts as manual; then the keys step
                        // ISO, but only with ISO range support, and in auto they step exposure
                        // compensation.
                        boolean current_iso_is_manual = !current_iso.equals("auto");
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                            if (current_iso_is_manual) {
                                if (activity.getCameraController().supportsIsoRange()) {
                                    activity.changeIso(1);
                                }
                            } else {
                                activity.changeExposure(1);
                            }
                        } else {
                            if (current_iso_is_manual) {
                                if (activity.getCameraController().supportsIsoRange()) {
                                    activity.changeIso(-1);
                                }
                            } else {
                                activity.changeExposure(-1);
                            }
                        }
                    }
                    return true;
                case "volume_really_nothing":
                    // do nothing
                    return true;
                case "volume_auto_stabilise":
                    if (activity.supportsAutoStabilise()) {
                        // Flips the stored flag, shows an on/off toast, refreshes the overlay
                        // settings and closes the settings popup.
                        boolean auto_stabilise = !sharedPreferences.getBoolean("preference_auto_stabilise", false);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("preference_auto_stabilise", auto_stabilise);
                        editor.apply();

                        String message = activity.getResources().getString(R.string.preference_auto_stabilise) + ": " + activity.getResources().getString(auto_stabilise ? R.string.on : R.string.off);
                        activity.getCameraController().showToast(activity.getToastAnchor(), message);

                        activity.getApplicationInterface().getOverlay().updateSettings();
                        dismissPopup();
                    } else {
                        activity.getCameraController().showToastResource(activity.getToastAnchor(), R.string.auto_stabilise_not_supported);
                    }
                    return true;
            }
            // Reached only when the volume-key setting matches none of the cases above.
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_FOCUS) {
            // focus key, or camera key held down: focus on the initial key press only
            if (event.getDownTime() == event.getEventTime() && !activity.getCameraController().isFocusWaiting()) {
                activity.getCameraController().requestAutoFocus();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu opens settings and the zoom keys step zoom; these and the focus branch all
            // reach the final return true.
            activity.openSettings();
        } else if (keyCode == KeyEvent.KEYCODE_ZOOM_IN) {
            activity.zoomIn();
        } else if (keyCode == KeyEvent.KEYCODE_ZOOM_OUT) {
            activity.zoomOut();
        } else {
            return false;
        }
        return true;
    }


    /**
     * Only the volume-key held flags change; every other key up is ignored and nothing is reported
     * back.
     */
    public void handleKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                volumeUpHeld = false;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                volumeDownHeld = false;
                break;
        }
    }


    /**
     * Stores the flag for the given mode only, then reruns showGui, which applies both stored
     * flags together.
     */
    public void setShowGui(boolean show_gui, boolean is_video) {
        if (is_video)
            this.showGuiVideo = show_gui;
        else
            this.showGuiPhoto = show_gui;
        showGui();
    }


    /**
     * Builds, shows and returns an alert with OK and a "don't show again" button; the latter
     * writes true under preferenceKey, and this method never reads that key itself.
     */
    public AlertDialog createDontShowAgainDialog(int titleId, int messageId, final String preferenceKey) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Set dialog properties
        builder.setTitle(titleId);

        // A messageId of 0 gives a dialog with a title only.
        if (messageId != 0) {
            builder.setMessage(messageId);
        }

        // OK has no listener; the dialog just closes, which still runs the dismiss listener set
        // below.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(R.string.dont_show_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(preferenceKey, true);
                editor.apply();
            }
        });

        // Camera window flags and the preview are turned off before the dialog shows; the dismiss
        // listener restores only the window flags, after calling onDialogDismissed.
        activity.setCameraWindowFlags(false);
        activity.setPreviewActive(false);

        // Prepare dialog instance
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        activity.onDialogDismissed();
                        activity.setCameraWindowFlags(true);
                    }
                }
        );

        // Shown through the activity rather than by calling show on the dialog directly.
        activity.showAlert(dialog);

        return dialog;
    }

    /**
     * Handles changes in phone orientation.
     * Snaps the orientation to the nearest 90-degree increment to minimize unnecessary updates.
     */
    public void onOrientationChanged(int orientation) {
        // ORIENTATION_UNKNOWN arrives when the device lies close to flat; ignoring it keeps the
        // last snapped angle.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;
        // Shortest angular distance to the current snap: orientation 350 against a snap of 0 gives
        // 350, folded to 10.
        int delta_rotation = Math.abs(orientation - snappedRotation);
        if (delta_rotation > 180) delta_rotation = 360 - delta_rotation;
        // only change rotation if at least 60 degrees different
        if (delta_rotation > 60) {
            // Rounds to the nearest multiple of 90: (70 + 45) / 90 * 90 = 90; 359 gives 404 / 90 *
            // 90 = 360, which % 360 turns into 0.
            int new_rotation = ((orientation + 45) / 90 * 90) % 360;
            if (new_rotation != snappedRotation) {
                this.snappedRotation = new_rotation;
                // rotationChanging is true only for the duration of refreshLayout, so the views
                // animate from their present angles; it is reset right after, while the started
                // animations keep running.
                rotationChanging = true;
                refreshLayout();
                rotationChanging = false;
            }
        }

    }

    /**
     * Undoes hideBars: seek bars, center bar and aperture button always become visible, the
     * histogram and location layouts only when their preferences are on, so a disabled one stays
     * hidden.
     */
    public void showBars() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String histogramPref = sharedPreferences.getString("preference_histogram", "preference_histogram_off");
        boolean showLocation = sharedPreferences.getBoolean("preference_location", false);

        View histogramLayout = activity.findViewById(R.id.histogram_layout);
        View locationLayout = activity.findViewById(R.id.ic_use_location_layout);
        View seekbarLayout = activity.findViewById(R.id.seekbar_layout);
        View centerBar = activity.findViewById(R.id.center_bar);
        View apertureButton = activity.findViewById(R.id.current_aperture_button);

        seekbarLayout.setVisibility(View.VISIBLE);
        centerBar.setVisibility(View.VISIBLE);
        apertureButton.setVisibility(View.VISIBLE);

        if (!histogramPref.equals("preference_histogram_off")) {
            histogramLayout.setVisibility(View.VISIBLE);
        }

        if (showLocation) {
            locationLayout.setVisibility(View.VISIBLE);
        }
    }

    public boolean isPopupShown() {
        return popupShown;
    }

    public void toggleIsoOrShutterPanel(String panelType) {
        // GONE is the hidden state every check below compares with; INVISIBLE counts as shown.
        int layoutVisibility = View.GONE;
        // The stored ISO decides whether the shutter button toggles the shutter wheel directly or
        // first switches ISO to manual.
        String currentMode = activity.getApplicationInterface().getIsoPref();

        View isoButtonsLayout = activity.findViewById(R.id.iso_list_buttons_layout);
        View shutterSeekbarLayout = activity.findViewById(R.id.wheeler_shutter_seekbar_layout);

        // Open popups close before any panel visibility is read.
        closeAllPanels();
        hidePopdownLayout();

        if (panelType.equals("ISO")) {
            // A shown ISO list is hidden; a hidden one is rebuilt from scratch after every other
            // setting panel is hidden.
            if (isoButtonsLayout.getVisibility() != layoutVisibility) {
                isoButtonsLayout.setVisibility(layoutVisibility);
            } else {
                hideSettingPanels();
                populateIsoPanel(panelType);
            }
        } else if (panelType.equals("shutter")) {
            // With manual ISO the shutter wheel toggles directly; with auto ISO,
            // populateIsoPanel("shutter") writes a manual ISO and then shows the wheel.
            if (!currentMode.equals("auto")) {
                if (shutterSeekbarLayout.getVisibility() != layoutVisibility) {
                    shutterSeekbarLayout.setVisibility(layoutVisibility);
                } else {
                    hideSettingPanels();
                    shutterSeekbarLayout.setVisibility(View.VISIBLE);
                }
            } else {
                hideSettingPanels();
                populateIsoPanel(panelType);
            }
        }
    }

    public boolean isExpBrkShown() {
        return expBrkShown;
    }


    public void toggleExposureWheel() {
        View exposureLayout = activity.findViewById(R.id.exposure_wheeler_layout);
        closeAllPanels();
        hidePopdownLayout();
        // Panels and popdown are closed even when no camera is open; only the toggle is skipped.
        if (activity.getCameraController().getCameraDriver() == null) {
            return;
        } else if (exposureLayout.getVisibility() != View.GONE) {
            exposureLayout.setVisibility(View.GONE);
        } else {
            // Other setting panels are hidden first, so opening this wheel closes any other
            // setting panel that was open.
            hideSettingPanels();
            exposureLayout.setVisibility(View.VISIBLE);
        }
    }

    public boolean isModePopupShown() {
        return modePopupShown;
    }

    /**
     * Same close-then-toggle pattern as toggleExposureWheel, applied to the focus wheel.
     */
    public void toggleFocusWheel() {
        Log.d("isExposureUIOpen : ", String.valueOf(isAnyPanelVisible()));

        View focusLayout = activity.findViewById(R.id.wheeler_focus_seekbar_layout);
        closeAllPanels();
        hidePopdownLayout();
        if (activity.getCameraController().getCameraDriver() == null) {
            return;
        } else if (focusLayout.getVisibility() != View.GONE) {
            focusLayout.setVisibility(View.GONE);
        } else {
            hideSettingPanels();
            focusLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the same popdown_setting_layout to GONE as hidePopdownLayout does.
     */
    public void hidePopdownSetting() {
        View popdownSetting = activity.findViewById(R.id.popdown_setting_layout);
        popdownSetting.setVisibility(View.GONE);
    }

    /**
     * Both branches return when there is no camera driver; the only difference is that open
     * setting panels are hidden first. With a camera, populateIsoPanel builds the panel for
     * modeType.
     */
    public void showExposureControl(String modeType) {
        Log.d("isExposureUIOpen : ", String.valueOf(isAnyPanelVisible()));
        closeAllPanels();
        hidePopdownLayout();
        if (isAnyPanelVisible()) {
            hideSettingPanels();
            if (activity.getCameraController().getCameraDriver() == null) {
                return;
            }
        } else {
            if (activity.getCameraController().getCameraDriver() == null) {
                return;
            }
        }
        populateIsoPanel(modeType);
    }

    /**
     * Mirror of showBars; the histogram and location layouts are only hidden when their
     * preferences are on, matching the cases in which showBars shows them.
     */
    public void hideBars() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String histogramMode = sharedPreferences.getString("preference_histogram", "preference_histogram_off");
        boolean showLocation = sharedPreferences.getBoolean("preference_location", false);

        View histogramLayout = activity.findViewById(R.id.histogram_layout);
        View locationLayout = activity.findViewById(R.id.ic_use_location_layout);
        View seekbarLayout = activity.findViewById(R.id.seekbar_layout);
        View centerBar = activity.findViewById(R.id.center_bar);
        View apertureButton = activity.findViewById(R.id.current_aperture_button);

        seekbarLayout.setVisibility(View.GONE);
        centerBar.setVisibility(View.GONE);
        apertureButton.setVisibility(View.GONE);

        if (!histogramMode.equals("preference_histogram_off")) {
            histogramLayout.setVisibility(View.GONE);
        }

        if (showLocation) {
            locationLayout.setVisibility(View.GONE);
        }
    }

    public void toggleWhiteBalanceContainer() {
        View whiteBalanceContainer = activity.findViewById(R.id.manual_white_balance_container);
        closeAllPanels();
        hidePopdownLayout();
        // Without a camera driver the popups are still closed, but the container keeps its
        // visibility.
        if (activity.getCameraController().getCameraDriver() == null) {
            return;
        }
        // A hidden container opens after every other setting panel is hidden.
        if (whiteBalanceContainer.getVisibility() == View.GONE) {
            hideSettingPanels();
            whiteBalanceContainer.setVisibility(View.VISIBLE);
        } else {
            whiteBalanceContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Full alpha when the angle line preference is on, half when off; the button stays visible
     * either way.
     */
    public void updateAngleLineButton() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean angleLineEnabled = sharedPreferences.getBoolean("preference_show_angle_line", false);
        View switcherButton = activity.findViewById(R.id.show_angle_btn);

        float alphaValue = angleLineEnabled ? 1.0f : 0.5f;
        switcherButton.setAlpha(alphaValue);
    }


    /**
     * Displays a popup menu with dynamic content based on the provided popup type.
     *
     * @param popupType the type of popup to display (e.g., "Resolution Mode", "Bitrate Mode")
     */
    public void showPopup(final String popupType) {
        // Bars are hidden before the popup shows; closeAllPanels and closePopup call showBars to
        // bring them back.
        hideBars();
        hidePopdownLayout();

        if (popupType.equals("Resolution Mode") || popupType.equals("Bitrate Mode")) {
            hidePopdownSetting();
        }

        ViewGroup popupContainer;
        // Routing by popupType string: each group has its own container, and any unlisted type,
        // such as "Scene mode", uses popup_scene_container.
        if (popupType.equals("Focus Mode") || popupType.equals("White balance") || popupType.equals("Color effect")) {
            popupContainer = activity.findViewById(R.id.popup_button_container);
        } else if (popupType.equals("Flash Mode") || popupType.equals("Timer Mode")) {
            popupContainer = activity.findViewById(R.id.popup_flash_container);
            hidePopdownSetting();
        } else if (popupType.equals("Exposure bracket") || popupType.equals("Interval Shot") ||
                popupType.equals("Video Speed") || popupType.equals("Fast Burst")) {
            // Marks the bracket group so closeAllPanels reapplies the camera settings when this
            // popup closes.
            popupContainer = activity.findViewById(R.id.exp_brk_container);
            expBrkShown = true;
        } else if (popupType.equals("Select Folder") || popupType.equals("Capture Mode") || popupType.equals("Audio Source") || popupType.equals("welcome")) {
            popupContainer = activity.findViewById(R.id.popup_wrapped_container);
            hidePopdownSetting();
        } else {
            popupContainer = activity.findViewById(R.id.popup_scene_container);
        }

        // These three types get zero padding on their container.
        if (popupType.equals("White balance") || popupType.equals("Scene mode") || popupType.equals("Color effect")) {
            popupContainer.setPadding(0, 0, 0, 0);
        }

        // Made visible before the checks below; when a mode popup is already open, closeAllPanels
        // hides all five containers again and this call only closes it.
        popupContainer.setVisibility(View.VISIBLE);

        // An open settings popup is closed so only one kind of popup shows.
        if (isPopupShown()) {
            closePopup();
        }

        // A second showPopup while a mode popup is open acts as a close, whatever popupType is
        // passed.
        if (isModePopupShown()) {
            closeAllPanels();
            return;
        }

        if (activity.getCameraController().getCameraDriver() == null) return;
        hideSettingPanels();

        // Pending camera actions are cancelled and the activity is prepared before any popup
        // content is attached.
        activity.getCameraController().cancelPendingActions();
        activity.prepareForPopup();

        popupContainer.setBackgroundResource(R.drawable.rounded_rectangle);

        // closeAllPanels ends with closeModePopup, which sets modeView to null, so after a close
        // the next call builds a fresh PopupScene for the new popupType.
        if (modeView == null) {
            modeView = new PopupScene(activity, popupType);
        }
        // addView throws if modeView still has a parent, so the container it last sat in must have
        // been emptied by closeAllPanels first.
        popupContainer.addView(modeView);
        modePopupShown = true;

        final ViewGroup finalPopupContainer = popupContainer;

        // Animate the popup once it has been laid out
        ViewTreeObserver viewTreeObserver = finalPopupContainer.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // Removing the listener on its first call makes the animation run once, on the
                // first layout after the content was added.
                finalPopupContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Grows from half size to full around the container center in 100 ms; flash/timer
                // slide down and focus/white balance/color effect slide right instead.
                ScaleAnimation anim = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                anim.setDuration(100);

                if (popupType.equals("Flash Mode") || popupType.equals("Timer Mode")) {
                    finalPopupContainer.startAnimation(slideDownAnimation);
                } else if (popupType.equals("Focus Mode") || popupType.equals("White balance") || popupType.equals("Color effect")) {
                    finalPopupContainer.startAnimation(slideRightAnimation);
                } else {
                    // setAnimation only schedules the animation; it starts on the container's next
                    // drawn frame.
                    finalPopupContainer.setAnimation(anim);
                }
            }
        });
    }


    /**
     * Acts as a toggle: an open settings popup is closed and the call ends; otherwise any mode
     * popup is closed, pending actions are cancelled and the cached or new PopupPanel is attached
     * to popup_container.
     */
    public void showSettingsPopup() {
        hideBars();
        final ViewGroup popupContainer = activity.findViewById(R.id.popup_container);
        popupContainer.setVisibility(View.VISIBLE);

        if (isModePopupShown()) {
            closeAllPanels();
            hidePopdownLayout();
            hideBars();
        }

        // Closing here also sets popupPanel to null through dismissPopup, so the next open builds
        // a new panel.
        if (isPopupShown()) {
            closePopup();
            return;
        }

        if (activity.getCameraController().getCameraDriver() == null) return;
        hideSettingPanels();

        activity.getCameraController().cancelPendingActions();
        activity.prepareForPopup();

        // Black background at alpha 180 of 255.
        popupContainer.setBackgroundColor(Color.BLACK);
        popupContainer.getBackground().setAlpha(180);

        if (popupPanel == null) {
            popupPanel = new PopupPanel(activity);
        }
        // popupPanel has no parent here, because closePopup empties the container and dismissPopup
        // drops the old panel.
        popupContainer.addView(popupPanel);
        popupShown = true;

        // Animate the popup once it has been laid out
        popupContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // refreshLayout runs after the panel is attached, so the popup container is turned
                // to the current buttonRotation; removing the listener next keeps this to a single
                // run.
                refreshLayout();
                popupContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                String ui_placement = PreferenceManager.getDefaultSharedPreferences(activity).getString(PrefKeys.getUiPlacementKey(), "ui_right");
                // The scale-up pivots on the container's right edge and its top for "ui_right",
                // otherwise its bottom; an unset preference reads as "ui_right".
                float pivotY = ui_placement.equals("ui_right") ? 0.0f : 1.0f;
                ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, pivotY);
                anim.setDuration(100);
                popupContainer.setAnimation(anim);
            }
        });
    }

    /**
     * When auto-stabilise is unsupported the button is left untouched; unlike several other switch
     * buttons it is not hidden.
     */
    public void updateAntiShakeButton() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean antiShakeEnabled = sharedPreferences.getBoolean("preference_auto_stabilise", false);

        View antiShakeButton = activity.findViewById(R.id.anti_shake_btn_switcher);

        if (activity.supportsAutoStabilise()) {
            float alphaValue = antiShakeEnabled ? 1.0f : 0.5f;
            antiShakeButton.setAlpha(alphaValue);
        }
    }

    /**
     * Swaps the upgrade and app-info buttons: upgrade shows only when the app's package name
     * differs from one fixed name and Camera2 is in use.
     */
    public void updateUpgradeButton() {
        View appInfoButton = activity.findViewById(R.id.app_info_icon);
        View upgradeButton = activity.findViewById(R.id.upgrade_pro);

        boolean showUpgrade = !activity.getAppPackageInfo().packageName.equals("com.example.hd.camera.pro") && activity.useCamera2();

        if (showUpgrade) {
            upgradeButton.setVisibility(View.VISIBLE);
            appInfoButton.setVisibility(View.GONE);
        } else {
            upgradeButton.setVisibility(View.GONE);
            appInfoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing unless the camera supports an ISO range and some setting panel is open. It then
     * selects exactly the buttons whose text equals the stored ISO, applies the index fallback
     * below, and greys out the exposure compensation button while ISO is manual.
     */
    public void updateIsoButtons() {
        View exposureButton = activity.findViewById(R.id.exposure_button);

        if (activity.getCameraController().supportsIsoRange() && isAnyPanelVisible()) {
            String currentIso = PreferenceManager.getDefaultSharedPreferences(activity).getString("preference_iso", "auto");
            Log.d("MainUI", "current_iso: " + currentIso);
            boolean isCurrentIsoAvailable = false;

            // The list comes from the last populateIsoPanel call, so each button here belongs to
            // the row currently built.
            for (View isoButton : this.isoButtons) {
                Button button = (Button) isoButton;
                // The button text is the ISO value itself, so only the button of that value is marked.
                if (("" + button.getText()).equals(currentIso)) {
                    PopupPanel.setButtonSelected(button, true);
                    isCurrentIsoAvailable = true;
                } else {
                    PopupPanel.setButtonSelected(button, false);
                }
            }

            // Example: stored ISO "640" against buttons auto, 100, 200 and so on matches none;
            // with selectedIsoIndex 1 the button at index 1 is selected instead. The bounds check
            // skips this when the index is -1 or past the end.
            if (!isCurrentIsoAvailable && !currentIso.equals("auto") && 0 <= this.selectedIsoIndex && this.selectedIsoIndex < this.isoButtons.size()) {
                PopupPanel.setButtonSelected((Button) this.isoButtons.get(this.selectedIsoIndex), true);
            }

            // The exposure button is clickable and opaque only while ISO is "auto"; manual ISO
            // leaves it unclickable at half alpha, as updateExposureControls also does.
            if (currentIso.equals("auto")) {
                exposureButton.setClickable(true);
                exposureButton.setAlpha(1.0f);
            } else {
                exposureButton.setClickable(false);

                exposureButton.setAlpha(0.5f);
            }
        }
    }

    /**
     * Maps preference_capture_mode to the bracket button icon and a short label; several modes
     * share the "DRO" label, and an unset or unknown value shows the single-shot icon and
     * "Single".
     */
    public void updateCaptureModeIcon() {
        ImageView captureButton = activity.findViewById(R.id.exp_bracket_button);
        TextView textView = activity.findViewById(R.id.txt_current_photo_mode);

        // Retrieve the photo mode from preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String photoMode = sharedPreferences.getString("preference_capture_mode", "photo_mode_single");

        switch (photoMode) {
            case "photo_mode_x_auto":
                captureButton.setImageResource(R.drawable.ic_motion_photos_auto_48);
                textView.setText("DRO");
                break;

            case "photo_mode_burst":
                captureButton.setImageResource(R.drawable.ic_burst_squared_24dp);
                textView.setText("Burst");
                break;

            case "photo_mode_x_beauty":
                captureButton.setImageResource(R.drawable.face_beautify_48);
                textView.setText("DRO");
                break;

            case "photo_mode_bracketing":
                captureButton.setImageResource(R.drawable.brk_icon92);
                textView.setText("BRK");
                break;

            case "photo_mode_x_hdr":
                captureButton.setImageResource(R.drawable.ic_baseline_hdr_strong_24);
                textView.setText("DRO");
                break;


            case "photo_mode_dro":
                captureButton.setImageResource(R.drawable.ic_dro_mode192);
                textView.setText("DRO");
                break;

            case "photo_mode_hdr":
                captureButton.setImageResource(R.drawable.ic_hdr_mode193);
                textView.setText("HDR");
                break;

            case "photo_mode_interval":
                captureButton.setImageResource(R.drawable.ic_interval92);
                textView.setText("Interval");
                break;

            case "photo_mode_x_bokeh":
                captureButton.setImageResource(R.drawable.ic_baseline_lens_blur_24);
                textView.setText("DRO");
                break;

            case "photo_mode_x_night":
                captureButton.setImageResource(R.drawable.ic_baseline_bedtime_white_48);
                textView.setText("DRO");
                break;

            case "photo_mode_single":
            default:
                captureButton.setImageResource(R.drawable.ic_crop_original_black_24dp);
                textView.setText("Single");
                break;
        }
    }

    /**
     * Shows or hides each setting button by what the camera controller reports as supported, then
     * ties exposure compensation and scene mode to ISO: both are usable only while ISO is "auto".
     */
    public void updateExposureControls() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String isoValue = sharedPreferences.getString("preference_iso", "auto");

        View isoControl = activity.findViewById(R.id.iso_button);
        View shutterControl = activity.findViewById(R.id.shutter_button);
        View exposureCompensation = activity.findViewById(R.id.exposure_button);
        View currentFilter = activity.findViewById(R.id.current_filter);
        View currentSceneMode = activity.findViewById(R.id.current_scene_mode);
        View focusButton = activity.findViewById(R.id.current_focus_button);
        View whiteBalanceButton = activity.findViewById(R.id.current_wb);

        // Show or hide shutter control based on support
        if (activity.getCameraController().supportsExposureTime()) {
            shutterControl.setVisibility(View.VISIBLE);
        } else {
            shutterControl.setVisibility(View.GONE);
        }

        // Show or hide ISO control based on support
        if (activity.getCameraController().supportsIsoRange() || activity.getCameraController().getSupportedIsos() != null) {
            isoControl.setVisibility(View.VISIBLE);
        } else {
            isoControl.setVisibility(View.GONE);
        }

        // Show or hide exposure compensation button based on support
        if (activity.getCameraController().supportsExposureCompensation()) {
            exposureCompensation.setVisibility(View.VISIBLE);
        } else {
            exposureCompensation.setVisibility(View.GONE);
        }

        if (activity.getCameraController().supportsFocusModes()) {
            focusButton.setVisibility(View.VISIBLE);
        } else {
            focusButton.setVisibility(View.GONE);
        }

        if (activity.getCameraController().getSupportedWhiteBalances() != null) {
            whiteBalanceButton.setVisibility(View.VISIBLE);
        } else {
            whiteBalanceButton.setVisibility(View.GONE);
        }

        // Show or hide color filter button based on support
        if (activity.getCameraController().getSupportedColorEffects() != null) {
            currentFilter.setVisibility(View.VISIBLE);
        } else {
            currentFilter.setVisibility(View.GONE);
        }

        // Show or hide scene mode control based on ISO value
        float alphaValue;
        // Sets the exposure button state; the scene mode visibility chosen in this block is
        // overwritten by the final check below.
        if (isoValue.equals("auto")) {
            currentSceneMode.setVisibility(View.VISIBLE);

            exposureCompensation.setClickable(true);
            alphaValue = 1.0f; // Fully opaque
        } else {
            currentSceneMode.setVisibility(View.GONE);

            exposureCompensation.setClickable(false);
            alphaValue = 0.5f; // Semi-transparent
        }
        exposureCompensation.setAlpha(alphaValue);

        // Scene mode is shown only when scene modes are supported and ISO is "auto"
        if (activity.getCameraController().getSupportedSceneModes() != null && isoValue.equals("auto")) {
            currentSceneMode.setVisibility(View.VISIBLE);
        } else {
            currentSceneMode.setVisibility(View.GONE);
        }
    }

    // No-op method
    public void noop() {
    }

    /**
     * Updates the visual state of the face detection switcher button based on user preferences.
     * The button's transparency is adjusted depending on whether face detection is enabled or disabled.
     */
    public void updateFaceDetectButton() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean faceDetectionEnabled = sharedPreferences.getBoolean("preference_face_detection", false);

        View faceDetectSwitcher = activity.findViewById(R.id.face_detect_switcher_btn);

        // Check if face detection is supported by the current device/hardware
        if (activity.getCameraController().supportsFaceDetection()) {
            float alphaValue = faceDetectionEnabled ? 1.0f : 0.5f; // Full or semi-transparent
            faceDetectSwitcher.setAlpha(alphaValue);
        } else {
            // The button is hidden with GONE when unsupported, and this method never makes it
            // visible again.
            faceDetectSwitcher.setVisibility(View.GONE);
        }
    }

    /**
     * Writes 1000000000 / 30 = 33333333 as the stored exposure time, the same value
     * populateIsoPanel writes when ISO returns to auto.
     */
    public void saveDefaultExposureTime() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("preference_exposure_time", 1000000000L / 30);
        editor.apply();
    }

    /**
     * Shows the stored effect string itself rather than the localized text from
     * getColorEffectLabel; an unset preference reads "none".
     */
    public void updateColorEffectLabel() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String effectPref = sharedPreferences.getString("preference_color_effect", "none");

        View currentFilter = activity.findViewById(R.id.current_filter);
        TextView currentFilterTextView = activity.findViewById(R.id.txt_current_effect);

        // Show or hide color filter button based on support
        if (activity.getCameraController().getSupportedColorEffects() != null) {
            currentFilter.setVisibility(View.VISIBLE);
            currentFilterTextView.setText(effectPref);
        } else {
            currentFilter.setVisibility(View.GONE);
        }
    }

    /**
     * Null or unrecognised flash values fall back to the auto icon; the front-screen variants
     * share the icon of the matching normal mode.
     */
    public void updateFlashIcon() {
        ImageView flashIndicator = activity.findViewById(R.id.current_flash);

        String currentFlashMode = activity.getCameraController().getCurrentFlashValue();
        int flashIconResId;

        if (currentFlashMode != null && currentFlashMode.equals("flash_off")) {
            flashIconResId = R.drawable.flash_off;
        } else if (currentFlashMode != null &&
                (currentFlashMode.equals("flash_torch") || currentFlashMode.equals("flash_frontscreen_torch"))) {
            flashIconResId = R.drawable.flash_torch;
        } else if (currentFlashMode != null &&
                (currentFlashMode.equals("flash_auto") || currentFlashMode.equals("flash_frontscreen_auto"))) {
            flashIconResId = R.drawable.flash_auto;
        } else if (currentFlashMode != null &&
                (currentFlashMode.equals("flash_on") || currentFlashMode.equals("flash_frontscreen_on"))) {
            flashIconResId = R.drawable.flash_on;
        } else if (currentFlashMode != null && currentFlashMode.equals("flash_red_eye")) {
            flashIconResId = R.drawable.flash_red_eye;
        } else {
            flashIconResId = R.drawable.flash_auto;
        }

        flashIndicator.setImageResource(flashIconResId);
    }

    /**
     * Sets both the selected_focus icon and a short text label; null or unknown values show the
     * auto icon and "Auto". updateFocusIcon below sets the same icon without touching the label.
     */
    public void updateFocusModeIcon() {

        ImageView selectedFocusButton = activity.findViewById(R.id.selected_focus);
        TextView txtCurrentFocusMode = activity.findViewById(R.id.txt_current_focus_mode);

        String currentFocusMode = activity.getCameraController().getCurrentFocusValue();
        int focusIconResId;

        if (currentFocusMode != null && currentFocusMode.equals("focus_mode_auto")) {
            focusIconResId = R.drawable.focus_mode_auto;
            txtCurrentFocusMode.setText("Auto");
        } else if (currentFocusMode != null && currentFocusMode.equals("focus_mode_infinity")) {
            focusIconResId = R.drawable.focus_mode_infinity;
            txtCurrentFocusMode.setText("Inf.");
        } else if (currentFocusMode != null && currentFocusMode.equals("focus_mode_macro")) {
            focusIconResId = R.drawable.focus_mode_macro;
            txtCurrentFocusMode.setText("Macro");
        } else if (currentFocusMode != null && currentFocusMode.equals("focus_mode_locked")) {
            focusIconResId = R.drawable.focus_mode_locked;
            txtCurrentFocusMode.setText("Locked");
        } else if (currentFocusMode != null && currentFocusMode.equals("focus_mode_continuous_picture")) {
            focusIconResId = R.drawable.focus_mode_continuous_picture;
            txtCurrentFocusMode.setText("Cont.");
        } else if (currentFocusMode != null && currentFocusMode.equals("focus_mode_continuous_video")) {
            focusIconResId = R.drawable.focus_mode_continuous_video;
            txtCurrentFocusMode.setText("Cont.");
        } else if (currentFocusMode != null && currentFocusMode.equals("focus_mode_manual2")) {
            focusIconResId = R.drawable.focus_mode_manual;
            txtCurrentFocusMode.setText("Manual");
        } else if (currentFocusMode != null && currentFocusMode.equals("focus_mode_fixed")) {
            focusIconResId = R.drawable.focus_mode_fixed;
            txtCurrentFocusMode.setText("Fixed");
        } else if (currentFocusMode != null && currentFocusMode.equals("focus_mode_edof")) {
            focusIconResId = R.drawable.focus_mode_edof;
            txtCurrentFocusMode.setText("EDOF");
        } else {
            // Default case
            focusIconResId = R.drawable.focus_mode_auto;
            txtCurrentFocusMode.setText("Auto");
        }

        selectedFocusButton.setImageResource(focusIconResId);
    }

    /**
     * Same mapping as updateFocusModeIcon for the icon alone; txt_current_focus_mode is not
     * changed.
     */
    public void updateFocusIcon() {
        ImageView currentFocus = activity.findViewById(R.id.selected_focus);

        String focusMode = activity.getCameraController().getCurrentFocusValue();
        int focusIconResId;

        if (focusMode != null && focusMode.equals("focus_mode_auto")) {
            focusIconResId = R.drawable.focus_mode_auto;
        } else if (focusMode != null && focusMode.equals("focus_mode_infinity")) {
            focusIconResId = R.drawable.focus_mode_infinity;
        } else if (focusMode != null && focusMode.equals("focus_mode_macro")) {
            focusIconResId = R.drawable.focus_mode_macro;
        } else if (focusMode != null && focusMode.equals("focus_mode_locked")) {
            focusIconResId = R.drawable.focus_mode_locked;
        } else if (focusMode != null && focusMode.equals("focus_mode_continuous_picture")) {
            focusIconResId = R.drawable.focus_mode_continuous_picture;
        } else if (focusMode != null && focusMode.equals("focus_mode_continuous_video")) {
            focusIconResId = R.drawable.focus_mode_continuous_video;
        } else if (focusMode != null && focusMode.equals("focus_mode_manual2")) {
            focusIconResId = R.drawable.focus_mode_manual;
        } else if (focusMode != null && focusMode.equals("focus_mode_fixed")) {
            focusIconResId = R.drawable.focus_mode_fixed;
        } else if (focusMode != null && focusMode.equals("focus_mode_edof")) {
            focusIconResId = R.drawable.focus_mode_edof;
        } else {
            // Default case
            focusIconResId = R.drawable.focus_mode_auto;
        }

        currentFocus.setImageResource(focusIconResId);
    }

    /**
     * Focus peaking needs Camera2 and preview analysis, otherwise the button is hidden; when
     * available its alpha is half while the preference is off.
     */
    public void updateFocusPeakingButton() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String focusPeakingMode = sharedPreferences.getString("preference_focus_peaking", "preference_focus_peaking_off");

        View focusPeakingButton = activity.findViewById(R.id.focus_peaking_btn);

        // Check if focus peaking is supported on the current device/mode
        if (activity.useCamera2() && activity.supportsPreviewAnalysis()) {
            float alphaValue = focusPeakingMode.equals("preference_focus_peaking_off") ? 0.5f : 1.0f;
            focusPeakingButton.setAlpha(alphaValue);
        } else {
            focusPeakingButton.setVisibility(View.GONE);
        }
    }

    /**
     * Half alpha for "preference_grid_none", which is also the unset default, and full alpha for
     * any grid.
     */
    public void updateGridButton() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String gridMode = sharedPreferences.getString("preference_grid", "preference_grid_none");

        View gridButton = activity.findViewById(R.id.show_grid_btn);

        float alphaValue = gridMode.equals("preference_grid_none") ? 0.5f : 1.0f;
        gridButton.setAlpha(alphaValue);
    }

    /**
     * In video mode the HDR-off icon at drawable alpha 180 always shows; in photo mode the HDR
     * value shows the HDR-on icon and the standard value the HDR-off icon. Any other stored value
     * leaves the current icon unchanged.
     */
    public void updatePhotoModeIcon() {
        ImageView photoModeButton = activity.findViewById(R.id.ic_photo_mode);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String photoModePref = sharedPreferences.getString("preference_photo_mode", "preference_photo_mode_std");

        Log.d("MainUI", "hdr_value: " + photoModePref);

        if (activity.getCameraController().isVideo()) {
            photoModeButton.setImageResource(R.drawable.ic_hdr_off_black_24dp);
            // setAlpha acts on the drawable, so the standard branch below resets it to 255 after
            // video mode lowered it.
            photoModeButton.getDrawable().setAlpha(180);
        } else {
            if (photoModePref.equals("preference_photo_mode_hdr")) {
                photoModeButton.setImageResource(R.drawable.ic_hdr_on_white_48dp);
            } else if (photoModePref.equals("preference_photo_mode_std")) {
                photoModeButton.setImageResource(R.drawable.ic_hdr_off_black_24dp);
                photoModeButton.getDrawable().setAlpha(255);
            }
        }
    }

    /**
     * Same rule as the focus peaking button: needs Camera2 and preview analysis, half alpha while
     * the histogram preference is off.
     */
    public void updateHistogramButton() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String histogramMode = sharedPreferences.getString("preference_histogram", "preference_histogram_off");

        View histogramButton = activity.findViewById(R.id.histogram_btn);

        // Check if histogram is supported on the current device/mode
        if (activity.useCamera2() && activity.supportsPreviewAnalysis()) {
            float alphaValue = histogramMode.equals("preference_histogram_off") ? 0.5f : 1.0f;
            histogramButton.setAlpha(alphaValue);
        } else {
            histogramButton.setVisibility(View.GONE);
        }
    }

    /**
     * guiHidden is written at once on the calling thread while the view changes are posted to the
     * UI thread, so isGuiHidden reports the new state before the views change.
     */
    public void applyGuiHidden(final boolean hide_gui) {
        guiHidden = hide_gui;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

                // GONE rather than INVISIBLE, so hidden controls give up their layout space;
                // showGui uses INVISIBLE instead.
                int visibility = hide_gui ? View.GONE : View.VISIBLE;

                View switchCamera = activity.findViewById(R.id.switch_camera);
                View topBar = activity.findViewById(R.id.top_bar);
                View centerBarScroll = activity.findViewById(R.id.center_bar_scroll);
                View galleryLayout = activity.findViewById(R.id.gallery_layout);
                View switchVideo = activity.findViewById(R.id.switch_video);
                View switchVideoLayout = activity.findViewById(R.id.switch_video_layout);
                View settingButtonLayout = activity.findViewById(R.id.setting_button_layout);
                View seekbarLayout = activity.findViewById(R.id.seekbar_layout);
                View exposureLockButton = activity.findViewById(R.id.exposure_lock_button);
                View audioControl = activity.findViewById(R.id.audio_control);
                View gallery = activity.findViewById(R.id.gallery);
                View zoomButton = activity.findViewById(R.id.zoom);
                View zoomSeekbar = activity.findViewById(R.id.zoom_seekbar);
                View takePhoto = activity.findViewById(R.id.take_photo);
                // The camera switch, exposure lock, audio control and zoom controls change only
                // when their hardware or preference condition holds, so they keep their visibility
                // otherwise.
                if (activity.getCameraController().getCameraManager().getNumberOfCameras() > 1) {
                    switchCamera.setVisibility(visibility);
                }

                switchVideo.setVisibility(visibility);
                if (activity.getCameraController().supportsExposureLock()) {
                    exposureLockButton.setVisibility(visibility);
                }

                if (activity.hasAudioControl()) {
                    audioControl.setVisibility(visibility);
                }

                seekbarLayout.setVisibility(visibility);

                gallery.setVisibility(visibility);
                topBar.setVisibility(visibility);
                centerBarScroll.setVisibility(visibility);
                galleryLayout.setVisibility(visibility);
                switchVideoLayout.setVisibility(visibility);
                settingButtonLayout.setVisibility(visibility);
                takePhoto.setVisibility(visibility);

                if (activity.getCameraController().supportsZoom() && sharedPreferences.getBoolean("preference_show_zoom_controls", false)) {
                    zoomButton.setVisibility(visibility);
                }

                if (activity.getCameraController().supportsZoom() && sharedPreferences.getBoolean("preference_show_zoom_slider_controls", true)) {
                    zoomSeekbar.setVisibility(visibility);
                }

                String immersiveMode = sharedPreferences.getString("preference_immersive_mode", "immersive_mode_low_profile");

                // The extra capture controls are only handled in "immersive_mode_everything"; the
                // default "immersive_mode_low_profile" leaves them alone.
                if (immersiveMode.equals("immersive_mode_everything")) {

                    boolean showTakePhoto = sharedPreferences.getBoolean("preference_show_take_photo", true);
                    if (showTakePhoto) {
                        takePhoto.setVisibility(visibility);
                    }

                    // Pause applies only while recording and on API 24 (N) or later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.getCameraController().isVideoRecording()) {
                        activity.findViewById(R.id.pause_video).setVisibility(visibility);
                    }

                    if (activity.getCameraController().supportsPhotoVideoRecording() && activity.getApplicationInterface().allowPhotoWhileRecording() && activity.getCameraController().isVideoRecording()) {
                        activity.findViewById(R.id.take_photo_when_video_recording).setVisibility(visibility);
                    }
                }

                // On unhide, showGui reapplies the photo/video GUI flags; guiHidden is already
                // false, so it does not return early.
                if (!hide_gui)
                    showGui();
            }
        });
    }

    public void updateLocationButton() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean locationEnabled = sharedPreferences.getBoolean("preference_location", false);

        View locationButton = activity.findViewById(R.id.location_switcher_btn);

        // Half alpha while preference_location is off; the button stays visible either way.
        float alphaValue = locationEnabled ? 1.0f : 0.5f;
        locationButton.setAlpha(alphaValue);
    }
    /**
     * Updates the visual state of the max brightness button based on shared preferences.
     * Adjusts transparency and visibility according to the current max brightness and Camera2 setting.
     */

    public void updateMaxBrightnessButton() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean maxBrightnessEnabled = sharedPreferences.getBoolean("preference_max_brightness", false);
        boolean camera2Enabled = sharedPreferences.getBoolean("preference_use_camera2", false);

        View maxBrightnessButton = activity.findViewById(R.id.max_brightness_btn);

        // Set transparency based on max brightness preference
        float alphaValue = maxBrightnessEnabled ? 1.0f : 0.5f;
        // Alpha follows the max brightness preference, while visibility needs both the activity's
        // Camera2 use and the stored preference_use_camera2 flag.
        maxBrightnessButton.setAlpha(alphaValue);

        // Show the button only when Camera2 is in use and enabled in the preferences
        if (activity.useCamera2() && camera2Enabled) {
            maxBrightnessButton.setVisibility(View.VISIBLE);
        } else {
            maxBrightnessButton.setVisibility(View.GONE);
        }
    }


    /**
     * Changes the audio control button to indicate that recording is active.
     * The button is updated with a red microphone icon and the "stop" description.
     */
    public void setAudioControlRecording() {
        ImageButton audioControl = activity.findViewById(R.id.audio_control);
        audioControl.setImageResource(R.drawable.ic_mic_red_48dp);
        audioControl.setContentDescription(activity.getResources().getString(R.string.audio_control_stop));
    }

    /**
     * Updates the noise reduction label from the noise reduction mode preference.
     */
    public void updateNoiseReductionLabel() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String noiseReductionPref = sharedPreferences.getString("preference_noise_reduction_mode", "default");

        TextView nrText = activity.findViewById(R.id.nr_text);
        // Starts as "NR\nOFF", which is what the label keeps when noise reduction is unsupported,
        // since the switch only runs when it is supported.
        String nrLabel = "NR\nOFF";
        View nrModeButton = activity.findViewById(R.id.nr_mode);

        if (activity.supportsNoiseReduction()) {
            nrModeButton.setVisibility(View.VISIBLE);
            // Example: "fast" gives "NR\nLQ"; "default" and any unknown value give "NR\nSTD".
            switch (noiseReductionPref) {
                case "off":
                    nrLabel = "NR\nOFF";
                    break;
                case "minimal":
                    nrLabel = "NR\nAVG";
                    break;
                case "fast":
                    nrLabel = "NR\nLQ";
                    break;
                case "high_quality":
                    nrLabel = "NR\nHQ";
                    break;
                case "default":
                default:
                    nrLabel = "NR\nSTD";
                    break;
            }
        } else {
            nrModeButton.setVisibility(View.GONE);
        }
        nrText.setText(nrLabel);
    }

    /**
     * Changes the audio control button to indicate that recording has stopped.
     * The button is updated with a white microphone icon and the "start" description.
     */
    public void setAudioControlIdle() {
        ImageButton audioControl = activity.findViewById(R.id.audio_control);
        audioControl.setImageResource(R.drawable.ic_mic_white_48dp);
        audioControl.setContentDescription(activity.getResources().getString(R.string.audio_control_start));
    }

    public void updateNavbarPadding() {
        View navbarBackground = activity.findViewById(R.id.navbar_bg);

        // Padding is 0 for a 16:9 aspect ratio preference and navbarHeight otherwise; navbarHeight
        // is 0 until updateLayoutForRotation has run once.
        boolean isAspect16by9 = activity.getAspectRatioPref().equals("16:9");
        int padding = isAspect16by9 ? 0 : navbarHeight;
        // The bar height goes to the left edge only.
        navbarBackground.setPadding(
                padding, // Left padding
                0,              // Top padding
                0,              // Right padding
                0               // Bottom padding
        );
    }

    /**
     * Adjusts the progress of a SeekBar by step, ensuring it stays within valid bounds.
     * @param id The ID of the SeekBar view to adjust
     * @param step The amount to adjust the SeekBar's progress by (positive or negative integer)
     */
    public void adjustSeekBar(int id, int step) {
        SeekBar seekBar = activity.findViewById(id);
        int currentProgress = seekBar.getProgress();
        // Example: progress 95 with max 100 and step 10 gives 105, clamped to 100; step -200 from
        // 30 gives 0. A clamped result equal to the current progress makes no setProgress call.
        int newProgress = currentProgress + step;

        // Ensure the new progress is within the valid range [0, seekBar.getMax()]
        if (newProgress < 0) {
            newProgress = 0;
        } else if (newProgress > seekBar.getMax()) {
            newProgress = seekBar.getMax();
        }

        // Only update if the progress has changed
        if (newProgress != currentProgress) {
            seekBar.setProgress(newProgress);
        }
    }

    /**
     * Updates the pause/resume button based on the current video recording state.
     * Sets the appropriate icon and content description.
     */
    public void updatePauseButton() {
        ImageButton pauseButton = activity.findViewById(R.id.pause_video);
        int iconResource;
        int contentDescriptionResource;

        if (activity.getCameraController().isVideoRecordingPaused()) {
            contentDescriptionResource = R.string.resume_video;
            iconResource = R.drawable.ic_play_circle_outline_white_48dp;
        } else {
            contentDescriptionResource = R.string.pause_video;
            iconResource = R.drawable.ic_pause_circle_outline_white_48dp;
        }

        pauseButton.setImageResource(iconResource);
        pauseButton.setContentDescription(activity.getResources().getString(contentDescriptionResource));
    }

    /**
     * Hides all eight setting layouts with GONE; popups, the popdown layout and the bars are left
     * for the toggle methods to close separately.
     */
    public void hideSettingPanels() {
        activity.findViewById(R.id.sliders_container).setVisibility(View.GONE);
        activity.findViewById(R.id.exposure_container).setVisibility(View.GONE);
        activity.findViewById(R.id.manual_iso_seekbar_layout).setVisibility(View.GONE);
        activity.findViewById(R.id.iso_list_buttons_layout).setVisibility(View.GONE);
        activity.findViewById(R.id.wheeler_shutter_seekbar_layout).setVisibility(View.GONE);
        activity.findViewById(R.id.manual_white_balance_container).setVisibility(View.GONE);
        activity.findViewById(R.id.wheeler_focus_seekbar_layout).setVisibility(View.GONE);
        activity.findViewById(R.id.exposure_wheeler_layout).setVisibility(View.GONE);
    }

    @SuppressLint("SuspiciousIndentation")
    public void updatePopupIcon() {
        ImageButton popupButton = activity.findViewById(R.id.popup);
        int iconResourceId;

        // Null shows the plain popup icon, torch and front-screen torch show the torch icon, and
        // the remaining values follow updateFlashIcon's mapping with popup variants.
        String flashMode = activity.getCameraController().getCurrentFlashValue();

        if (flashMode != null && flashMode.equals("flash_off")) {
            iconResourceId = R.drawable.popup_flash_off;
        } else if (flashMode == null || !flashMode.equals("flash_torch") && !flashMode.equals("flash_frontscreen_torch")) {
             if (flashMode != null && (flashMode.equals("flash_auto") || flashMode.equals("flash_frontscreen_auto"))) {
                iconResourceId = R.drawable.popup_flash_auto;
            } else if (flashMode != null && (flashMode.equals("flash_on") || flashMode.equals("flash_frontscreen_on"))) {
                iconResourceId = R.drawable.popup_flash_on;
            } else if (flashMode != null && flashMode.equals("flash_red_eye")) {
                iconResourceId = R.drawable.popup_flash_red_eye;
            } else {
                iconResourceId = R.drawable.popup; // Default icon
            }
        } else {
            iconResourceId = R.drawable.popup_flash_torch;
        }

        popupButton.setImageResource(iconResourceId);
    }

    /**
     * Does nothing unless the settings popup is open; it then detaches the panel, hides the
     * container and brings the bars back.
     */
    public void closePopup() {
        if (isPopupShown()) {
            ViewGroup popupContainer = activity.findViewById(R.id.popup_container);
            popupContainer.removeAllViews();
            popupContainer.setVisibility(View.GONE);
            showBars();
            // Cleared before dismissPopup, which tests the flag; with the flag still true
            // dismissPopup would call closePopup again and recurse. dismissPopup then only drops
            // popupPanel.
            popupShown = false;
            dismissPopup();
        }
    }

    /**
     * Updates visibility of Pro features and related views based on app state.
     */
    public void updateProFeatureViews() {
        // The pro feature view shows only for one fixed package name with Camera2, and then
        // check_more_features is hidden; without Camera2, check_more_features shows and the
        // histogram, focus peaking and zebra hints are hidden. With Camera2 and another package
        // name, those four views keep their current visibility.
        View proFeature = activity.findViewById(R.id.pro_feature);
        View checkMoreFeatures = activity.findViewById(R.id.check_more_features);
        View checkHistogramFeatures = activity.findViewById(R.id.check_histogram_features);
        View checkFocusPeakingFeatures = activity.findViewById(R.id.check_focus_peaking_features);
        View checkZebra = activity.findViewById(R.id.check_zebra_stripes_feature);

        if (activity.getAppPackageInfo().packageName.equals("com.example.hd.camera.pro") && activity.useCamera2()) {
            proFeature.setVisibility(View.VISIBLE);
            checkMoreFeatures.setVisibility(View.GONE);
        } else {
            proFeature.setVisibility(View.GONE);
        }
        if (!activity.useCamera2()) {
            checkMoreFeatures.setVisibility(View.VISIBLE);

            checkHistogramFeatures.setVisibility(View.GONE);
            checkFocusPeakingFeatures.setVisibility(View.GONE);
            checkZebra.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless a mode popup is open; it then empties and hides all five mode popup
     * containers, whichever one was used, and restores the bars.
     */
    public void closeAllPanels() {
        if (isModePopupShown()) {
            ViewGroup popupSceneContainer = activity.findViewById(R.id.popup_scene_container);
            ViewGroup popupButtonContainer = activity.findViewById(R.id.popup_button_container);
            ViewGroup popupFlashContainer = activity.findViewById(R.id.popup_flash_container);
            ViewGroup expBrkContainer = activity.findViewById(R.id.exp_brk_container);
            ViewGroup popupWrappedContainer = activity.findViewById(R.id.popup_wrapped_container);
            popupSceneContainer.removeAllViews();
            popupSceneContainer.setVisibility(View.GONE);
            popupButtonContainer.removeAllViews();
            popupButtonContainer.setVisibility(View.GONE);
            popupFlashContainer.removeAllViews();
            popupFlashContainer.setVisibility(View.GONE);
            expBrkContainer.removeAllViews();
            expBrkContainer.setVisibility(View.GONE);
            popupWrappedContainer.removeAllViews();
            popupWrappedContainer.setVisibility(View.GONE);
            showBars();
            // Cleared before closeModePopup, which then skips its own close branch and only sets
            // modeView to null; with the flag still true the two methods would call each other
            // again.
            modePopupShown = false;
            closeModePopup();

            // A bracket, interval, video speed or fast burst popup pushes its settings to the
            // camera on close, except while video is recording.
            if (isExpBrkShown()) {
                expBrkShown = false;
                if (!activity.getCameraController().isVideoRecording()) {
                    activity.updateSettingsWithToast(true, null);
                }
            }
        }
    }

    /**
     * Photo mode shows the JPEG quality label and hides the mic icon, video mode the reverse.
     * Example: quality "90" gives "JPG\n90%" and fps "default" shows "30\nFPS", though
     * fps_btn_layout is hidden at the end in both modes.
     */
    public void updateQualityLabels() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        int cameraId = activity.getApplicationInterface().getCameraId();

        TextView jpgQualityTextView = activity.findViewById(R.id.current_jpg_quality_txt);
        TextView fpsTextView = activity.findViewById(R.id.current_fps_text);

        String qualityPref = sharedPreferences.getString("preference_quality", "90");
        // The fps key is per camera, built by PrefKeys from the current camera id.
        String fpsPref = sharedPreferences.getString(PrefKeys.getVideoFpsKey(cameraId), "default");
        boolean recordAudio = sharedPreferences.getBoolean("preference_record_audio", true);

        ImageView micView = activity.findViewById(R.id.enable_mic_icon);
        View fpsLayout = activity.findViewById(R.id.fps_btn_layout);

        String fpsDisplay = fpsPref.equals("default") ? "30" : fpsPref; // Default to 30 if not set
        jpgQualityTextView.setText("JPG\n" + qualityPref + "%");
        fpsTextView.setText(fpsDisplay + "\nFPS");
        // The mic icon is dimmed to half alpha while audio recording is off.
        micView.setAlpha(recordAudio ? 1.0f : 0.5f);

        if (!activity.getCameraController().isVideo()) {
            jpgQualityTextView.setVisibility(View.VISIBLE);
            micView.setVisibility(View.GONE);
        } else {
            jpgQualityTextView.setVisibility(View.GONE);
            micView.setVisibility(View.VISIBLE);
        }
        fpsLayout.setVisibility(View.GONE); // Always hide FPS layout
    }

    public void hidePopdownLayout() {
        ViewGroup popdownLayout = activity.findViewById(R.id.popdown_setting_layout);
        popdownLayout.setVisibility(View.GONE);
    }

    @SuppressLint("SuspiciousIndentation")
    public void updateRawAndBitrateLabels() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String rawPref = sharedPreferences.getString("preference_raw", "preference_raw_no");
        String bitratePref = sharedPreferences.getString("preference_video_bitrate", "default");

        TextView rawIndicator = activity.findViewById(R.id.current_jpg_raw_txt);
        TextView bitrateTextView = activity.findViewById(R.id.current_bitrate_text);

        String bitrateLabel;
        if (!bitratePref.equals("default")) {
            int bitrateInt = 0;
            try {
                int bitrateValue = Integer.parseInt(bitratePref);
                // Example: "5000000" gives "5 Mbps"; integer division makes "500000" show "0
                // Mbps"; a non-numeric value lands in the catch and shows "Bit Rate".
                bitrateInt = bitrateValue / 1000000;
                bitrateLabel = bitrateInt + " Mbps";
            } catch (Exception e) {
                Log.d("MainUI", "Bitrate" + bitrateInt);
                bitrateLabel = "Bit Rate"; // Fallback value
            }
        } else {
            bitrateLabel = "Bit Rate"; // Default if bitrate not set
        }

        // Photo mode shows the RAW/JPG indicator and video mode the bitrate label; the bitrate
        // text is computed in both modes but only set in video.
        if (!activity.getCameraController().isVideo()) {
            // Without RAW support the indicator is dimmed and its text stays as it was.
            if (activity.getCameraController().supportsRaw()) {
                rawIndicator.setAlpha(1.0f); // Full opacity when RAW is available
                String rawLabel = rawPref.equals("preference_raw_no") ? "JPG" : "RAW";
                rawIndicator.setText(rawLabel);
            } else {
                rawIndicator.setAlpha(0.5f); // Half opacity when RAW is unavailable
            }
            rawIndicator.setVisibility(View.VISIBLE);
            bitrateTextView.setVisibility(View.GONE);
        } else {
            bitrateTextView.setText(bitrateLabel);
            rawIndicator.setVisibility(View.GONE);
            bitrateTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the scene mode icon based on the selected scene mode preference.
     */
    public void updateSceneModeIcon() {
        ImageView sceneModeButton = activity.findViewById(R.id.current_scene_mode2);
        TextView currentSceneTextView = activity.findViewById(R.id.txt_current_scene);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // An unset preference reads "NULL", which matches no mode: the generic scene icon shows
        // and the text reads "NULL" but is hidden.
        String sceneMode = sharedPreferences.getString("preference_scene_mode", "NULL");

        currentSceneTextView.setText(sceneMode);

        int iconResourceId;

        // Map scene modes to their corresponding icon resources
        if (sceneMode.equals("auto")) {
            iconResourceId = R.drawable.scn_auto1;
        } else if (sceneMode.equals("portrait")) {
            iconResourceId = R.drawable.scn_portrait;
        } else if (sceneMode.equals("landscape")) {
            iconResourceId = R.drawable.scn_landscape;
        } else if (sceneMode.equals("night")) {
            iconResourceId = R.drawable.scn_night;
        } else if (sceneMode.equals("night-portrait")) {
            iconResourceId = R.drawable.scn_night_portrait;
        } else if (sceneMode.equals("beach")) {
            iconResourceId = R.drawable.scn_beach;
        } else if (sceneMode.equals("snow")) {
            iconResourceId = R.drawable.scn_snow;
        } else if (sceneMode.equals("fireworks")) {
            iconResourceId = R.drawable.scn_fireworks;
        } else if (sceneMode.equals("sports")) {
            iconResourceId = R.drawable.scn_sports;
        } else if (sceneMode.equals("action")) {
            iconResourceId = R.drawable.scn_excersise;
        } else if (sceneMode.equals("theatre")) {
            iconResourceId = R.drawable.scn_theatre;
        } else if (sceneMode.equals("sunset")) {
            iconResourceId = R.drawable.scn_sunset;
        } else if (sceneMode.equals("steadyphoto")) {
            iconResourceId = R.drawable.scn_steadyphoto;
        } else if (sceneMode.equals("candlelight")) {
            iconResourceId = R.drawable.scn_candlelight;
        } else if (sceneMode.equals("party")) {
            iconResourceId = R.drawable.scn_party;
        } else if (sceneMode.equals("barcode")) {
            iconResourceId = R.drawable.scn_barcode;
        } else if (sceneMode.equals("hdr")) {
            iconResourceId = R.drawable.scn_hdr;
        } else {
            iconResourceId = R.drawable.ic_scn;
        }
        sceneModeButton.setImageResource(iconResourceId);

        // Update visibility based on scene mode
        if (sceneMode.equals("auto")) {
            currentSceneTextView.setVisibility(View.VISIBLE);
            sceneModeButton.setVisibility(View.GONE);
        } else {
            currentSceneTextView.setVisibility(View.GONE);
            sceneModeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the settings popup if open and always drops popupPanel, so the next showSettingsPopup
     * builds a new panel even when nothing was open.
     */
    public void dismissPopup() {
        if (isPopupShown()) {
            closePopup();
            Log.d("MainUI", "Popup Destroyed");
        }
        popupPanel = null; // Ensure popupPanel is reset
    }

    /**
     * Same pattern for the mode popup: closes it if open and always drops modeView.
     */
    public void closeModePopup() {
        if (isModePopupShown()) {
            closeAllPanels();
            hidePopdownLayout();

        }
        modeView = null; // Ensure modeView is reset
    }

    /**
     * The slider runs opposite to zoom: with a max zoom of 50, zoom 10 puts the slider at 40 and
     * zoom 0 at 50.
     */
    public void setZoomProgress(int progress) {
        SeekBar zoomSeekBar = activity.findViewById(R.id.zoom_seekbar);
        zoomSeekBar.setProgress(activity.getCameraController().getMaxZoom()-progress);
    }

    /**
     * Known values map to string resources and any other string comes back unchanged; a null
     * argument throws in the switch, since switching on a String calls its hashCode.
     */
    public String getAntiBandingLabel(String antiBandingPref) {
        String label = null;
        switch (antiBandingPref) {
            case "50hz":
                label = activity.getResources().getString(R.string.anti_banding_50hz);
                break;
            case "60hz":
                label = activity.getResources().getString(R.string.anti_banding_60hz);
                break;
            case "off":
                label = activity.getResources().getString(R.string.anti_banding_off);
                break;
            case "auto":
                label = activity.getResources().getString(R.string.anti_banding_auto);
                break;
            default:
                label = antiBandingPref;
                break;
        }
        return label;
    }

    /**
     * Updates the visual state of the selfie mirror button based on user preferences.
     */
    public void updateSelfieMirrorButton() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String mirrorOption = sharedPreferences.getString("preference_front_camera_mirror", "preference_front_camera_mirror_photo");

        View mirrorButton = activity.findViewById(R.id.selfie_mirror_btn);

        // Only "preference_front_camera_mirror_no" dims the button; the unset default counts as
        // mirroring on.
        float alphaValue = mirrorOption.equals("preference_front_camera_mirror_no") ? 0.5f : 1.0f;
        mirrorButton.setAlpha(alphaValue);
    }

    /**
     * Same fallback as getAntiBandingLabel: unknown effect names are returned as given.
     */
    public String getColorEffectLabel(String colorEffectPref) {
        String label = null;
        switch (colorEffectPref) {
            case "mono":
                label = activity.getResources().getString(R.string.color_effect_mono);
                break;
            case "negative":
                label = activity.getResources().getString(R.string.color_effect_negative);
                break;
            case "solarize":
                label = activity.getResources().getString(R.string.color_effect_solarize);
                break;
            case "sepia":
                label = activity.getResources().getString(R.string.color_effect_sepia);
                break;
            case "posterize":
                label = activity.getResources().getString(R.string.color_effect_posterize);
                break;
            case "whiteboard":
                label = activity.getResources().getString(R.string.color_effect_whiteboard);
                break;
            case "blackboard":
                label = activity.getResources().getString(R.string.color_effect_blackboard);
                break;
            case "aqua":
                label = activity.getResources().getString(R.string.color_effect_aqua);
                break;
            case "none":
                label = activity.getResources().getString(R.string.color_effect_none);
                break;
            default:
                label = colorEffectPref;
                break;
        }
        return label;
    }


    /**
     * Updates the visual state of the shutter sound button based on user preferences.
     * Only shows the button if the device supports adjustable shutter sound.
     */
    public void updateShutterSoundButton() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean soundEnabled = sharedPreferences.getBoolean("preference_shutter_sound", false);

        View soundButton = activity.findViewById(R.id.sound_btn_switcher);

        // Check if the device supports adjustable shutter sound
        if (activity.getCameraController().canDisableShutterSound()) {
            float alphaValue = soundEnabled ? 1.0f : 0.5f; // Full or semi-transparent
            soundButton.setAlpha(alphaValue);
        } else {
            soundButton.setVisibility(View.GONE);
        }
    }

    /**
     * Localized text for each known noise reduction value, unlike the short codes of
     * updateNoiseReductionLabel; unknown values are returned as given.
     */
    public String getNoiseReductionLabel(String noiseReductionPref) {
        String label = null;
        switch (noiseReductionPref) {
            case "off":
                label = activity.getResources().getString(R.string.noise_reduction_mode_off);
                break;
            case "minimal":
                label = activity.getResources().getString(R.string.noise_reduction_mode_minimal);
                break;
            case "fast":
                label = activity.getResources().getString(R.string.noise_reduction_mode_fast);
                break;
            case "high_quality":
                label = activity.getResources().getString(R.string.noise_reduction_mode_high_quality);
                break;
            case "default":
                label = activity.getResources().getString(R.string.noise_reduction_mode_default);
                break;
            default:
                label = noiseReductionPref;
                break;
        }
        return label;
    }


    /**
     * Updates the visual state of the photo stamp button based on user preferences.
     */
    public void updateStampButton() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String stampPref = sharedPreferences.getString("preference_stamp", "preference_stamp_no");

        View stampButton = activity.findViewById(R.id.stamp_photo_btn);

        // Only "preference_stamp_yes" gives full alpha.
        float alphaValue = stampPref.equals("preference_stamp_yes") ? 1.0f : 0.5f;
        stampButton.setAlpha(alphaValue);
    }

    /**
     * Unlike updateSceneModeIcon this has no "hdr" case, so "hdr" is returned as given.
     */
    public String getSceneModeLabel(String sceneModePref) {
        String label = null;
        switch (sceneModePref) {
            case "auto":
                label = activity.getResources().getString(R.string.scene_mode_auto);
                break;
            case "portrait":
                label = activity.getResources().getString(R.string.scene_mode_portrait);
                break;
            case "landscape":
                label = activity.getResources().getString(R.string.scene_mode_landscape);
                break;
            case "night":
                label = activity.getResources().getString(R.string.scene_mode_night);
                break;
            case "night-portrait":
                label = activity.getResources().getString(R.string.scene_mode_night_portrait);
                break;
            case "beach":
                label = activity.getResources().getString(R.string.scene_mode_beach);
                break;
            case "snow":
                label = activity.getResources().getString(R.string.scene_mode_snow);
                break;
            case "fireworks":
                label = activity.getResources().getString(R.string.scene_mode_fireworks);
                break;
            case "sports":
                label = activity.getResources().getString(R.string.scene_mode_sports);
                break;
            case "action":
                label = activity.getResources().getString(R.string.scene_mode_action);
                break;
            case "theatre":
                label = activity.getResources().getString(R.string.scene_mode_theatre);
                break;
            case "sunset":
                label = activity.getResources().getString(R.string.scene_mode_sunset);
                break;
            case "steadyphoto":
                label = activity.getResources().getString(R.string.scene_mode_steady_photo);
                break;
            case "candlelight":
                label = activity.getResources().getString(R.string.scene_mode_candlelight);
                break;
            case "party":
                label = activity.getResources().getString(R.string.scene_mode_party);
                break;
            case "barcode":
                label = activity.getResources().getString(R.string.scene_mode_barcode);
                break;
            default:
                label = sceneModePref;
                break;
        }
        return label;
    }

    /**
     * Describes the camera a switch would move to: getNextCameraId picks it and its facing chooses
     * the text; facings other than front, back and external read as unknown.
     */
    public void updateSwitchCameraDescription() {
        // Skipped when the controller cannot switch cameras, leaving the previous description.
        if (activity.getCameraController() != null && activity.getCameraController().canSwitchCamera()) {
            ImageButton switchCameraButton = activity.findViewById(R.id.switch_camera);
            int cameraId = activity.getNextCameraId();
            int descriptionId;
            switch (activity.getCameraController().getCameraManager().getFacing(cameraId)) {
                case FACING_FRONT:
                    descriptionId = R.string.switch_to_front_camera;
                    break;
                case FACING_BACK:
                    descriptionId = R.string.switch_to_back_camera;
                    break;
                case FACING_EXTERNAL:
                    descriptionId = R.string.switch_to_external_camera;
                    break;
                default:
                    descriptionId = R.string.switch_to_unknown_camera;
                    break;
            }
            switchCameraButton.setContentDescription(activity.getResources().getString(descriptionId));
        }
    }

    /**
     * Retrieves a user-friendly label for the white balance preference.
     * Maps internal preference values to localized string resources.
     */
    public String getWhiteBalanceLabel(String whiteBalancePref) {
        String label = null;
        switch (whiteBalancePref) {
            case "auto":
                label = activity.getResources().getString(R.string.white_balance_auto);
                break;
            case "incandescent":
                label = activity.getResources().getString(R.string.white_balance_incandescent);
                break;
            case "fluorescent":
                label = activity.getResources().getString(R.string.white_balance_fluorescent);
                break;
            case "warm-fluorescent":
                label = activity.getResources().getString(R.string.white_balance_warm);
                break;
            case "daylight":
                label = activity.getResources().getString(R.string.white_balance_daylight);
                break;
            case "cloudy-daylight":
                label = activity.getResources().getString(R.string.white_balance_cloudy);
                break;
            case "twilight":
                label = activity.getResources().getString(R.string.white_balance_twilight);
                break;
            case "shade":
                label = activity.getResources().getString(R.string.white_balance_shade);
                break;
            case "manual":
                label = activity.getResources().getString(R.string.white_balance_manual);
                break;
            // "flash" has an icon in updateWhiteBalanceIcon but no case here, so it is returned
            // unchanged.
            default:
                label = whiteBalancePref;
                break;
        }
        return label;
    }

    public void updateCaptureButtons() {
        if (activity.getCameraController() != null) {
            int resourceId;
            int stringId;
            int iconSwitchVideoId;
            int stringSwitchVideoId;

            ImageButton takePhotoButton = activity.findViewById(R.id.take_photo);

            // The shutter icon is one of three: recording, idle video selector or photo selector;
            // the content descriptions follow the same state.
            if (activity.getCameraController().isVideo()) {
                if (activity.getCameraController().isVideoRecording()) {
                    resourceId = R.drawable.take_video_recording;
                } else {
                    resourceId = R.drawable.take_video_selector;
                }

                stringId = activity.getCameraController().isVideoRecording() ? R.string.stop_video : R.string.start_video;
                stringSwitchVideoId = R.string.switch_to_photo;
            } else {
                resourceId = R.drawable.take_photo_selector;
                stringId = R.string.take_photo;
                stringSwitchVideoId = R.string.switch_to_video;
            }
            takePhotoButton.setImageResource(resourceId);
            takePhotoButton.setContentDescription(activity.getResources().getString(stringId));
            // The drawable id is kept as the view tag because ImageView offers no getter for its
            // image resource id.
            takePhotoButton.setTag(resourceId); // Store the icon resource ID as the button's tag
            ImageButton switchVideoButton = activity.findViewById(R.id.switch_video);
            switchVideoButton.setContentDescription(activity.getResources().getString(stringSwitchVideoId));

            if (activity.getCameraController().isVideo()) {
                iconSwitchVideoId = R.drawable.ic_photo_camera_white_48dp;
            } else {
                iconSwitchVideoId = R.drawable.ic_videocam_white_48dp;
            }

            switchVideoButton.setImageResource(iconSwitchVideoId);
            switchVideoButton.setTag(iconSwitchVideoId);

            // The speed and bracket buttons are refreshed too, because which of them shows depends
            // on video mode.
            updateVideoSpeedButton();
        }
    }

    public void updateTimerLabel() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

        // Timer "0", also the unset default, shows the off icon and no text; any other value shows
        // the on icon and the value itself.
        String timerPref = sharedPreferences.getString("preference_timer", "0");
        // Camera ids are shown 1-based: id 0 displays "1".
        String cameraId = String.valueOf(activity.getApplicationInterface().getCameraId() + 1);

        String displayText = timerPref;
        int iconResourceId;

        // Determine display text based on timer preference
        if (timerPref.equals("0")) {
            displayText = "";
            iconResourceId = R.drawable.ic_timer_mode;
        } else {
            iconResourceId = R.drawable.ic_timer_mode_on;
        }

        // Update views
        TextView timerTextView = activity.findViewById(R.id.current_timer);
        ImageButton timerIcon = activity.findViewById(R.id.set_timer);
        TextView cameraIdView = activity.findViewById(R.id.current_camera_id);

        timerIcon.setImageResource(iconResourceId);
        timerTextView.setText(displayText);
        cameraIdView.setText(cameraId);
    }
        /**
         * Null after every full layout refresh.
         */
        View getPopupAnchor() {
            return popupAnchor;
        }

        public void updateVideoSpeedButton() {
            float speed = activity.getApplicationInterface().getVideoSpeed();
            boolean slowForward = activity.getApplicationInterface().useVideoFastForward();
            int iconResourceId;

            ImageView videoSpeedButton = activity.findViewById(R.id.video_speed_button);
            View expBrkButton = activity.findViewById(R.id.exp_bracket_button);

            // Determine icon based on speed and fast-forward state
            if (!(Math.abs(speed - 1.0f) > 1.0E-5) || !activity.getApplicationInterface().isVideoSpeedEnabled()) {
                iconResourceId = slowForward && activity.getApplicationInterface().isVideoSpeedEnabled() ?
                        R.drawable.ic_fast_forward_white_48dp : R.drawable.ic_play_circle_outline_white_48dp;
                videoSpeedButton.setImageResource(iconResourceId);
            } else if (speed < 1.0f) {
                iconResourceId = R.drawable.ic_slow_motion_video_white_48dp;
                videoSpeedButton.setImageResource(iconResourceId);
            } else if (speed > 1.0f) {
                iconResourceId = R.drawable.ic_timelapse_white_48dp;
                videoSpeedButton.setImageResource(iconResourceId);
            }

            // Toggle visibility
            if (activity.getCameraController().isVideo()) {
                videoSpeedButton.setVisibility(View.VISIBLE);
                expBrkButton.setVisibility(View.GONE);
            } else {
                videoSpeedButton.setVisibility(View.GONE);
                expBrkButton.setVisibility(View.VISIBLE);
            }
        }

        public UiPlacement getUiPlacement() {
            return uiPlacement;
        }

        public int getButtonRotation() {
            return buttonRotation;
        }

        public boolean isGuiHidden() {
            return guiHidden;
        }

        public void updateWhiteBalanceIcon() {
            ImageView whiteBalanceButton = activity.findViewById(R.id.current_wb2);
            TextView whiteBalanceTextView = activity.findViewById(R.id.txt_current_wb_mode);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // An unset preference reads "NULL", which gets the wb_auto icon; since that string is
            // neither "auto" nor "manual", the icon shows instead of the text.
            String whiteBalancePref = sharedPreferences.getString("preference_white_balance", "NULL");

            whiteBalanceTextView.setText(whiteBalancePref);

            int iconResourceId;
            if (whiteBalancePref != null && whiteBalancePref.equals("auto")) {
                iconResourceId = R.drawable.ic_wb_auto_white_24dp;
            } else if (whiteBalancePref != null && whiteBalancePref.equals("incandescent")) {
                iconResourceId = R.drawable.wb_indadescent;
            } else if (whiteBalancePref != null && whiteBalancePref.equals("fluorescent")) {
                iconResourceId = R.drawable.wb_flourescent;
            } else if (whiteBalancePref != null && whiteBalancePref.equals("warm-fluorescent")) {
                iconResourceId = R.drawable.wb_flourescent_warm;
            } else if (whiteBalancePref != null && whiteBalancePref.equals("twilight")) {
                iconResourceId = R.drawable.wb_twilight;
            } else if (whiteBalancePref != null && whiteBalancePref.equals("daylight")) {
                iconResourceId = R.drawable.wb_daylight;
            } else if (whiteBalancePref != null && whiteBalancePref.equals("cloudy-daylight")) {
                iconResourceId = R.drawable.wb_cloudy;
            } else if (whiteBalancePref != null && whiteBalancePref.equals("flash")) {
                iconResourceId = R.drawable.wb_flash;
            } else if (whiteBalancePref != null && whiteBalancePref.equals("manual")) {
                iconResourceId = R.drawable.wb_manual;
            } else if (whiteBalancePref != null && whiteBalancePref.equals("shade")) {
                iconResourceId = R.drawable.wb_shade;
            } else {
                iconResourceId = R.drawable.wb_auto; // Default icon
            }
            whiteBalanceButton.setImageResource(iconResourceId);

            // Auto and manual show the text instead of an icon, so the icons set for those two
            // values stay hidden.
            if (whiteBalancePref.equals("auto") || whiteBalancePref.equals("manual")) {
                whiteBalanceTextView.setVisibility(View.VISIBLE);
                whiteBalanceButton.setVisibility(View.GONE);
            } else {
                whiteBalanceTextView.setVisibility(View.GONE);
                whiteBalanceButton.setVisibility(View.VISIBLE);
            }
        }

        public boolean isAnyPanelVisible() {
            int isoListButtonsVisibility = activity.findViewById(R.id.iso_list_buttons_layout).getVisibility();
            int manualIsoSeekbarVisibility = activity.findViewById(R.id.manual_iso_seekbar_layout).getVisibility();
            int wheelerShutterSeekbarVisibility = activity.findViewById(R.id.wheeler_shutter_seekbar_layout).getVisibility();
            int exposureWheelerVisibility = activity.findViewById(R.id.exposure_wheeler_layout).getVisibility();
            int wheelerFocusSeekbarVisibility = activity.findViewById(R.id.wheeler_focus_seekbar_layout).getVisibility();
            int manualWhiteBalanceVisibility = activity.findViewById(R.id.manual_white_balance_container).getVisibility();

            // INVISIBLE counts as not visible. sliders_container and
            // exposure_container are not checked here, although hideSettingPanels hides them.
            return isoListButtonsVisibility == View.VISIBLE ||
                    manualIsoSeekbarVisibility == View.VISIBLE ||
                    wheelerShutterSeekbarVisibility == View.VISIBLE ||
                    exposureWheelerVisibility == View.VISIBLE ||
                    wheelerFocusSeekbarVisibility == View.VISIBLE ||
                    manualWhiteBalanceVisibility == View.VISIBLE;
        }

        /**
         * A stored "0" means off and gives half alpha; without Camera2 and preview analysis the
         * button is hidden.
         */
        public void updateZebraButton() {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String zebraStripesPref = sharedPreferences.getString("preference_zebra_stripes", "0");

            View zebraButton = activity.findViewById(R.id.zebra_stripes_btn);

            if (activity.useCamera2() && activity.supportsPreviewAnalysis()) {
                float alpha = zebraStripesPref.equals("0") ? 0.5f : 1.0f;
                zebraButton.setAlpha(alpha);
            } else {
                zebraButton.setVisibility(View.GONE);
            }
        }

    /**
     * Full update with onResume false; onOrientationChanged calls it on each new snap and
     * showSettingsPopup on the popup's first layout.
     */
    public void refreshLayout() {
        updateLayoutForRotation(false);
    }

    /**
     * Builds the ISO button row for panel type "ISO", or for "shutter" switches ISO to a manual
     * value and opens the shutter wheel. The buttons' listener stores the chosen ISO, moves the
     * exposure controls between auto and manual, and calls this method again with "ISO" so the row
     * reflects the new choice.
     */
    public void populateIsoPanel(final String panelType) {
        // Cleared on every rebuild before createButtons receives it.
        this.viewCache.clear();

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        // This editor is only used by the "shutter" step at the end; the button listener makes its
        // own.
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        final CameraController cameraController = this.activity.getCameraController();
        final View exposureButton = this.activity.findViewById(R.id.exposure_button);
        final View manualIsoLayout = this.activity.findViewById(R.id.manual_iso_seekbar_layout);
        final View isoButtonsLayout = this.activity.findViewById(R.id.iso_list_buttons_layout);
        final View shutterSeekbarLayout = this.activity.findViewById(R.id.wheeler_shutter_seekbar_layout);
        final ViewGroup manualIsoButtons = this.activity.findViewById(R.id.manual_iso_list_buttons);
        List<String> isoList;

        if (panelType.equals("ISO")) {
            // Camera2 path: the list shows only with ISO range support, otherwise the layouts keep
            // their visibility. Legacy path: shown only when the camera reports a list of
            // supported ISOs.
            if (this.activity.useCamera2() && cameraController.isUsingCamera2()) {
                if (cameraController.supportsIsoRange()) {
                    isoButtonsLayout.setVisibility(View.VISIBLE);
                    manualIsoButtons.setVisibility(View.VISIBLE);
                }
            } else if (cameraController.getSupportedIsos() == null) {
                isoButtonsLayout.setVisibility(View.GONE);
                manualIsoButtons.setVisibility(View.GONE);
            } else {
                isoButtonsLayout.setVisibility(View.VISIBLE);
                manualIsoButtons.setVisibility(View.VISIBLE);
            }

            // Old buttons are removed before new ones are added, so repeated calls do not stack
            // rows; this clearing runs only for the "ISO" panel.
            manualIsoLayout.setVisibility(View.GONE);
            manualIsoButtons.removeAllViews();
        }

        // No ISO list while video is recording; createButtons then gets null.
        if (cameraController.isVideoRecording()) {
            isoList = null;
        } else if (cameraController.supportsIsoRange()) {
            // Example: min 100 and max 3200 give auto, 100, 200, 400, 800, 1600, 3200. The strict
            // comparisons keep a standard value equal to the minimum or maximum from appearing
            // twice.
            int minIso = cameraController.getMinimumIso();
            int isoUpperLimit = cameraController.getMaximumIso();
            isoList = new ArrayList<>();
            isoList.add("auto");
            this.selectedIsoIndex = 1;
            int[] isoValues = new int[]{50, 100, 200, 400, 800, 1600, 3200, 6400};
            isoList.add("" + minIso);
            for (int i = 0; i < isoValues.length; i++) {
                int standardIso = isoValues[i];
                if (standardIso > minIso && standardIso < isoUpperLimit) {
                    isoList.add("" + standardIso);
                }
            }
            isoList.add("" + isoUpperLimit);
        } else {
            // Without a range the controller's list is used as is, and the index fallback in
            // updateIsoButtons is off.
            isoList = cameraController.getSupportedIsos();
            this.selectedIsoIndex = -1;
        }

        String current_iso = sharedPreferences.getString("preference_iso", "auto");
        Log.d("Button Rotation", "" + this.buttonRotation);
        Log.d("MainUI", "ISO Get " + current_iso);

        String isoToUseForButtons = current_iso;
        // If the stored manual ISO is not in the list but the list has an "m" entry, that entry is
        // marked instead; "auto" and listed values mark their own buttons.
        if (!current_iso.equals("auto") && isoList != null && isoList.contains("m") && !isoList.contains(current_iso)) {
            isoToUseForButtons = "m"; // select the manual button
        }
        this.isoButtons = PopupPanel.createButtons(
                manualIsoButtons, this.activity, 300, this.viewCache, isoList, -1, -1,
                "ISO", false, isoToUseForButtons, "TEST_ISO",
                this.buttonRotation, new PopupPanel.ValueSelectListener() {
                    @Override
                    public void onSelected(String iso) {
                        // A fresh editor per selection; every branch below applies it before
                        // updating the camera.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        String oldIso = sharedPreferences.getString("preference_iso", "auto");
                        TextView isoInfo = CameraOverlay.this.activity.findViewById(R.id.current_iso_info);
                        // The info label updates first from the chosen string: "ISO_HJR" becomes
                        // "ISO\nHJR", anything else "ISO\n" followed by the value.
                        isoInfo.setText(iso.equals("ISO_HJR") ? "ISO\nHJR" : "ISO\n" + iso);
                        Log.d("MainUI", "old_iso: " + oldIso);
                        // The chosen string is stored at once; the branches below may replace an
                        // "m" with a real number before apply.
                        editor.putString("preference_iso", iso);
                        Log.d("MainUI", "ISO Set " + iso);

                        if (cameraController.supportsIsoRange()) {
                            if (iso.equals("auto")) {
                                // Set back to auto mode
                                editor.putLong("preference_exposure_time", 1000000000L / 30); // Reset to default
                                editor.apply();
                                // Camera settings are reapplied with a toast only when video is
                                // not recording.
                                if (!cameraController.isVideoRecording()) {
                                    CameraOverlay.this.activity.updateSettingsWithToast(true, null);
                                }
                                exposureButton.setClickable(true);
                                exposureButton.setAlpha(1.0f);
                                CameraOverlay.this.updateExposureControls();
                                cameraController.showToast(null, CameraOverlay.this.activity.getResources().getString(R.string.toast_exposure_auto));
                            } else if (oldIso.equals("auto")) {
                                // Transition from auto to manual
                                if (iso.equals("m")) {
                                    // An "m" choice coming from auto takes the ISO of the last
                                    // capture result when there is one, else 800.
                                    if (cameraController.getCameraDriver() != null && cameraController.getCameraDriver().captureResultHasIso()) {
                                        editor.putString("preference_iso", "" + cameraController.getCameraDriver().captureResultIso());
                                    } else {
                                        editor.putString("preference_iso", "800");
                                        Log.d("MainUI", "ISO Set 800");
                                    }
                                }
                                // Leaving auto forces scene mode back to "auto"; the exposure time
                                // is seeded from the last capture result when available, and only
                                // then is the exposure compensation button greyed out.
                                editor.putString("preference_scene_mode", "auto");
                                if (cameraController.getCameraDriver() != null && cameraController.getCameraDriver().captureResultHasExposureTime()) {
                                    editor.putLong("preference_exposure_time", cameraController.getCameraDriver().captureResultExposureTime());
                                    exposureButton.setClickable(false);
                                    exposureButton.setAlpha(0.5f);
                                }
                                editor.apply();
                                CameraOverlay.this.updateExposureControls();
                                cameraController.showToast(null, CameraOverlay.this.activity.getResources().getString(R.string.toast_exposure_manual));
                                if (!cameraController.isVideoRecording()) {
                                    CameraOverlay.this.activity.updateSettingsWithToast(true, "");
                                }
                            } else {
                                // Manual to another manual ISO
                                if (iso.equals("m")) {
                                    // Between manual values, "m" keeps the previous manual ISO
                                    // instead of storing the letter.
                                    editor.putString("preference_iso", "" + oldIso);
                                    Log.d("MainUI", "ISO Set " + oldIso);
                                }
                                editor.apply();
                                int iso_index = cameraController.getIsoIndex(iso);
                                // A negative index, for a value the controller does not know,
                                // skips setting the index and refreshing the buttons.
                                if (iso_index >= 0) {
                                    cameraController.setIsoIndex(iso_index);
                                    CameraOverlay.this.updateIsoButtons();
                                }
                            }
                        } else {
                            // Without range support the ISO string goes straight to the camera
                            // driver, if one is open.
                            editor.apply();
                            if (cameraController.getCameraDriver() != null) {
                                cameraController.getCameraDriver().setIso(iso);
                            }
                        }
                        // The row is rebuilt after every choice so selection and visibility follow
                        // the new preference; this rebuild always uses the "ISO" panel type.
                        CameraOverlay.this.populateIsoPanel("ISO");
                    }
                }
        );

        // Shutter entry: ISO is first made manual, from the last capture result or 800, matching
        // toggleIsoOrShutterPanel, which opens the shutter wheel directly only with manual ISO.
        if (panelType.equals("shutter")) {
            if (cameraController.getCameraDriver() != null && cameraController.getCameraDriver().captureResultHasIso()) {
                int iso_val = cameraController.getCameraDriver().captureResultIso();
                editor.putString("preference_iso", "" + iso_val);
                Log.d("MainUI", "ISO Set " + iso_val);
            } else {
                editor.putString("preference_iso", "800");
                Log.d("MainUI", "ISO Set 800");
            }
            editor.apply();
            updateIsoButtons();
            // If the camera cannot set exposure time, or video is recording, a toast says the
            // value cannot be changed and the wheel stays hidden, though the ISO preference was
            // already written above.
            if (this.activity.getCameraController().supportsExposureTime() && !this.activity.getCameraController().isVideoRecording()) {
                this.activity.updateSettingsWithToast(true, this.activity.getResources().getString(R.string.toast_exposure_manual));

                shutterSeekbarLayout.setVisibility(View.VISIBLE);
            } else {
                this.activity.getCameraController().showToastResource(null, R.string.toast_cant_change);
            }
        }
    }

    /**
     * Applies showGuiPhoto and showGuiVideo to the main controls on the UI thread; does nothing
     * while applyGuiHidden has the GUI hidden.
     */
    public void showGui() {
        Log.d("MainUI", "showGUI");
        Log.d("MainUI", "show_gui_photo: " + this.showGuiPhoto);
        Log.d("MainUI", "show_gui_video: " + this.showGuiVideo);

        if (isGuiHidden()) {
            return;
        }

        // onShowGui runs on the caller's thread, before the posted view changes below.
        if (this.showGuiPhoto || this.showGuiVideo) {
            this.activity.onShowGui();
        }

        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                final boolean show_gui_photo = CameraOverlay.this.showGuiPhoto;
                final boolean show_gui_video = CameraOverlay.this.showGuiVideo;
                // View.INVISIBLE keeps the space reserved so the layout does not shift. The main
                // controls need both flags; the center bar group needs the photo flag and a center
                // bar that is not hidden.
                int visibility = show_gui_photo && show_gui_video ? View.VISIBLE : View.INVISIBLE;
                int visibility2 = show_gui_photo && !CameraOverlay.this.activity.getApplicationInterface().isCenterBarHidden() ? View.VISIBLE : View.INVISIBLE;

                HorizontalScrollView scrollView = CameraOverlay.this.activity.findViewById(R.id.center_bar_scroll);
                // Scrolls the center bar to its right end.
                scrollView.fullScroll(View.FOCUS_RIGHT);

                View switchCameraLayout = CameraOverlay.this.activity.findViewById(R.id.switch_camera_layout);
                View setTimerLayout = CameraOverlay.this.activity.findViewById(R.id.set_timer_layout);
                View currentFlash = CameraOverlay.this.activity.findViewById(R.id.current_flash);
                View showGrid = CameraOverlay.this.activity.findViewById(R.id.show_grid);
                View icPhotoMode = CameraOverlay.this.activity.findViewById(R.id.ic_photo_mode);
                View settings = CameraOverlay.this.activity.findViewById(R.id.settings);
                View seekbarLayout = CameraOverlay.this.activity.findViewById(R.id.seekbar_layout);
                View topBar = CameraOverlay.this.activity.findViewById(R.id.top_bar);
                View centerBarScroll = CameraOverlay.this.activity.findViewById(R.id.center_bar_scroll);
                View switchVideo = CameraOverlay.this.activity.findViewById(R.id.switch_video);
                View audioControl = CameraOverlay.this.activity.findViewById(R.id.audio_control);

                // The camera switch layout is only touched with more than one camera, so otherwise
                // it keeps whatever visibility it had.
                if (CameraOverlay.this.activity.getCameraController().getCameraManager().getNumberOfCameras() > 1) {
                    switchCameraLayout.setVisibility(visibility);
                }

                switchVideo.setVisibility(visibility);
                settings.setVisibility(visibility);
                showGrid.setVisibility(visibility);
                seekbarLayout.setVisibility(visibility2);
                setTimerLayout.setVisibility(visibility);
                currentFlash.setVisibility(visibility2);
                icPhotoMode.setVisibility(visibility2);
                centerBarScroll.setVisibility(visibility2);
                topBar.setVisibility(visibility);

                if (CameraOverlay.this.activity.hasAudioControl()) {
                    audioControl.setVisibility(visibility);
                }

                // If either flag is off, any open settings popup, mode popup and the popdown
                // layout are closed as well.
                if (!CameraOverlay.this.showGuiPhoto || !CameraOverlay.this.showGuiVideo) {
                    CameraOverlay.this.closePopup();
                    CameraOverlay.this.closeAllPanels();
                    CameraOverlay.this.hidePopdownLayout();
                }
            }
        });
    }
}
