/*
 * Robolectric tests of SDK start-up in the game activity. They cover init success and refusal,
 * update dialogs, the oaid, lifecycle calls made before init, release and destroy, and the
 * permission helper. Each test starts from reset. Most use startGame, while launch builds the
 * activity without answering permission requests or waiting for onInit, so a test can act while
 * init is still pending. Results are read from the game's events, toasts and dialogs, from per-tag
 * log lines through logs, and from opened pages through opened.
 */
package com.cyvatix;

import static com.cyvatix.GameHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.cyvatix.example.GameActivity;
import com.cyvatix.mergeSdk.CyvaTixApplication;
import com.cyvatix.mergeSdk.merge.ForceUpdateDialog;
import com.cyvatix.mergeSdk.merge.UpdateDialog;
import com.cyvatix.mergeSdk.merge.facade.MergeFacade;
import com.cyvatix.mergeSdk.merge.impl.ChannelAdapter;
import com.cyvatix.mergeSdk.merge.permission.PermissionListener;
import com.cyvatix.mergeSdk.merge.permission.XPermission;
import com.cyvatix.sdk.inner.platform.PlatformManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * Collects the messages logged under tag, in order. When only is not null, just those messages
     * are kept, so unrelated lines cannot disturb an ordered comparison.
     */
    private static List<String> logs(String tag, List<String> only) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) {
            if (only == null || only.contains(i.msg)) out.add(i.msg);
        }
        return out;
    }

    /**
     * Finds the floating ball by its view tag in the activity's content view; null means it is not
     * attached.
     */
    private static View ball(GameActivity game) {
        return ((ViewGroup) game.findViewById(android.R.id.content)).findViewWithTag("com_6kwsdk_float_ball");
    }

    /**
     * Drains started activities until a VIEW intent, discarding permission requests and anything
     * else. Returns null when none is left.
     */
    private static Intent opened(GameActivity game) {
        Intent i;
        while ((i = shadowOf(game).getNextStartedActivity()) != null && !Intent.ACTION_VIEW.equals(i.getAction())) ;
        return i;
    }

    /**
     * Unlike startGame, this neither answers permission requests nor waits for onInit.
     */
    private static ActivityController<GameActivity> launch() throws Exception {
        awaitServer();
        return Robolectric.buildActivity(GameActivity.class).setup();
    }

    @Test
    public void setupInitialisesMergeAndChannelThenOnInit() throws Exception {
        GameActivity game = startGame();
        // The list must hold exactly one event, so a successful init reports nothing else to the
        // game.
        assertEquals(Arrays.asList("onInit"), game.events);
        PlatformManager pm = PlatformManager.getInstance();
        assertTrue(pm.isInitialized());
        assertEquals("100115", pm.getBaseInfo().appId);
        assertEquals("cyvatix", pm.getBaseInfo().gChannel);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(CyvaTixApplication.isSupportOaid());
        assertEquals("", CyvaTixApplication.getOaid());
        final Looper[] ran = new Looper[1];
        // post is called from a plain thread, and the runnable must run on the main looper. The
        // await below idles that looper so the runnable gets to run.
        Thread t = new Thread(() -> MergeFacade.getInstance().post(() -> ran[0] = Looper.myLooper()));
        t.start();
        t.join();
        await(() -> ran[0] != null);
        assertEquals(Looper.getMainLooper(), ran[0]);
    }

    @Test
    public void initRefusedReportsMinus10AndRetryRunsInitAgain() throws Exception {
        GameActivity.gameKey = "0000000000000000";
        // Uses launch instead of startGame, which would wait for an onInit that never comes here.
        GameActivity game = launch().get();
        answerPermissions(game);
        await(() -> game.events.contains("onResult -10 sign error"));
        assertEquals("sign error", ShadowToast.getTextOfLatestToast());
        // Login after a failed init shows an alert with the failure message instead of logging in.
        // Its positive button runs init again, which gives the second -10.
        MergeFacade.getInstance().login();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("未初始化成功:sign error", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> game.events.size() == 2);
        assertEquals(Arrays.asList("onResult -10 sign error", "onResult -10 sign error"), game.events);
        // no channel info: ChannelAdapter reports -10, and the channel refuses the empty app
        ChannelAdapter.getInstance().init(game);
        await(() -> game.events.size() == 4);
        assertEquals("onResult -10 初始化时获取渠道信息失败", game.events.get(2));
        assertTrue(game.events.get(3).startsWith("onResult -10 "));
        // Neither the retry nor the direct adapter init may end in onInit or an initialised
        // PlatformManager.
        assertFalse(game.events.contains("onInit"));
        assertFalse(PlatformManager.getInstance().isInitialized());

        // channel info that names no keys: the channel refuses the empty app
        reset();
        GameActivity.gameId = "1006";
        GameActivity.gameKey = "7b1e9d04c3a85f26";
        GameActivity keyless = launch().get();
        answerPermissions(keyless);
        await(() -> keyless.events.contains("onResult -10 应用校验失败"));
        assertFalse(keyless.events.contains("onInit"));
    }

    @Test
    public void belowAndroid5ServersAreCalledOverTls12() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so finally sets it back whatever startGame does. The test
        // passes when init completes at level 21.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        try {
            startGame();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void oaidThatComesLaterIsKeptAndUsed() throws Exception {
        // The next oaid answer is queued before onCreate runs again. The value arrives after
        // onCreate returns, so the test waits for it.
        MdidSdkHelper.setNextAnswer(1008614, "oaid-7f3a");
        try {
            RuntimeEnvironment.getApplication().onCreate();
            await(() -> "oaid-7f3a".equals(CyvaTixApplication.getOaid()));
            assertTrue(CyvaTixApplication.isSupportOaid());
        } finally {
            // reset only nulls fields typed as their own class, so without this the String oaid
            // would outlive the test.
            ReflectionHelpers.setStaticField(CyvaTixApplication.class, "oaid", "");
        }
    }

    @Test
    public void updateOfferedOrForced() throws Exception {
        GameActivity.gameId = "1004";
        GameActivity.gameKey = "e2b7d5930a4c1f6b";
        GameActivity game = startGame();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Game 1004 gets an optional update. The dialog can be cancelled, and its positive button
        // closes it and opens the download page.
        assertTrue(d instanceof UpdateDialog && d.isShowing());
        assertTrue(shadowOf(d).isCancelable());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        assertFalse(d.isShowing());
        assertEquals("https://download.cyvatix.example/1004/3.apk", opened(game).getDataString());

        reset();
        GameActivity.gameId = "1005";
        GameActivity.gameKey = "38f6a2c1d9e07b54";
        game = startGame();
        AlertDialog f = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(f instanceof ForceUpdateDialog && f.isShowing());
        // Game 1005 gets a forced update: neither back nor the positive button closes it, though
        // the button still opens the download page. A later login shows no other dialog on top.
        f.onBackPressed();
        f.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(200);
        assertTrue(f.isShowing());
        assertEquals("https://download.cyvatix.example/1005/3.apk", opened(game).getDataString());
        MergeFacade.getInstance().login();
        settle(500);
        assertSame(f, ShadowAlertDialog.getLatestDialog());
        assertTrue(f.isShowing());
    }

    @Test
    public void lifecycleQueuedUntilInitThenRunInOrder() throws Exception {
        ActivityController<GameActivity> c = launch();
        GameActivity game = c.get();
        // A pause and resume before init, plus the permission result below. None of these may log
        // or toast until init finishes.
        c.pause().resume();
        MergeFacade.getInstance().onRequestPermissionsResult(222, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        settle(300);
        // The lifecycle calls the test looks for, each logged as a pair with and without the !!!
        // suffix.
        List<String> q = Arrays.asList("onStart!!!", "onStart", "onResume!!!", "onResume", "onPause!!!", "onPause");
        assertEquals(new ArrayList<String>(), logs("MergeSDK", q));
        assertEquals(0, ShadowToast.shownToastCount());
        answerPermissions(game);
        await(() -> game.events.contains("onInit"));
        // After init, the held calls run in order: the start and resume from setup, then the pause
        // and resume from the test.
        assertEquals(Arrays.asList("onStart!!!", "onStart", "onResume!!!", "onResume", "onPause!!!", "onPause",
                "onResume!!!", "onResume"), logs("MergeSDK", q));
        List<String> all = logs("MergeSDK", null);
        // All of them are logged before the init success line.
        assertTrue(all.lastIndexOf("onResume") < all.indexOf("init success!!!"));
        // The denied CAMERA result for request 222 was also held and shows its toast only after
        // init. onActivityResult with request 10000 and result 0 then shows an error toast.
        await(() -> ShadowToast.showedToast("很遗憾你把相机权限禁用了。请务必开启相机权限享受我们提供的服务吧。"));
        MergeFacade.getInstance().onActivityResult(10000, 0, null);
        await(() -> ShadowToast.showedToast("发生错误"));
    }

    @Test
    public void releaseStopsChannelThenExitsAndDestroyStopsChannel() throws Exception {
        ActivityController<GameActivity> c = launch();
        GameActivity game = c.get();
        answerPermissions(game);
        await(() -> game.events.contains("onInit"));
        register(game);
        // After register, the test waits for the floating ball. release must remove it and leave
        // onExit as the last event.
        await(() -> ball(game) != null);
        MergeFacade.getInstance().release();
        settle(200);
        assertNull(ball(game));
        assertEquals("onExit", game.events.get(game.events.size() - 1));
        // Resuming after release brings the ball back; destroy removes it again.
        c.pause().resume();
        await(() -> ball(game) != null);
        c.pause().stop().destroy();
        settle(200);
        assertNull(ball(game));
    }

    @Test
    public void xPermissionReportsItself() throws Exception {
        GameActivity game = startGame();
        List<String> got = new CopyOnWriteArrayList<>();
        PermissionListener l = new PermissionListener() {
            public void onSucceed() {
                got.add("succeed");
            }

            public void onFailed() {
                got.add("failed");
            }

            public void onNoRequest() {
                got.add("none");
            }
        };
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        // Phone state is not granted yet, so this request goes out. It is granted before
        // answerPermissions delivers the result, so the listener gets succeed.
        new XPermission(game).permissions(phone).request(l);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(phone);
        answerPermissions(game);
        // Now it is already granted, so no request is made and onNoRequest fires. CAMERA is never
        // granted, so its answered request fails.
        new XPermission(game).permissions(phone).request(l);
        new XPermission(game).permissions(new String[]{Manifest.permission.CAMERA}).request(l);
        answerPermissions(game);
        await(() -> got.size() == 3);
        // The order shows each listener call matched its own request in turn.
        assertEquals(Arrays.asList("succeed", "none", "failed"), got);
    }

    @Test
    public void gdtAsksPhoneStateThenInitsOnce() throws Exception {
        metaData("GDTActionSetId", "9001");
        metaData("GDTSecretKey", "gk");
        GameActivity game = startGame();
        // With GDT meta-data and no phone-state permission, a READ_PHONE_STATE request is still
        // pending after startGame, and GDT has logged nothing.
        Intent ask = shadowOf(game).getNextStartedActivityForResult().intent;
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        assertEquals(new ArrayList<String>(), logs("GDTAction", null));

        reset();
        // With the permission granted before start, GDT inits once with the action set id and logs
        // nothing else.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        startGame();
        assertEquals(Arrays.asList("init 9001"), logs("GDTAction", null));
    }
}
