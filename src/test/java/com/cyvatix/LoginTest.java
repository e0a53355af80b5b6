/*
 * Robolectric tests drive register, login, logout, switch login, emergency login and custom login
 * through MergeFacade on a started GameActivity. They type into and tap dialog views by their
 * resource names. Each test resets the harness first. restart starts a fresh game that keeps the
 * game id and key, so the game's event list and its login counts begin again at zero. The SDK
 * answers asynchronously, so every check after an action waits with await on the newest dialog,
 * toast or recorded event instead of asserting at once. The helpers chain: submit types and taps,
 * then next waits for whichever dialog replaces the current one.
 */
package com.cyvatix;

import static com.cyvatix.GameHarness.await;
import static com.cyvatix.GameHarness.tap;
import static com.cyvatix.GameHarness.type;
import static com.cyvatix.GameHarness.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvatix.example.GameActivity;
import com.cyvatix.mergeSdk.merge.SDKTools;
import com.cyvatix.mergeSdk.merge.MergeSdkManager;
import com.cyvatix.mergeSdk.merge.facade.MergeFacade;
import com.cyvatix.sdk.inner.service.ServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The same dialog serves register, login and bind, so the submit button's label tells the
     * modes apart. SWITCH moves the dialog to phone login, which hides the account field.
     */
    private static final String SUBMIT = "com_hg6kw_bt_login_submit", SWITCH = "com_hg6kw_tv_login_switch";
    /**
     * restart replaces this, so the helpers that read game.events always look at the game started
     * last.
     */
    private GameActivity game;
    private static MergeFacade sdk() {
        return MergeFacade.getInstance();
    }

    @Before
    public void setUp() throws Exception {
        GameHarness.reset();
    }

    @Test
    public void defaultFlowRegistersThenLogsInWithTheSavedAccountAndTheBindTip() throws Exception {
        game = GameHarness.startGame();
        String user = GameHarness.unique("d");
        sdk().login();
        // A fresh harness has no saved account, so login opens in register mode: the submit reads
        // 注册 (register) and the phone field is hidden.
        Dialog reg = next(null);
        assertEquals("注册", text(reg, SUBMIT));
        assertEquals(View.GONE, view(reg, "com_hg6kw_et_login_phone").getVisibility());
        // submit returns the bind tip that follows registration. The login result is awaited only
        // after one of the tip's buttons is tapped.
        Dialog tip = submit(reg, user, "pw1");
        tap(tip, "com_hg6kw_bt_bind_tip_ignore_now");
        loggedIn(1, user);
        assertTrue(game.token.isSuc());
        assertFalse(game.token.get6kToken().isEmpty());
        // The token marks this login as the one that created the account.
        assertEquals(1, game.token.getIsReg());
        assertEquals(user, MergeSdkManager.getInstance().loginList.get(0).getUsername());
        sdk().logout();
        event("onLogout");
        sdk().login();
        // With an account saved, the next login opens the same dialog in login mode.
        Dialog login = next(tip);
        assertEquals("登录", text(login, SUBMIT));
        // Not now skipped the bind tip only once, so this login shows it again. Always skips it
        // for every later login.
        tap(submit(login, user, "pw1"), "com_hg6kw_bt_bind_tip_ignore_always");
        loggedIn(2, user);
        sdk().logout();
        // Events pile up for the life of this game, so the second logout is checked by count;
        // contains would already be true from the first onLogout.
        await(() -> count("onLogout") == 2);
        sdk().login();
        Dialog again = next(login);
        type(again, "com_hg6kw_et_login_account", user);
        type(again, "com_hg6kw_et_login_password", "pw1");
        tap(again, SUBMIT);
        // After always, submitting logs in with no bind tip: the dialog closes and stays the
        // latest one, as the next two asserts check.
        loggedIn(3, user);
        assertFalse(again.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() == again);
    }

    @Test
    public void bindTipBindsAPhoneThatThenLogsInToTheSameAccount() throws Exception {
        game = GameHarness.startGame();
        String user = GameHarness.unique("b"), mobile = GameHarness.unique("138");
        sdk().login();
        Dialog reg = next(null);
        Dialog tip = submit(reg, user, "pw1");
        // Bind opens the dialog in bind mode, with neither the switch nor the account field.
        tap(tip, "com_hg6kw_iv_bind_tip_bind");
        Dialog bind = next(tip);
        assertEquals(View.GONE, view(bind, SWITCH).getVisibility());
        assertEquals(View.GONE, view(bind, "com_hg6kw_et_login_account").getVisibility());
        // Binding a phone finishes the pending login as the registered user, so it counts as that
        // user's first login.
        phone(bind, mobile);
        loggedIn(1, user);
        sdk().logout();
        event("onLogout");
        sdk().login();
        Dialog login = next(bind);
        // Phone mode with the bound number logs in to the registered account, not to a new one.
        tap(login, SWITCH);
        phone(login, mobile);
        loggedIn(2, user);
    }

    @Test
    public void emergencyLoginUsesTheMergeDialogAndItsSavedAccounts() throws Exception {
        game = GameHarness.startGame();
        String user = GameHarness.register(game);
        restart(true); // the channel login joined the saved list: the emergency login signs it in silently
        sdk().login();
        loggedIn(1, user);
        SDKTools.setSharePreferences(game, "user", ""); // saved accounts, no last one: the dialog lists them
        restart(true);
        sdk().login();
        Dialog d = next(null);
        // An empty submit toasts and leaves the merge dialog open.
        tap(d, "cyvatix_merge_login_submit");
        assertEquals("Enter account and password", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        type(d, "cyvatix_merge_login_user", user);
        type(d, "cyvatix_merge_login_pwd", "wrong");
        tap(d, "cyvatix_merge_login_submit");
        // A wrong password reaches the game as result -60. Calling login again brings back the
        // same dialog instance, still listing the saved account.
        event("onResult -60 wrong account or password");
        sdk().login();
        await(d::isShowing);
        // Each saved row holds a view that fills in that account's password, then a view that
        // deletes the entry. The only row is the account registered above.
        LinearLayout row = (LinearLayout) ((LinearLayout) view(d, "cyvatix_merge_login_saved")).getChildAt(0);
        row.getChildAt(0).performClick();
        assertEquals("secret1", text(d, "cyvatix_merge_login_pwd"));
        row.getChildAt(1).performClick();
        // Deleting removes both the row and the entry in shared preferences.
        assertEquals(0, ((LinearLayout) view(d, "cyvatix_merge_login_saved")).getChildCount());
        assertTrue(SDKTools.getLoginListFromSharePreferences(game).isEmpty());
        // The fields keep the typed account and the filled-in password, so this submit still logs
        // in. The count is 1 because restart gave a new game with an empty event list.
        tap(d, "cyvatix_merge_login_submit");
        loggedIn(1, user);
    }

    @Test
    public void savedAccountOnChannel15WithAccountCheckSignsInSilently() throws Exception {
        // These are set before startGame so the game starts with them. restart copies them across
        // its reset.
        GameActivity.gameId = "1003";
        GameActivity.gameKey = "c90e4f7a12b65d38";
        game = GameHarness.startGame();
        String user = GameHarness.register(game);
        restart(false);
        sdk().login();
        loggedIn(1, user);
        // No dialog is awaited: the saved account signs in as soon as login() is called, and the
        // token's extension names sdkChannelID.
        assertTrue(game.token.getExtension().contains("sdkChannelID"));
    }

    @Test
    public void loginCustomSendsTheGamesDataToUslogin() throws Exception {
        game = GameHarness.startGame();
        String user = GameHarness.unique("c");
        // This registers on the server directly and takes the extension string a game would pass
        // to loginCustom.
        String ext = new ServiceManager().register(user, "pw1").getJSONObject("data").getString("extension");
        // The regex replaces a token made only of word characters, so "token":"ab12" becomes
        // "token":"forged". The server answers that with -60.
        sdk().loginCustom(ext.replaceAll("\"token\":\"\\w+\"", "\"token\":\"forged\""));
        event("onResult -60 login not verified");
        sdk().loginCustom(ext);
        loggedIn(1, user);
    }

    @Test
    public void logoutEndsTheSessionOnlyWhenLoggedIn() throws Exception {
        game = GameHarness.startGame();
        // Logging out before any login reports result -40 with an empty message.
        sdk().logout();
        event("onResult -40 ");
        GameHarness.register(game);
        // The float ball, found by its view tag, appears on login and goes away on logout.
        await(() -> ball() != null);
        sdk().logout();
        event("onLogout");
        await(() -> ball() == null);
        sdk().logout();
        // Logging out again while logged out adds a second -40.
        await(() -> count("onResult -40 ") == 2);
    }

    @Test
    public void switchLoginLogsOutAndOffersTheLoginDialog() throws Exception {
        game = GameHarness.startGame();
        String user = GameHarness.register(game);
        // The dialog left from registering is kept so that next waits for a newer one.
        Dialog before = ShadowDialog.getLatestDialog();
        sdk().switchLogin();
        event("onLogout");
        Dialog login = next(before);
        assertEquals("登录", text(login, SUBMIT));
        // secret1 is the password these tests use for accounts made by GameHarness.register.
        tap(submit(login, user, "secret1"), "com_hg6kw_bt_bind_tip_ignore_now");
        loggedIn(2, user);
    }

    @Test
    public void errorsKeepTheDialogAndTellThePlayer() throws Exception {
        GameHarness.awaitServer();
        // The activity is built without startGame and before permissions are answered, so the SDK
        // has not initialized and login shows an alert instead of the dialog.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        sdk().login();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("未初始化成功"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        GameHarness.answerPermissions(game);
        event("onInit");
        String user = GameHarness.unique("e");
        // The user is registered on the server only, so the device has no saved account. The
        // dialog opens in register mode until SWITCH is tapped.
        new ServiceManager().register(user, "pw1");
        sdk().login();
        // The dismissed alert is passed in, so the wait skips it and returns the login dialog.
        Dialog d = next(ShadowAlertDialog.getLatestAlertDialog());
        tap(d, SUBMIT);
        toast("账号或者密码都不能为空！");
        tap(d, SWITCH);
        assertEquals("登录", text(d, SUBMIT));
        // Failed submits keep the same dialog and no new one appears, so next would never return
        // here.
        submitNoWait(d, GameHarness.unique("none"), "pw1");
        toast("账号不存在");
        submitNoWait(d, user, "pw2");
        toast("密码错误");
        assertTrue(d.isShowing());
        tap(submit(d, user, "pw1"), "com_hg6kw_bt_bind_tip_ignore_now");
        loggedIn(1, user);
        sdk().login();
        // Calling login while already logged in reports result 90 with an empty message.
        event("onResult 90 ");
    }

    @Test
    public void loginTypeFollowsTheSavedAccountThePhoneTokenAndTheSwitch() throws Exception {
        game = GameHarness.startGame();
        String user = GameHarness.register(game), mobile = GameHarness.unique("137");
        Dialog before = ShadowDialog.getLatestDialog();
        // restart keeps the saved account, so login signs it in and goes straight to the bind tip
        // without the login dialog.
        restart(false);
        sdk().login();
        Dialog tip = next(before);
        tap(tip, "com_hg6kw_bt_bind_tip_ignore_now");
        loggedIn(1, user);
        sdk().logout();
        event("onLogout");
        sdk().login();
        Dialog login = next(tip);
        tap(login, SWITCH);
        assertEquals(View.GONE, view(login, "com_hg6kw_et_login_account").getVisibility());
        phone(login, mobile);
        // A phone login with a number bound to no account creates the user p followed by the
        // number, and this is that name's first login.
        loggedIn(1, "p" + mobile);
        sdk().logout();
        await(() -> count("onLogout") == 2);
        sdk().login();
        // The phone login is remembered: the next login signs in silently and leaves no dialog
        // showing.
        loggedIn(2, "p" + mobile);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        sdk().switchLogin();
        // switchLogin reopens the dialog in phone mode, showing the code field, because that
        // matches the last login type.
        Dialog phone = next(login);
        assertEquals(View.VISIBLE, view(phone, "com_hg6kw_et_login_code").getVisibility());
    }

    /**
     * This starts a new game as if the app were launched again. reset clears the harness, the game
     * id and key are put back, and game_emergency goes into the meta-data before the game starts.
     */
    private void restart(boolean emergency) throws Exception {
        String id = GameActivity.gameId, key = GameActivity.gameKey;
        GameHarness.reset();
        GameActivity.gameId = id;
        GameActivity.gameKey = key;
        GameHarness.metaData("game_emergency", emergency);
        game = GameHarness.startGame();
    }

    /**
     * Waits for a showing dialog that is not prev; with null, any showing dialog will do. The same
     * dialog shown again can't be awaited this way.
     */
    private Dialog next(Dialog prev) throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != prev
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private void submitNoWait(Dialog d, String user, String pwd) {
        type(d, "com_hg6kw_et_login_account", user);
        type(d, "com_hg6kw_et_login_password", pwd);
        tap(d, SUBMIT);
    }

    /**
     * Returns the dialog that replaces d, such as the bind tip after register or login.
     */
    private Dialog submit(Dialog d, String user, String pwd) throws Exception {
        submitNoWait(d, user, pwd);
        return next(d);
    }

    /**
     * The code typed is the last four of the 32 hex digits of the number's MD5, which the test
     * expects the server to accept. The submit's result is left for loggedIn to check.
     */
    private void phone(Dialog d, String mobile) throws Exception {
        type(d, "com_hg6kw_et_login_phone", mobile);
        tap(d, "com_hg6kw_bt_login_get_code");
        toast("验证码已发送");
        type(d, "com_hg6kw_et_login_code", md5(mobile).substring(28));
        tap(d, SUBMIT);
    }

    private static String md5(String s) throws Exception {
        // With signum 1, BigInteger reads the 16 bytes as a positive number, and %032x pads with
        // zeros. So a digest whose first byte is 0x00 still gives 32 digits, and substring(28)
        // keeps the last four.
        byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new java.math.BigInteger(1, d));
    }

    private static String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    private void toast(String text) throws Exception {
        // Only the latest toast's text is compared, so a toast with the same text left over from
        // an earlier step ends the wait at once.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private View ball() {
        // This is null when no view under the content view carries the float ball's tag.
        return game.findViewById(android.R.id.content).findViewWithTag("com_6kwsdk_float_ball");
    }

    private long count(String e) {
        // Counts only exact matches, so "onResult -40 " must include its trailing space.
        return game.events.stream().filter(e::equals).count();
    }

    private void event(String e) throws Exception {
        await(() -> game.events.contains(e));
    }

    private void loggedIn(int times, String user) throws Exception {
        // The event is onLoginResult, a space, then the user name. The wait ends only when exactly
        // times of them are recorded.
        await(() -> count("onLoginResult " + user) == times);
    }
}
