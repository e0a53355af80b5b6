/*
 * Keeps the game's orientation in one static field that setOrientation overwrites.
 */
package com.cyvatix.sdk.inner.ui;

/**
 * The game's screen orientation (Configuration.ORIENTATION_*).
 */
public class ScreenConfig {

    public static int orientation;

    public static void setOrientation(int orientation) {
        ScreenConfig.orientation = orientation;
    }
}
