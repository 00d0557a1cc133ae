/*
 * Tests MPermission, which requests only the permissions not yet granted and, on a result, calls
 * the target's methods annotated with the same request code. Target appends one letter per
 * annotated method called, so calls records which callbacks ran and in what order.
 */
package com.fenvero.dingdudu.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.fenvero.dingdudu.permission.annotation.OnMPermissionDenied;
import com.fenvero.dingdudu.permission.annotation.OnMPermissionGranted;
import com.fenvero.dingdudu.permission.annotation.OnMPermissionNeverAskAgain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MPermissionTest {
    private static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS};
    /**
     * Short names for the grant results used in the result arrays.
     */
    private static final int G = PackageManager.PERMISSION_GRANTED, D = PackageManager.PERMISSION_DENIED;

    public static class Target extends Activity {
        String calls = "";

        /**
         * Request code 7 has all three outcome methods, while code 8 has only a granted one.
         */
        @OnMPermissionGranted(7)
        void granted() { calls += "G"; }

        @OnMPermissionDenied(7)
        void denied() { calls += "D"; }

        @OnMPermissionNeverAskAgain(7)
        void never() { calls += "N"; }

        @OnMPermissionGranted(8)
        void otherCode() { calls += "8"; }
    }

    private final Target target = Robolectric.buildActivity(Target.class).setup().get();

    @Test
    public void requestAsksOnlyForMissingPermissionsOrGrantsAtOnce() {
        shadowOf(target.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // CAMERA is already held, so only READ_CONTACTS is requested and no callback runs yet.
        MPermission.with(target).setRequestCode(7).permissions(PERMS).request();
        assertEquals(7, shadowOf(target).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(target).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, shadowOf(target).getLastRequestedPermission().requestedPermissions.length);
        assertEquals("", target.calls);

        shadowOf(target.getApplication()).grantPermissions(PERMS);
        // With both held no dialog is needed, and the granted method runs at once.
        MPermission.with(target).setRequestCode(7).permissions(PERMS).request();
        assertEquals("G", target.calls);
    }

    @Test
    public void resultCallsTheMethodsOfItsRequestCode() {
        // Code 9 has no annotated method and is ignored.
        MPermission.onRequestPermissionsResult(target, 7, PERMS, new int[]{G, G});
        MPermission.onRequestPermissionsResult(target, 8, PERMS, new int[]{G, G});
        MPermission.onRequestPermissionsResult(target, 9, PERMS, new int[]{G, G});
        assertEquals("G8", target.calls);
    }

    @Test
    public void denialIsNeverAskAgainOnlyWhenNoRationaleIsShown() {
        // With a rationale shown for READ_CONTACTS, denying it is a plain denial. CAMERA has no
        // rationale, so denying it counts as never ask again.
        shadowOf(target.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        MPermission.onRequestPermissionsResult(target, 7, PERMS, new int[]{G, D});
        assertEquals("D", target.calls);
        MPermission.onRequestPermissionsResult(target, 7, PERMS, new int[]{D, G});
        assertEquals("DN", target.calls);
    }
}
