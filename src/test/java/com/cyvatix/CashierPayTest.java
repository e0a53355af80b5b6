/*
 * Robolectric tests that drive the cashier from a game through the merge layer and the pay server.
 * cashier() logs the game in once and starts a pay until a new PayDialog shows. pick, next and
 * page then click an item and confirm, or wait for the game's next callback or the opened pay
 * page. Server state is set through GameHarness.call and Alipay outcomes through
 * PayTask.setNextResultStatus. Each callback arrives as a string in game.events, such as onResult
 * with code and message or onPayResult with an order id.
 */
package com.cyvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cyvatix.example.GameActivity;
import com.cyvatix.mergeSdk.merge.facade.MergeFacade;
import com.cyvatix.mergeSdk.merge.param.PayParams;
import com.cyvatix.sdk.inner.base.ExtraData;
import com.cyvatix.sdk.inner.base.LoginResult;
import com.cyvatix.sdk.inner.base.PayParam;
import com.cyvatix.sdk.pay.CyvaTixPayListener;
import com.cyvatix.sdk.pay.CyvaTixPaySDK;
import com.cyvatix.sdk.pay.inner.ui.dialog.LoadingDialog;
import com.cyvatix.sdk.pay.inner.ui.dialog.PayDialog;
import com.cyvatix.sdk.pay.inner.utils.payment.PayOrderRequester;
import com.cyvatix.sdk.pay.inner.utils.payment.RoleInfoUploader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CashierPayTest {

    /**
     * page() checks opened intents against this prefix and strips it to get the order id.
     */
    private static final String PAGE = "https://pay.cyvatix.example/cashier?order_id=";
    /**
     * JUnit builds a fresh instance per test, so this is null at each test's start and the login
     * happens once per test.
     */
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        GameHarness.reset();
    }

    /** Game 1002 (logged in once per test) pays 6 for a gem through MergeFacade: the cashier opens. */
    private PayDialog cashier() throws Exception {
        if (game == null) {
            GameActivity.gameId = "1002";
            GameActivity.gameKey = "5d18b0c2e7f34a91";
            game = GameHarness.startGame();
            GameHarness.register(game);
        }
        PayParams p = new PayParams();
        p.setProductID("g1");
        p.setProductName("gem");
        p.setPrice(6);
        p.setBuyNum(1);
        p.setRatio(10);
        p.setServerID("1");
        p.setServerName("s1");
        p.setRoleID("r1");
        p.setRoleName("hero");
        p.setRoleLevel("3");
        // A unique merge order id per pay, so repeated cashier() calls in one test never reuse
        // one.
        p.setOrderID(GameHarness.unique("g"));
        // Remembered so the wait accepts only a dialog shown by this pay, not an earlier cashier.
        Dialog before = ShadowDialog.getLatestDialog();
        // The pay starts off the test thread while the test thread waits for the dialog.
        new Thread(() -> MergeFacade.getInstance().pay(p, true)).start();
        GameHarness.await(() -> ShadowDialog.getLatestDialog() instanceof PayDialog
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        while (shadowOf(game).getNextStartedActivity() != null) ;
        return (PayDialog) ShadowDialog.getLatestDialog();
    }

    private static ViewGroup column(Dialog d) {
        // Goes from view 1 to its parent, then takes the parent's second child's first child: the
        // column holding the pay items.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) d.findViewById(1).getParent()).getChildAt(1)).getChildAt(0);
    }

    private static View item(Dialog d, int i) {
        return column(d).getChildAt(i);
    }

    private static Runnable pick(Dialog d, int i) {
        return () -> {
            // Selects item i, then presses the confirm view with id 10.
            item(d, i).performClick();
            d.findViewById(10).performClick();
        };
    }

    /** Does the action and returns the game's next callback. */
    private String next(Runnable action) throws Exception {
        // The count is taken before the action, so the returned event is the first one the action
        // caused.
        int n = game.events.size();
        action.run();
        GameHarness.await(() -> game.events.size() > n);
        return game.events.get(n);
    }

    private String page(Activity a) throws Exception {
        GameHarness.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertTrue(i.getDataString(), i.getDataString().matches("https://pay\\.cyvatix\\.example/cashier\\?order_id=P\\d+"));
        return i.getDataString().substring(PAGE.length());
    }

    @Test
    public void gamePaysOnCashierByPayPage() throws Exception {
        PayDialog d = cashier();
        // Views 5, 7 and 9 show the user, the goods name and the price; the price 6 from PayParams
        // shows as 6.0元.
        assertTrue(((TextView) d.findViewById(5)).getText().toString().startsWith("1002_"));
        assertEquals("gem", ((TextView) d.findViewById(7)).getText().toString());
        assertEquals("6.0元", ((TextView) d.findViewById(9)).getText().toString());
        pick(d, 4).run();
        String order = page(game);
        // Marks the order paid on the server before the cashier looks again.
        GameHarness.call("https://pay.cyvatix.example/control/paid?order_id=" + order);
        Set<String> mainThread = GameHarness.hostsCalledOnMainThread();
        // Focus coming back makes the cashier query the order; the reported id is 1002 followed by
        // eight digits.
        assertTrue(next(() -> d.onWindowFocusChanged(true)).matches("onPayResult 1002\\d{8}"));
        assertFalse(d.isShowing());
        // No host was contacted from the main thread during the flow.
        assertTrue(mainThread.toString(), mainThread.isEmpty());
    }

    @Test
    public void alipayResults() throws Exception {
        PayDialog d = cashier();
        // Confirm alone pays with the first item, which is selected when the cashier opens.
        Runnable confirm = () -> d.findViewById(10).performClick();
        // With no status set, the payment fails as -50 with an empty message.
        assertEquals("onResult -50 ", next(confirm));
        PayTask.setNextResultStatus("6002");
        assertEquals("onResult -50 网络连接出错", next(confirm));
        // A failed Alipay result leaves the cashier open for another try.
        assertTrue(d.isShowing());
        PayTask.setNextResultStatus("9000");
        assertTrue(next(confirm).startsWith("onPayResult 1002"));
        assertFalse(d.isShowing());
    }

    @Test
    public void urlPayAndWechatOpenPayPages() throws Exception {
        PayDialog d = cashier();
        pick(d, 3).run();
        // Without WeChat installed, item 3 only shows a toast and starts no activity.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        pick(d, 4).run();
        page(game);
        // Coming back without paying ends in a cancel, and the cashier closes.
        assertEquals("onResult -50 支付取消", next(() -> d.onWindowFocusChanged(true)));
        assertFalse(d.isShowing());
        int n = game.events.size();
        // A second focus change within 4000 ms adds no callback, so the first one used up the wait
        // for a result.
        d.onWindowFocusChanged(true);
        GameHarness.settle(4000);
        assertEquals(n, game.events.size());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // With its package installed, item 3 on a new cashier opens a pay page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        PayDialog d2 = cashier();
        pick(d2, 3).run();
        page(game);
    }

    @Test
    public void ticketAndPlatformCoinNeedBalance() throws Exception {
        PayDialog d = cashier();
        String user = ((TextView) d.findViewById(5)).getText().toString();
        // With no balance, items 1 and 2 fail with -50; the spinner is gone and the cashier stays
        // open.
        assertEquals("onResult -50 ", next(pick(d, 1)));
        assertFalse(LoadingDialog.getInstance().isShowing());
        assertEquals("onResult -50 ", next(pick(d, 2)));
        assertTrue(d.isShowing());
        // Gives the user a balance of 6 of each, equal to the price.
        GameHarness.call("https://pay.cyvatix.example/control/balance?user=" + user + "&ticket=6&coin=6");
        assertTrue(next(pick(d, 1)).startsWith("onPayResult 1002"));
        assertFalse(d.isShowing());
        // The success closed d, so item 2 is paid on a new cashier.
        assertTrue(next(pick(cashier(), 2)).startsWith("onPayResult 1002"));
    }

    @Test
    public void cashierSelectionAndClose() throws Exception {
        PayDialog d = cashier();
        // a code the cashier does not know, before WeChat's: the one icon shown is WeChat's, and confirm starts it
        PayDialog skipped = new PayDialog(game, new ArrayList<>(Arrays.asList("1", "10")));
        skipped.show();
        skipped.findViewById(10).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        skipped.dismiss();
        // Item 0 is disabled as the starting selection, while items 1 to 4 are enabled.
        assertEquals(6, column(d).getChildCount());
        assertFalse(item(d, 0).isEnabled());
        for (int i = 1; i < 5; i++) assertTrue(item(d, i).isEnabled());
        // Selecting item 3 moves the selection away from item 0.
        item(d, 3).performClick();
        assertFalse(item(d, 3).isEnabled());
        assertTrue(item(d, 0).isEnabled());
        // Clicking item 5 leaves item 3 selected.
        item(d, 5).performClick();
        assertFalse(item(d, 3).isEnabled());
        d.findViewById(10).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // View 3 closes the cashier and reports a cancel.
        assertEquals("onResult -50 支付取消", next(() -> d.findViewById(3).performClick()));
        assertFalse(d.isShowing());
    }

    @Test
    public void webCashierOrderAndRoleUpload() throws Exception {
        // The pay SDK is used directly here, without the merge layer.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> got = new CopyOnWriteArrayList<>();
        CyvaTixPaySDK.getInstance().wdInital(a, "100216", "k");
        CyvaTixPaySDK.getInstance().wdSetListener(new CyvaTixPayListener() {
            public void onInit() {
            }

            public void onResult(int code, String msg) {
                got.add(code + " " + msg);
            }

            public void onLoginResult(LoginResult r) {
            }

            public void onPayResult(String msg) {
            }

            public void onIDVerification() {
            }

            public void onLogout() {
            }

            public void onEnterGameResult() {
                got.add("entered");
            }
        });
        PayParam param = new PayParam("100216", "u1", GameHarness.unique("c"), "gem", "g1", "6", "r1", "1", "hero", "", "", "");
        // A web-cashier order opens its pay page on a.
        new PayOrderRequester().createOrder(param);
        page(a);
        ExtraData role = new ExtraData("k", "1", "u1", "1", "s1", "hero", "r1", "3", "", "0");
        // A successful upload reaches the listener as onEnterGameResult.
        new RoleInfoUploader(a).uploadRoleInfo(role);
        GameHarness.await(() -> got.contains("entered"));
        // Routes HTTPS through this proxy, under which both calls fail with the asserted errors.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            new RoleInfoUploader(a).uploadRoleInfo(role);
            GameHarness.await(() -> got.size() == 2);
            assertEquals("-5 上传游戏角色信息时出错", got.get(1));
            new PayOrderRequester().createOrder(param);
            GameHarness.await(() -> got.size() == 3);
            assertEquals("-3 订单返回为空", got.get(2));
        } finally {
            // Cleared even when an assertion fails, so later tests reach the server again.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
