package com.quaretro.dinosaursoundslivelallpaper;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
