package com.bririvia.bohaojingling.stubs;

/*
 * STAND-IN for the phone, not the app's code: Robolectric's TelecomManager, counting the hang-ups
 * the app asks for (the phone would end the ringing call). Installed for every run by
 * src/test/resources/robolectric.properties.
 */

import android.telecom.TelecomManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

@Implements(TelecomManager.class)
public class ShadowHangUpTelecomManager extends ShadowTelecomManager {
    public static int ended;

    @Implementation
    @Override
    public boolean endCall() {
        ended++;
        return true;
    }
}
