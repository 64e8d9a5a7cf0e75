/*
 * Builds the content of one camera settings popup, chosen by the title string given to the
 * constructor, and ties each choice back to the camera and to the default shared preferences. The
 * constructor switches on the title and passes lists of option values to one of three builders: a
 * three-column grid of tiles, a single row of icons or text, or a vertical radio group. Counts and
 * intervals use stepper rows with left and right arrows instead. Every builder appends its views
 * to a vertical content layout inside a scroll view and records them in a key-to-view map. Choices
 * go through two small abstract callback classes, which save the value, usually close the popup
 * through the activity, and refresh the related icon or overlay.
 */
package app.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.antafunny.burstcamera.MainActivity;
import com.antafunny.burstcamera.ShootingModes;
import com.intermedia.hd.camera.pro.R;

import controller.CameraDriver;
import preview.CameraController;
import settings.PrefKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The popup is itself a vertical LinearLayout. Its children are the optional title view followed
 * by the scroll view that holds all option content, so everything the builders add ends up below
 * the title.
 */
public class PopupScene  extends LinearLayout {
    /**
     * Current positions for the stepper rows and option lists. Each starts at -1 and is set while
     * the constructor fills the matching popup. The anonymous selectors then move it and save the
     * value found at the new position. Since one constructor run executes a single switch case, a
     * given popup touches only the fields that belong to its own case.
     */
    private int photoResolutionIndex = -1;
    private int videoResolutionIndex = -1;
    private int timerIndex = -1;
    int burstModeIndex = -1;
    int intervalIndex = -1;
    /**
     * Shared by the Video Rate and Video Speed cases. It stays -1 until the matching loop finds
     * the stored capture rate. After that it falls back first to the index of the 1.0 rate and
     * then to 0.
     */
    int captureRateIndex = -1;
    int fastBurstIndex = -1;
    private int flashIndex = -1;
    int expoBracketingIndex = -1;
    int expoStopsIndex = -1;

    /**
     * Records each control built, under keys formed from the caller's KEY. A stepper's value label
     * is stored under KEY and its arrows under KEY_PREV and KEY_NEXT. A radio group is stored
     * under KEY. Each option view is stored under KEY, an underscore and the raw item value.
     * Because Hashtable.put replaces, a later option with the same item takes over the earlier
     * entry.
     */
    private final Map<String, View> viewsByKey = new Hashtable<>();
    /**
     * A one-pixel-high bar in the accent colour. addRadioOptions hides it when the key falls
     * through to the plain radio-drawable fallback.
     */
    private final LinearLayout dividerLine;
    /**
     * The vertical container placed inside the scroll view. Builders append their rows here in
     * call order, so a popup that adds two stepper rows shows them top to bottom in the order they
     * were created.
     */
    private final LinearLayout contentLayout;
    /**
     * Attached as the first child only for the titles listed in the constructor. setTitle relabels
     * and restyles it whether or not it is attached, and addIconOptions detaches it again.
     */
    private final TextView titleView;
    private final ScrollView scrollView;
    private final GridLayout gridLayout;
    private final LinearLayout footerLayout = new LinearLayout(getContext());

    /**
     * Builds the whole popup here, once. No method of this class rebuilds it later. An unknown
     * title, a recording in progress or a missing camera driver each leave the scroll view empty.
     * The context must be a MainActivity with a camera controller, because the cast and the
     * controller calls below depend on it.
     */
    public PopupScene(Context context, final String title) {
        super(context);
        dividerLine = new LinearLayout(getContext());
        contentLayout = new LinearLayout(getContext());
        int wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;
        titleView =  new TextView(getContext());
        scrollView = new ScrollView(getContext());
        gridLayout = new GridLayout(getContext());
        Log.d("PopupScene", "TITLE IS : " + title);

        // Fills the parent's width and wraps the content's height. The root popup uses it, and the
        // Select Folder case reuses it for its storage row.
        LinearLayout.LayoutParams background_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, wrapContent);
        // One pixel high, for the divider bar.
        LinearLayout.LayoutParams horizontal_line_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);

        dividerLine.setOrientation(LinearLayout.VERTICAL);

        dividerLine.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        dividerLine.setLayoutParams(horizontal_line_params);

        setLayoutParams(background_params);
        setOrientation(VERTICAL);

        gridLayout.setOrientation(LinearLayout.HORIZONTAL);
        gridLayout.setColumnCount(3);
        gridLayout.setRowCount(9);

        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // Only these titles get the title view as their first child. For every other title,
        // setTitle still sets text on a view that is not shown. Each string must match exactly,
        // case included, because String.equals is used. For the icon-row titles in this list,
        // addIconOptions removes the view again.
        if(title.equals("White balance") || title.equals("Scene mode") || title.equals("Color effect")|| title.equals("Exposure bracket")|| title.equals("Bitrate Mode")|| title.equals("Select Folder")|| title.equals("Capture Mode")|| title.equals("Photo Mode") || title.equals("Interval Shot") || title.equals("Video Speed") ||  title.equals("Video Rate") || title.equals("Fast Burst") || title.equals("Focus Mode") || title.equals("Resolution Mode")  || title.equals("Audio Source")){

            addView(titleView);
        }

        // The scroll view is added after the title, so the title stays fixed above the scrolling
        // content.
        addView(scrollView);
        scrollView.addView(contentLayout);

        // Every builder below also casts the context to MainActivity. Any other host type throws
        // ClassCastException here, before any view is filled.
        MainActivity main_activity = (MainActivity) getContext();
        final CameraController camera_controller = main_activity.getCameraController();
        // Options are skipped only when video mode is on and a recording is running. In that case
        // the popup keeps just its title, if it has one.
        if(!camera_controller.isVideo() || !camera_controller.isVideoRecording() ) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(main_activity);
            // Without a camera driver no option list is built at all, since several cases read
            // current values straight from the driver.
            if( camera_controller.getCameraDriver() != null) {
                List<String> supported_grid_options;

                // The title picks the case and must match exactly. The strings have to agree with
                // those passed by whoever opens popups, such as the showPopup calls in the Photo
                // Mode handler below.
                switch (title) {
                    case "Scene mode": {
                        // The supported scene modes come from the controller. The current mode is
                        // read from the driver so that its tile is drawn at full opacity. A null
                        // list makes addGridOptions show a No Supported title instead of a grid.
                        supported_grid_options = camera_controller.getSupportedSceneModes();

                        String currentScene = camera_controller.getCameraDriver().getSceneMode();

                        // Passing -1 for both array ids skips the resource icon lookup.
                        // addGridOptions then draws scene tiles through getSceneIcon because of
                        // the TEST_SCENE_MODE key.
                        this.addGridOptions(title, supported_grid_options, -1, -1, "", currentScene, "TEST_SCENE_MODE", new ValueSelector() {
                            @Override
                            public void onSelect(String item) {
                                // The driver is checked again at click time rather than relying on
                                // the one seen at build time. The preference is written only when
                                // a driver exists, so the stored scene mode and the driver stay in
                                // step.
                                if (main_activity.getCameraController().getCameraDriver() != null) {
                                    main_activity.getCameraController().getCameraDriver().setSceneMode(item);
                                    PreferenceManager.getDefaultSharedPreferences(main_activity).edit().putString("preference_scene_mode", item).apply();
                                }

                                main_activity.closePopup();
                                main_activity.getMainUI().updateSceneModeIcon();
                            }
                        });
                    }
                    break;

                    // Same pattern as scene mode, except that the options are shown as a row of
                    // icons through addIconOptions.
                    case "White balance": {
                        // Icons come from two parallel resource arrays. An item's position in
                        // white_balance_values picks the drawable name at the same position in
                        // white_balance_icons.
                        supported_grid_options = camera_controller.getSupportedWhiteBalances();
                        Log.d("WB support : ", String.valueOf(supported_grid_options));

                        String current_white_balance = camera_controller.getCameraDriver().getWhiteBalance();
                        addIconOptions(title, supported_grid_options, R.array.white_balance_icons, R.array.white_balance_values, "", current_white_balance, "TEST_WHITE_BALANCE", new ValueSelector() {
                            @Override
                            public void onSelect(String item) {

                                if (main_activity.getCameraController().getCameraDriver() != null) {
                                    main_activity.getCameraController().getCameraDriver().setWhiteBalance(item);
                                    PreferenceManager.getDefaultSharedPreferences(main_activity).edit().putString("preference_white_balance", item).apply();
                                }

                                main_activity.closePopup();
                                main_activity.getMainUI().updateWhiteBalanceIcon();

                                // Choosing manual also reveals the manual white balance controls
                                // in the activity layout. Other choices leave that container's
                                // visibility as it was.
                                if (item.equals("manual")) {
                                    View manualWhiteBalance = main_activity.findViewById(R.id.manual_white_balance_container);
                                    manualWhiteBalance.setVisibility(VISIBLE);
                                }
                            }
                        });
                    }
                    break;


                    case "Capture Mode": {
                        // Starts from every value in the photo_mode_values resource array and
                        // trims the list down to the modes the device supports.
                        supported_grid_options = Arrays.asList(getResources().getStringArray(R.array.photo_mode_values));

                        if (supported_grid_options != null) {
                            // Arrays.asList returns a fixed-size list, so it is copied into an
                            // ArrayList before anything is removed. Calling remove on the fixed
                            // list would throw UnsupportedOperationException.
                            supported_grid_options = new ArrayList<>(supported_grid_options);
                            if (!main_activity.supportsFastBurst()) {
                                supported_grid_options.remove("photo_mode_burst");
                            }
                            if (!main_activity.supportsExpoBracketing()) {
                                supported_grid_options.remove("photo_mode_bracketing");
                            }
                            // The DRO, HDR, X-Auto and X-HDR entries are dropped regardless of
                            // what the device supports. Removing a value that is not in the list
                            // has no effect.
                            supported_grid_options.remove("photo_mode_dro");
                            supported_grid_options.remove("photo_mode_hdr");
                            supported_grid_options.remove("photo_mode_x_auto");
                            supported_grid_options.remove("photo_mode_x_hdr");
                            // Each extension mode is kept only when supportsCameraExtension
                            // returns true for the id paired with it here.
                            if (!main_activity.supportsCameraExtension(4)) {
                                supported_grid_options.remove("photo_mode_x_night");
                            }
                            if (!main_activity.supportsCameraExtension(2)) {
                                supported_grid_options.remove("photo_mode_x_bokeh");
                            }
                            if (!main_activity.supportsCameraExtension(1)) {
                                supported_grid_options.remove("photo_mode_x_beauty");
                            }
                        }
                        // An index of -1 means the checked button comes from the stored
                        // preference_capture_mode value, or from photo_mode_single when that key
                        // is unset.
                        addRadioOptions(supported_grid_options, title, -1, "preference_capture_mode", "photo_mode_single", "TEST_CAPTURE_MODE");

                    }

                    break;


                    case "Photo Mode": {
                        // Two parallel lists: entry j is the mode string and value j is its
                        // shooting mode. Every addition below appends to both lists together, so
                        // their indices stay aligned.
                        List<String> photo_mode_entries = new ArrayList<>();
                        List<ShootingModes.ShootingMode> photo_mode_values = new ArrayList<>();
                        // add standard mode
                        photo_mode_entries.add("photo_mode_single");
                        photo_mode_values.add(ShootingModes.ShootingMode.Standard);
                        // Interval shares the Standard shooting mode with single photo. Only its
                        // entry string tells the two apart.
                        photo_mode_entries.add("photo_mode_interval");
                        photo_mode_values.add(ShootingModes.ShootingMode.Standard);
                        // add other modes
                        if (main_activity.supportsFastBurst()) {
                            photo_mode_entries.add("photo_mode_burst");
                            photo_mode_values.add(ShootingModes.ShootingMode.FastBurst);
                        }
                        if (main_activity.supportsExpoBracketing()) {
                            photo_mode_entries.add("photo_mode_bracketing");
                            photo_mode_values.add(ShootingModes.ShootingMode.ExpoBracketing);
                        }
                        if (main_activity.supportsCameraExtension(4)) {
                            photo_mode_entries.add("photo_mode_x_night");
                            photo_mode_values.add(ShootingModes.ShootingMode.X_Night);
                        }
                        if (main_activity.supportsCameraExtension(2)) {
                            photo_mode_entries.add("photo_mode_x_bokeh");
                            photo_mode_values.add(ShootingModes.ShootingMode.X_Bokeh);
                        }
                        if (main_activity.supportsCameraExtension(1)) {
                            photo_mode_entries.add("photo_mode_x_beauty");
                            photo_mode_values.add(ShootingModes.ShootingMode.X_Beauty);
                        }

                        // Single photo and interval are both always added, so the size check
                        // passes whenever the camera is not in video mode.
                        if (!camera_controller.isVideo() && photo_mode_entries.size() > 1) {
                            String current_photo_mode = null;
                            // find the entry of the current shooting mode
                            ShootingModes.ShootingMode shooting_mode = main_activity.getApplicationInterface().getPhotoMode();
                            // The loop stops at the first match. With the Standard mode active it
                            // picks photo_mode_single at index 0 and never interval at index 1. An
                            // unmatched mode leaves the result null, which is passed on as an
                            // empty string so that no tile is highlighted.
                            for (int j = 0; j < photo_mode_entries.size() && current_photo_mode == null; j++) {
                                if (photo_mode_values.get(j) == shooting_mode) {
                                    current_photo_mode = photo_mode_entries.get(j);
                                }
                            }

                            addGridOptions(title, photo_mode_entries, -1, -1, "", current_photo_mode != null ? current_photo_mode : "", "TEST_PHOTO_MODE", new ValueSelector() {
                                @Override
                                public void onSelect(String item) {

                                    // find the corresponding shooting mode

                                    ShootingModes.ShootingMode picked_mode = null;
                                    // Maps the clicked entry back to its shooting mode by walking
                                    // the same parallel lists used to build the grid.
                                    for (int j = 0; j < photo_mode_entries.size() && picked_mode == null; j++) {
                                        if (photo_mode_entries.get(j) == item) {
                                            picked_mode = photo_mode_values.get(j);
                                        }
                                    }

                                    // clicked on the current photo mode - do nothing; interval also
                                    // maps to Standard but still opens its own popup
                                    if (picked_mode == main_activity.getApplicationInterface().getPhotoMode() && !item.equals("photo_mode_interval")) {
                                        return;
                                    }
                                    // A single editor collects the writes for the chosen branch.
                                    // Each branch applies them itself before or after closing the
                                    // popup.
                                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(main_activity).edit();

                                    // Interval and bracketing only reset the stored photo mode to
                                    // standard and then open a follow-up popup where their counts
                                    // are chosen. preference_capture_mode is not written in these
                                    // two branches.
                                    if (item.equals("photo_mode_interval")) {
                                        editor.putString("preference_photo_mode", "preference_photo_mode_std");
                                        editor.apply();
                                        main_activity.closePopup();
                                        main_activity.getMainUI().showPopup("Interval Shot");
                                    } else if (item.equals("photo_mode_bracketing")) {
                                        editor.putString("preference_photo_mode", "preference_photo_mode_std");
                                        editor.apply();
                                        main_activity.closePopup();
                                        main_activity.getMainUI().showPopup("Exposure bracket");
                                    } else if (item.equals("photo_mode_single")) {
                                        editor.putString("preference_photo_mode", "preference_photo_mode_std");
                                        editor.putString("preference_capture_mode", "photo_mode_single");
                                        editor.putString("preference_expo_bracketing_n_images", "1");
                                        editor.putString("preference_burst_mode", "1");
                                        editor.apply();
                                        main_activity.closePopup();
                                        main_activity.getApplicationInterface().getOverlay().updateSettings();
                                        main_activity.showInfoText(true, "Single Photo");
                                    } else if (item.equals("photo_mode_burst")) {
                                        main_activity.closePopup();
                                        main_activity.getMainUI().showPopup("Fast Burst");
                                        editor.putString("preference_photo_mode", "preference_photo_mode_fast_burst");
                                        editor.putString("preference_expo_bracketing_n_images", "1");
                                        editor.putString("preference_capture_mode", "photo_mode_burst");
                                        editor.putString("preference_burst_mode", "1");
                                        editor.apply();
                                        main_activity.getApplicationInterface().getOverlay().updateSettings();
                                    } else if (item.equals("photo_mode_hdr")) {
                                        editor.putString("preference_photo_mode", "preference_photo_mode_hdr");
                                        editor.putString("preference_capture_mode", "photo_mode_hdr");
                                        editor.putString("preference_expo_bracketing_n_images", "1");
                                        editor.putString("preference_burst_mode", "1");
                                        editor.apply();
                                        main_activity.closePopup();
                                        main_activity.getApplicationInterface().getOverlay().updateSettings();
                                        main_activity.showInfoText(true, "HDR Mode");
                                    } else if (item.equals("photo_mode_dro")) {
                                        editor.putString("preference_photo_mode", "preference_photo_mode_dro");
                                        editor.putString("preference_capture_mode", "photo_mode_dro");
                                        editor.putString("preference_expo_bracketing_n_images", "1");
                                        editor.putString("preference_burst_mode", "1");
                                        editor.apply();
                                        main_activity.closePopup();
                                        main_activity.getApplicationInterface().getOverlay().updateSettings();
                                        main_activity.showInfoText(true, "DRO Mode ");
                                    } else if (item.equals("photo_mode_x_auto")) {
                                        editor.putString("preference_photo_mode", "preference_photo_mode_x_auto");
                                        editor.putString("preference_capture_mode", "photo_mode_x_auto");
                                        editor.putString("preference_expo_bracketing_n_images", "1");
                                        editor.putString("preference_burst_mode", "1");
                                        editor.apply();
                                        main_activity.closePopup();
                                        main_activity.getApplicationInterface().getOverlay().updateSettings();
                                        main_activity.showInfoText(true, "X-Auto");
                                    } else if (item.equals("photo_mode_x_hdr")) {
                                        editor.putString("preference_photo_mode", "preference_photo_mode_x_hdr");
                                        editor.putString("preference_capture_mode", "photo_mode_x_hdr");
                                        editor.putString("preference_expo_bracketing_n_images", "1");
                                        editor.putString("preference_burst_mode", "1");
                                        editor.apply();
                                        main_activity.closePopup();
                                        main_activity.getApplicationInterface().getOverlay().updateSettings();
                                        main_activity.showInfoText(true, "X-HDR");
                                    } else if (item.equals("photo_mode_x_night")) {
                                        editor.putString("preference_photo_mode", "preference_photo_mode_x_night");
                                        editor.putString("preference_capture_mode", "photo_mode_x_night");
                                        editor.putString("preference_expo_bracketing_n_images", "1");
                                        editor.putString("preference_burst_mode", "1");
                                        editor.apply();
                                        main_activity.closePopup();
                                        main_activity.getApplicationInterface().getOverlay().updateSettings();
                                        main_activity.showInfoText(true, "X-Night");
                                    } else if (item.equals("photo_mode_x_bokeh")) {
                                        editor.putString("preference_photo_mode", "preference_photo_mode_x_bokeh");
                                        editor.putString("preference_capture_mode", "photo_mode_x_bokeh");
                                        editor.putString("preference_expo_bracketing_n_images", "1");
                                        editor.putString("preference_burst_mode", "1");
                                        editor.apply();
                                        main_activity.closePopup();
                                        main_activity.getApplicationInterface().getOverlay().updateSettings();
                                        main_activity.showInfoText(true, "Bokeh");
                                    } else if (item.equals("photo_mode_x_beauty")) {
                                        editor.putString("preference_photo_mode", "preference_photo_mode_x_beauty");
                                        editor.putString("preference_capture_mode", "photo_mode_x_beauty");
                                        editor.putString("preference_expo_bracketing_n_images", "1");
                                        editor.putString("preference_burst_mode", "1");
                                        editor.apply();

                                        main_activity.closePopup();
                                        main_activity.getApplicationInterface().getOverlay().updateSettings();

                                        main_activity.showInfoText(true, "Beautify");
                                    } else {
                                        main_activity.closePopup();
                                    }
                                    // Runs after every branch that gets this far, including the
                                    // two that open a follow-up popup, so the capture mode icon is
                                    // refreshed in each of those cases.
                                    main_activity.getMainUI().updateCaptureModeIcon();

                                }
                            });
                        }

                        setPadding(0, 0, 0, 2);
                    }
                    break;

                    case "Flash Mode": {
                        // The controller's list is copied before the front-screen torch value is
                        // removed, so the removal does not touch the list the controller returned.
                        supported_grid_options = camera_controller.getSupportedFlashValues();
                        if (supported_grid_options != null) {
                            supported_grid_options = new ArrayList<>(supported_grid_options);
                            supported_grid_options.remove("flash_frontscreen_torch");
                        }
                        // The flash_mode string is used as the prefix for text labels. An item
                        // with no icon is therefore shown as the prefix, a newline and the raw
                        // value.
                        addIconOptions(title, supported_grid_options, R.array.flash_icons, R.array.flash_values, getResources().getString(R.string.flash_mode), camera_controller.getCurrentFlashValue(), "TEST_FLASH", new ValueSelector() {
                            @Override
                            public void onSelect(String item) {

                                if (camera_controller != null) {
                                    camera_controller.setFlashValue(item);
                                }

                                main_activity.closePopup();
                            }

                        });
                    }
                    break;

                    case "Focus Mode": {
                        // The seek bar layout is looked up once, when the popup is built, and
                        // captured by the callback below.
                        supported_grid_options = camera_controller.getSupportedFocusValues();
                        View focus_seekbar_layout = main_activity.findViewById(R.id.wheeler_focus_seekbar_layout);
                        if (supported_grid_options != null) {
                            supported_grid_options = new ArrayList<>(supported_grid_options);
                            // In video mode the continuous-picture mode is dropped, and otherwise
                            // the continuous-video mode is dropped. Only the continuous mode that
                            // matches the current mode is offered. EDOF and fixed are dropped in
                            // both modes.
                            supported_grid_options.remove(camera_controller.isVideo() ? "focus_mode_continuous_picture" : "focus_mode_continuous_video");
                            supported_grid_options.remove("focus_mode_edof");
                            supported_grid_options.remove("focus_mode_fixed");
                        }

                        addIconOptions(title, supported_grid_options, R.array.focus_mode_icons, R.array.focus_mode_values, getResources().getString(R.string.focus_mode), camera_controller.getCurrentFocusValue(), "TEST_FOCUS", new ValueSelector() {
                            @Override
                            public void onSelect(String item) {

                                if (camera_controller != null) {
                                    camera_controller.setFocusValue(item);
                                }

                                main_activity.closePopup();
                                // Only manual2 shows the focus seek bar. Every other choice hides
                                // it, including choices made while it was already hidden.
                                if (item.equals("focus_mode_manual2")) {
                                    focus_seekbar_layout.setVisibility(VISIBLE);
                                } else {
                                    focus_seekbar_layout.setVisibility(GONE);
                                }
                            }
                        });
                    }
                    break;

                    case "Interval Shot": {
                        if (!camera_controller.isVideo()) {
                            // This is the repeat-count row. Entries are the display labels and
                            // values are the stored strings, paired by index, so the two arrays
                            // need the same length.
                            String[] entries = getResources().getStringArray(R.array.preference_burst_mode_entries);
                            String[] values = getResources().getStringArray(R.array.preference_burst_mode_values);

                            String value = sharedPreferences.getString("preference_burst_mode", "1");
                            Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
                            // If the stored value is not found in the array, the row starts at
                            // index 0 and the preference is not rewritten until an arrow is
                            // pressed.
                            burstModeIndex = Arrays.asList(values).indexOf(value);

                            if (burstModeIndex == -1)
                                burstModeIndex = 0;


                            // arrows_always_shown is false here, so the left arrow starts hidden
                            // at index 0 and the right arrow starts hidden at the last index.
                            addStepperRow(Arrays.asList(entries), "Repeat", drawable, true, burstModeIndex, false, "BURST_MODE",
                                    new StepSelector(){
                                        @Override
                                        public int getNextIndex(){
                                            String value;
                                            // Increments the shared index and wraps it. With four
                                            // values, index 3 becomes 4 and wraps to 0. The value
                                            // at the new index is saved at once with apply, and
                                            // the index is returned so the row can show the
                                            // matching label.
                                            burstModeIndex++;

                                            if(burstModeIndex < 0)
                                                burstModeIndex = values.length-1;
                                            else if(burstModeIndex >= values.length)
                                                burstModeIndex = 0;

                                            value = values[burstModeIndex];

                                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(main_activity).edit();
                                            editor.putString("preference_burst_mode", value);
                                            editor.apply();

                                            return burstModeIndex;
                                        }
                                        @Override
                                        public int getPreviousIndex(){
                                            String value;
                                            // Decrements the index and wraps from -1 to the last
                                            // index, so with four values 0 becomes 3. It then
                                            // saves the value at that position.
                                            burstModeIndex--;

                                            if(burstModeIndex < 0)
                                                burstModeIndex = values.length-1;
                                            else if(burstModeIndex >= values.length)
                                                burstModeIndex = 0;

                                            value = values[burstModeIndex];

                                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(main_activity).edit();
                                            editor.putString("preference_burst_mode", value);
                                            editor.apply();

                                            return burstModeIndex;
                                        }
                                    }
                            );
                        }

                        if (!camera_controller.isVideo()) {
                            // The second row of the same popup, for the pause between repeated
                            // shots. It is stored under preference_burst_interval with a default
                            // of "1". This row is added after the repeat row, so its title wins.
                            String[] entries = getResources().getStringArray(R.array.preference_burst_interval_entries);
                            String[] values = getResources().getStringArray(R.array.preference_burst_interval_values);

                            String value = sharedPreferences.getString("preference_burst_interval", "1");
                            Drawable drawable = getResources().getDrawable(R.drawable.ic_interval);
                            intervalIndex = Arrays.asList(values).indexOf(value);

                            if (intervalIndex == -1)
                                intervalIndex = 0;

                            addStepperRow(Arrays.asList(entries), "Interval", drawable, true, intervalIndex, false, "BURST_MODE_INTERVAL",
                                    new StepSelector(){
                                        @Override
                                        public int getNextIndex(){
                                            String value;
                                            // Same wrap rule as the repeat row, applied to
                                            // intervalIndex and preference_burst_interval.
                                            intervalIndex++;

                                            if(intervalIndex < 0)
                                                intervalIndex = values.length-1;
                                            else if(intervalIndex >= values.length)
                                                intervalIndex = 0;

                                            value = values[intervalIndex];

                                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(main_activity).edit();
                                            editor.putString("preference_burst_interval", value);
                                            editor.apply();

                                            return intervalIndex;
                                        }
                                        @Override
                                        public int getPreviousIndex(){
                                            String value;
                                            intervalIndex--;

                                            if(intervalIndex < 0)
                                                intervalIndex = values.length-1;
                                            else if(intervalIndex >= values.length)
                                                intervalIndex = 0;

                                            value = values[intervalIndex];

                                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(main_activity).edit();
                                            editor.putString("preference_burst_interval", value);
                                            editor.apply();

                                            return intervalIndex;
                                        }
                                    }
                            );
                        }
                    }
                    break;
                    case "Fast Burst": {
                        if (!camera_controller.isVideo()) {
                            // Values and entries are paired by position. If their lengths differ,
                            // building stops with a RuntimeException instead of showing misaligned
                            // labels.
                            String[] all_values = getResources().getStringArray(R.array.preference_fast_burst_n_images_values);
                            String[] all_entries = getResources().getStringArray(R.array.preference_fast_burst_n_images_entries);
                            if (all_values.length != all_entries.length) {
                                Log.e("PopupScene", "preference_fast_burst_n_images_values and preference_fast_burst_n_images_entries are different lengths");
                                throw new RuntimeException();
                            }
                            // The largest count offered is the image saver's queue size plus one,
                            // and at least 2. A queue size of 4 gives 5, and a queue size of 0
                            // gives 2.
                            int max_value = main_activity.getApplicationInterface().getImageSaver().getQueueSize() + 1;

                            max_value = Math.max(2, max_value);
                            List<String> burst_values = new ArrayList<>();
                            List<String> burst_entries = new ArrayList<>();
                            // Keeps, in order, each value and entry pair whose value parses to at
                            // most max_value. A value that does not parse is logged and skipped
                            // together with its entry.
                            for (int i = 0; i < all_values.length; i++) {
                                try {
                                    int n_values = Integer.parseInt(all_values[i]);
                                    if (n_values <= max_value) {
                                        burst_values.add(all_values[i]);
                                        burst_entries.add(all_entries[i]);
                                    }
                                } catch (NumberFormatException e) {
                                    Log.e("PopupScene", "failed to parse " + i + "th preference_fast_burst_n_images_values value: " + all_values[i]);
                                    e.printStackTrace();
                                }
                            }


                            String[] entries = burst_entries.toArray(new String[0]);
                            String[] values = burst_values.toArray(new String[0]);


                            Drawable drawable = getResources().getDrawable(R.drawable.ic_burst_mode_white_48dp);
                            // The default is "5". If that value, or the stored one, was cut by the
                            // limit, indexOf gives -1 and the row starts at index 0.
                            String value = sharedPreferences.getString("preference_fast_burst_n_images", "5");
                            fastBurstIndex = Arrays.asList(values).indexOf(value);

                            if (fastBurstIndex == -1)
                                fastBurstIndex = 0;


                            // Photos' Number selects the fast-burst title string in addStepperRow.
                            // Because it is neither Repeat nor Interval, the row shows only the
                            // arrows and a wider value label.
                            addStepperRow(Arrays.asList(entries), "Photos' Number", drawable, false, fastBurstIndex, false, "FAST_BURST_N_IMAGES",
                                    new StepSelector(){
                                        @Override
                                        public int getNextIndex(){
                                            String value;
                                            // Same wrap-and-save logic as the interval rows,
                                            // applied to fastBurstIndex over the filtered values
                                            // only.
                                            fastBurstIndex++;

                                            if(fastBurstIndex < 0)
                                                fastBurstIndex = values.length-1;
                                            else if(fastBurstIndex >= values.length)
                                                fastBurstIndex = 0;

                                            value = values[fastBurstIndex];

                                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(main_activity).edit();
                                            editor.putString("preference_fast_burst_n_images", value);
                                            editor.apply();

                                            return fastBurstIndex;
                                        }
                                        @Override
                                        public int getPreviousIndex(){
                                            String value;
                                            fastBurstIndex--;

                                            if(fastBurstIndex < 0)
                                                fastBurstIndex = values.length-1;
                                            else if(fastBurstIndex >= values.length)
                                                fastBurstIndex = 0;

                                            value = values[fastBurstIndex];
                                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(main_activity).edit();
                                            editor.putString("preference_fast_burst_n_images", value);
                                            editor.apply();

                                            return fastBurstIndex;
                                        }
                                    }
                            );
                        }
                    }
                    break;
                    case "Exposure bracket": {

                        if (!camera_controller.isVideo()) {
                            Drawable bracketing_icon = getResources().getDrawable(R.drawable.bracketing_icon);
                            // The first row picks the number of bracketed images, stored under
                            // preference_expo_bracketing_n_images with a default of "1".
                            String[] bracketing_n_images_values_array = getResources().getStringArray(R.array.preference_expo_bracketing_n_images_values);
                            String[] bracketing_n_images_entries_array = getResources().getStringArray(R.array.preference_expo_bracketing_n_images_entries);

                            String bracketing_n_images_value = sharedPreferences.getString("preference_expo_bracketing_n_images", "1");
                            expoBracketingIndex = Arrays.asList(bracketing_n_images_values_array).indexOf(bracketing_n_images_value);

                            if (expoBracketingIndex == -1)
                                expoBracketingIndex = 0;

                            addStepperRow(Arrays.asList(bracketing_n_images_entries_array), "Exposure Bracketing", bracketing_icon, true, expoBracketingIndex, false, "EXP_BRACKETING",
                                    new StepSelector(){
                                        @Override
                                        public int getNextIndex(){
                                            String value;
                                            // Wraps over the full image-count array and saves the
                                            // new count at once.
                                            expoBracketingIndex++;

                                            if(expoBracketingIndex < 0)
                                                expoBracketingIndex = bracketing_n_images_values_array.length-1;
                                            else if(expoBracketingIndex >= bracketing_n_images_values_array.length)
                                                expoBracketingIndex = 0;

                                            value = bracketing_n_images_values_array[expoBracketingIndex];

                                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(main_activity).edit();
                                            editor.putString("preference_expo_bracketing_n_images", value);
                                            editor.apply();

                                            return expoBracketingIndex;
                                        }
                                        @Override
                                        public int getPreviousIndex(){
                                            String value;
                                            expoBracketingIndex--;

                                            if(expoBracketingIndex < 0)
                                                expoBracketingIndex = bracketing_n_images_values_array.length-1;
                                            else if(expoBracketingIndex >= bracketing_n_images_values_array.length)
                                                expoBracketingIndex = 0;

                                            value = bracketing_n_images_values_array[expoBracketingIndex];

                                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(main_activity).edit();
                                            editor.putString("preference_expo_bracketing_n_images", value);
                                            editor.apply();

                                            return expoBracketingIndex;
                                        }
                                    }
                            );
                        }

                        if (!camera_controller.isVideo()) {
                            // The second row picks the exposure step between images. It reuses the
                            // Exposure Bracketing text, so setTitle is called twice with the same
                            // title.
                            Drawable stop = getResources().getDrawable(R.drawable.bracketing_stop);
                            String[] values = getResources().getStringArray(R.array.preference_expo_bracketing_stops_values);
                            String[] entries = getResources().getStringArray(R.array.preference_expo_bracketing_stops_entries);

                            String value = sharedPreferences.getString("preference_expo_bracketing_stops", "1");
                            expoStopsIndex = Arrays.asList(values).indexOf(value);

                            if (expoStopsIndex == -1)
                                expoStopsIndex = 0;

                            addStepperRow(Arrays.asList(entries), "Exposure Bracketing", stop, true, expoStopsIndex, false, "EXP_BRACKETING_STOP",
                                    new StepSelector(){
                                        @Override
                                        public int getNextIndex(){
                                            String value;
                                            expoStopsIndex++;

                                            if(expoStopsIndex < 0)
                                                expoStopsIndex = values.length-1;
                                            else if(expoStopsIndex >= values.length)
                                                expoStopsIndex = 0;

                                            value = values[expoStopsIndex];

                                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(main_activity).edit();
                                            editor.putString("preference_expo_bracketing_stops", value);
                                            editor.apply();

                                            return expoStopsIndex;
                                        }
                                        @Override
                                        public int getPreviousIndex(){
                                            String value;
                                            expoStopsIndex--;

                                            if(expoStopsIndex < 0)
                                                expoStopsIndex = values.length-1;
                                            else if(expoStopsIndex >= values.length)
                                                expoStopsIndex = 0;

                                            value = values[expoStopsIndex];

                                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(main_activity).edit();
                                            editor.putString("preference_expo_bracketing_stops", value);
                                            editor.apply();

                                            return expoStopsIndex;
                                        }
                                    }
                            );
                        }
                    }
                    break;
                    case "Resolution Mode": {

                        if (!camera_controller.isVideo()) {
                            ShootingModes.ShootingMode shooting_mode = main_activity.getApplicationInterface().getPhotoMode();
                            // The restriction flag depends on the current shooting mode. HDR, fast
                            // burst and exposure bracketing ask the controller for a restricted
                            // list of sizes.
                            boolean restrict_photo_resolutions = shooting_mode == ShootingModes.ShootingMode.HDR || shooting_mode == ShootingModes.ShootingMode.FastBurst || shooting_mode == ShootingModes.ShootingMode.ExpoBracketing;
                            List<CameraDriver.Resolution> sizes = camera_controller.getSupportedPictureSizes(restrict_photo_resolutions);
                            // Reset before the search. It stays -1 when no supported size equals
                            // the current picture size.
                            photoResolutionIndex = -1;
                            CameraDriver.Resolution current_size = camera_controller.getCurrentPictureSize();
                            List<String> resolution_options = new ArrayList<>();
                            for (int i = 0; i < sizes.size(); i++) {
                                CameraDriver.Resolution size = sizes.get(i);
                                // Labels come from getResolutionString. The click handler maps a
                                // label back to a size by its position in this list.
                                resolution_options.add(CameraController.getResolutionString(size.width, size.height));
                                if (size.equals(current_size)) {
                                    photoResolutionIndex = i;
                                }
                            }

                            // For this title, addRadioOptions takes the checked label from
                            // photoResolutionIndex rather than from the stored preference value.
                            addRadioOptions(resolution_options, "Photo Resolution", photoResolutionIndex, PrefKeys.getResolutionPreferenceKey(
                                    main_activity.getCameraController().getCameraId()), "", "PHOTO_RESOLUTIONS");
                        }

                        else {

                            // Quality names and their display descriptions are paired by position.
                            // The handler maps a clicked description back to the name at the same
                            // index.
                            List<String> video_resolution_names = camera_controller.getVideoQualityHandler().getSupportedVideoQuality();
                            videoResolutionIndex = camera_controller.getVideoQualityHandler().getCurrentVideoQualityIndex();

                            List<String> names = new ArrayList<>();

                            for(String name:video_resolution_names){

                                names.add(camera_controller.getVideoQualityDescription(name));

                            }
                            // The preference key depends on the camera id and on whether
                            // high-speed video is active. The click handler rebuilds the same key
                            // when a choice is saved.
                            addRadioOptions(names, "Video Resolution", videoResolutionIndex, PrefKeys.getVideoQualityPreferenceKey(
                                    camera_controller.getCameraId(), main_activity.getApplicationInterface().isHighSpeedVideo()), "", "VIDEO_RESOLUTIONS");
                        }

                    }
                    break;
                    case "Select Folder": {

                        // Sets the title to the save-location string. This title is in the
                        // constructor's list, so the title view is visible.
                        setTitle(getResources().getString(R.string.preference_save_location));

                        LinearLayout popup_save_folder_name = new LinearLayout(getContext());
                        popup_save_folder_name.setOrientation(LinearLayout.HORIZONTAL);
                        final int padding = 20;
                        popup_save_folder_name.setPadding(padding, padding, padding, padding);
                        popup_save_folder_name.setGravity(Gravity.CENTER_VERTICAL);

                        ImageView folder_icon = new ImageView(getContext());
                        folder_icon.setImageResource(R.drawable.ic_folder_open_white_24dp);


                        TextView folder_name = new TextView(getContext());

                        folder_name.setPadding(padding, 0, padding, 0);

                        // Shows the absolute path of the image folder as it was at build time.
                        // Tapping the text asks the activity to choose a new folder.
                        String folder = main_activity.getApplicationInterface().getStorageUtils().getImageFolder().getAbsolutePath();
                        folder_name.setText(folder);
                        folder_name.setTextColor(Color.WHITE);
                        folder_name.setMaxLines(1);

                        folder_name.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                main_activity.chooseSaveFolder();
                            }
                        });

                        popup_save_folder_name.addView(folder_icon);
                        popup_save_folder_name.addView(folder_name);


                        LinearLayout popup_common_save_folder = new LinearLayout(getContext());
                        popup_common_save_folder.setLayoutParams(background_params);
                        popup_common_save_folder.setOrientation(LinearLayout.HORIZONTAL);
                        popup_common_save_folder.setGravity(Gravity.CENTER_VERTICAL);

                        final int common_padding = 20;
                        popup_common_save_folder.setPadding(common_padding, common_padding, common_padding, common_padding);
                        ImageView sd_card_icon = new ImageView(getContext());
                        sd_card_icon.setImageResource(R.drawable.sd_card_icon);

                        // The switch is added directly to the content, below the folder row. Its
                        // checked state starts from the stored preference.
                        final Switch external_storage = new Switch(main_activity);
                        external_storage.setPadding(common_padding, 0, common_padding / 2, 0);
                        external_storage.setText(getResources().getString(R.string.preference_using_saf));

                        external_storage.setTextColor(Color.WHITE);
                        // usingSAF holds the value read when the popup was built, not the switch
                        // state. While it was false, turning the switch on shows the toast and
                        // opens the folder chooser.
                        boolean usingSAF = sharedPreferences.getBoolean("preference_using_saf", false);
                        external_storage.setChecked(usingSAF);
                        external_storage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (!usingSAF && isChecked) {
                                    Toast.makeText(main_activity, R.string.saf_select_save_location, Toast.LENGTH_SHORT).show();
                                    main_activity.openSafFolderChooser(true);
                                }
                                // The switch state is saved now; a cancelled chooser turns it off again.
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(main_activity).edit();
                                editor.putBoolean("preference_using_saf", isChecked);
                                editor.apply();
                            }
                        });

                        contentLayout.addView(popup_save_folder_name);
                        contentLayout.addView(external_storage);

                    }
                    break;
                    case "Color effect": {
                        // Both array ids are -1, so no icons are looked up. Every effect is shown
                        // as a text option that addIconOptions sizes as a square.
                        supported_grid_options = camera_controller.getSupportedColorEffects();
                        String current_color_effect = camera_controller.getCameraDriver().getColorEffect();

                        addIconOptions(title, supported_grid_options, -1, -1, "", current_color_effect, "TEST_COLOR_EFFECT", new ValueSelector() {
                            @Override
                            public void onSelect(String item) {

                                if (main_activity.getCameraController().getCameraDriver() != null) {
                                    main_activity.getCameraController().getCameraDriver().setColorEffect(item);
                                    PreferenceManager.getDefaultSharedPreferences(main_activity).edit().putString("preference_color_effect", item).apply();
                                }

                                main_activity.closePopup();
                            }
                        });
                    }
                    break;
                    case "Bitrate Mode": {
                        // The resource values serve both as the radio items and as the stored
                        // strings. "default" is shown as-is, and numeric values are shown in Mbps.
                        supported_grid_options = Arrays.asList(getResources().getStringArray(R.array.preference_video_bitrate_values));

                        addRadioOptions(supported_grid_options, title, -1, "preference_video_bitrate", "default", "TEST_BITRATE_MODE");
                    }
                    break;


                    case "Video Rate": {
                        if (camera_controller.isVideo()) {
                            // Rates come from the application interface. The current rate is read
                            // from the per-camera capture-rate preference, with a default of 1.0.
                            List<Float> video_fps_ranges = main_activity.getApplicationInterface().getSupportedVideoCaptureRates();

                            float current_capture_rate = sharedPreferences.getFloat(PrefKeys.getVideoCaptureRatePreferenceKey(camera_controller.getCameraId()), 1.0f);
                            // With one rate or none there is nothing to choose, and the popup
                            // stays empty apart from its title.
                            if (video_fps_ranges.size() > 1) {
                                List<String> entries_array = new ArrayList<>();
                                int capture_rate_std_index = -1;
                                for (int i = 0; i < video_fps_ranges.size(); i++) {
                                    float capture_rate = video_fps_ranges.get(i);
                                    // Rates within 1e-5 of 1.0 get the normal label. Other rates
                                    // are printed from the float with an x suffix, so 0.5f becomes
                                    // "0.5x" and 2f becomes "2.0x".
                                    if (Math.abs(1.0f - capture_rate) < 1.0e-5) {
                                        entries_array.add(getResources().getString(R.string.preference_video_capture_rate_normal));
                                        capture_rate_std_index = i;
                                    } else {
                                        entries_array.add(capture_rate + "x");
                                    }
                                    // The stored rate is matched with the same tolerance. If
                                    // several rates match, the last one wins.
                                    if (Math.abs(current_capture_rate - capture_rate) < 1.0e-5) {
                                        captureRateIndex = i;

                                    }
                                }
                                // Fallback order: the stored rate, then the 1.0 rate, then the
                                // first entry.
                                if (captureRateIndex == -1) {
                                    captureRateIndex = capture_rate_std_index;
                                    if (capture_rate_std_index == -1) {
                                        Log.e("PopupScene", "can't find capture_rate_std_index");
                                        captureRateIndex = 0;
                                    }
                                }
                                // The label at captureRateIndex is passed as the initial item, so
                                // that option is drawn at full opacity.
                                addIconOptions(title, entries_array, -1, -1, "", entries_array.get(captureRateIndex), "VIDEO_CAPTURE_RATE", new ValueSelector() {
                                    @Override
                                    public void onSelect(String item) {
                                        float capture_rate;
                                        try {
                                            // Strips the x and parses the rest, so "0.5x" gives
                                            // 0.5. If the label does not parse as a float, the
                                            // rate falls back to 1.0, the same value that the
                                            // normal label was added for.
                                            capture_rate = Float.parseFloat(item.replace("x", ""));
                                        } catch (NumberFormatException e) {
                                            Log.e("PopupScene", "failed to parse capture rate value: " + item);
                                            e.printStackTrace();
                                            capture_rate = 1.0f;
                                        }

                                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(main_activity).edit();
                                        editor.putFloat(PrefKeys.getVideoCaptureRatePreferenceKey(camera_controller.getCameraId()), capture_rate);
                                        editor.apply();

                                        main_activity.closePopup();
                                    }
                                });
                            }
                        }
                    }
                    break;
                    case "Video Speed": {
                        // Uses the same rate list and stored-value lookup as Video Rate, but shows
                        // them as a stepper row instead of a row of options.
                        if (camera_controller.isVideo()) {

                            List<Float> video_fps_ranges = main_activity.getApplicationInterface().getSupportedVideoCaptureRates();

                            float current_capture_rate = sharedPreferences.getFloat(PrefKeys.getVideoCaptureRatePreferenceKey(camera_controller.getCameraId()), 1.0f);
                            if (video_fps_ranges.size() > 1) {
                                List<String> entries_array = new ArrayList<>();
                                int capture_rate_std_index = -1;

                                Drawable timelapse = getResources().getDrawable(R.drawable.ic_timelapse_white_48dp);

                                for (int i = 0; i < video_fps_ranges.size(); i++) {
                                    float capture_rate = video_fps_ranges.get(i);
                                    if (Math.abs(1.0f - capture_rate) < 1.0e-5) {
                                        entries_array.add(getResources().getString(R.string.preference_video_capture_rate_normal));
                                        capture_rate_std_index = i;
                                    } else {
                                        entries_array.add(capture_rate + "x");
                                    }
                                    if (Math.abs(current_capture_rate - capture_rate) < 1.0e-5) {
                                        captureRateIndex = i;

                                    }
                                }

                                if (captureRateIndex == -1) {
                                    captureRateIndex = capture_rate_std_index;
                                    if (capture_rate_std_index == -1) {
                                        Log.e("PopupScene", "can't find capture_rate_std_index");
                                        captureRateIndex = 0;
                                    }
                                }


                                addStepperRow(entries_array, "Video Speed", timelapse, false, captureRateIndex, false, "VIDEOCAPTURERATE",
                                        new StepSelector(){

                                            @Override
                                            public int getNextIndex(){

                                                // Unlike the other steppers, this one clamps at both
                                                // ends instead of wrapping. From the last index,
                                                // next stays on the last index. The rate at the
                                                // resulting index is saved at once under the
                                                // per-camera key.
                                                captureRateIndex++;
                                                if (captureRateIndex < 0)
                                                    captureRateIndex = 0;
                                                else if (captureRateIndex >= video_fps_ranges.size())
                                                    captureRateIndex = video_fps_ranges.size() - 1;

                                                float capture_rate = video_fps_ranges.get(captureRateIndex);
                                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(main_activity).edit();
                                                editor.putFloat(PrefKeys.getVideoCaptureRatePreferenceKey(camera_controller.getCameraId()), capture_rate);
                                                editor.apply();

                                                return captureRateIndex;
                                            }
                                            @Override
                                            public int getPreviousIndex(){

                                                // Clamps at 0, so stepping back from the first rate
                                                // keeps it and saves it again.
                                                captureRateIndex--;
                                                if (captureRateIndex < 0)
                                                    captureRateIndex = 0;
                                                else if (captureRateIndex >= video_fps_ranges.size())
                                                    captureRateIndex = video_fps_ranges.size() - 1;

                                                float capture_rate = video_fps_ranges.get(captureRateIndex);
                                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(main_activity).edit();
                                                editor.putFloat(PrefKeys.getVideoCaptureRatePreferenceKey(camera_controller.getCameraId()), capture_rate);
                                                editor.apply();

                                                return captureRateIndex;
                                            }
                                        }
                                );

                            }
                        }
                    }
                    break;

                    case "Timer Mode": {
                        // The timer values serve both as the items and as the icon lookup array,
                        // so each value finds its own icon by position.
                        String[] supported_timer = getResources().getStringArray(R.array.preference_timer_values);
                        // The stored timer, default "0", marks which icon is drawn at full
                        // opacity.
                        String timer = sharedPreferences.getString("preference_timer", "0");

                        addIconOptions(title, Arrays.asList(supported_timer), R.array.preference_timer_icons, R.array.preference_timer_values, "", timer, "TEST_TIMER_MODE", new ValueSelector() {
                            @Override
                            public void onSelect(String item) {

                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(main_activity).edit();
                                editor.putString("preference_timer", item);
                                editor.apply();

                                main_activity.closePopup();
                            }
                        });
                    }
                    break;

                    case "Audio Source": {
                        // Labels are not these values. addRadioOptions takes them from the
                        // parallel entries array at the same index.
                        supported_grid_options = Arrays.asList(getResources().getStringArray(R.array.preference_record_audio_src_values));
                        addRadioOptions(supported_grid_options, title, -1, "preference_record_audio_src", "audio_src_camcorder", "TEST_AUDIO_SRC");
                    }

                    break;
                    default: {
                        // do nothing
                    }
                }
            }
        }
    }



    /**
     * Turns an option view toward the given button rotation. When the main UI is not mid-rotation,
     * the view is first set directly to the target, which makes the difference below 0. The
     * difference is wrapped into about -181 to 181, then 90 is added, and the result is animated
     * over 100 ms. For example, while rotating, a target of 270 against a current 0 gives 270,
     * wraps to -90, and becomes 0.
     */
    private void rotateView(View view, float rotation) {
        MainActivity main_activity = (MainActivity) getContext();

        if (!main_activity.getMainUI().rotationChanging) {
            view.setRotation(rotation);
        }

        float norm_rotation = rotation - view.getRotation();
        if (norm_rotation > 181.0f)
            norm_rotation -= 360.0f;
        else if (norm_rotation < -181.0f)
            norm_rotation += 360.0f;
        norm_rotation += 90.0f;

        view.animate().rotationBy(norm_rotation).setDuration(100).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    /**
     * Appends one row made of a left arrow, a value label and a right arrow, optionally preceded
     * by an icon and a caption. It also sets the popup title from the text argument. That text
     * also selects the layout: Repeat and Interval get an icon, a caption and a narrow fixed-width
     * value label, while other rows get only the arrows and a wider weighted label. The
     * StepSelector owns the index and the saving; this method only displays the index it returns.
     */
    private void addStepperRow(List<String> entries, String text, Drawable drawable, final boolean should_loop, int entryindex, boolean arrows_always_shown, String KEY, StepSelector stepSelector) {

        // Returns silently on a null list or an index of -1. Callers reset a -1 lookup to 0 first,
        // which is what keeps a row visible when the stored value is unknown.
        if (entries == null) return;
        if (entryindex == -1) return;

        float scale = getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding. At density 2.0, 20 dp gives (int)(40.5), which is
        // 40 px.
        final int padding = (int) (20 * scale + 0.5f);
        Log.d("PopupScene", "scale popup view =" + scale);
        // label shown next to the value (only for "Repeat" and "Interval") and title of the popup
        String label = text;
        String titleText = text;
        if (text.equals("Repeat")) {
            label = getResources().getString(R.string.txt_repeat);
        }
        if (text.equals("Interval")) {
            label = getResources().getString(R.string.repeat_interval);
            // Interval changes both the caption and the title. Because the Repeat row is added
            // first, the Interval row's later setTitle leaves the interval-shot title in place.
            titleText = getResources().getString(R.string.preference_interval_shot);
        }

        if( text.equals("Exposure Bracketing")){
            titleText = getResources().getString(R.string.photo_mode_expo_bracketing_full);
        }

        if( text.equals("Interval Shot")){
            titleText = getResources().getString(R.string.preference_interval_shot);
        }

        if( text.equals("Photos' Number")){
            titleText = getResources().getString(R.string.preference_fast_burst_n_images);
        }
         if (text.equals("Video Speed")) {
            titleText = getResources().getString(R.string.title_video_speed);
        }
        setTitle(titleText);
        LinearLayout base_layout = new LinearLayout(getContext());

        base_layout.setOrientation(LinearLayout.HORIZONTAL);
        base_layout.setGravity(Gravity.CENTER_VERTICAL);
        // The left inset uses the dp-scaled padding only for Repeat and Interval rows. The top
        // inset of 20 is in raw pixels for every row.
        if (text.equals("Repeat") || text.equals("Interval")) {
            base_layout.setPadding(padding, 20, 0, 0);
        } else {
            base_layout.setPadding(0, 20, 0, 0);
        }

        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(drawable);
        if (text.equals("Repeat") || text.equals("Interval")) {
            base_layout.addView(imageView);
            final int imsize = (int) (30 * scale + 0.5f);
            // getLayoutParams is read only after addView, which gives the image default
            // LinearLayout params. For other rows the image is not added and its size is not
            // touched.
            final ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
            imageParams.width = imsize;
            imageParams.height = imsize;
            imageView.setLayoutParams(imageParams);
            imageView.setPadding(0, 0, 0, 0);
        }
        TextView textView = new TextView(getContext());
        textView.setText(label);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.LEFT);
        // Weight 1 lets the caption take the free width, which pushes the arrows and the value
        // toward the row's right edge.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        textParams.weight = 1f;
        textParams.setMargins(20, 0, 0, 0);
        textParams.gravity = Gravity.CENTER_VERTICAL;

        textView.setLayoutParams(textParams);
        textView.setTextSize(16.0f);


        if (text.equals("Repeat") || text.equals("Interval")) {
            base_layout.addView(textView);
        }
        TextView valueView = new TextView(getContext());
        // entryindex must be a valid position in entries, because its label is read here directly.
        valueView.setText(entries.get(entryindex));
        valueView.setTextColor(Color.WHITE);
        valueView.setGravity(Gravity.CENTER);


        if (text.equals("Repeat") || text.equals("Interval")) {
            valueView.setTextSize(16.0f);
        } else {
            valueView.setTextSize(18.0f);
        }


        // Repeat and Interval use a fixed 60 by 40 dp value label with no weight. Other rows use
        // 90 dp with weight 1 so the row's spare width is shared. The same params object is later
        // given to both arrows, so the arrows and the label share size and weight.
        LinearLayout.LayoutParams entryparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        if (text.equals("Repeat") || text.equals("Interval")) {
            entryparams.width = (int) (60 * scale + 0.5f);
            entryparams.height = (int) (40 * scale + 0.5f);
            entryparams.weight = 0;

        } else {


            entryparams.width = (int) (90 * scale + 0.5f);
            entryparams.height = (int) (40 * scale + 0.5f);
            entryparams.weight = 1;

        }


        entryparams.gravity = Gravity.CENTER_VERTICAL;

        valueView.setLayoutParams(entryparams);

        // A 5 dp inner padding keeps the arrow icons inside their buttons under FIT_CENTER
        // scaling.
        final int arrowPadding = (int) (5 * scale + 0.5f);

        // left arrow
        final ImageButton leftbutton = new ImageButton(getContext());
        leftbutton.setBackgroundColor(Color.TRANSPARENT);
        base_layout.addView(leftbutton);
        leftbutton.setImageResource(R.drawable.ic_keyboard_arrow_left);
        leftbutton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        leftbutton.setPadding(arrowPadding, arrowPadding, arrowPadding, arrowPadding);

        leftbutton.setLayoutParams(entryparams);

        // Unless arrows_always_shown is true, the arrows are hidden at either end of the list. The
        // wrap-around in the selectors is only reachable through an arrow that is visible at an end.
        if (!arrows_always_shown && entryindex <= 0) {
            leftbutton.setVisibility(View.INVISIBLE);
        } else {
            leftbutton.setVisibility(View.VISIBLE);
        }

        // Stored under KEY_PREV, next to the value label under KEY and the right arrow under
        // KEY_NEXT.
        viewsByKey.put(KEY + "_PREV", leftbutton);

        base_layout.addView(valueView);
        viewsByKey.put(KEY, valueView);

        // right arrow
        final ImageButton rightbutton = new ImageButton(getContext());
        rightbutton.setBackgroundColor(Color.TRANSPARENT);
        base_layout.addView(rightbutton);
        rightbutton.setImageResource(R.drawable.ic_keyboard_arrow_right);
        rightbutton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        rightbutton.setPadding(arrowPadding, arrowPadding, arrowPadding, arrowPadding);
        rightbutton.setLayoutParams(entryparams);

        if (!arrows_always_shown && entryindex >= entries.size() - 1) {
            rightbutton.setVisibility(View.INVISIBLE);
        } else {
            rightbutton.setVisibility(View.VISIBLE);
        }

        viewsByKey.put(KEY + "_NEXT", rightbutton);


        leftbutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selector moves and saves the index, and this handler only redraws. A
                // returned -1 leaves the label and both arrows unchanged.
                int new_index = stepSelector.getPreviousIndex();
                if (new_index != -1) {
                    final String newitem = entries.get(new_index);
                    valueView.setText(newitem);
                    // After a step back, the left arrow hides at index 0, and the right arrow
                    // shows again unless the new index is the last one.
                    if (!arrows_always_shown && new_index <= 0) {
                        leftbutton.setVisibility(View.INVISIBLE);
                    } else {
                        leftbutton.setVisibility(View.VISIBLE);
                    }
                    if (arrows_always_shown || new_index < entries.size() - 1) {
                        rightbutton.setVisibility(View.VISIBLE);
                    } else {
                        rightbutton.setVisibility(View.INVISIBLE);
                    }
                }
            }


        });

        rightbutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirrors the left handler. The right arrow hides at the last index, and the left
                // arrow shows again once the index is above 0.
                int new_index = stepSelector.getNextIndex();
                if (new_index != -1) {
                    final String newitem = entries.get(new_index);
                    valueView.setText(newitem);
                    if (arrows_always_shown || new_index > 0) {
                        leftbutton.setVisibility(View.VISIBLE);
                    } else {
                        leftbutton.setVisibility(View.INVISIBLE);
                    }
                    if (!arrows_always_shown && new_index >= entries.size() - 1) {
                        rightbutton.setVisibility(View.INVISIBLE);
                    } else {
                        rightbutton.setVisibility(View.VISIBLE);
                    }
                }
            }


        });


        contentLayout.addView(base_layout);
    }


    /**
     * Builds a three-column grid of tiles, one per supported value, and adds it to the content.
     * The grid is wrapped in a horizontal scroll view when the tiles would be narrower than 40 dp.
     * A tile gets a preloaded bitmap when the parallel icon arrays name one, a scene or
     * capture-mode icon for the two special keys, and otherwise a text Button. The tile matching
     * current_value is drawn opaque and the others at 60% alpha.
     */
    private void addGridOptions(final String title, List<String> supported_values, final int icons_id, final int values_id, final String prefix_string, final String current_value, final String KEY,  final ValueSelector valueSelector) {
        View selected_item = null;

        // A null list only changes the title text. No grid is added.
        if (supported_values == null) {
            setTitle("No Supported " + title);
            return;
        }

        String newTitle = title;

        // Only these two titles are replaced by resource strings. Any other title is used as
        // given.
        switch (title) {
            case "Scene mode":
                newTitle = getResources().getString(R.string.scene_mode);
                break;
            case "Photo Mode":
                newTitle = getResources().getString(R.string.photo_mode);
                break;
        }


        setTitle(newTitle);

        final int wrap_content = ViewGroup.LayoutParams.WRAP_CONTENT;

        final GridLayout grid_layout = new GridLayout(getContext());
        float scale = getResources().getDisplayMetrics().density;
        final int padding = (int) (5 * scale + 0.5f);


        final LinearLayout.LayoutParams gridlayout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridlayout_params.setMargins(padding, padding, padding, padding); // (left, top, right, bottom)
        gridlayout_params.gravity = Gravity.CENTER_HORIZONTAL;

        grid_layout.setLayoutParams(gridlayout_params);
        grid_layout.setColumnCount(3);
        grid_layout.setRowCount(3);

        String[] icons = null;
        String[] values = null;
        // icons_id and values_id are string-array resource ids, or -1. Icons are looked up only
        // when both are given.
        if (icons_id != -1) {
            icons = getResources().getStringArray(icons_id);
        }
        if (values_id != -1) {
            values = getResources().getStringArray(values_id);
        }

        Log.d("PopupScene", "display scale =" + scale);
        // The width budget starts at 300 minus the scaled padding and is capped by the screen
        // height in dp. At density 2.0 the padding is 10, giving 290 dp. Dividing by three gives
        // 96 dp per tile, which is 192 px.
        int maxWidthDp = 300 - padding
                ; // maximum total width for displaying the buttons, in dp
        {
            Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            int dpHeight = (int) (outMetrics.heightPixels / scale);
            Log.d("PopupScene", "dpHeight: " + dpHeight);
            if (maxWidthDp > dpHeight) {
                maxWidthDp = dpHeight;
            }
        }
        final int totalWidthPx = (int) (maxWidthDp * scale + 0.5f);
        Log.d("PopupScene", "final total width = " + totalWidthPx);
        int buttonWidthDp = (maxWidthDp) / 3; // width for 3 buttons, in dp
        Log.d("PopupScene", "button width = " + buttonWidthDp);
        boolean useScrollView = false;
        int MIN_BUTTON_WIDTH_DP = 40;
        // A tile narrower than 40 dp is widened to 40 and the grid goes into a horizontal scroll
        // view. With three columns, this happens only when the budget is below 120 dp.
        if (buttonWidthDp < MIN_BUTTON_WIDTH_DP) {
            buttonWidthDp = MIN_BUTTON_WIDTH_DP;
            useScrollView = true;
        }
        int buttonWidthPx = (int) (buttonWidthDp * scale + 0.5f);
        Log.d("PopupScene", "final button width = " + buttonWidthPx);
        final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(wrap_content, wrap_content);
        buttonParams.weight = 1;


        for (final String item : supported_values) {
            int resource = -1;
            final String item_entry;

            // Icons are looked up by position. The item's index in values selects the name at the
            // same index in icons, and getIdentifier turns that name into an id for the preloaded
            // bitmap cache.
            if (icons != null && values != null) {

                int icon_id = -1;
                for (int i = 0; i < values.length && icon_id == -1; i++) {
                    if (values[i].equals(item)) {
                        icon_id = i;
                    }
                }
                if (icon_id != -1) {
                    resource = getResources().getIdentifier(icons[icon_id], null, getContext().getApplicationContext().getPackageName());
                }
            }

            // Builds the label shown for text tiles. With prefix ISO, "ISO_100" becomes "ISO\n100"
            // and "ISO200" becomes "ISO\n200". Any other prefix is joined to the raw item with a
            // newline, and an empty prefix leaves the item unchanged.
            if (prefix_string.length() == 0) {
                item_entry = item;
            } else if (prefix_string.equalsIgnoreCase("ISO") && item.length() >= 4 && item.substring(0, 4).equalsIgnoreCase("ISO_")) {
                item_entry = prefix_string + "\n" + item.substring(4);
            } else if (prefix_string.equalsIgnoreCase("ISO") && item.length() >= 3 && item.substring(0, 3).equalsIgnoreCase("ISO")) {
                item_entry = prefix_string + "\n" + item.substring(3);
            } else {
                item_entry = prefix_string + "\n" + item;
            }

            LinearLayout button_layout = new LinearLayout(getContext());
            View my_button = button_layout;
            ImageView imageButton = new ImageView(getContext());
            TextView textButton = new TextView(getContext());
            button_layout.setPadding(padding, padding, padding, padding);
            button_layout.setOrientation(LinearLayout.VERTICAL);
            button_layout.setGravity(Gravity.CENTER_HORIZONTAL);
            textButton.setGravity(Gravity.CENTER_HORIZONTAL);
            textButton.setMaxLines(1);
            textButton.setMaxWidth(buttonWidthPx);
            textButton.setTextColor(Color.WHITE);
            imageButton.setLayoutParams(buttonParams);

            if (resource != -1) {
                textButton.setText(item);
                // The text size drops from 12 to 10 for labels longer than ten characters.
                textButton.setTextSize((textButton.getText().length() > 10) ? 10.0f : 12.0f);

                button_layout.addView(imageButton);
                button_layout.addView(textButton);
                grid_layout.addView(my_button);

                MainActivity main_activity = (MainActivity) getContext();

                // If no bitmap is preloaded for the id, the image stays empty while the tile and
                // its label are still added.
                Bitmap bitmap = main_activity.getPreloadedBitmap(resource);


                if (bitmap != null) {
                    imageButton.setImageBitmap(bitmap);
                }
                imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            else if (KEY.equals("TEST_SCENE_MODE")) {
                imageButton.setImageResource(getSceneIcon(item, KEY));
                textButton.setText(item);
                textButton.setTextSize((textButton.getText().length() > 10) ? 10.0f : 12.0f);
                button_layout.addView(imageButton);
                button_layout.addView(textButton);
                imageButton.setPadding(padding, padding, padding, padding);
                grid_layout.addView(my_button);
            } else if (KEY.equals("TEST_PHOTO_MODE")) {
                imageButton.setImageResource(getCaptureModeIcon(item));
                textButton.setText(getCaptureModeTitle(item));
                textButton.setTextSize((textButton.getText().length() > 10) ? 10.0f : 12.0f);
                button_layout.addView(imageButton);
                button_layout.addView(textButton);
                imageButton.setPadding(padding, padding, padding, padding);
                grid_layout.addView(my_button);
            } else {
                Button text_option = new Button(getContext());
                my_button = text_option;
                grid_layout.addView(my_button);
                text_option.setText(item_entry);
                text_option.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
                text_option.setTextColor(Color.WHITE);
                my_button.setPadding(padding, padding, padding, padding);
            }

            // The params are read after the grid's addView, so the grid has already supplied them.
            // Width is the computed tile width and height is 70 dp, which is 140 px at density
            // 2.0.
            ViewGroup.LayoutParams layoutParams = my_button.getLayoutParams();
            layoutParams.width = buttonWidthPx;
            layoutParams.height = (int) (70 * scale + 0.5f);
            my_button.setLayoutParams(layoutParams);
            // The content description uses the prefixed label rather than the raw value.
            my_button.setContentDescription(item_entry);

            // An exact, case-sensitive match against current_value. The last matching tile becomes
            // the scroll target.
            if (item.equals(current_value)) {
                my_button.setAlpha(1.0f);
                selected_item = my_button;
            } else {
                my_button.setAlpha(0.6f);
            }

            // only the icon reacts to clicks
            imageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    valueSelector.onSelect(item);
                }
            });
            // The key is KEY, an underscore and the raw item, for example
            // TEST_PHOTO_MODE_photo_mode_single.
            viewsByKey.put(KEY + "_" + item, my_button);
        }

        // In the scroll case the scroll view gets a fixed viewport width of totalWidthPx.
        if (useScrollView) {
            HorizontalScrollView horizontalScrollView = new HorizontalScrollView(getContext());
            horizontalScrollView.addView(grid_layout);

            final LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(totalWidthPx, wrap_content);

            horizontalScrollView.setLayoutParams(scrollParams);

            contentLayout.addView(horizontalScrollView);

            if (selected_item != null) {
                final View finalSelected_item = selected_item;
                // The listener removes itself after the first layout pass.
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // want to scroll to item; make it in center rather than left
                        int pos = (finalSelected_item.getLeft() - ((totalWidthPx - buttonWidthPx) / 2));
                        // Worked example: with a viewport of 580 px, a tile of 192 px and a tile
                        // left edge at 600, the offset is 600 minus 194, which is 406. A tile near
                        // the start gives a negative value, and no scroll happens.
                        pos = Math.min(pos, totalWidthPx - 1);
                        if (pos > 0)
                            horizontalScrollView.scrollTo(pos, 0);
                    }
                });
            }
        } else {
            contentLayout.addView(grid_layout);
        }
    }

    // supported_values can be null
    private void addIconOptions(final String title, final List<String> supported_values, final int icons_id, final int values_id, final String prefix_string, final String initial_item_selected, final String KEY, final ValueSelector valueSelector) {
        View selected_option = null;

        // A null list sets the No Supported title and returns before the title view is removed.
        // The message therefore stays visible for titles that show the title view.
        if (supported_values == null) {
            setTitle("No Supported " + title);
            return;
        }
        removeView(titleView);

        final int wrap_content = ViewGroup.LayoutParams.WRAP_CONTENT;

        LinearLayout cont_line = new LinearLayout(getContext());
        cont_line.setOrientation(LinearLayout.HORIZONTAL);
        cont_line.setGravity(Gravity.CENTER_VERTICAL);

        String[] icons = null;
        String[] values = null;
        if (icons_id != -1) {
            icons = getResources().getStringArray(icons_id);
        }

        if (values_id != -1) {
            values = getResources().getStringArray(values_id);
        }


        final float display_scale = getResources().getDisplayMetrics().density;
        Log.d("PopupScene", "display scale =" + display_scale);
        int maxWidthDp = 320; // maximum total width for displaying the buttons, in dp
        {
            Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            int dpHeight = (int) (outMetrics.heightPixels / display_scale);
            Log.d("PopupScene", "dpHeight: " + dpHeight);
            if (maxWidthDp > dpHeight) {
                maxWidthDp = dpHeight;
            }
        }
        final int totalWidthPx = (int) (maxWidthDp * display_scale + 0.5f);
        Log.d("PopupScene", "final total width = " + totalWidthPx);
        // The 320 dp budget, capped by the screen height in dp, is split evenly, so 5 options get
        // 64 dp each. Below 40 dp, for example 10 options at 32 dp each, every option is set to 60
        // dp and the row scrolls.
        int buttonWidthDp = (maxWidthDp) / supported_values.size(); // maximum width for a single button, in dp
        Log.d("PopupScene", "button width = " + buttonWidthDp);
        boolean useScrollView = false;
        final int MIN_BUTTON_WIDTH_DP = 40;
        if (buttonWidthDp < MIN_BUTTON_WIDTH_DP) {
            buttonWidthDp = 60;
            useScrollView = true;
        }
        int buttonWidthPx = (int) (buttonWidthDp * display_scale + 0.5f);
        Log.d("PopupScene", "final button width = " + buttonWidthPx);
        final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(wrap_content, wrap_content);
        buttonParams.weight = 1;


        for (final String item : supported_values) {
            int resource = -1;
            final String item_entry;

            if (icons != null && values != null) {

                int icon_id = -1;
                for (int i = 0; i < values.length && icon_id == -1; i++) {
                    if (values[i].equals(item)) {
                        icon_id = i;
                    }
                }

                if (icon_id != -1) {
                    resource = getResources().getIdentifier(icons[icon_id], null, getContext().getApplicationContext().getPackageName());
                }
            }

            if (prefix_string.length() == 0)
                item_entry = item;
            else {
                if (prefix_string.equalsIgnoreCase("ISO") && item.length() >= 4 && item.substring(0, 4).equalsIgnoreCase("ISO_"))
                    item_entry = prefix_string + "\n" + item.substring(4);
                else if (prefix_string.equalsIgnoreCase("ISO") && item.length() >= 3 && item.substring(0, 3).equalsIgnoreCase("ISO"))
                    item_entry = prefix_string + "\n" + item.substring(3);
                else
                    item_entry = prefix_string + "\n" + item;
            }

            View option_view;
            if (resource != -1) {
                ImageButton imgButton = new ImageButton(getContext());
                option_view = imgButton;
                imgButton.setLayoutParams(buttonParams);
                cont_line.addView(option_view);

                // The id comes from getIdentifier. If nothing is preloaded for it, the image
                // button stays blank but keeps its size and click handler.
                Bitmap bitmap_img = ((MainActivity) getContext()).getPreloadedBitmap(resource);

                if (bitmap_img != null) {
                    imgButton.setImageBitmap(bitmap_img);
                }
                imgButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imgButton.setBackgroundColor(Color.TRANSPARENT);
            } else {
                TextView text_view = new TextView(getContext());
                option_view = text_view;
                text_view.setLayoutParams(buttonParams);
                cont_line.addView(option_view);
                if (item.equals(initial_item_selected)) {
                    option_view.setAlpha(1.0f);
                    selected_option = option_view;
                } else {
                    option_view.setAlpha(0.6f);
                }
                text_view.setText(item_entry);
                text_view.setGravity(Gravity.CENTER);
                text_view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
                text_view.setTextColor(Color.WHITE);
                // The scale factor is multiplied by 0, so text options get no inner padding.
                int text_padding = (int) (0 * display_scale + 0.5f);
                option_view.setPadding(text_padding, text_padding, text_padding, text_padding);
            }

            final MainActivity main_activity = (MainActivity) getContext();
            ViewGroup.LayoutParams layoutParams = option_view.getLayoutParams();
            layoutParams.width = buttonWidthPx;
            // Options are 50 dp high, except for Color effect and Video Rate, whose height equals
            // the option width so their tiles are square.
            layoutParams.height = (int) (50 * display_scale + 0.5f);
            if (title.equals("Color effect") || title.equals("Video Rate")) {
                layoutParams.height = buttonWidthPx;
            }
            // Rotation is applied to each option rather than to the row, so each icon or label
            // turns in place.
            rotateView(option_view, main_activity.getMainUI().getButtonRotation());
            option_view.setLayoutParams(layoutParams);
            option_view.setContentDescription(item_entry);

            if (item.equals(initial_item_selected)) {
                option_view.setAlpha(1.0f);
                selected_option = option_view;
            } else {
                option_view.setAlpha(0.6f);
            }

            // The whole option view handles the click, unlike the grid builder, where only the
            // icon listens.
            option_view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    valueSelector.onSelect(item);
                }
            });

            viewsByKey.put(KEY + "_" + item, option_view);
        }

        if (useScrollView) {
            HorizontalScrollView horizontalScrollView = new HorizontalScrollView(getContext());
            horizontalScrollView.addView(cont_line);
            // Here the scroll view fills the parent's width, while the scroll offset below still
            // uses totalWidthPx as the viewport width.
            horizontalScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, wrap_content));
            horizontalScrollView.setScrollBarSize(1);
            contentLayout.addView(horizontalScrollView);

            final View finalSelected_item = selected_option;
            if (finalSelected_item != null) {
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // scroll so that the selected option is centred
                        int pos = finalSelected_item.getLeft();
                        // Worked example: with totalWidthPx 640, option width 120 px and the
                        // selected option's left edge at 600, the result is 600 minus 260, which
                        // is 340. It is capped at 639.
                        pos = Math.min(pos - ((totalWidthPx - buttonWidthPx) / 2), totalWidthPx - 1);
                        if (pos > 0)
                            horizontalScrollView.scrollTo(pos, 0);
                    }
                });
            }
        } else {
            contentLayout.addView(cont_line);
        }
    }



    /**
     * Builds a vertical radio group with one button per item. It checks the button equal to the
     * current value and, on click, saves the picked item under prefKey before running work
     * specific to the title. For Photo Resolution, Video Resolution and Video Rate, the current
     * value is items.get(index) instead of the stored preference. The label is the raw item, a
     * megabit label for bitrates, a parallel entry for audio sources, or a capture-mode title, and
     * the button drawable depends on KEY.
     */
    private void addRadioOptions(List<String> items, final String title, final int index, final String prefKey, final String defaultValue, final String KEY) {
        // A null list only sets a No Supported title, and no group is added.
        if (items == null) {
            setTitle("No Supported " + title);
            return;
        }


        // The reference speed used to describe a chosen capture rate as slow, normal or fast.
        final float normal_capture_rate = 1.0f;
        final MainActivity main_activity = (MainActivity) getContext();
        RadioGroup radioGroup = new RadioGroup(getContext());
        radioGroup.setOrientation(LinearLayout.VERTICAL);
        radioGroup.setPadding(30, 0, 0, 0);

        // The group itself is stored under KEY, and each button is stored under KEY, an underscore
        // and its item.
        viewsByKey.put(KEY, radioGroup);
        // Read under prefKey with defaultValue. For the resolution and rate titles it is replaced
        // just below by the label at the given index.
        String value = PreferenceManager.getDefaultSharedPreferences(main_activity).getString(prefKey, defaultValue);
        String titleText = "";
        if (title.equals("Photo Resolution")) {
            Log.d("PopupScene", "supported option :" + items);
            Log.d("PopupScene", "current index :" + index);
            // For this title, index must be a valid position in items.
            value = items.get(index);
            titleText = getResources().getString(R.string.preference_resolution);
        }
        if (title.equals("Video Resolution")) {
            value = items.get(index);
            titleText = getResources().getString(R.string.video_quality);
        }
        if (title.equals("Video Rate")) {
            value = items.get(index);
            titleText = getResources().getString(R.string.preference_category_video_speed);
        }
        if (title.equals("Bitrate Mode")) {
            titleText = getResources().getString(R.string.preference_video_bitrate);
        }
        if (title.equals("Capture Mode")) {
            titleText = getResources().getString(R.string.photo_mode);
        }
        if (title.equals("Color effect")) {
            titleText = getResources().getString(R.string.color_effect);
        }
        if (title.equals("White balance")) {
            titleText = getResources().getString(R.string.white_balance);
        }

        if (title.equals("Scene mode")) {
            titleText = getResources().getString(R.string.scene_mode);
        }


        if (title.equals("Audio Source")) {
            titleText = getResources().getString(R.string.preference_record_audio_src);
        }
        // A title with no match leaves an empty title string.
        setTitle(titleText);

        float scale = getResources().getDisplayMetrics().density;
        final int padding = (int) (10 * scale + 0.5f);
        final ViewGroup.LayoutParams buttonParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Loaded for every title but read only for Audio Source. Its positions must line up with
        // the audio values array.
        String[] audio_source_entries = getResources().getStringArray(R.array.preference_record_audio_src_entries);
        String current_option = value;
        Log.d("current_option ", "" + current_option);


        for (final String item : items) {
            RadioButton value_button = new RadioButton(getContext());
            value_button.setLayoutParams(buttonParams);
            String option;

            // Bitrate values other than default are bits per second divided by 1,000,000 with
            // integer division, so "5000000" shows as "5 Mbps" and "2500000" as "2 Mbps". A
            // non-numeric value other than default throws NumberFormatException here.
            if (title.equals("Bitrate Mode") && !item.equals("default")) {
                final int bitrate = Integer.parseInt(item);
                option = bitrate / 1000000 + " Mbps";
                value_button.setText(option);
            } else if (!title.equals("Audio Source")) {
                value_button.setText(item);
            } else {
                // Audio labels come from the entries array at the item's position, so the two
                // audio resource arrays must have equal length.
                option = audio_source_entries[items.indexOf(item)];
                value_button.setText(option);
            }

            Log.d("supported_option ", "" + item);

            value_button.setTextColor(Color.WHITE);

            // The default radio drawable is cleared first and then replaced below, either by an
            // icon or by the platform radio drawable.
            value_button.setButtonDrawable(null);
            value_button.setPadding(padding, padding, padding, padding);
            int resource = android.R.drawable.btn_radio;
            // White balance and scene items reuse getSceneIcon. Capture modes get both an icon and
            // a readable title in place of the raw string.
            if (KEY.equals("TEST_WHITE_BALANCE") || KEY.equals("TEST_SCENE_MODE")) {
                resource = getSceneIcon(item, KEY);

                value_button.setButtonDrawable(resource);

            } else if (KEY.equals("TEST_CAPTURE_MODE")) {
                resource = getCaptureModeIcon(item);
                value_button.setButtonDrawable(resource);
                value_button.setText(getCaptureModeTitle(item));
            } else if (KEY.equals("TEST_COLOR_EFFECT")) {
                resource = android.R.drawable.btn_radio;
                value_button.setButtonDrawable(resource);
            } else if (KEY.equals("PHOTO_RESOLUTIONS") || KEY.equals("VIDEO_RESOLUTIONS")) {
                resource = android.R.drawable.btn_radio;
                value_button.setButtonDrawable(resource);
            } else if (KEY.equals("VIDEO_CAPTURE_RATE")) {
                resource = android.R.drawable.btn_radio;
                value_button.setButtonDrawable(resource);
            } else if (KEY.equals("TEST_BITRATE_MODE")) {
                resource = android.R.drawable.btn_radio;
                value_button.setButtonDrawable(resource);
            } else {
                value_button.setButtonDrawable(android.R.drawable.btn_radio);

                // Any other key, such as TEST_AUDIO_SRC, also hides the divider bar.
                dividerLine.setVisibility(GONE);
            }


            if (item.equals(current_option)) {
                value_button.setChecked(true);
                // Unchecked buttons are dimmed through alpha only on API 23 and higher. Older
                // versions show every button at full opacity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    value_button.setAlpha(1.0f);
            } else {
                value_button.setChecked(false);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    value_button.setAlpha(0.6f);
            }
            radioGroup.addView(value_button);


            value_button.setContentDescription(item); // for accessibility
            value_button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looked up on every click but used only by the Color effect branch.
                    TextView current_effect_text = main_activity.findViewById(R.id.txt_current_effect);

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(main_activity).edit();
                    // The raw item is saved under prefKey first. Branches below may then save a
                    // different value under the same key.
                    editor.putString(prefKey, item);
                    editor.apply();

                    if (title.equals("Color effect")) {
                        if (main_activity.getCameraController().getCameraDriver() != null) {
                            main_activity.getCameraController().getCameraDriver().setColorEffect(item);
                            current_effect_text.setText(item);
                        }
                    } else if (title.equals("Capture Mode")) {
                        Log.d("Clicked Capture Mode : ", item);
                        // The Capture Mode branches mirror the Photo Mode grid handler, with the
                        // same preference writes, follow-up popups and info labels.
                        if (item.equals("photo_mode_interval")) {
                            editor.putString("preference_photo_mode", "preference_photo_mode_std");
                            editor.apply();
                            main_activity.closePopup();
                            main_activity.getMainUI().showPopup("Interval Shot");
                        } else if (item.equals("photo_mode_bracketing")) {
                            editor.putString("preference_photo_mode", "preference_photo_mode_std");
                            editor.apply();
                            main_activity.closePopup();
                            main_activity.getMainUI().showPopup("Exposure bracket");
                        } else if (item.equals("photo_mode_single")) {
                            editor.putString("preference_photo_mode", "preference_photo_mode_std");
                            editor.putString("preference_capture_mode", "photo_mode_single");
                            editor.putString("preference_expo_bracketing_n_images", "1");
                            editor.putString("preference_burst_mode", "1");
                            editor.apply();
                            main_activity.closePopup();
                            main_activity.getApplicationInterface().getOverlay().updateSettings();
                            main_activity.showInfoText(true, "Single Photo");
                        } else if (item.equals("photo_mode_burst")) {
                            main_activity.closePopup();
                            main_activity.getMainUI().showPopup("Fast Burst");
                            editor.putString("preference_photo_mode", "preference_photo_mode_fast_burst");
                            editor.putString("preference_expo_bracketing_n_images", "1");
                            editor.putString("preference_capture_mode", "photo_mode_burst");
                            editor.putString("preference_burst_mode", "1");
                            editor.apply();
                            main_activity.getApplicationInterface().getOverlay().updateSettings();
                        } else if (item.equals("photo_mode_hdr")) {
                            editor.putString("preference_photo_mode", "preference_photo_mode_hdr");
                            editor.putString("preference_capture_mode", "photo_mode_hdr");
                            editor.putString("preference_expo_bracketing_n_images", "1");
                            editor.putString("preference_burst_mode", "1");
                            editor.apply();
                            main_activity.closePopup();
                            main_activity.getApplicationInterface().getOverlay().updateSettings();
                            main_activity.showInfoText(true, "HDR Mode");
                        } else if (item.equals("photo_mode_dro")) {
                            editor.putString("preference_photo_mode", "preference_photo_mode_dro");
                            editor.putString("preference_capture_mode", "photo_mode_dro");
                            editor.putString("preference_expo_bracketing_n_images", "1");
                            editor.putString("preference_burst_mode", "1");
                            editor.apply();
                            main_activity.closePopup();
                            main_activity.getApplicationInterface().getOverlay().updateSettings();
                            main_activity.showInfoText(true, "DRO Mode ");
                        } else if (item.equals("photo_mode_x_auto")) {
                            editor.putString("preference_photo_mode", "preference_photo_mode_x_auto");
                            editor.putString("preference_capture_mode", "photo_mode_x_auto");
                            editor.putString("preference_expo_bracketing_n_images", "1");
                            editor.putString("preference_burst_mode", "1");
                            editor.apply();
                            main_activity.closePopup();
                            main_activity.getApplicationInterface().getOverlay().updateSettings();
                            main_activity.showInfoText(true, "X-Auto");
                        } else if (item.equals("photo_mode_x_hdr")) {
                            editor.putString("preference_photo_mode", "preference_photo_mode_x_hdr");
                            editor.putString("preference_capture_mode", "photo_mode_x_hdr");
                            editor.putString("preference_expo_bracketing_n_images", "1");
                            editor.putString("preference_burst_mode", "1");
                            editor.apply();
                            main_activity.closePopup();
                            main_activity.getApplicationInterface().getOverlay().updateSettings();
                            main_activity.showInfoText(true, "X-HDR");
                        } else if (item.equals("photo_mode_x_night")) {
                            editor.putString("preference_photo_mode", "preference_photo_mode_x_night");
                            editor.putString("preference_capture_mode", "photo_mode_x_night");
                            editor.putString("preference_expo_bracketing_n_images", "1");
                            editor.putString("preference_burst_mode", "1");
                            editor.apply();
                            main_activity.closePopup();
                            main_activity.getApplicationInterface().getOverlay().updateSettings();
                            main_activity.showInfoText(true, "X-Night");
                        } else if (item.equals("photo_mode_x_bokeh")) {
                            editor.putString("preference_photo_mode", "preference_photo_mode_x_bokeh");
                            editor.putString("preference_capture_mode", "photo_mode_x_bokeh");
                            editor.putString("preference_expo_bracketing_n_images", "1");
                            editor.putString("preference_burst_mode", "1");
                            editor.apply();
                            main_activity.closePopup();
                            main_activity.getApplicationInterface().getOverlay().updateSettings();
                            main_activity.showInfoText(true, "Bokeh");
                        } else if (item.equals("photo_mode_x_beauty")) {
                            editor.putString("preference_photo_mode", "preference_photo_mode_x_beauty");
                            editor.putString("preference_capture_mode", "photo_mode_x_beauty");
                            editor.putString("preference_expo_bracketing_n_images", "1");
                            editor.putString("preference_burst_mode", "1");
                            editor.apply();

                            main_activity.closePopup();
                            main_activity.getApplicationInterface().getOverlay().updateSettings();

                            main_activity.showInfoText(true, "Beautify");
                        } else {
                            main_activity.closePopup();
                        }
                        main_activity.getMainUI().updateCaptureModeIcon();

                    } else if (title.equals("White balance")) {
                        // The driver is checked at click time. The popup closes and the white
                        // balance icon refreshes even when no driver exists.
                        if (main_activity.getCameraController().getCameraDriver() != null)
                            main_activity.getCameraController().getCameraDriver().setWhiteBalance(item);
                        main_activity.closePopup();
                        main_activity.getMainUI().updateWhiteBalanceIcon();
                        if (item.equals("manual")) {
                            View manualWhiteBalance = main_activity.findViewById(R.id.manual_white_balance_container);
                            manualWhiteBalance.setVisibility(VISIBLE);
                        }

                    } else if (title.equals("Scene mode")) {
                        if (main_activity.getCameraController().getCameraDriver() != null)
                            main_activity.getCameraController().getCameraDriver().setSceneMode(item);

                        main_activity.closePopup();
                        main_activity.getMainUI().updateSceneModeIcon();
                    } else if (title.equals("Photo Resolution")) {

                        // same restriction as used when the list was built, so that the indices match
                        ShootingModes.ShootingMode shooting_mode = main_activity.getApplicationInterface().getPhotoMode();
                        boolean restrict_photo_resolutions = shooting_mode == ShootingModes.ShootingMode.HDR || shooting_mode == ShootingModes.ShootingMode.FastBurst || shooting_mode == ShootingModes.ShootingMode.ExpoBracketing;
                        List<CameraDriver.Resolution> resolutions = main_activity.getCameraController().getSupportedPictureSizes(restrict_photo_resolutions);
                        // The clicked label's position in items selects the size, so items and the
                        // freshly fetched list must be in the same order. A duplicate label maps
                        // to its first position.
                        CameraDriver.Resolution new_resolution = resolutions.get(items.indexOf(item));


                        // Stored as the width, a space and the height, for example "4000 3000".
                        // This replaces the label written above under the same key.
                        String resolution_value = new_resolution.width + " " + new_resolution.height;
                        editor.putString(PrefKeys.getResolutionPreferenceKey(main_activity.getCameraController().getCameraId()), resolution_value);

                        editor.apply();
                        main_activity.closePopup();
                        // While a photo is being taken, the new value is saved, but the settings
                        // are not reapplied and the resolution info is not refreshed.
                        if (main_activity.getCameraController().isTakingPhoto())
                            return;
                        else {
                            main_activity.updateSettingsWithToast(true, null);
                            main_activity.updateResolutionInfo();
                        }

                    } else if (title.equals("Video Resolution")) {
                        // Maps the clicked description back to the quality name at the same
                        // position and stores that name. This replaces the description saved above
                        // under the same key.
                        String resolution = main_activity.getCameraController().getVideoQualityHandler().getSupportedVideoQuality().get(items.indexOf(item));
                        editor.putString(PrefKeys.getVideoQualityPreferenceKey(main_activity.getCameraController().getCameraId(), main_activity.getApplicationInterface().isHighSpeedVideo()), resolution);
                        editor.apply();
                        main_activity.closePopup();
                        if (main_activity.getCameraController().isTakingPhoto())
                            return;
                        else{
                            main_activity.updateSettingsWithToast(true, null);
                            main_activity.updateResolutionInfo();
                        }

                    } else if (title.equals("Video Rate")) {
                        // Maps the label back to its rate by position. A rate below 1.0 is
                        // reported as slow motion, a rate above it as fast motion, and exactly 1.0
                        // as normal.
                        List<Float> fps_ranges = main_activity.getApplicationInterface().getSupportedVideoCaptureRates();
                        float capture_rate = fps_ranges.get(items.indexOf(item));
                        editor.putFloat(PrefKeys.getVideoCaptureRatePreferenceKey(main_activity.getCameraController().getCameraId()), capture_rate);
                        editor.apply();

                        String info_text;
                        if (capture_rate < normal_capture_rate) {
                            info_text = "Slow Motion Recording";

                        } else if (capture_rate > normal_capture_rate) {
                            info_text = "Fast Motion Recording";
                        } else {
                            info_text = "Normal Recording Speed";
                        }
                        main_activity.closePopup();
                        if (main_activity.getCameraController().isTakingPhoto())
                            return;
                        else {
                            main_activity.showInfoText(true, info_text);
                        }

                    } else if (title.equals("Bitrate Mode")) {
                        String[] bitrate_values = getResources().getStringArray(R.array.preference_video_bitrate_values);
                        // The items are the bitrate values themselves, so this lookup returns the
                        // clicked value again.
                        String new_bitrate = Arrays.asList(bitrate_values).get(items.indexOf(item));
                        editor.putString("preference_video_bitrate", new_bitrate);
                        editor.apply();

                        main_activity.closePopup();
                        if (main_activity.getCameraController().isTakingPhoto())
                            return;
                        else {
                            main_activity.updateSettingsWithToast(true, null);
                        }
                    } else if (title.equals("Audio Source")) {
                        String[] audio_values = getResources().getStringArray(R.array.preference_record_audio_src_values);
                        // Looks up the audio value at the clicked position and saves it under its
                        // fixed key. The same value was already saved under prefKey above.
                        String new_audio_source = Arrays.asList(audio_values).get(items.indexOf(item));
                        editor.putString("preference_record_audio_src", new_audio_source);
                        editor.apply();
                        main_activity.closePopup();
                        if (main_activity.getCameraController().isTakingPhoto()) {
                            return;
                        } else {
                            main_activity.updateSettingsWithToast(true, null);
                        }
                    } else {
                        main_activity.closePopup();
                    }
                }
            });

            viewsByKey.put(KEY + "_" + item, value_button);


        }

        contentLayout.addView(radioGroup);
    }

    /**
     * Sets the title text and reapplies its style: accent colour, centred bold all-caps text and
     * 30 px of vertical padding. It changes the screen only while the title view is attached.
     */
    private void setTitle(String title_text) {
        titleView.setText(title_text);


        titleView.setTextColor(getResources().getColor(R.color.colorAccent));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setAllCaps(true);
        titleView.setPadding(0, 30, 0, 30);
    }

    /**
     * Returns a readable name for a capture mode value, with the single-photo title as the
     * fallback for unknown values. Some names come from resources and the rest are fixed English
     * strings.
     */
    private String getCaptureModeTitle( final String item){
        switch (item) {
            case "photo_mode_single":
                return getResources().getString(R.string.title_single_photo);
            case "photo_mode_bracketing":
                return getResources().getString(R.string.photo_mode_expo_bracketing_full);
            case "photo_mode_interval":
                return getResources().getString(R.string.preference_interval_shot);
            case "photo_mode_dro":
                return "Dynamic Range";
            case "photo_mode_hdr":
                return "HDR Mode";
            case "photo_mode_x_auto":
                return "X-Auto";
            case "photo_mode_x_hdr":
                return "X-HDR";
            case "photo_mode_x_night":
                return "Night";
            case "photo_mode_x_bokeh":
                return "Bokeh";
            case "photo_mode_x_beauty":
                return "Beauty";
            case "photo_mode_burst":
                return getResources().getString(R.string.title_burst_mode);
        }
        return  getResources().getString(R.string.title_single_photo);
    }

    /**
     * Returns the icon for a capture mode value, with the single-photo icon as the fallback, so an
     * unlisted mode still gets a drawable.
     */
    private int getCaptureModeIcon( final String item){

        switch (item) {
            case "photo_mode_single":
                return R.drawable.ic_single_photo192;
            case "photo_mode_bracketing":
                return R.drawable.ic_bracketing_mode192;
            case "photo_mode_interval":
                return R.drawable.ic_interval192;
            case "photo_mode_dro":
                return R.drawable.ic_dro_mode192;
            case "photo_mode_hdr":
                return R.drawable.ic_hdr_mode192;
            case "photo_mode_x_auto":
                return R.drawable.ic_motion_photos_auto_48;
            case "photo_mode_x_hdr":
                return R.drawable.ic_baseline_hdr_strong_24;
            case "photo_mode_x_night":
                return R.drawable.ic_baseline_bedtime_white_48;
            case "photo_mode_x_bokeh":
                return R.drawable.ic_baseline_lens_blur_24;
            case "photo_mode_x_beauty":
                return R.drawable.face_beautify_48;
            case "photo_mode_burst":
                return R.drawable.ic_burst_mode_192;
        }
        return R.drawable.ic_single_photo192;
    }

    /**
     * A shared icon lookup for scene modes and white balance values, whose strings overlap. Scene
     * cases use the android.hardware.Camera constants. Auto is the only value whose icon depends
     * on KEY, using the white-balance auto icon for TEST_WHITE_BALANCE. Anything unmatched gets
     * the generic scene icon.
     */
    private int getSceneIcon( final String item,    final String KEY){
        int resource;
        switch (item) {
            case Camera.Parameters.SCENE_MODE_ACTION:
                resource = R.drawable.scn_excersise;
                break;
            case Camera.Parameters.SCENE_MODE_AUTO:

                if (KEY.equals("TEST_WHITE_BALANCE")) {
                    resource = R.drawable.ic_wb_auto_black_24dp;

                } else {
                    resource = R.drawable.scn_auto2;
                }
                break;


            case Camera.Parameters.SCENE_MODE_BARCODE:
                resource = R.drawable.scn_barcode;

                break;
            case Camera.Parameters.SCENE_MODE_BEACH:
                resource = R.drawable.scn_beach;
                break;

            case "candlelight":
                resource = R.drawable.scn_candlelight;


                break;
            case "cloudy-daylight":
                resource = R.drawable.wb_cloudy;
                break;

            case "daylight":
                resource = R.drawable.wb_daylight;
                break;
            case "warm-fluorescent":
                resource = R.drawable.wb_flourescent_warm;
                break;
            case Camera.Parameters.SCENE_MODE_FIREWORKS:

                resource = R.drawable.scn_fireworks;
                break;

            case "flash":
                resource = R.drawable.wb_flash;

                break;

            case "fluorescent":
                resource = R.drawable.wb_flourescent;
                break;

            case "incandescent":
                resource = R.drawable.wb_indadescent;
                break;

            case Camera.Parameters.SCENE_MODE_LANDSCAPE:
                resource = R.drawable.scn_landscape;
                break;

            case "night_landscape":
                resource = R.drawable.scn_night_landscape;
                break;

            case Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT:

                resource = R.drawable.scn_night_portrait;
                break;
            case Camera.Parameters.SCENE_MODE_NIGHT:
                resource = R.drawable.scn_night;
                break;
            case "theatre":
                resource = R.drawable.scn_theatre;

                break;
            case Camera.Parameters.SCENE_MODE_PARTY:
                resource = R.drawable.scn_party;
                break;

            case Camera.Parameters.SCENE_MODE_PORTRAIT:
                resource = R.drawable.scn_portrait;
                break;
            case Camera.Parameters.SCENE_MODE_SNOW:
                resource = R.drawable.scn_snow;
                break;
            case Camera.Parameters.SCENE_MODE_SPORTS:
                resource = R.drawable.scn_sports;
                break;

            case Camera.Parameters.SCENE_MODE_STEADYPHOTO:
                resource = R.drawable.scn_steadyphoto;
                break;
            case Camera.Parameters.SCENE_MODE_SUNSET:
                resource = R.drawable.scn_sunset;
                break;
            case "excersise":
                resource = R.drawable.scn_excersise;
                break;
            case "hdr":
                resource = R.drawable.scn_hdr;
                break;
            case "twilight":
                resource = R.drawable.wb_twilight;
                break;
            case "shade":
                resource = R.drawable.wb_shade;
                break;
            case "manual":
                resource = R.drawable.wb_manual;
                break;
            default:
                resource = R.drawable.ic_scn2;
        }

        return resource;
    }


    /**
     * The contract for stepper rows. Each call moves an index that the caller holds by one step,
     * saves the value at that position and returns the new index, which addStepperRow uses to pick
     * the label. A return of -1 leaves the row unchanged.
     */
    abstract class StepSelector{
        public abstract int getNextIndex();
        public abstract int getPreviousIndex();
    }

    /**
     * The callback for grid and icon options. It receives the raw item string of the clicked
     * option rather than its display label.
     */
    abstract class ValueSelector{
        public abstract void onSelect(String item);
    }
}
