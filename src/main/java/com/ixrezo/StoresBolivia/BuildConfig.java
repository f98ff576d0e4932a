package com.ixrezo.StoresBolivia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
