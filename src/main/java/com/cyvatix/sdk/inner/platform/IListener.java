/*
 * Callbacks to the game for SDK init, login, logout, payment, general results, game entry and
 * identity verification.
 */
package com.cyvatix.sdk.inner.platform;

import com.cyvatix.sdk.inner.base.LoginResult;

public interface IListener {

    void onInit();

    void onLoginResult(LoginResult loginResult);

    void onLogout();

    void onPayResult(String orderId);

    void onResult(int code, String msg);

    void onEnterGameResult();

    void onIDVerification();
}
