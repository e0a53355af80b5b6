/*
 * Static helpers shared by the tests. reset clears SDK singletons and restores the game id, key
 * and proxy selector. startGame builds the game activity and waits for its onInit, and register
 * drives the login dialogs until the game holds a token. Every wait goes through await or settle,
 * which advance the Robolectric main looper in 100 ms steps while real time passes for background
 * threads. That way, SDK work posted to the main thread and network calls on other threads both
 * make progress. The servers keep their state between tests, which is why names come from unique.
 */
package com.cyvatix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvatix.example.GameActivity;
import com.cyvatix.mergeSdk.merge.facade.MergeFacade;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/** Test support: starts the example game against the stand-in servers and plays it as a player would. */
public final class GameHarness {

    /** The example game's own id and key, which a test may change for one test. */
    private static final String GAME_ID = GameActivity.gameId, GAME_KEY = GameActivity.gameKey;
    /**
     * Captured once when the class loads, before any test installs the recording selector. reset
     * and the recorder therefore always fall back to the selector that was the default at first.
     */
    private static final ProxySelector PROXIES = ProxySelector.getDefault();

    private GameHarness() {
    }

    /** Forgets the SDK's singletons and gives the example game back its id, so that each test starts afresh. */
    public static void reset() throws Exception {
        // Robolectric's log output goes to the console, so a failing test shows the SDK's log
        // lines.
        ShadowLog.stream = System.out;
        GameActivity.gameId = GAME_ID;
        GameActivity.gameKey = GAME_KEY;
        ProxySelector.setDefault(PROXIES);
        // Depends on the compiled classes sitting under target/classes. If that folder is missing,
        // listFiles gives null and nothing is reset.
        File root = new File("target/classes/com/cyvatix");
        resetUnder(root, "com.cyvatix");
    }

    /**
     * Loads every class file under dir and sets to null each static, non-final field whose type is
     * the class itself, the usual shape of a lazily built singleton. The next getInstance then
     * builds a new instance. Class.forName also runs each class's static initialiser.
     */
    private static void resetUnder(File dir, String pkg) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            String name = f.getName();
            if (f.isDirectory()) {
                resetUnder(f, pkg + "." + name);
            } else if (name.endsWith(".class")) {
                // Strips the six characters of ".class". A nested class keeps its $, so A$B.class
                // gives pkg.A$B, which forName accepts.
                Class<?> c = Class.forName(pkg + "." + name.substring(0, name.length() - 6));
                for (Field field : c.getDeclaredFields()) {
                    int m = field.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && field.getType() == c) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }

    /** Sets one of the game's meta-data values, as the game's manifest would. */
    public static void metaData(String key, Object value) throws Exception {
        // Writes into the package info Robolectric serves, so later reads of the application's
        // meta-data see the value. Any value that is not a Boolean is cast to String.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Bundle meta = shadowOf(pm).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
        if (value instanceof Boolean) {
            meta.putBoolean(key, (Boolean) value);
        } else {
            meta.putString(key, (String) value);
        }
    }

    /** Waits until the stand-in server answers. */
    public static void awaitServer() throws Exception {
        // Makes up to 100 tries 200 ms apart, about 20 s in all. Any answer, even an error status,
        // counts as up; only a thrown exception means try again.
        for (int i = 0; i < 100; i++) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("https://sdk.cyvatix.example/").openConnection();
                c.getResponseCode();
                return;
            } catch (Exception e) {
                Thread.sleep(200);
            }
        }
        fail("stand-in server did not start");
    }

    /** From now on, collects the hosts that are called from the main thread, where a device refuses network calls. */
    public static Set<String> hostsCalledOnMainThread() {
        // A concurrent set, because select runs on whichever thread opens the connection.
        Set<String> hosts = ConcurrentHashMap.newKeySet();
        // The replacement stays the default until reset puts PROXIES back, so hosts keeps growing
        // for the rest of the test.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only records the host. The choice of proxy is left to PROXIES, so the connection
                // itself is unchanged.
                if (Looper.getMainLooper().isCurrentThread()) hosts.add(uri.getHost());
                return PROXIES.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return hosts;
    }

    /** Starts the example game and waits for its onInit. */
    public static GameActivity startGame() throws Exception {
        awaitServer();
        // setup runs the activity through create, start and resume. Permission requests made along
        // the way are answered next, and only then is onInit awaited.
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = c.get();
        answerPermissions(game);
        await(() -> game.events.contains("onInit"));
        return game;
    }

    /** A name no earlier test used (the stand-in servers keep their state for the whole run). */
    public static String unique(String prefix) {
        // Takes the nanosecond clock modulo 10^8, which gives up to eight digits, so "go" becomes
        // a name such as go12345678.
        return prefix + System.nanoTime() % 100000000L;
    }

    /** Calls a stand-in server path (a test's own control call, or a look at its state) and returns its answer. */
    public static String call(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // For statuses of 400 and up, the body is read from the error stream, so a refused control
        // call returns its body instead of throwing.
        try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Logs a new player in as a player does: login, the register dialog, then "not now" on the bind tip. */
    public static String register(GameActivity game) throws Exception {
        String user = unique("p");
        // Cleared first so the final wait only passes on a token from this login.
        game.token = null;
        MergeFacade.getInstance().login();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog login = dialog();
        type(login, "com_hg6kw_et_login_account", user);
        type(login, "com_hg6kw_et_login_password", "secret1");
        tap(login, "com_hg6kw_bt_login_submit");
        // Waits for a new dialog after the login one. Tapping the bind tip's ignore button on it
        // completes the login.
        await(() -> dialog() != login && dialog().isShowing());
        tap(dialog(), "com_hg6kw_bt_bind_tip_ignore_now");
        await(() -> game.token != null);
        return user;
    }

    /** Delivers the system's answer to the permission requests the SDK made, as a player's tap would. */
    public static void answerPermissions(Activity activity) {
        // Idles first so that requests the SDK has queued on the main thread are made before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request;
        while ((request = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            // Each request gets RESULT_OK with an empty Intent. Tests grant a permission on the
            // application before this call when they want it to count as granted.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        }
    }

    /** Runs the main looper (and its clock) until the condition holds, for up to 20 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Runs 400 rounds. Each round moves the looper clock 100 ms, sleeps 50 ms of real time for
        // other threads, then checks the condition. fail ends the test when all the rounds are
        // used.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) return;
            Thread.sleep(50);
        }
        fail("condition not met in time");
    }

    /** Runs the main looper for a while, for things that should not happen. */
    public static void settle(long millis) throws Exception {
        // Runs millis/100 rounds and never returns early. For example, 1500 gives 15 rounds, 1.5 s
        // of looper time and about 0.3 s of real sleep.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The dialog shown last. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", d);
        return d;
    }

    /** A view of a dialog by its id name. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Dialog d, String idName) {
        // getIdentifier gives 0 for an unknown name, findViewById then finds nothing, and the
        // assert fails naming the id.
        int id = d.getContext().getResources().getIdentifier(idName, "id", d.getContext().getPackageName());
        View v = d.findViewById(id);
        assertNotNull("no view " + idName, v);
        // The cast is unchecked, so a caller expecting the wrong view type gets a
        // ClassCastException where it uses the result.
        return (T) v;
    }

    /** Types into a dialog's field. */
    public static void type(Dialog d, String idName, String text) {
        ((TextView) view(d, idName)).setText(text);
    }

    /** Taps a dialog's view. */
    public static void tap(Dialog d, String idName) {
        view(d, idName).performClick();
    }
}
