/*
 * Robolectric tests that drive MainActivity and its WebView through the real chrome client and
 * bridge. start builds the activity and finds its WebView. chrome and answer act as the page and
 * the user. returnResult completes whatever activity was started for a result. The tests cover the
 * startup state, the settings round trip, JavaScript and geolocation dialogs, popup windows, and
 * the three file chooser forms, including camera capture and a denied upload.
 */
package com.valdezo.jungoneshop.mobile.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.valdezo.jungoneshop.mobile.android.constant.TotalConstant;
import com.valdezo.jungoneshop.mobile.android.util.CmImageRealPath;
import com.valdezo.jungoneshop.mobile.android.util.CmPrefers;
import com.valdezo.jungoneshop.mobile.android.web.WChromeClient;
import com.valdezo.jungoneshop.mobile.android.web.WJavaInterface;
import com.valdezo.jungoneshop.mobile.android.web.WvDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private MainActivity mActivity;
    private WebView mWebView;

    private void start() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setContentView(mWebView) makes the WebView the only child of the content frame.
        mWebView = (WebView) ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private WChromeClient chrome() {
        return (WChromeClient) shadowOf(mWebView).getWebChromeClient();
    }

    private void answer(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idling the main looper runs the work the button click posts, so its callbacks have fired
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowActivity.IntentForResult returnResult(int resultCode, Intent data) {
        // Takes the intent off the started-for-result list, so each call uses up exactly one
        // launch, then feeds the result back to onActivityResult.
        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        shadowOf(mActivity).receiveResult(started.intent, resultCode, data);
        return started;
    }

    @Test
    public void startOpensTheMainPageWithTheChromeClientAndBridge() {
        start();

        assertEquals(TotalConstant.MAIN_URL, shadowOf(mWebView).getLastLoadedUrl());
        assertTrue(mWebView.getSettings().getJavaScriptEnabled());
        assertTrue(mWebView.getSettings().supportMultipleWindows());
        assertTrue(shadowOf(mWebView).getWebChromeClient() instanceof WChromeClient);
        assertTrue(shadowOf(mWebView).getJavascriptInterface(TotalConstant.JS_INTERFACE_NAME) instanceof WJavaInterface);
        // No fingerprint hardware is reported by default, so startup stores "false".
        assertEquals("false", CmPrefers.readCmPrefer(mApp, "finger"));
    }

    @Test
    public void startSavesFingerTrueOnlyWithAnEnrolledPrint() {
        ShadowFingerprintManager fingerprintManager = Shadow.extract(mApp.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprintManager.setIsHardwareDetected(true);
        // Hardware alone is not enough: with no enrolled print the flag stays false.
        start();
        assertEquals("false", CmPrefers.readCmPrefer(mApp, "finger"));

        fingerprintManager.setDefaultFingerprints(1);
        // A second start with one enrolled print rewrites the flag, since onCreate saves it each
        // time.
        start();
        assertEquals("true", CmPrefers.readCmPrefer(mApp, "finger"));
    }

    @Test
    public void bridgeSettingsOpensTheSettingsScreenAndItsResultsAreActedOn() {
        start();
        WJavaInterface bridge = (WJavaInterface) shadowOf(mWebView).getJavascriptInterface(TotalConstant.JS_INTERFACE_NAME);

        // The one-argument form saves loginYn before opening settings; the no-argument form used
        // below only opens it.
        bridge.settings("Y");
        assertEquals("Y", CmPrefers.readCmPrefer(mApp, "loginYn"));
        ShadowActivity.IntentForResult started = shadowOf(mActivity).peekNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, started.intent).setup().get();
        // With loginYn saved as Y and no auto-login value yet, tapping the row offers to turn
        // auto-login on.
        setting.findViewById(R.id.setting_rl_auto).performClick();
        assertEquals(setting.getString(R.string.setting_autologin_n), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The settings result goes straight to MainActivity; the clear-cache extra makes it clear
        // the WebView cache.
        returnResult(Activity.RESULT_OK, new Intent().putExtra("appClearCache", "Y"));
        assertTrue(shadowOf(mWebView).wasClearCacheCalled());

        bridge.settings();
        returnResult(Activity.RESULT_OK, new Intent().putExtra("appAutoYn", "Y"));
        assertEquals(TotalConstant.LOGIN_URL, shadowOf(mWebView).getLastLoadedUrl());

        // Reset so the next check shows that the fristfinger extra alone brings back the login
        // page.
        mWebView.loadUrl(TotalConstant.MAIN_URL);
        bridge.settings();
        returnResult(Activity.RESULT_OK, new Intent().putExtra("fristfinger", "Y"));
        assertEquals(TotalConstant.LOGIN_URL, shadowOf(mWebView).getLastLoadedUrl());
    }

    @Test
    public void pageDialogsAnswerThePage() {
        start();
        List<Boolean> answers = new ArrayList<>();
        // Each JsResult records what its receiver is told, so the list shows which page dialogs
        // were confirmed.
        JsResult alert = new JsResult(result -> answers.add(result.getResult()));
        JsResult confirmed = new JsResult(result -> answers.add(result.getResult()));
        JsResult cancelled = new JsResult(result -> answers.add(result.getResult()));

        assertTrue(chrome().onJsAlert(mWebView, TotalConstant.MAIN_URL, "alert", alert));
        answer(DialogInterface.BUTTON_POSITIVE);
        chrome().onJsConfirm(mWebView, TotalConstant.MAIN_URL, "confirm", confirmed);
        answer(DialogInterface.BUTTON_POSITIVE);
        chrome().onJsConfirm(mWebView, TotalConstant.MAIN_URL, "confirm", cancelled);
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Only the alert's OK and the first confirm land in the list; the cancelled confirm is
        // checked through its shadow instead.
        assertEquals(List.of(true, true), answers);
        assertTrue(shadowOf(cancelled).wasCancelled());

        List<String> geolocation = new ArrayList<>();
        // The callback gets origin, allow and retain; the prompt cannot be dismissed without a
        // choice, and retain is false for both answers.
        chrome().onGeolocationPermissionsShowPrompt("https://www.mall.example", (origin, allow, retain) -> geolocation.add(origin + " " + allow + " " + retain));
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        answer(DialogInterface.BUTTON_POSITIVE);
        chrome().onGeolocationPermissionsShowPrompt("https://www.mall.example", (origin, allow, retain) -> geolocation.add(origin + " " + allow + " " + retain));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("https://www.mall.example true false", "https://www.mall.example false false"), geolocation);
    }

    @Test
    public void windowOpenShowsAPopupWhoseWebViewTakesTheNewWindow() {
        start();
        WebView.WebViewTransport transport = mWebView.new WebViewTransport();
        // The transport travels in the message, as WebView hands it to onCreateWindow; the client
        // must put its new WebView in it and send the message.
        Message resultMsg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);

        assertTrue(chrome().onCreateWindow(mWebView, false, true, resultMsg));
        WvDialog popup = (WvDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The popup's own WebView is the one placed in the transport, so the new window's page
        // loads inside the dialog.
        assertSame(popup.getWebView(), transport.getWebView());
        assertTrue(popup.getWebView().getSettings().getJavaScriptEnabled());

        // Acts as the page calling window.close in the popup, which dismisses the dialog.
        shadowOf(popup.getWebView()).getWebChromeClient().onCloseWindow(popup.getWebView());
        assertFalse(popup.isShowing());
    }

    @Test
    public void fileUploadHandsThePickedFileOrThePhotoToThePage() {
        // Granting these keeps the chooser off the denied path tested further down.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(new android.content.ComponentName("camera.app", "camera.app.Capture"));
        // A registered camera app makes the capture intent resolvable, so the chooser offers it as
        // an initial intent.
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Serves the media store authority for the camera flow; see MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        start();
        List<Uri[]> received = new ArrayList<>();

        chrome().onShowFileChooser(mWebView, received::add, null);
        // A gallery pick returns its Uri as the intent data, and the page gets it wrapped in a
        // one-element array.
        ShadowActivity.IntentForResult chooser = returnResult(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals(1, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Intent capture = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertArrayEquals(new Uri[]{Uri.parse("content://media/1")}, received.get(0));

        chrome().onShowFileChooser(mWebView, received::add, null);
        // An OK result with no data falls back to the photo file the chrome client created for the
        // camera.
        returnResult(Activity.RESULT_OK, null);
        File photo = new File(mActivity.mCameraFilePath);
        assertTrue(photo.isFile());
        // The page gets the photo as a file Uri built from its absolute path.
        assertArrayEquals(new Uri[]{Uri.parse("file:" + photo.getAbsolutePath())}, received.get(1));

        chrome().onShowFileChooser(mWebView, received::add, null);
        // Cancel hands null to the page and clears the callback, so a later chooser can set it
        // again.
        returnResult(Activity.RESULT_CANCELED, null);
        assertNull(received.get(2));
        assertNull(mActivity.mFilePathCbs);
    }

    /**
     * The device's media store: for an app targeting SDK 29 the platform turns the camera's file Uri
     * into a content Uri through it.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Answers every call with the same content Uri in EXTRA_STREAM, whatever the method or
         * arguments.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        /**
         * The remaining operations do nothing and return null or 0.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void fileUploadDeniedAnswersNullReloadsAndDeletesTheTempFile() throws Exception {
        start();
        // Made before the chooser opens so its deletion can be observed.
        File temp = CmImageRealPath.createImageFileJPG();
        List<Uri[]> received = new ArrayList<>();

        // No storage or camera permissions are granted in this test, so the chooser takes the
        // denied path.
        chrome().onShowFileChooser(mWebView, received::add, null);

        assertEquals(1, received.size());
        assertNull(received.get(0));
        assertEquals(1, shadowOf(mWebView).getReloadInvocations());
        assertFalse(temp.exists());
        // Nothing was launched: the callback was answered at once with null.
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
    }

    @Test
    public void olderFileChooserFormsGetTheirResult() {
        start();
        List<Uri> uris = new ArrayList<>();
        List<String[]> paths = new ArrayList<>();

        // The Uri form receives the bare Uri rather than an array.
        chrome().openFileChooser(uris::add);
        returnResult(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/2")));
        assertEquals(List.of(Uri.parse("content://media/2")), uris);

        chrome().showFileChooser(paths::add, "image/*", true);
        returnResult(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/3")));
        // The String[] form receives the intent's data string for the picked file.
        assertArrayEquals(new String[]{"content://media/3"}, paths.get(0));
    }
}
