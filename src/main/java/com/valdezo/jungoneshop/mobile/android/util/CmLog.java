/*
 * Wrapper over android.util.Log whose info and error calls do nothing unless the instance was
 * created with debug true.
 */
package com.valdezo.jungoneshop.mobile.android.util;

/**
 * App log: writes to android.util.Log only when made with debug on.
 */
public class CmLog {
    private boolean mDebug;

    private CmLog( boolean debug ) {
        mDebug = debug;
    }

    public static CmLog getInstance( boolean debug ) {
        // Returns a new instance on each call, so each caller fixes its own flag.
        return new CmLog(debug);
    }

    public void i( String tag, String msg ) {
        if( mDebug ) android.util.Log.i(tag, msg);
    }

    public void e( String tag, String msg ) {
        if( mDebug ) android.util.Log.e(tag, msg);
    }

    public void e( String tag, String msg, Throwable tr ) {
        if( mDebug ) android.util.Log.e(tag, msg, tr);
    }
}
