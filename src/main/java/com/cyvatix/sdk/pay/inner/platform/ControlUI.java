/*
 * Singleton that owns at most one cashier dialog and opens pay pages outside the game with
 * ACTION_VIEW intents. showPayDialog closes any earlier cashier, prepares the ImageCache images
 * and sizes for the given context, and then builds and shows a new PayDialog with the channel
 * codes.
 */
package com.cyvatix.sdk.pay.inner.platform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyvatix.sdk.pay.inner.service.OrderQueryService;
import com.cyvatix.sdk.pay.inner.ui.ImageCache;
import com.cyvatix.sdk.pay.inner.ui.dialog.LoadingDialog;
import com.cyvatix.sdk.pay.inner.ui.dialog.PayDialog;

import java.util.ArrayList;

/**
 * The cashier's dialogs and pay pages.
 */
public class ControlUI {

    public enum WEB_TYPE {
        PAY
    }

    private static ControlUI instance;

    private PayDialog payDialog;

    public static synchronized ControlUI getInstance() {
        if (instance == null) {
            instance = new ControlUI();
        }
        return instance;
    }

    public void showPayDialog(Context context, ArrayList<String> channelCodes) {
        // Closing first keeps the single payDialog reference pointing at the dialog on screen.
        closeDialog();
        ImageCache.init(context);
        payDialog = new PayDialog(context, channelCodes);
        payDialog.show();
    }

    public void closeDialog() {
        if (payDialog != null) {
            payDialog.dismiss();
            payDialog = null;
        }
    }

    public void dismissLoading() {
        // getInstance is null until LoadingDialog.init has run, so this does nothing before that.
        if (LoadingDialog.getInstance() != null) {
            LoadingDialog.getInstance().dismiss();
        }
    }

    /** Opens a pay page outside the game. */
    public void openUrl(String url) {
        // Uses the activity given to PayManager.init, not a caller's context.
        view(PayManager.getInstance().getContext(), url);
    }

    /** Opens the pay page of the current order. */
    public void showWeb(Context context, WEB_TYPE type) {
        // The address is the pay page prefix plus the current order's server id; for example,
        // order P12 gives an address ending in order_id=P12.
        view(context, OrderQueryService.PAY_PAGE + PayManager.getInstance().getPayInfo().orderInfo.getOrderId());
    }

    private void view(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
