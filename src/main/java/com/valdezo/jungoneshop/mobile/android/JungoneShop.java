/*
 * Application subclass that stores itself in a static field when created and builds one Volley
 * request queue from the application context on first use; callers tag a request and add it to
 * that queue.
 */
package com.valdezo.jungoneshop.mobile.android;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's Application: holds its one Volley request queue.
 */
public class JungoneShop extends Application {
    private static JungoneShop mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static JungoneShop getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Built on the first call, so every later call returns the same queue.
        if( mRequestQueue == null ) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue( Request<T> req, String tag ) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }
}
