/*
 * Robolectric tests of the SDK's order and pay calls as a logged-in game makes them. Each test
 * resets the harness, starts the game and registers a new player. It then runs createOrder or pay
 * on a background thread while GameHarness.await drives the main looper, so work the SDK posts to
 * the main thread can finish. A pay that opens a page is followed through nextPage, which stores
 * the VIEW intent in the page field for payPage. The pause and resume in returnToGame are what
 * make the SDK check the result. Outcomes are read from the game's events list, toasts and log
 * lines.
 */
package com.cyvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyvatix.example.GameActivity;
import com.cyvatix.mergeSdk.merge.facade.MergeFacade;
import com.cyvatix.mergeSdk.merge.param.PayParams;
import com.cyvatix.sdk.CyvaTixChannelSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ChannelPayTest {

    private GameActivity game;
    private final MergeFacade sdk = MergeFacade.getInstance();

    @Before
    public void setUp() throws Exception {
        GameHarness.reset();
    }

    private void login() throws Exception {
        game = GameHarness.startGame();
        GameHarness.register(game);
    }

    /**
     * Builds an order for two of a product priced 6 at ratio 10. Each call gets a fresh game order
     * id, because the servers keep their state for the whole run and a repeated id would collide
     * with an earlier test's order.
     */
    private static PayParams params() {
        PayParams p = new PayParams();
        p.setProductID("gem60");
        p.setProductName("60 gems");
        p.setPrice(6);
        p.setBuyNum(2);
        p.setRatio(10);
        p.setServerID("1");
        p.setServerName("S1");
        p.setRoleID("r1");
        p.setRoleName("Hero");
        p.setRoleLevel("3");
        p.setOrderID(GameHarness.unique("go"));
        p.setExtension("cp-ext");
        return p;
    }

    /**
     * Runs call on a new thread and returns its result. Meanwhile the test thread drives the main
     * looper through await, so anything the call posts there runs and the call can finish. An
     * exception ends the thread, so the wait still ends and null comes back.
     */
    private static <T> T background(java.util.concurrent.Callable<T> call) throws Exception {
        AtomicReference<T> r = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try {
                r.set(call.call());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.start();
        GameHarness.await(() -> !t.isAlive());
        return r.get();
    }

    /**
     * noMerge is passed through as given. The tests use true for a fresh game order and false for
     * a merge order id already set on the params.
     */
    private void pay(PayParams p, boolean noMerge) throws Exception {
        background(() -> {
            sdk.pay(p, noMerge);
            return null;
        });
    }

    /** Waits for the pay page the SDK opens outside the game and returns its address. */
    private String payPage() throws Exception {
        // nextPage assigns page when it finds a VIEW intent, so the next line reads the intent
        // that this wait found.
        GameHarness.await(() -> nextPage() != null);
        return page.getDataString();
    }

    private Intent page;

    /** The next page opened outside the game (the SDK's permission requests are passed over), or null. */
    private Intent nextPage() {
        // Takes started activities one at a time. Anything that is not a VIEW intent is removed
        // from the queue, so a later call cannot see it.
        for (Intent i; (i = shadowOf(game).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) return page = i;
        }
        return null;
    }

    /** The player leaves the game for the pay page and comes back. */
    private void returnToGame() {
        // Pause then resume is the signal these tests use to make the SDK look up the pay result
        // after the pay page.
        sdk.onPause(game);
        sdk.onResume(game);
    }

    private void awaitEvent(String event) throws Exception {
        GameHarness.await(() -> game.events.contains(event));
    }

    @Test
    public void createOrderReturnsMergeOrderAndSetsItOnParams() throws Exception {
        login();
        PayParams p = params();
        p.setRatio(5);
        // Besides returning the merge order id, createOrder writes it into the params' order id
        // and extension.
        String id = background(() -> sdk.createOrder(p));
        assertTrue(id, id.startsWith("1001"));
        // Ratio 5 goes in and 10 comes out, so createOrder replaces the caller's ratio.
        assertEquals(10, p.getRatio());
        assertEquals(id, p.getOrderID());
        assertTrue(p.getExtension(), p.getExtension().contains(id));
    }

    @Test
    public void payNoMergePaidReachesGameAfterResultCheck() throws Exception {
        // These meta-data keys turn on the GDTAction log lines checked at the end. The granted
        // phone-state permission lets that logging start without a request.
        GameHarness.metaData("GDTActionSetId", "9001");
        GameHarness.metaData("GDTSecretKey", "gdt-key");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        login();
        PayParams p = params();
        pay(p, true);
        String page = payPage();
        String mergeOrder = p.getOrderID();
        assertTrue(mergeOrder, mergeOrder.startsWith("1001"));
        assertEquals("https://1001.game.example/notify", p.getPayNotifyUrl());
        assertTrue(p.getExtension(), p.getExtension().contains("\"payCooperation\":15")
                && p.getExtension().contains("\"userName\":\"" + game.token.getSdkUsername()));
        assertTrue(page, page.startsWith("https://sdk.cyvatix.example/pay/page?order_id="));
        // Marks the merge order paid through the server's control path.
        GameHarness.call("https://sdk.cyvatix.example/control/paid?order_id=" + mergeOrder);
        // Collecting starts only here, so the set holds the calls made by the result check that
        // follows returnToGame, and it must stay empty.
        Set<String> mainThread = GameHarness.hostsCalledOnMainThread();
        returnToGame();
        GameHarness.await(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
        // The toast comes first. For 1.5 s of looper time after it, the game still has no
        // onPayResult, which arrives only after that.
        GameHarness.settle(1500);
        assertFalse(game.events.toString(), game.events.contains("onPayResult " + mergeOrder));
        awaitEvent("onPayResult " + mergeOrder);
        // A paid order reaches the game only through onPayResult, never as an onResult.
        assertTrue(game.events.toString(), game.events.stream().noneMatch(e -> e.startsWith("onResult")));
        assertTrue(mainThread.toString(), mainThread.isEmpty());
        String gdt = ShadowLog.getLogsForTag("GDTAction").toString();
        assertTrue(gdt, gdt.contains("onCheckout 60 gems"));
        assertTrue(gdt, gdt.contains("PURCHASE") && gdt.contains(mergeOrder));
    }

    @Test
    public void payMergeOrderFillsParamsFromOrderThenUnpaidIsReported() throws Exception {
        login();
        PayParams made = params();
        String id = background(() -> sdk.createOrder(made));
        PayParams p = new PayParams();
        // Only the ratio and the merge order id are set. pay fills the product, count, role and
        // order id from the order createOrder made.
        p.setRatio(10);
        p.setMergeOrderID(id);
        pay(p, false);
        assertEquals("gem60", p.getProductID());
        assertEquals(2, p.getBuyNum());
        assertEquals("Hero", p.getRoleName());
        assertEquals(id, p.getOrderID());
        payPage();
        returnToGame();
        // No control call marks this order paid, so the check on return reports -50 with the
        // unpaid message and shows it as a toast.
        awaitEvent("onResult -50 订单未支付");
        assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
        // A second pause and resume must add no events, so the unpaid result is reported only
        // once.
        int n = game.events.size();
        returnToGame();
        GameHarness.settle(1500);
        assertEquals(game.events.toString(), n, game.events.size());
    }

    @Test
    public void errorsReachTheGame() throws Exception {
        // No register here, so the player is not logged in for the first calls.
        game = GameHarness.startGame();
        CyvaTixChannelSDK.getInstance().wdPay("12", "S1", "1", "Hero", "r1", "3", "60 gems", "gem60", "go1", "");
        awaitEvent("onResult -50 账号未登录");
        // Before login, createOrder and pay each report -40 with an empty message, giving the
        // count of 2.
        background(() -> sdk.createOrder(params()));
        pay(params(), true);
        assertEquals(2, game.events.stream().filter(e -> e.equals("onResult -40 ")).count());
        GameHarness.register(game);
        // With ratio 0, createOrder returns an empty id and reports a bare -50, while pay reports
        // -40 again, bringing that count to 3.
        PayParams zero = params();
        zero.setRatio(0);
        assertEquals("", background(() -> sdk.createOrder(zero)));
        assertTrue(game.events.contains("onResult -50 "));
        pay(zero, true);
        assertEquals(3, game.events.stream().filter(e -> e.equals("onResult -40 ")).count());
        // A merge order id the server does not know is refused as an unknown order.
        PayParams unknown = params();
        unknown.setMergeOrderID("1001x");
        pay(unknown, false);
        assertTrue(game.events.toString(), game.events.contains("onResult -50 unknown order"));
        // An empty product id makes pay report a bad order. It also makes createOrder return an
        // empty id with a second bare -50.
        PayParams bad = params();
        bad.setProductID("");
        pay(bad, true);
        assertTrue(game.events.toString(), game.events.contains("onResult -50 bad order"));
        assertEquals("", background(() -> sdk.createOrder(bad)));
        assertEquals(2, game.events.stream().filter(e -> e.equals("onResult -50 ")).count());
        // None of the refused calls may open a pay page, even after a second of looper time.
        GameHarness.settle(1000);
        assertEquals(null, nextPage());
    }
}
