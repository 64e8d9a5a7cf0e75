/*
 * Base for Robolectric tests that seeds the default SharedPreferences, builds MainActivity, then
 * drives it through its views, the main looper and the save folder. start must run first, because
 * activity stays null until then and every other helper reads it. click and clickOption assert
 * that performClick returned true, meaning a click listener handled the click. They then idle the
 * main looper so the work the click posted has run before the caller checks anything.
 * awaitPictures waits in real time instead, polling the folder for JPEG files.
 */
package com.antafunny.burstcamera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/** Starts MainActivity with some saved settings and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ScreenTestBase {
    protected MainActivity activity;

    protected SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** keyValues: key, value, ...; a Boolean value is saved as a boolean, others as strings. */
    protected MainActivity start(Object... keyValues) {
        // The intro flag is put before the caller's pairs, so a caller pair with the same key
        // overrides it, since the later put on an editor wins.
        SharedPreferences.Editor editor = preferences().edit().putBoolean("done_intro_dialog", true);
        // keyValues must have an even length; an odd count throws ArrayIndexOutOfBoundsException
        // at keyValues[i + 1], and a key that is not a String throws ClassCastException. For
        // example, ("preference_timer", "3") saves the string "3", ("preference_use_camera2",
        // true) saves a boolean, and an Integer 5 would be saved as the string "5".
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] instanceof Boolean) editor.putBoolean((String) keyValues[i], (Boolean) keyValues[i + 1]);
            else editor.putString((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        }
        // commit writes synchronously, so the values are in place before the activity is built
        // below and reads them.
        editor.commit();
        // Robolectric's setup runs create, start, postCreate, resume and visible, so the returned
        // activity is resumed and its views are attached.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    protected void click(int id) {
        // An id missing from the layout makes findViewById return null, which fails with a
        // NullPointerException rather than this assertion; the message names the id by its
        // resource entry name.
        assertTrue("clickable: " + activity.getResources().getResourceEntryName(id), activity.findViewById(id).performClick());
        idle();
    }

    protected void idle() {
        // Runs the tasks already due on the paused main looper without moving its clock, so
        // delayed posts stay queued; idleFor advances the clock by ms and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** The visible view with this content description, or null. */
    protected static View withDescription(View root, String description) {
        // A view that is INVISIBLE or GONE is pruned with its whole subtree, so a matching child
        // under a hidden parent is never found.
        if (root.getVisibility() != View.VISIBLE) return null;
        // A null description is compared as an empty string. The search is depth-first in child
        // order, and the first match wins.
        if (description.contentEquals(root.getContentDescription() == null ? "" : root.getContentDescription())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withDescription(((ViewGroup) root).getChildAt(i), description);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected void clickOption(String description) {
        // Only the activity window's decor view is searched, so views in other windows, such as a
        // dialog's, are not found.
        View option = withDescription(activity.getWindow().getDecorView(), description);
        assertTrue("option shown: " + description, option != null && option.performClick());
        idle();
    }

    protected File saveFolder() {
        return activity.getApplicationInterface().getStorageUtils().getImageFolder();
    }

    /** Waits up to 10 s for the image saver to have written n pictures, and returns them. */
    protected File[] awaitPictures(int n) throws InterruptedException {
        // 200 polls at 50 ms each give the 10 s. The wait uses Thread.sleep, not looper idling, so
        // tasks on the paused main looper do not run during it. It returns as soon as at least n
        // files exist, which may be more than n. A null from listFiles, for a missing folder,
        // counts as none yet.
        for (int i = 0; i < 200; i++) {
            File[] files = saveFolder().listFiles((dir, name) -> name.endsWith(".jpg"));
            if (files != null && files.length >= n) return files;
            Thread.sleep(50);
        }
        // The folder is listed once more, only so the failure message can report the current
        // count.
        File[] files = saveFolder().listFiles((dir, name) -> name.endsWith(".jpg"));
        throw new AssertionError("pictures saved: " + (files == null ? 0 : files.length) + ", expected " + n);
    }
}
