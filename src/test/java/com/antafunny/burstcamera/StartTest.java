/*
 * Starts the app with only the seeded intro flag and checks the first screen: the back camera is
 * open and flash is off. It also checks the shutter button's description, the flash icon's source
 * drawable, and the camera id and resolution texts of the overlay.
 */
package com.antafunny.burstcamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.intermedia.hd.camera.pro.R;

import org.junit.Test;

public class StartTest extends ScreenTestBase {
    @Test
    public void appStartsOnTheStandInCameraAndTheOverlayShowsIt() {
        start();
        assertEquals(controller.CameraDriver.Facing.FACING_BACK, activity.getCameraController().getCameraDriver().getFacing());
        assertEquals("Take photo", view(R.id.take_photo).getContentDescription());
        assertEquals("flash_off", activity.getCameraController().getCurrentFlashValue());
        // The Robolectric shadow reports which resource the drawable was created from, so the icon
        // is checked by its id rather than its pixels.
        assertEquals(R.drawable.flash_off, shadowOf(((ImageView) view(R.id.current_flash)).getDrawable()).getCreatedFromResId());
        assertEquals("1", ((TextView) view(R.id.current_camera_id)).getText().toString());
        assertEquals("1600x1200", ((TextView) view(R.id.current_resolution_text)).getText().toString());
    }
}
