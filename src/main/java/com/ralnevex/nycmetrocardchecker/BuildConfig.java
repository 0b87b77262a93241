package com.ralnevex.nycmetrocardchecker;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
