package com.AlvoVio;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
