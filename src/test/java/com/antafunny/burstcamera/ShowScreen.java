/*
 * Builds MainActivity through setup, prints the visible view tree to standard output, and reports
 * the latest alert dialog if one is showing. It then draws the decor view into a bitmap and writes
 * it as a PNG. Native graphics mode makes draw produce real pixels.
 */
package com.antafunny.burstcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (see README), not a test of the suite: builds MainActivity in its host through create,
 * start and resume on a fresh install, prints the visible views and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowScreen {
    @Test
    public void show() throws Exception {
        // Unlike ScreenTestBase.start, no preferences are seeded first, so the activity starts
        // from whatever is already stored.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // getLatestAlertDialog gives null when no alert dialog has been shown, hence the null
        // check before isShowing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
        }
        // createBitmap throws IllegalArgumentException for a zero width or height, so this relies
        // on setup having laid out the decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; if target does not exist,
        // FileOutputStream throws FileNotFoundException.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static void print(View view, String indent) {
        // Hidden views are skipped together with their children, as in
        // ScreenTestBase.withDescription.
        if (view.getVisibility() != View.VISIBLE) return;
        String line = view.getClass().getSimpleName();
        // Each line reads like take_photo ImageButton [Take photo]. getResourceEntryName throws
        // Resources.NotFoundException for an id that has no resource entry.
        if (view.getId() != View.NO_ID) line = view.getResources().getResourceEntryName(view.getId()) + " " + line;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) line += " \"" + ((TextView) view).getText() + "\"";
        if (view.getContentDescription() != null) line += " [" + view.getContentDescription() + "]";
        // Newlines are flattened so each view stays on one line. Children are printed below with
        // two more spaces of indent per level.
        System.out.println(indent + line.replace('\n', ' '));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
