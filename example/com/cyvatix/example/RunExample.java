/*
 * Plays the example game through one session as a player: register, pay and return without paying,
 * submit a role, verify a real name, query anti-addiction, redeem a gift code, share, log out and
 * release. A step that ends in an SDK callback notes the size of the game's events list before
 * acting, then waits until it grows by one. Calls that do network work on the calling thread run
 * on a short-lived worker through background. Screens opened by a step are read with nextStarted,
 * which skips permission requests. Every step is printed with say.
 */
package com.cyvatix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.cyvatix.GameHarness;
import com.cyvatix.mergeSdk.merge.facade.MergeFacade;
import com.cyvatix.mergeSdk.merge.param.PayParams;
import com.cyvatix.mergeSdk.merge.param.ShareParams;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the example game under Robolectric against the stand-in servers and plays it as a player would,
 * printing every callback the game receives ("game callback: ...") and what the player sees ("player: ...").
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    private GameActivity game;

    @Test
    public void play() throws Exception {
        GameHarness.reset();
        ShadowLog.stream = null; // only the game's callbacks and the player's steps are printed
        MergeFacade sdk = MergeFacade.getInstance();
        game = GameHarness.startGame();

        say("logs in through the register dialog as " + GameHarness.register(game));

        GameHarness.answerPermissions(game);
        PayParams order = payParams();
        background(() -> say("created merge order " + sdk.createOrder(order)));

        say("buys a product; the channel's pay page opens");
        // The size is taken before pay, so the wait below counts only the callback that arrives
        // after returning from the pay page.
        int before = game.events.size();
        background(() -> sdk.pay(payParams(), true));
        Intent page = nextStarted();
        say("opens " + page.getDataString() + " and comes back without paying");
        // Leaving for the pay page and coming back are played as a pause followed by a resume. The
        // next callback is awaited only after both have run.
        sdk.onPause(game);
        sdk.onResume(game);
        waitForEvents(before + 1);

        UserExtraData role = new UserExtraData();
        role.setDataType("2");
        role.setServerID("1");
        role.setServerName("S1");
        role.setRoleID("r1");
        role.setRoleName("Hero");
        role.setRoleLevel("1");
        background(() -> sdk.submitExtraData(role));
        say("submitted a new role");

        sdk.realNameRegister();
        // Polls until a latest dialog exists and is showing before typing into it.
        GameHarness.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog cert = GameHarness.dialog();
        GameHarness.type(cert, "com_hg6kw_et_certification_name", "Li Lei");
        GameHarness.type(cert, "com_hg6kw_et_certification_id", "11010119900307123X");
        GameHarness.tap(cert, "com_hg6kw_iv_certification_confirm");
        // Waiting for the dialog to close ensures the confirm tap has been handled before the
        // toast text is read.
        GameHarness.await(() -> !cert.isShowing());
        say("verified the real name; toast: " + ShadowToast.getTextOfLatestToast());

        sdk.queryAntiAddiction();
        // Nothing is awaited for queryAntiAddiction. The run settles for a fixed time, then checks
        // whether a dialog other than the certification one is showing.
        GameHarness.settle(1500);
        Dialog latest = ShadowDialog.getLatestDialog();
        say("asked for the anti-addiction state; a real-name dialog shows: " + (latest != cert && latest.isShowing()));

        before = game.events.size();
        sdk.postGiftCode("WELCOME");
        waitForEvents(before + 1);

        ShareParams share = new ShareParams();
        share.setTitle("Example game");
        share.setText("Come and play");
        share.setLink("https://game.example/invite");
        sdk.share(share);
        // The share is seen as the next started activity, and its action is printed.
        say("share sheet: " + nextStarted().getAction());

        before = game.events.size();
        sdk.logout();
        waitForEvents(before + 1);

        before = game.events.size();
        sdk.release();
        waitForEvents(before + 1);
    }

    /**
     * Polls the shadow activity's started intents, consuming each one, until an intent appears
     * whose action does not end in REQUEST_PERMISSIONS. The one-slot array lets the lambda pass
     * the intent out.
     */
    private Intent nextStarted() throws Exception {
        Intent[] started = new Intent[1];
        // The system's permission screens were answered already; the player looks at what comes after them.
        GameHarness.await(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null
                && !started[0].getAction().endsWith("REQUEST_PERMISSIONS"));
        return started[0];
    }

    /**
     * Returns once the events list has at least count entries. With count = before + 1, it returns
     * after the first callback that follows the action.
     */
    private void waitForEvents(int count) throws Exception {
        GameHarness.await(() -> game.events.size() >= count);
    }

    /**
     * Builds a new PayParams on each call. The order id comes from GameHarness.unique with the
     * prefix game-order-, and every other field is the same each time: price 6, buyNum 1, ratio
     * 10.
     */
    private static PayParams payParams() {
        PayParams p = new PayParams();
        p.setProductID("gem60");
        p.setProductName("60 gems");
        p.setPrice(6);
        p.setBuyNum(1);
        p.setRatio(10);
        p.setServerID("1");
        p.setServerName("S1");
        p.setRoleID("r1");
        p.setRoleName("Hero");
        p.setRoleLevel("1");
        p.setOrderID(GameHarness.unique("game-order-"));
        p.setExtension("example");
        return p;
    }

    /** Runs a call that makes network calls on the calling thread from a worker thread, as a game does. */
    private static void background(Runnable call) throws Exception {
        // The caller polls until the worker has finished. Each step still completes before the
        // next one, while the call itself runs off the calling thread.
        Thread t = new Thread(call);
        t.start();
        GameHarness.await(() -> !t.isAlive());
    }

    private static void say(String what) {
        System.out.println("player: " + what);
    }
}
