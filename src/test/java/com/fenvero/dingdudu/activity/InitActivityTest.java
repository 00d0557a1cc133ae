/*
 * Robolectric tests for the launch screen. It requests five permissions with request code 100,
 * waits a three-second countdown (or skips it when all are already granted), then starts
 * OpenWebActivity with "index.html" and finishes. The helpers read started intents from the
 * activity's shadow. Each test builds a fresh activity and moves time forward by idling the main
 * looper.
 */
package com.fenvero.dingdudu.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.fenvero.dingdudu.activity.init.InitActivity;
import com.fenvero.dingdudu.activity.web.OpenWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {
    /**
     * The five permissions the screen asks for. Granting all of them up front takes the no-wait
     * path, and their count sizes the denial results array.
     */
    private static final String[] BASIC = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /** Intents to this app's activities, newest first; the permission dialog's intent is skipped. */
    private static Intent nextOwnActivity(InitActivity activity) {
        Intent intent;
        // Pops started intents until one names a component or the queue runs dry, so null means no
        // activity of this app was started.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    private static void assertOpensIndex(InitActivity activity) {
        Intent intent = nextOwnActivity(activity);
        // The index page must open through OpenWebActivity with the page name in the ec_url extra,
        // and the launch screen must have finished itself.
        assertEquals(OpenWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("index.html", intent.getStringExtra("ec_url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksPermissionsCountsDownThenOpensIndexPage() {
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        // The denial test later passes this same code 100 to onRequestPermissionsResult.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // After two of the three seconds nothing has started yet, and one more second ends the
        // countdown.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(nextOwnActivity(activity));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertOpensIndex(activity);
    }

    @Test
    public void grantedPermissionsOpenIndexPageAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // With every permission already held, no dialog is needed and the screen moves on without
        // the countdown.
        shadowOf(app).grantPermissions(BASIC);
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertOpensIndex(activity);
        // The queue is now empty, so the index page was started exactly once.
        assertNull(nextOwnActivity(activity));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the countdown runs out: no second page
        assertNull(nextOwnActivity(activity));
    }

    @Test
    public void denialShowsToastAndCountdownStillMovesOn() {
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        int[] results = new int[BASIC.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // Calls the result callback directly, as the system would after the user denies all five.
        activity.onRequestPermissionsResult(100, BASIC, results);
        assertEquals("未全部授权，部分功能可能无法正常运行！", ShadowToast.getTextOfLatestToast());
        assertNull(nextOwnActivity(activity));
        // Denial only warns, and the same three-second countdown still opens the index page.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertOpensIndex(activity);
    }

    @Test
    public void broughtToFrontFinishesAtOnce() {
        // With the brought-to-front flag the screen finishes during setup and never requests
        // permissions.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InitActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        InitActivity activity = Robolectric.buildActivity(InitActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
