/*
 * Robolectric tests cover real-name certification, the anti-addiction query and the pay gate, all
 * switched by trueNameType in the channel config. They check which dialogs show, whether
 * RealNameTimer.timer is polling, the toasts, and the user info's true-name and adult flags. The
 * static helpers chain: start or relogin sets trueNameType and logs in, shown waits for a new
 * dialog of a given type, certify fills in and confirms it, and pay or payOpensPage goes through
 * the gate. RealNameTimer is static state, so it is stopped before and after every test.
 */
package com.cyvatix;

import static com.cyvatix.GameHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.cyvatix.example.GameActivity;
import com.cyvatix.mergeSdk.merge.facade.MergeFacade;
import com.cyvatix.mergeSdk.merge.param.PayParams;
import com.cyvatix.sdk.inner.base.BaseInfo;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.ui.dialog.BindTipDialog;
import com.cyvatix.sdk.inner.ui.dialog.CertificationDialog;
import com.cyvatix.sdk.inner.ui.dialog.LoginDialog;
import com.cyvatix.sdk.inner.ui.dialog.RealNameAgreementDialog;
import com.cyvatix.sdk.inner.util.RealNameTimer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

    static final String ADULT = "11010119900101123X";
    /**
     * MINOR's birth year is always ten years before the year of the run, with a January 1
     * birthday, so the holder is 10 whenever the test runs. ADULT is a fixed number the tests
     * treat as a valid adult id.
     */
    static final String MINOR = "110101" + (LocalDate.now().getYear() - 10) + "01011234";

    @Before
    public void setUp() throws Exception {
        reset();
        RealNameTimer.stop();
    }

    @After
    public void tearDown() {
        RealNameTimer.stop();
    }

    static BaseInfo base() {
        return PlatformManager.getInstance().getBaseInfo();
    }

    /** Waits for a dialog of this type, other than the one given, to show. */
    static Dialog shown(Class<?> type, Dialog not) throws Exception {
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return type.isInstance(d) && d != not && d.isShowing();
        });
        return dialog();
    }

    /** Starts the game with the channel's trueNameType and registers a player. */
    static GameActivity start(String trueNameType) throws Exception {
        GameActivity game = startGame();
        // The config is set after the game starts and before register, so the very first login
        // already follows this trueNameType.
        base().config.put("trueNameType", trueNameType);
        register(game);
        return game;
    }

    /** Logs out, then logs the player in again through the login dialog and "not now" on the bind tip. */
    static void relogin(GameActivity game, String trueNameType, String idFlag) throws Exception {
        MergeFacade.getInstance().logout();
        await(() -> game.events.contains("onLogout"));
        // Events and token are cleared so the waits below see only this login's results.
        game.events.clear();
        game.token = null;
        base().config.put("trueNameType", trueNameType);
        String user = base().userInfo.getUsername();
        MergeFacade.getInstance().login();
        Dialog login = shown(LoginDialog.class, null);
        type(login, "com_hg6kw_et_login_account", user);
        type(login, "com_hg6kw_et_login_password", "secret1");
        tap(login, "com_hg6kw_bt_login_submit");
        Dialog tip = shown(BindTipDialog.class, null);
        // The flag is set after the bind tip shows and just before the tap that completes the
        // login, so it applies to this login.
        base().idVerificationFlag = idFlag;
        tap(tip, "com_hg6kw_bt_bind_tip_ignore_now");
        await(() -> game.token != null);
    }

    static Dialog certify(Dialog cert, String name, String id) {
        type(cert, "com_hg6kw_et_certification_name", name);
        type(cert, "com_hg6kw_et_certification_id", id);
        tap(cert, "com_hg6kw_iv_certification_confirm");
        return cert;
    }

    static void awaitToast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The game pays from a worker thread, as a game does. */
    static void pay() {
        PayParams p = new PayParams();
        p.setProductID("gem6");
        p.setProductName("gems");
        p.setPrice(6);
        p.setBuyNum(1);
        p.setRatio(10);
        p.setServerID("1");
        p.setServerName("s1");
        p.setRoleID("r1");
        p.setRoleName("hero");
        p.setRoleLevel("1");
        new Thread(() -> MergeFacade.getInstance().pay(p, true)).start();
    }

    /** Pays and waits for the channel's pay page to open. */
    static void payOpensPage(GameActivity game) throws Exception {
        pay();
        await(() -> {
            // getNextStartedActivity takes each intent off the queue, so every poll looks at the
            // next started activity until the VIEW intent of the pay page shows up.
            Intent i = shadowOf(game).getNextStartedActivity();
            return i != null && Intent.ACTION_VIEW.equals(i.getAction()) && i.getDataString().contains("/pay/page?");
        });
    }

    static boolean loggedIdVerification() {
        return ShadowLog.getLogsForTag("MergeSDK").stream().anyMatch(l -> l.msg.contains("onIDVerification"));
    }

    @Test
    public void realNameRegisterVerifiesPlayerAndServerKeepsIt() throws Exception {
        GameActivity game = start("1");
        MergeFacade.getInstance().realNameRegister();
        Dialog cert = certify(shown(CertificationDialog.class, null), "Zhang San", ADULT);
        awaitToast("实名认证成功");
        await(() -> !cert.isShowing());
        assertTrue(loggedIdVerification());
        // A successful verification leaves no polling timer.
        assertNull(RealNameTimer.timer);
        assertTrue(base().userInfo.isTrueName());
        assertTrue(base().userInfo.isAdult());
        // Clearing the flag locally and querying again shows that the server kept the
        // verification.
        base().userInfo.setTrueName(false);
        MergeFacade.getInstance().queryAntiAddiction();
        await(() -> base().userInfo.isTrueName());
        // The latest dialog is still the old one after half a second, so the query opened nothing
        // for a verified player.
        settle(500);
        assertSame(cert, ShadowDialog.getLatestDialog());
    }

    @Test
    public void queryAntiAddictionShowsRealNameDialogsToUnverifiedPlayerAndBothWaitForLogin() throws Exception {
        GameActivity game = startGame();
        MergeFacade.getInstance().realNameRegister();
        // Before login, both calls only toast. The count is compared because the second toast has
        // the same text as the first.
        awaitToast("尚未登陆");
        int toasts = ShadowToast.shownToastCount();
        MergeFacade.getInstance().queryAntiAddiction();
        await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("尚未登陆", ShadowToast.getTextOfLatestToast());
        settle(500);
        assertNull(ShadowDialog.getLatestDialog());
        register(game);
        MergeFacade.getInstance().queryAntiAddiction();
        Dialog notice = shown(RealNameAgreementDialog.class, null);
        // Back on the agreement notice closes it and moves on to the certification dialog.
        tap(notice, "com_hg6kw_iv_realname_agreement_back");
        shown(CertificationDialog.class, null);
        assertFalse(notice.isShowing());
        assertFalse(base().userInfo.isTrueName());
    }

    @Test
    public void certificationRefusesEmptyAndBadFieldsAndBackStartsPolling() throws Exception {
        GameActivity game = start("1");
        MergeFacade.getInstance().realNameRegister();
        Dialog cert = certify(shown(CertificationDialog.class, null), "", ADULT);
        awaitToast("名字或者身份证都不能为空！");
        int toasts = ShadowToast.shownToastCount();
        // An id of blanks counts as empty.
        certify(cert, "Li Si", "  ");
        await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("名字或者身份证都不能为空！", ShadowToast.getTextOfLatestToast());
        certify(cert, "Li Si", "110101199013401234");
        // A malformed id gets its own toast. Nothing is verified, logged or polled, and the dialog
        // stays open.
        awaitToast("身份证号码格式不正确");
        assertTrue(cert.isShowing());
        assertFalse(base().userInfo.isTrueName());
        assertFalse(loggedIdVerification());
        assertNull(RealNameTimer.timer);
        // Backing out unverified closes the dialog and starts the polling timer. Within a second
        // the timer shows no new dialog.
        tap(cert, "com_hg6kw_iv_certification_back");
        assertFalse(cert.isShowing());
        assertNotNull(RealNameTimer.timer);
        settle(1000);
        assertSame(cert, ShadowDialog.getLatestDialog());
        // Logout stops the timer.
        MergeFacade.getInstance().logout();
        await(() -> game.events.contains("onLogout"));
        assertNull(RealNameTimer.timer);
    }

    @Test
    public void payGateOncePerLoginEveryPayOrNever() throws Exception {
        // Type 2 shows the agreement on the first pay after login, and the next pay opens the
        // page. A relogin shows it once more.
        GameActivity game = start("2");
        pay();
        Dialog first = shown(RealNameAgreementDialog.class, null);
        payOpensPage(game);
        relogin(game, "2", "0");
        pay();
        shown(RealNameAgreementDialog.class, first);
        // Type 3 shows the agreement on every pay, each new one replacing the last.
        relogin(game, "3", "0");
        pay();
        Dialog again = shown(RealNameAgreementDialog.class, null);
        pay();
        shown(RealNameAgreementDialog.class, again);
        // Type 1 never gates pay and starts no timer.
        relogin(game, "1", "0");
        payOpensPage(game);
        assertNull(RealNameTimer.timer);
    }

    @Test
    public void type4PollsBlocksPayUntilVerifiedAndPollsMinorAgainAfterRelogin() throws Exception {
        // Type 4 shows the agreement at login with the timer set, and each pay shows it again
        // until the player is verified.
        GameActivity game = start("4");
        Dialog polled = shown(RealNameAgreementDialog.class, null);
        assertNotNull(RealNameTimer.timer);
        pay();
        Dialog blocked = shown(RealNameAgreementDialog.class, polled);
        relogin(game, "4", "0");
        Dialog notice = shown(RealNameAgreementDialog.class, blocked);
        tap(notice, "com_hg6kw_iv_realname_agreement_back");
        // A verified minor can pay. After relogin its login is polled again, but no agreement
        // dialog shows within a second.
        Dialog cert = certify(shown(CertificationDialog.class, null), "Wang Wu", MINOR);
        awaitToast("实名认证成功");
        await(() -> !cert.isShowing());
        assertNull(RealNameTimer.timer);
        assertTrue(base().userInfo.isTrueName());
        assertFalse(base().userInfo.isAdult());
        payOpensPage(game);
        relogin(game, "4", "0");
        assertNotNull(RealNameTimer.timer);
        settle(1000);
        assertFalse(ShadowDialog.getLatestDialog() instanceof RealNameAgreementDialog);
        // onDestroy stops the timer.
        MergeFacade.getInstance().onDestroy(game);
        assertNull(RealNameTimer.timer);
    }

    @Test
    public void idVerificationAskedAfterLoginWhenChannelOrLoginSaysSo() throws Exception {
        GameActivity game = startGame();
        // The channel flag, set before register, makes the first login ask for certification. On
        // relogin, the login's own idVerificationFlag of "1" asks again.
        base().needIdVerification = true;
        register(game);
        Dialog cert = shown(CertificationDialog.class, null);
        relogin(game, "1", "1");
        shown(CertificationDialog.class, cert);
    }
}
