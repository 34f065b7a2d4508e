package com.example.app;

/**
 * As the Android build writes it into the module's main package.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.example.app";
}
