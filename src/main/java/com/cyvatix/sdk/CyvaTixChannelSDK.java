/*
 * Game-facing facade: each wd method forwards to the PlatformManager singleton, and the onActivity
 * methods pass on lifecycle, activity-result and permission callbacks. Calls that need an account
 * (identity check, anti-addiction query, gift code) first check isLoggedIn. When no one is logged
 * in, they report code -4 through notifyResult instead of running. wdSwitchAccount is a logout
 * with RealNameTimer.switchAccount set. wdExit and onActivityDestroy both only stop the platform
 * timers.
 */
package com.cyvatix.sdk;

import android.content.Context;
import android.content.Intent;

import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.util.RealNameTimer;
import com.cyvatix.sdk.inner.util.task.TrueNameTask;

/**
 * The channel SDK's facade on PlatformManager.
 */
public class CyvaTixChannelSDK {

    private static CyvaTixChannelSDK instance;

    public static synchronized CyvaTixChannelSDK getInstance() {
        if (instance == null) {
            instance = new CyvaTixChannelSDK();
        }
        return instance;
    }

    private PlatformManager platform() {
        // Fetched on every call rather than cached, so the facade keeps no state beyond its own
        // singleton.
        return PlatformManager.getInstance();
    }

    public void wdSetListener(CyvaTixChannelListener listener) {
        platform().addListener(listener);
    }

    public void wdInital(Context context, String appId, String appKey) {
        platform().initialize(context, appId, appKey);
    }

    public void wdLogin() {
        platform().login();
    }

    public void wdLogout() {
        platform().logout();
    }

    /**
     * @param amount     金额
     * @param serverName 区服
     * @param serverId   区服id
     * @param roleName   角色名
     * @param roleId     角色id
     * @param roleLevel  角色等级
     * @param goodsName  商品名称
     * @param goodsId    商品id
     * @param cpOrderId  游戏订单号
     * @param extension  透传参数
     */
    public void wdPay(String amount, String serverName, String serverId, String roleName, String roleId,
                      String roleLevel, String goodsName, String goodsId, String cpOrderId, String extension) {
        // Maps the arguments into pay's order: cpOrderId, goodsName, goodsId, amount, roleId,
        // serverId, roleName, extension, then two empty strings.
        platform().pay(cpOrderId, goodsName, goodsId, amount, roleId, serverId, roleName, extension, "", "");
    }

    /**
     * @param type       2 创建角色 4 等级提升
     * @param serverId   服务器id
     * @param serverName 服务器名称
     * @param roleId     角色id
     * @param roleName   角色名
     * @param roleLevel  角色等级
     * @param vipLevel   角色VIP等级
     * @param extension  扩展数据
     */
    public void wdSubExtraData(String type, String serverId, String serverName, String roleId, String roleName,
                               String roleLevel, String vipLevel, String extension) {
        // Passes type, server id and name, role name before role id, and level, followed by two
        // empty strings.
        platform().submitExtraData(type, serverId, serverName, roleName, roleId, roleLevel, "", "");
    }

    //切换账号：注销后重新登录
    public void wdSwitchAccount() {
        // The static flag is set first, so it is already true while logout runs.
        RealNameTimer.switchAccount = true;
        platform().logout();
    }

    public void wdVerifyIdentity() {
        if (!platform().isLoggedIn()) {
            platform().notifyResult(-4, "尚未登陆");
            return;
        }
        platform().verifyIdentity();
    }

    /**
     * Asks the server for the player's real-name state; an unverified player gets the real-name dialogs.
     */
    public void wdQueryAntiAddiction() {
        if (!platform().isLoggedIn()) {
            platform().notifyResult(-4, "尚未登陆");
            return;
        }
        // Runs TrueNameTask with the platform's context and the user name held in
        // BaseInfo.userInfo.
        new TrueNameTask(platform().getContext()).execute(platform().getBaseInfo().userInfo.getUsername());
    }

    public void wdPostGiftCode(String code) {
        if (!platform().isLoggedIn()) {
            platform().notifyResult(-4, "尚未登陆");
            return;
        }
        // Goes straight to ControlUI, which reads the user name from BaseInfo and reports 80 or
        // -80 through notifyResult.
        ControlUI.getInstance().redeemGiftCode(code);
    }

    public void wdExit() {
        platform().stopTimers();
    }

    public void onActivityPause() {
        platform().onPause();
    }

    public void onActivityResume() {
        // On resume, only checkOrderAfterReturn runs.
        platform().checkOrderAfterReturn();
    }

    public void onActivityDestroy() {
        platform().stopTimers();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        platform().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        platform().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
