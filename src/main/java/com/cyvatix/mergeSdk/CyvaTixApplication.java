/*
 * Starts OaidHelper when the application is created and keeps the id it reports in static state,
 * readable from anywhere. The id is empty until the callback arrives. The support flag is never
 * set here; it changes only through setIsSupportOaid.
 */
package com.cyvatix.mergeSdk;

import android.app.Application;
import android.support.annotation.NonNull;

import com.cyvatix.mergeSdk.merge.utils.OaidHelper;

/**
 * The game's Application: starts OaidHelper at application start and keeps what it reports.
 */
public class CyvaTixApplication extends Application {

    private static boolean isSupportOaid = false;
    private static String oaid = "";

    public static boolean isSupportOaid() {
        return isSupportOaid;
    }

    public static void setIsSupportOaid(boolean isSupport) {
        isSupportOaid = isSupport;
    }

    public static String getOaid() {
        return oaid;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new OaidHelper(new OaidHelper.OaidCallback() {
            @Override
            public void onOaidResult(@NonNull String id) {
                oaid = id;
            }
        }).init(this);
    }
}
