package preview;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stand-in for the renderer that draws over the camera preview (grid, angle lines, histogram,
 * zebra stripes, focus peaking); see README. It draws nothing on the host and keeps only the
 * settings that it would draw with, read again on each updateSettings call.
 */
public class PreviewOverlay {
    private final Context context;
    String grid;
    boolean angleLines;
    String histogram;
    String zebraStripes;
    String focusPeaking;

    public PreviewOverlay(Context context) {
        this.context = context;
        updateSettings();
    }

    public void updateSettings() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        grid = preferences.getString("preference_grid", "preference_grid_none");
        angleLines = preferences.getBoolean("preference_show_angle_line", false);
        histogram = preferences.getString("preference_histogram", "preference_histogram_off");
        zebraStripes = preferences.getString("preference_zebra_stripes", "0");
        focusPeaking = preferences.getString("preference_focus_peaking", "preference_focus_peaking_off");
    }
}
