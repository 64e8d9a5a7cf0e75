package com.antafunny.burstcamera;

import static org.junit.Assert.assertEquals;

import android.widget.ImageButton;

import com.intermedia.hd.camera.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appStartsOnTheStandInCamera() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageButton takePhoto = activity.findViewById(R.id.take_photo);
        assertEquals("Take photo", takePhoto.getContentDescription());
    }
}
