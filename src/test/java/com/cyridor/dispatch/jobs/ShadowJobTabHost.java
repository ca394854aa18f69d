package com.cyridor.dispatch.jobs;

import android.widget.TabHost;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost keeps its tabs in the shadow and never sets up the real tab widget, so
 * the real clearAllTabs (which JobViewTabActivity calls before building its tabs) fails there;
 * this one clears the shadow's tabs.
 */
@Implements(TabHost.class)
public class ShadowJobTabHost extends ShadowTabHost {
    @Implementation
    protected void clearAllTabs() {
        try {
            Field specs = ShadowTabHost.class.getDeclaredField("tabSpecs");
            specs.setAccessible(true);
            ((List<?>) specs.get(this)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
