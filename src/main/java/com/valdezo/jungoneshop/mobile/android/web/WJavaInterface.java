/*
 * Exposes @JavascriptInterface methods to the page's JavaScript. The two settings calls forward to
 * MainActivity.jsSetting, with or without a login flag, and dpointIntro only logs. WebView runs
 * these methods on its own background thread, not the UI thread.
 */
package com.valdezo.jungoneshop.mobile.android.web;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.valdezo.jungoneshop.mobile.android.MainActivity;
import com.valdezo.jungoneshop.mobile.android.util.CmLog;

/**
 * JavaScript Interface
 * JavaScript functions call java functions
 */
public class WJavaInterface {
    private final String TAG = "WJavaInterface";                            // 태그
    private CmLog Log = CmLog.getInstance(false);
    private Context mContext;                                               // Context 선언
    /**
     * Must be a MainActivity, since both settings methods cast it.
     */
    private Activity mAvt;                                                  // Activity 선언

    public WJavaInterface( Context context, Activity avt ) {
        super();
        mContext = context;
        mAvt = avt;
    }

    @JavascriptInterface
    public void dpointIntro() {
        Log.i(TAG, "dpointIntro()");
    }

    @JavascriptInterface
    public void settings() {
        Log.i(TAG, "settings()");
        ((MainActivity)mAvt).jsSetting();
    }

    @JavascriptInterface
    public void settings( final String loginYn ) {
        Log.i(TAG, "settings() loginYn="+loginYn);
        ((MainActivity)mAvt).jsSetting( loginYn );
    };
}
