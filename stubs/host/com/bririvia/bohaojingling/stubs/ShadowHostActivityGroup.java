package com.bririvia.bohaojingling.stubs;

/*
 * STAND-IN for the platform, not the app's code: what a phone does for WelcomeActivity (an
 * ActivityGroup that embeds the main screen) and Robolectric does not. Installed for every run by
 * src/test/resources/robolectric.properties; the start command and tests call install():
 * - getCurrentActivity() answers the activity the group's LocalActivityManager resumed (Robolectric's
 *   own ActivityGroup shadow answers only what a test set);
 * - install() turns off the SDK-sandbox check of ActivityThread.performLaunchActivity, which needs a
 *   system context Robolectric does not have, so LocalActivityManager.startActivity can launch
 *   (the main screen in WelcomeActivity, the tabs of the contact details);
 * - install() binds SearchContactNameService as the platform would: bindService then reaches
 *   onServiceConnected with the service's name and the binder its onBind returns.
 */

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.bririvia.bohaojingling.contactssearch.SearchContactNameService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(ActivityGroup.class)
public class ShadowHostActivityGroup extends ShadowHostActivity {

    @RealObject
    private ActivityGroup realGroup;

    @Implementation
    public Activity getCurrentActivity() {
        return realGroup.getLocalActivityManager().getCurrentActivity();
    }

    public static void install() {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);

        Application app = RuntimeEnvironment.getApplication();
        Intent search = new Intent(app, SearchContactNameService.class);
        SearchContactNameService service = Robolectric.buildService(SearchContactNameService.class, search)
                .create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(search,
                new ComponentName(app, SearchContactNameService.class), service.onBind(search));
    }
}
