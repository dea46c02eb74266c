package com.bririvia.bohaojingling.stubs;

/*
 * STAND-IN for the platform, not the app's code: a TabHost (and its TabSpec) that runs the
 * platform's own code, so a tab whose content is an Intent starts its activity through the
 * LocalActivityManager as on a phone; Robolectric's own TabHost shadow only records the tabs.
 * Installed for every run by src/test/resources/robolectric.properties.
 */

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowHostTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class ShadowHostTabSpec {
    }
}
