/*
 * Has no members other than the nested PAYTYPE enum.
 */
package com.cyvatix.sdk.pay.inner.ui.Activity;

/**
 * The cashier's pay types.
 */
public class MainLandUI {

    public enum PAYTYPE {
        ALI, WECHAT, JD, PLATFORM, TICKET, PAYCHANNEL_IPAYNOWALI
    }
}
