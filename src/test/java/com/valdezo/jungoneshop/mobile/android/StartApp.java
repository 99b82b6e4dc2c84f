/*
 * Under Robolectric, starts whichever activity the manifest's launcher intent names and takes the
 * first child of its content view as a WebView. It then prints that WebView's last loaded URL and
 * the class of the JavaScript interface registered under TotalConstant.JS_INTERFACE_NAME. Nothing
 * is asserted, so the run passes unless a step throws.
 */
package com.valdezo.jungoneshop.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valdezo.jungoneshop.mobile.android.constant.TotalConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, its host: launches the manifest's launcher and prints what it
 * opened. Not in the default test run: mvn -q test -Dtest=StartApp (README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Needs a launcher activity in the manifest; without one the intent is null and the next
        // line throws.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so its views exist before
        // they are read.
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();

        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // If nothing was added under that name, bridge is null and the print below throws.
        Object bridge = shadowOf(webView).getJavascriptInterface(TotalConstant.JS_INTERFACE_NAME);
        System.out.println("Started " + launcherClass.getSimpleName() + ": opened " + shadowOf(webView).getLastLoadedUrl()
                + " with the page bridge '" + TotalConstant.JS_INTERFACE_NAME + "' (" + bridge.getClass().getSimpleName() + ")");
    }
}
