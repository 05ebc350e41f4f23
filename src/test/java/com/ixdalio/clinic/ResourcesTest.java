/*
 * Inflates every layout and loads every mipmap and drawable through an activity that is never
 * launched, then checks a few specific resources by type and by name.
 */
package com.ixdalio.clinic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every screen's layout inflates, and every image the code names resolves. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void layoutsInflateAndImagesResolve() throws Exception {
        // get() without setup gives the activity object without running onCreate, so only its
        // context and resources are used.
        Activity activity = Robolectric.buildActivity(LoadingActivity.class).get();
        activity.setTheme(android.R.style.Theme_Light_NoTitleBar);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Each public field of R.layout holds a layout id; getInt(null) reads the static value,
        // and the field name labels a failure.
        for (Field layout : R.layout.class.getFields()) {
            assertNotNull(layout.getName(), inflater.inflate(layout.getInt(null), new FrameLayout(activity), false));
        }
        for (Class<?> images : new Class<?>[] {R.mipmap.class, R.drawable.class}) {
            for (Field image : images.getFields()) {
                assertNotNull(image.getName(), activity.getDrawable(image.getInt(null)));
            }
        }
        // The two voice drawables must be frame animations, not plain images.
        assertTrue(activity.getDrawable(R.drawable.left_voice) instanceof AnimationDrawable);
        assertTrue(activity.getDrawable(R.drawable.right_voice) instanceof AnimationDrawable);
        assertNotNull(activity.getResources().openRawResource(R.raw.video_mp3));
        // getIdentifier returns 0 when no resource has that name, so this checks that lookup by
        // name finds the back button image.
        assertTrue(activity.getResources().getIdentifier("btn_back_nor", "mipmap", activity.getPackageName()) != 0);
    }
}
