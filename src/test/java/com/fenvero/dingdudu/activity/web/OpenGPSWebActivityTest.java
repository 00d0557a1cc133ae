/*
 * Tests that the GPS web screen sends the device position to its page and answers the WebView's
 * geolocation prompt. DeviceGeocoder replaces Geocoder.getFromLocation so the address comes from a
 * list the test fills, and the last known location is set on the shadow LocationManager. start
 * grants fine location, opens index.html and idles the main looper. The posted location result
 * then reaches the page as a priceExcEventCallBack('GPSLocation', ...) script.
 */
package com.fenvero.dingdudu.activity.web;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.GeolocationPermissions;
import android.widget.TextView;

import com.fenvero.dingdudu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OpenGPSWebActivityTest.DeviceGeocoder.class)
public class OpenGPSWebActivityTest {

    /** The device's geocoder: answers with the addresses a test gives it. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static so the shadow instance that Robolectric creates can read what the test put there.
         * The first entry becomes the address.
         */
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and the result limit and returns the test's list as is.
            return addresses;
        }
    }

    private static OpenGPSWebActivity start() {
        // LocationClient treats a SecurityException from LocationManager as no fix, so the
        // permission is granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenGPSWebActivity.class).putExtra("ec_url", "index.html");
        OpenGPSWebActivity activity = Robolectric.buildActivity(OpenGPSWebActivity.class, intent).setup().get();
        // Runs the posted location lookup, which evaluates the callback script on the web view.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void deviceLocationAndAddressReachThePage() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.25);
        location.setLongitude(120.16);
        // The time only matters when choosing the newest fix among providers, and here there is
        // one.
        location.setTime(1000);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "浙江省杭州市西湖区文三路");
        address.setAdminArea("浙江省");
        address.setLocality("杭州市");
        address.setSubLocality("西湖区");
        DeviceGeocoder.addresses.add(address);

        OpenGPSWebActivity activity = start();
        // A bare page name is loaded from the app's web assets folder.
        assertEquals("file:///android_asset/web/index.html", shadowOf(activity.getEcWebView()).getLastLoadedUrl());
        // The address line becomes info, and admin area, locality and sub-locality become
        // province, city and area. Longitude comes before latitude.
        assertEquals("priceExcEventCallBack('GPSLocation','{ \"info\": \"浙江省杭州市西湖区文三路\", \"returncode\": \"0\", "
                        + "\"lng\":\"120.16\", \"lat\":\"30.25\", \"province\":\"浙江省\", \"city\":\"杭州市\", \"area\":\"西湖区\"}')",
                shadowOf(activity.getEcWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void noFixSendsReturnCodeMinusOne() {
        // With no last known location the result keeps its no-fix type, and the page gets only
        // returncode -1.
        OpenGPSWebActivity activity = start();
        assertEquals("priceExcEventCallBack('GPSLocation','{ \"returncode\": \"-1\"}')",
                shadowOf(activity.getEcWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void geolocationPromptAnswersTheCallback() {
        OpenGPSWebActivity activity = start();
        final List<String> answers = new ArrayList<>();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain);
        // The same prompt is raised twice, answered first with the positive and then with the
        // negative button.
        for (int button : new int[]{R.id.dialog_positive, R.id.dialog_negative}) {
            shadowOf(activity.getEcWebView()).getWebChromeClient().onGeolocationPermissionsShowPrompt("file://", callback);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("是否允许手机查询地理位置？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        // Positive allows and retains, negative refuses and does not retain, both for the
        // prompting origin.
        assertEquals("[file:// true true, file:// false false]", answers.toString());
    }
}
