/*
 * Static real-name polling state: the timer and task that stop clears, and an account-switch flag.
 */
package com.cyvatix.sdk.inner.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 实名轮询计时器及切换账号标记（共享状态）
 */
public class RealNameTimer {

    public static boolean switchAccount = false;

    public static Timer timer;

    public static TimerTask timerTask;

    /** Cancels the polling and clears both fields, so a later login can start it again. */
    public static void stop() {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        timer = null;
        timerTask = null;
    }
}
