/*
 * Registered through CyvaTixPaySDK.wdSetListener; PayManager reports failures via onResult, paid
 * orders via onPayResult and notifyExtraDataSubmitted via onEnterGameResult.
 */
package com.cyvatix.sdk.pay;

import com.cyvatix.sdk.inner.base.LoginResult;

/**
 * Callbacks of the pay SDK to the game (or the merge layer).
 */
public interface CyvaTixPayListener {

    void onInit();

    void onResult(int resultCode, String msg);

    void onLoginResult(LoginResult loginResult);

    void onPayResult(String msg);

    void onIDVerification();

    void onLogout();

    void onEnterGameResult();
}
