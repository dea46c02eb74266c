package com.bririvia.bohaojingling;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
