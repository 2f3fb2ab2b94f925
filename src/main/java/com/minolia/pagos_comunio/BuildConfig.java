package com.minolia.pagos_comunio;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
