package com.jallalia.ftalk;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
