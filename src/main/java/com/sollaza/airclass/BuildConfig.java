package com.sollaza.airclass;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
