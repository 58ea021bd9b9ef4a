/*
 * Declares the app's custom messaging permission name as a string constant for code to reference.
 */
package com.quaretro.dinosaursoundslivelallpaper;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.quaretro.dinosaursoundslivelallpaper.permission.C2D_MESSAGE";
    }
}
