package com.bririvia.bohaojingling.stubs;

/*
 * STAND-IN for the platform, not the app's code: an embedded activity (a TabHost tab or an
 * ActivityGroup child started by LocalActivityManager) answers getParent() with the activity that
 * embeds it, and its finish() finishes through that activity, as on a phone; Robolectric's own
 * Activity shadow answers only what a test set and finishes the embedded activity alone.
 * Managed dialogs (showDialog, dismissDialog, removeDialog) run the platform's own Activity code:
 * the dialog's onCreate runs before onPrepareDialog, which is called on every show; Robolectric's
 * shadow prepares a dialog whose onCreate never ran, and only on its first show.
 * Installed for every run by src/test/resources/robolectric.properties.
 */

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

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

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        return reflector(PlatformActivity.class, realActivity).showDialog(id, args);
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        reflector(PlatformActivity.class, realActivity).dismissDialog(id);
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        reflector(PlatformActivity.class, realActivity).removeDialog(id);
    }

    /** The platform's own Activity methods, past the shadows. */
    @ForType(Activity.class)
    interface PlatformActivity {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
