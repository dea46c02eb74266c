package com.bririvia.bohaojingling.stubs;

/*
 * STAND-IN for the platform, not the app's code: an embedded activity (a TabHost tab or an
 * ActivityGroup child started by LocalActivityManager) answers getParent() with the activity that
 * embeds it, and its finish() finishes through that activity, as on a phone; Robolectric's own
 * Activity shadow answers only what a test set and finishes the embedded activity alone.
 * Installed for every run by src/test/resources/robolectric.properties.
 */

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@Implements(Activity.class)
public class ShadowHostActivity extends ShadowActivity {

    @RealObject
    private Activity realActivity;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
        return parent != null ? parent : super.getParent();
    }

    @Implementation
    @Override
    protected void finish() {
        Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
        if (parent != null) {
            parent.finishFromChild(realActivity);
        }
        super.finish();
    }
}
