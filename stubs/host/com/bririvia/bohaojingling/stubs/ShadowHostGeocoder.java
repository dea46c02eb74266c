package com.bririvia.bohaojingling.stubs;

/*
 * STAND-IN for the phone, not the app's code: the phone's Geocoder. Every Geocoder answers the
 * address of the place the phone is at, as place(...) gives it (none: no address); Robolectric's
 * own Geocoder shadow answers only on the one instance a test holds. Installed for every run by
 * src/test/resources/robolectric.properties.
 */

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Geocoder.class)
public class ShadowHostGeocoder {
    private static final List<Address> PLACE = new ArrayList<>();

    /** The phone is at this address (the Geocoder's first address line). */
    public static void place(Address address) {
        PLACE.clear();
        PLACE.add(address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(PLACE.subList(0, Math.min(maxResults, PLACE.size())));
    }

    @Resetter
    public static void reset() {
        PLACE.clear();
    }
}
