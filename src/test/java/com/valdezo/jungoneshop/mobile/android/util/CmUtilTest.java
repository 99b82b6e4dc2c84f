/*
 * Checks the helpers of the CmUtil singleton against Robolectric's Android: version comparison,
 * hashing, bitmap sample sizes, the device id kept in CmPrefers, connectivity naming, JSON reads
 * and the store intent. Before calling a helper, a test sets the platform state it needs, such as
 * ANDROID_ID or the active network.
 */
package com.valdezo.jungoneshop.mobile.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CmUtilTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final CmUtil mUtil = CmUtil.getInstance();

    @Test
    public void compareVersionAsksForAnUpdateOnlyWhenTheServerIsNewer() {
        // The first argument is the server's version: only a newer one gives 1, while equal and
        // older both give 0.
        assertEquals(1, mUtil.compareVersion("1.0.5", "1.0.4"));
        assertEquals(0, mUtil.compareVersion("1.0.4", "1.0.4"));
        assertEquals(0, mUtil.compareVersion("1.0.3", "1.0.4"));
        // Parts compare as numbers from the left, so 1.1.0 against 1.0.10 is settled at the second
        // part, 1 over 0, and the later 10 never counts.
        assertEquals(1, mUtil.compareVersion("1.1.0", "1.0.10"));
        assertEquals(0, mUtil.compareVersion("1.0.10", "1.1.0"));
        // -1 marks versions that can't be compared: unequal part counts, a non-numeric part, or
        // null.
        assertEquals(-1, mUtil.compareVersion("1.0", "1.0.4"));
        assertEquals(-1, mUtil.compareVersion("1.a.5", "1.0.4"));
        assertEquals(-1, mUtil.compareVersion(null, "1.0.4"));
    }

    @Test
    public void encodeSHA256GivesTheLowercaseHexDigest() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", mUtil.encodeSHA256("abc"));
    }

    @Test
    public void calculateInSampleSizeKeepsBothSidesAtLeastTheRequestedSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // At sample size 4 a 4000x3000 image would decode to 1000x750, exactly the request, yet 2
        // is expected, so a side merely equal to the request doesn't earn the next doubling.
        assertEquals(2, mUtil.calculateInSampleSize(options, 1000, 750));
        // At 8 the decode is 500x375, still above 400x300, while 16 would give 250x187 and fall
        // below.
        assertEquals(8, mUtil.calculateInSampleSize(options, 400, 300));
        assertEquals(1, mUtil.calculateInSampleSize(options, 4000, 3000));
    }

    @Test
    public void uniqueDeviceIdIsTheMd5OfAndroidIdMadeOnceThenKept() {
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        // The id is the lowercase hex MD5 of ANDROID_ID, and that same value is stored under
        // DEVICEID.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", mUtil.getUniqueDeviceId(mApp));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CmPrefers.readCmPrefer(mApp, "DEVICEID"));

        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        // Once stored, the kept id comes back even though ANDROID_ID has changed.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", mUtil.getUniqueDeviceId(mApp));
    }

    @Test
    public void connectivityStatusNamesTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", mUtil.getConnectivityStatus(mApp));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("MOBILE", mUtil.getConnectivityStatus(mApp));
        // No active network at all reads as NOT.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("NOT", mUtil.getConnectivityStatus(mApp));
    }

    @Test
    public void jsonStringIsNullForAMissingKey() throws Exception {
        JSONObject json = new JSONObject("{\"rsp\":\"ok\"}");
        assertEquals("ok", mUtil.getJSONString(json, "rsp"));
        // A missing key gives null, where JSONObject.getString would throw.
        assertNull(mUtil.getJSONString(json, "stat"));
    }

    @Test
    public void calltoMarketOpensTheAppsStorePage() {
        mUtil.calltoMarket(mApp);
        // Robolectric records an activity started from the application context instead of
        // launching it, and this call takes that intent.
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.valdezo.jungoneshop.mobile.android", intent.getDataString());
    }
}
