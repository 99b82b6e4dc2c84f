/*
 * Robolectric tests for the settings screen. Each test seeds preferences with save, opens the
 * activity, taps rows or checkboxes and answers the alert dialog. It then checks the stored
 * preferences, the checkbox state, the result handed back to MainActivity and any request left in
 * the app's queue. The queue is stopped before each test, so requests are never dispatched and
 * queued can read them.
 */
package com.valdezo.jungoneshop.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.Request;
import com.valdezo.jungoneshop.mobile.android.util.CmPrefers;
import com.valdezo.jungoneshop.mobile.android.util.CmUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The same Application whose preferences the activity reads, so values saved here are what the
     * screen shows.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * A stopped Volley queue still accepts requests but does not dispatch them.
     */
    @Before
    public void holdRequestsInTheQueue() {
        // No server: requests stay in the app's queue to be read.
        JungoneShop.getInstance().getRequestQueue().stop();
    }

    private void save(String... keyValues) {
        // Arguments are key, value pairs; an odd count would read past the end of the array on the
        // last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            CmPrefers.writeCmPrefer(mApp, keyValues[i], keyValues[i + 1]);
        }
    }

    private SettingActivity open() {
        // setup runs the activity through create, start and resume, so the views are bound before
        // a test taps them.
        return Robolectric.buildActivity(SettingActivity.class, new Intent(mApp, SettingActivity.class)).setup().get();
    }

    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void answer(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Running the main looper lets the click's posted work finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Request<?>> queued() {
        List<Request<?>> requests = new ArrayList<>();
        // The filter adds each request and then returns false, so cancelAll cancels nothing and
        // only collects the queue's contents.
        JungoneShop.getInstance().getRequestQueue().cancelAll(request -> requests.add(request) && false);
        return requests;
    }

    private CheckBox check(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void showsSavedSettingsAndVersion() {
        // With fingerLoginYn Y and finger true, the fingerprint row should be enabled and fully
        // opaque.
        save("autoLoginYn", "Y", "pushYn", "N", "fingerLoginYn", "Y", "finger", "true");
        SettingActivity activity = open();

        assertTrue(check(activity, R.id.setting_chk_auto).isChecked());
        assertFalse(check(activity, R.id.setting_chk_push).isChecked());
        assertTrue(check(activity, R.id.setting_chk_finger).isChecked());
        assertEquals("1.0.0", ((TextView) activity.findViewById(R.id.setting_tv_ver)).getText().toString());
        assertTrue(activity.findViewById(R.id.setting_rl_finger).isEnabled());
        assertEquals(1f, activity.findViewById(R.id.setting_rl_finger).getAlpha(), 0f);
    }

    @Test
    public void fingerprintRowIsDimmedAndDisabledUnlessFingerIsTrue() {
        // With finger false, the row is dimmed to 0.25 alpha and both the row and its checkbox are
        // disabled.
        save("finger", "false");
        SettingActivity activity = open();

        assertEquals(0.25f, activity.findViewById(R.id.setting_rl_finger).getAlpha(), 0f);
        assertFalse(activity.findViewById(R.id.setting_rl_finger).isEnabled());
        assertFalse(check(activity, R.id.setting_chk_finger).isEnabled());
    }

    @Test
    public void autoLoginWhenLoggedOutAsksToLogInAndReturnsAppAutoYn() {
        // No loginYn is saved, so the preference reads as empty and the screen treats the user as
        // logged out.
        SettingActivity activity = open();

        activity.findViewById(R.id.setting_rl_auto).performClick();
        assertEquals(activity.getString(R.string.setting_autologin_scr), dialogMessage());
        // Declining leaves the box unchecked and the screen open.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(check(activity, R.id.setting_chk_auto).isChecked());
        assertFalse(activity.isFinishing());

        // Tapping the checkbox itself leads to the same dialog as the row.
        activity.findViewById(R.id.setting_chk_auto).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Accepting finishes with RESULT_OK and appAutoYn Y, which MainActivity turns into loading
        // the login page.
        assertEquals("Y", shadowOf(activity).getResultIntent().getStringExtra("appAutoYn"));
    }

    @Test
    public void autoLoginWhenLoggedInTogglesAndReports() {
        save("loginYn", "Y");
        SettingActivity activity = open();

        // Never set: offered like "N"
        activity.findViewById(R.id.setting_rl_auto).performClick();
        assertEquals(activity.getString(R.string.setting_autologin_n), dialogMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Declining still writes N to the preference but queues no request.
        assertEquals("N", CmPrefers.readCmPrefer(mApp, "autoLoginYn"));
        assertTrue(queued().isEmpty());

        activity.findViewById(R.id.setting_rl_auto).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Y", CmPrefers.readCmPrefer(mApp, "autoLoginYn"));
        assertTrue(check(activity, R.id.setting_chk_auto).isChecked());
        // Turning auto-login on queues a device update to the server.
        assertEquals("https://www.mall.example/app/modifyDevice", queued().get(0).getUrl());

        activity.findViewById(R.id.setting_rl_auto).performClick();
        // From Y the dialog shows the turning-off message, and accepting stores N again.
        assertEquals(activity.getString(R.string.setting_autologin_y), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("N", CmPrefers.readCmPrefer(mApp, "autoLoginYn"));
        assertFalse(check(activity, R.id.setting_chk_auto).isChecked());
    }

    @Test
    public void pushConsentFlipsPushYnAndSendsItAsBodyAndHeaders() throws Exception {
        // pushToken and autoLoginYn are saved so the request body and headers have known values.
        save("pushYn", "N", "pushToken", "token-1", "autoLoginYn", "N");
        SettingActivity activity = open();

        activity.findViewById(R.id.setting_chk_push).performClick();
        // Tapping the checkbox from N asks for push consent.
        assertEquals(activity.getString(R.string.main_agreepush), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Y", CmPrefers.readCmPrefer(mApp, "pushYn"));
        assertTrue(check(activity, R.id.setting_chk_push).isChecked());
        // The toast starts with today's date from CmUtil.
        assertEquals(CmUtil.getInstance().getToday() + " " + activity.getString(R.string.push_agree), ShadowToast.getTextOfLatestToast());

        Request<?> request = queued().get(0);
        // The consent is sent as a POST.
        assertEquals(Request.Method.POST, request.getMethod());
        // The body is read as UTF-8 JSON.
        JSONObject body = new JSONObject(new String(request.getBody(), "UTF-8"));
        Map<String, String> headers = request.getHeaders();
        String deviceId = CmUtil.getInstance().getUniqueDeviceId(mApp);
        // Each field must appear with the same value in both the JSON body and the headers.
        for (String[] expected : new String[][]{{"osType", "android"}, {"deviceId", deviceId}, {"pushYn", "Y"}, {"pushToken", "token-1"}, {"autoLoginYn", "N"}}) {
            assertEquals(expected[1], body.getString(expected[0]));
            assertEquals(expected[1], headers.get(expected[0]));
        }
    }

    @Test
    public void pushConsentNoKeepsTheStoredStateAfterATapOnTheCheckbox() {
        save("pushYn", "Y");
        SettingActivity activity = open();

        activity.findViewById(R.id.setting_chk_push).performClick();
        // The tap unchecks the box before the dialog is answered.
        assertFalse(check(activity, R.id.setting_chk_push).isChecked());
        assertEquals(activity.getString(R.string.setting_agreepush_no), dialogMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);

        assertEquals("Y", CmPrefers.readCmPrefer(mApp, "pushYn"));
        // Declining puts the check back to match the stored Y, and nothing is queued.
        assertTrue(check(activity, R.id.setting_chk_push).isChecked());
        assertTrue(queued().isEmpty());
    }

    @Test
    public void fingerprintLoginFirstTimeLoggedOutReturnsFristfinger() {
        save("finger", "true");
        // finger is true but no loginYn is saved, so fingerprint login cannot be set up yet and
        // the screen asks the user to log in.
        SettingActivity activity = open();

        activity.findViewById(R.id.setting_rl_finger).performClick();
        assertEquals(activity.getString(R.string.setting_autologin_scr), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The fristfinger extra set to Y sends MainActivity to the login page.
        assertEquals("Y", shadowOf(activity).getResultIntent().getStringExtra("fristfinger"));
    }

    @Test
    public void fingerprintLoginOtherwiseTogglesLocallyOnly() {
        save("finger", "true", "fingerLoginYn", "N");
        SettingActivity activity = open();

        activity.findViewById(R.id.setting_rl_finger).performClick();
        assertEquals(activity.getString(R.string.setting_finger_n), dialogMessage());
        // From N, accepting turns fingerprint login on in preferences only.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Y", CmPrefers.readCmPrefer(mApp, "fingerLoginYn"));
        assertTrue(check(activity, R.id.setting_chk_finger).isChecked());

        activity.findViewById(R.id.setting_chk_finger).performClick();
        assertEquals(activity.getString(R.string.setting_finger_y), dialogMessage());
        // Declining the turn-off prompt keeps fingerprint login on.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Y", CmPrefers.readCmPrefer(mApp, "fingerLoginYn"));
        assertTrue(check(activity, R.id.setting_chk_finger).isChecked());
        // Unlike auto-login and push, the fingerprint toggle queues no request.
        assertTrue(queued().isEmpty());
    }

    @Test
    public void clearCacheReturnsAppClearCacheOnOkOnly() {
        SettingActivity activity = open();

        activity.findViewById(R.id.setting_rl_cache).performClick();
        assertEquals(activity.getString(R.string.setting_clearcache), dialogMessage());
        // Cancel keeps the screen open and sets no result.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.setting_rl_cache).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // OK returns appClearCache Y, which makes MainActivity clear the WebView cache.
        assertEquals("Y", shadowOf(activity).getResultIntent().getStringExtra("appClearCache"));
    }

    @Test
    public void closeButtonAndBackFinishCanceled() {
        SettingActivity activity = open();
        // The close icon finishes with RESULT_CANCELED, which MainActivity ignores.
        activity.findViewById(R.id.setting_iv_0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        activity = open();
        // The back key ends the screen the same way.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
