package com.dalvivik.yamovi.tac;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
