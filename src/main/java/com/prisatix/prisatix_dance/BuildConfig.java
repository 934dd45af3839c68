package com.prisatix.prisatix_dance;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
