/*
 * Checks EcPermission.requestPermissions and its result hook under Robolectric, each test
 * collecting the boolean callbacks in heard. Held permissions answer true at once without a system
 * request; otherwise only the missing permissions are requested, and results are passed to the
 * listener only when their request code matches, true only when every result is granted. A
 * non-Activity context gets no request and no callback.
 */
package com.fenvero.dingdudu;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EcPermissionTest {
    private static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Boolean> heard = new ArrayList<>();

    @Test
    public void heldPermissionsAnswerTrueAtOnceWithoutAsking() {
        shadowOf(activity.getApplication()).grantPermissions(PERMS);
        EcPermission.requestPermissions(activity, 3, PERMS, heard::add);
        assertEquals(Arrays.asList(true), heard);
        // A null last request shows no system dialog was asked for.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void askedPermissionsAnswerTrueOnlyWhenAllAreGranted() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        EcPermission.requestPermissions(activity, 3, PERMS, heard::add);
        // CAMERA is already held, so only RECORD_AUDIO goes to the system.
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Code 4 does not match the pending request 3, so nothing is heard.
        EcPermission.onRequestPermissionsResult(4, PERMS, new int[]{PackageManager.PERMISSION_GRANTED});
        EcPermission.onRequestPermissionsResult(3, PERMS, new int[]{PackageManager.PERMISSION_DENIED});
        // A second result for code 3 is heard as well, so the listener stays registered after the
        // first answer: heard becomes false then true.
        EcPermission.onRequestPermissionsResult(3, PERMS, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(false, true), heard);
    }

    @Test
    public void nonActivityContextDoesNothing() {
        // The application context is not an Activity, so no request is made and the listener is
        // never called.
        EcPermission.requestPermissions(RuntimeEnvironment.getApplication(), 3, PERMS, heard::add);
        assertEquals(0, heard.size());
    }
}
