package com.fenbevia.fenbevia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
