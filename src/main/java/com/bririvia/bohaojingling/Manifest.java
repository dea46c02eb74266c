/*
 * Declares the string name of the app's custom contactssearch permission.
 */
package com.bririvia.bohaojingling;

public final class Manifest {
    public static final class permission {
        public static final String contactssearch="com.bririvia.bohaojingling.permission.contactssearch";
    }
}
