package app.camera.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.antafunny.burstcamera.MainActivity;
import com.intermedia.hd.camera.pro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The settings popup: a button for each mode popup that no control of the overlay opens. Its
 * createButtons also makes the overlay's ISO buttons.
 */
public class PopupPanel extends LinearLayout {

    public interface ValueSelectListener {
        void onSelected(String value);
    }

    public PopupPanel(final MainActivity activity) {
        super(activity);
        setOrientation(VERTICAL);
        List<String> popups = new ArrayList<>();
        popups.add("Resolution Mode");
        if (activity.getCameraController().isVideo()) {
            popups.addAll(Arrays.asList("Bitrate Mode", "Video Rate", "Audio Source"));
        }
        final CameraOverlay mainUI = activity.getMainUI();
        createButtons(this, activity, 200, new Hashtable<String, View>(), popups, -1, -1, "", false, null,
                "POPUP", mainUI.getButtonRotation(), new ValueSelectListener() {
                    @Override
                    public void onSelected(String value) {
                        mainUI.showPopup(value);
                    }
                });
    }

    /**
     * Adds a button to parent for each value (none for a null list) and returns them. In a
     * vertical parent each is as wide as the parent; else they share widthDp, 60 dp at least.
     * The label is the value, after prefix and a line break with withPrefix; a value found in
     * the string array valuesId gets the icon named at its place in iconsId (-1: none). The
     * button of current is marked; buttonsByKey gets each under key + "_" + value. Buttons turn
     * with the overlay's icons: rotation plus a quarter turn.
     */
    public static List<View> createButtons(ViewGroup parent, Context context, int widthDp, Map<String, View> buttonsByKey,
                                           List<String> values, int iconsId, int valuesId, String prefix, boolean withPrefix,
                                           String current, String key, int rotation, final ValueSelectListener listener) {
        List<View> buttons = new ArrayList<>();
        if (values == null) return buttons;
        float density = context.getResources().getDisplayMetrics().density;
        boolean vertical = parent instanceof LinearLayout && ((LinearLayout) parent).getOrientation() == VERTICAL;
        int width = vertical ? ViewGroup.LayoutParams.MATCH_PARENT
                : (int) (Math.max(widthDp / Math.max(values.size(), 1), 60) * density + 0.5f);
        List<String> iconValues = valuesId != -1 ? Arrays.asList(context.getResources().getStringArray(valuesId)) : null;
        for (final String value : values) {
            Button button = new Button(context);
            button.setText(withPrefix && !prefix.isEmpty() ? prefix + "\n" + value : value);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            button.setBackgroundColor(Color.TRANSPARENT);
            if (iconsId != -1 && iconValues != null && iconValues.contains(value)) {
                String icon = context.getResources().getStringArray(iconsId)[iconValues.indexOf(value)];
                button.setCompoundDrawablesWithIntrinsicBounds(0, context.getResources().getIdentifier(icon, null, context.getPackageName()), 0, 0);
            }
            if (!vertical) button.setRotation(rotation + 90);
            button.setContentDescription(value);
            setButtonSelected(button, value.equals(current));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelected(value);
                }
            });
            parent.addView(button, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            buttonsByKey.put(key + "_" + value, button);
            buttons.add(button);
        }
        return buttons;
    }

    /** A marked button is opaque in the accent colour; the others are dimmed white. */
    public static void setButtonSelected(Button button, boolean selected) {
        button.setSelected(selected);
        button.setAlpha(selected ? 1.0f : 0.6f);
        button.setTextColor(selected ? button.getContext().getResources().getColor(R.color.colorAccent) : Color.WHITE);
    }
}
