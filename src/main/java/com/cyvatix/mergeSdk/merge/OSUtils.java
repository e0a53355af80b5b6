/*
 * Names the ROM by probing vendor system properties in table order, then the build display string.
 * It falls back to the manufacturer when neither matches.
 */
package com.cyvatix.mergeSdk.merge;

import android.os.Build;
import android.text.TextUtils;

/**
 * Names the ROM from the build properties.
 */
public class OSUtils {

    /**
     * Each row pairs a system property with the name returned when that property is non-empty. The
     * first match wins, so row order decides the result when a device sets more than one.
     */
    private static final String[][] ROMS = {
            {"ro.miui.ui.version.name", "MIUI"},
            {"ro.build.version.emui", "EMUI"},
            {"ro.build.version.opporom", "COLOROS"},
            {"ro.vivo.os.version", "FUNTOUCH"},
            {"ro.smartisan.version", "SMARTISAN"},
    };

    public static String getRomType() {
        for (String[] rom : ROMS) {
            if (!TextUtils.isEmpty(getProp(rom[0]))) {
                return rom[1];
            }
        }
        if (Build.DISPLAY != null && Build.DISPLAY.toUpperCase().contains("FLYME")) {
            return "FLYME";
        }
        return Build.MANUFACTURER;
    }

    /**
     * Reads android.os.SystemProperties.get through reflection. Any failure yields null, which
     * getRomType treats like an empty property.
     */
    private static String getProp(String name) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class).invoke(null, name);
        } catch (Exception e) {
            return null;
        }
    }
}
