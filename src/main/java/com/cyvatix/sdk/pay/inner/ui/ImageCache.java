/*
 * Static store filled by init: each named image is read from the assets once and kept. On every
 * call the layout mode and dialog size are recomputed from the current display metrics. ControlUI
 * calls init before each cashier is built.
 */
package com.cyvatix.sdk.pay.inner.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.cyvatix.sdk.pay.inner.log.PayLogger;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The cashier's images (assets/NAME.png, loaded once) and the cashier's size for the current screen.
 */
public class ImageCache {

    private static final String[] NAMES = {"qiqu_ll_alipay", "qiqu_ll_alipay_enable", "qiqu_ll_wechatpay",
            "qiqu_ll_wechatpay_enable", "qiqu_ll_jdpay", "qiqu_ll_jdpay_enable", "qiqu_ll_platform",
            "qiqu_ll_platform_enable", "qiqu_ll_ticket", "qiqu_ll_ticket_enable", "qiqu_close"};

    private static final Map<String, Bitmap> images = new HashMap<>();

    public static int dialogWidth;
    public static int dialogHeight;
    /** 0 on a landscape screen, 1 on a portrait one. */
    public static int layoutMode;

    public static Map<String, Bitmap> getImages() {
        return images;
    }

    public static void init(Context context) {
        for (String name : NAMES) {
            // Names already loaded are skipped; a name that failed is only logged and is tried
            // again on the next init.
            if (!images.containsKey(name)) {
                try {
                    InputStream in = context.getAssets().open(name + ".png");
                    images.put(name, BitmapFactory.decodeStream(in));
                    in.close();
                } catch (Exception e) {
                    PayLogger.info("image " + name + ": " + e);
                }
            }
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A square screen counts as landscape. For 1920×1080 this gives mode 0 and a 1344×918
        // dialog; for 1080×1920 it gives mode 1 and 1026×960.
        layoutMode = dm.widthPixels >= dm.heightPixels ? 0 : 1;
        dialogWidth = (int) (dm.widthPixels * (layoutMode == 0 ? 0.7f : 0.95f));
        dialogHeight = (int) (dm.heightPixels * (layoutMode == 0 ? 0.85f : 0.5f));
    }
}
