package com.cyridor.dispatch;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The resources package that the build links is the one Robolectric runs the app with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildSkeletonTest {
    @Test
    public void appResourcesAndManifestAreLinked() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.cyridor.dispatch", context.getPackageName());
        assertEquals("Driver", context.getString(R.string.app_name));
    }
}
