package com.norvevel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
