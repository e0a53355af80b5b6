/*
 * Robolectric tests cover role reporting, gift codes and share through MergeFacade, both after a
 * normal start and after a failed init. Role data goes in from a worker thread. The test then
 * polls the server's control/role endpoint for what the channel stored, reads AppLog and GDTAction
 * log lines, and watches the game's "onResult <code> <message>" events. Gift codes and share are
 * checked through the results, toasts and started activities they produce.
 */
package com.cyvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;

import com.cyvatix.example.GameActivity;
import com.cyvatix.mergeSdk.merge.facade.MergeFacade;
import com.cyvatix.mergeSdk.merge.param.ShareParams;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoleGiftShareTest {

    @Before
    public void setUp() throws Exception {
        GameHarness.reset();
    }

    /**
     * Only the type, role id, name and level vary; the server, pay level, creation time and
     * extension are the same for every role.
     */
    private static UserExtraData role(String type, String roleId, String name, String level) {
        UserExtraData d = new UserExtraData();
        d.setDataType(type);
        d.setServerID("s1");
        d.setServerName("Server One");
        d.setRoleID(roleId);
        d.setRoleName(name);
        d.setRoleLevel(level);
        d.setPayLevel("3");
        d.setRoleCTime("1700000000");
        d.setExtension("ext");
        return d;
    }

    /** Submits from a worker thread, as a game does, and waits until that thread is done. */
    private static void submit(UserExtraData d) throws Exception {
        Thread t = new Thread(() -> MergeFacade.getInstance().submitExtraData(d));
        t.start();
        GameHarness.await(() -> !t.isAlive());
        GameHarness.settle(500);
    }

    private static JSONObject channelRole(String user) throws Exception {
        // Reports the role the server holds for this user. A code of 1 means one is stored, which
        // the first test waits for.
        return new JSONObject(GameHarness.call("https://sdk.cyvatix.example/control/role?username=" + user));
    }

    private static boolean logged(String tag, String text) {
        // The whole message must match, e.g. "createGameRole " followed by the name.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(text));
    }

    private static GameActivity startWithGdt() throws Exception {
        // The GDT keys and READ_PHONE_STATE are in place before startGame. Tests that start this
        // way expect GDTAction log lines besides the AppLog ones.
        GameHarness.metaData("GDTActionSetId", "gdt1");
        GameHarness.metaData("GDTSecretKey", "gdtkey");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return GameHarness.startGame();
    }

    @Test
    public void submitExtraDataReachesChannelAndMerge() throws Exception {
        GameActivity game = startWithGdt();
        String user = GameHarness.register(game);
        String name = GameHarness.unique("hero");
        submit(role("2", "r1", name, "1"));
        // The server is polled until it holds the role.
        GameHarness.await(() -> channelRole(user).optInt("code") == 1);
        JSONObject got = channelRole(user).getJSONObject("data");
        assertEquals("2", got.getString("type"));
        assertEquals("s1", got.getString("server_id"));
        assertEquals("Server One", got.getString("server_name"));
        assertEquals("r1", got.getString("role_id"));
        assertEquals(name, got.getString("role_name"));
        assertEquals("1", got.getString("role_level"));
        assertTrue(logged("AppLog", "createGameRole " + name));
        assertTrue(logged("GDTAction", "onCreateRole " + name));
        // A successful submit sends no onResult event to the game.
        assertFalse(game.events.stream().anyMatch(e -> e.startsWith("onResult")));
    }

    @Test
    public void submitExtraDataLevelRefusalAndNotLoggedIn() throws Exception {
        GameActivity game = startWithGdt();
        // Before login the data is refused with -40, and nothing is logged as a created role.
        submit(role("2", "r1", "nobody", "1"));
        GameHarness.await(() -> game.events.contains("onResult -40 "));
        assertFalse(logged("AppLog", "createGameRole nobody"));

        String user = GameHarness.register(game);
        // Type 4 updates the level: the stored role gets level 7 and type 4, logged as updateLevel
        // and never as a new role.
        submit(role("4", "r2", "lvl", "7"));
        GameHarness.await(() -> "7".equals(channelRole(user).getJSONObject("data").optString("role_level")));
        assertEquals("4", channelRole(user).getJSONObject("data").getString("type"));
        assertTrue(logged("AppLog", "updateLevel 7"));
        assertTrue(logged("GDTAction", "onUpdateLevel 7"));
        assertFalse(logged("AppLog", "createGameRole lvl"));

        // A role with an empty id is refused with -5 and a toast. The server still holds r2, and
        // no GDT create is logged.
        submit(role("2", "", "noid", "1"));
        GameHarness.await(() -> game.events.stream().anyMatch(e -> e.startsWith("onResult -5 ")));
        assertTrue(game.events.contains("onResult -5 角色信息不完整"));
        assertTrue(ShadowToast.showedToast("bad role data"));
        assertFalse(logged("GDTAction", "onCreateRole noid"));
        assertEquals("r2", channelRole(user).getJSONObject("data").getString("role_id"));
    }

    @Test
    public void postGiftCodeRedeemsOncePerAccount() throws Exception {
        GameActivity game = GameHarness.startGame();
        MergeFacade.getInstance().postGiftCode("VIP888");
        // Redeeming while not logged in gives -70.
        GameHarness.await(() -> game.events.contains("onResult -70 尚未登陆"));
        GameHarness.register(game);
        MergeFacade.getInstance().postGiftCode("VIP888");
        GameHarness.await(() -> game.events.contains("onResult 80 兑换成功"));
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());

        // The same code again on this account gives -80 with the already-used message. An unknown
        // code gives -80 with the invalid message.
        MergeFacade.getInstance().postGiftCode("VIP888");
        GameHarness.await(() -> game.events.contains("onResult -80 礼包码已使用"));
        assertEquals("礼包码已使用", ShadowToast.getTextOfLatestToast());
        MergeFacade.getInstance().postGiftCode("NOSUCH");
        GameHarness.await(() -> game.events.contains("onResult -80 礼包码无效"));
    }

    @Test
    public void shareOpensChooser() throws Exception {
        GameActivity game = GameHarness.startGame();
        ShareParams p = new ShareParams();
        p.setTitle("Come play");
        p.setText("I reached level 9");
        p.setLink("https://game.example/invite");
        MergeFacade.getInstance().share(p);
        // The settle gives share time to start the chooser before the started activities are read.
        GameHarness.settle(300);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Come play", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser wraps an ACTION_SEND intent whose text holds both the text and the link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Come play", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("I reached level 9") && text.contains("https://game.example/invite"));
    }

    @Test
    public void giftCodeAndShareBeforeInitShowInitFailure() throws Exception {
        GameHarness.awaitServer();
        // A wrong key makes init fail, reported to the game as -10 sign error.
        GameActivity.gameKey = "wrongkey";
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        GameHarness.answerPermissions(game);
        GameHarness.await(() -> game.events.contains("onResult -10 sign error"));
        MergeFacade.getInstance().postGiftCode("WELCOME");
        // The gift code call shows the init-failure alert, with the error after the colon.
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(a);
        assertEquals("未初始化成功:sign error", shadowOf(a).getMessage().toString());
        a.dismiss();
        // share, even with empty params, shows a new alert and starts no chooser. The loop drains
        // every started intent to check this.
        MergeFacade.getInstance().share(new ShareParams());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != a);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        GameHarness.settle(300);
        for (Intent i; (i = shadowOf(game).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_CHOOSER.equals(i.getAction()));
        }
        // contains("80") catches both 80 and -80 results, so neither call produced a redemption
        // result.
        assertFalse(game.events.stream().anyMatch(e -> e.contains("80")));
    }
}
