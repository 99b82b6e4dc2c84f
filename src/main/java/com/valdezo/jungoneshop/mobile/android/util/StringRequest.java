/*
 * Extends Volley's StringRequest so HTTP calls share cookies with the app's WebView. getHeaders
 * sends the CookieManager cookies for the store address plus whatever JungoneShop.addSessionCookie
 * adds. parseNetworkResponse first passes the response headers to JungoneShop.checkSessionCookie.
 * It then writes the Set-Cookie value back into CookieManager before Volley decodes the body.
 * Caller parameters are copied on each request with a Content-Type entry added.
 */
package com.valdezo.jungoneshop.mobile.android.util;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.valdezo.jungoneshop.mobile.android.JungoneShop;

import java.util.HashMap;
import java.util.Map;

public class StringRequest extends com.android.volley.toolbox.StringRequest {
    private final String TAG = "StringRequest";                           // 태그
    private CmLog Log = CmLog.getInstance(false);
    /**
     * Caller's parameters. This is null when the constructor without a map is used, and it is
     * never reassigned after construction.
     */
    private final Map<String, String> _params;

    public StringRequest( int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        _params = null;
    }

    public StringRequest( int method, String url, Map<String, String> _params,
                          Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this._params = _params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        CookieManager cookieManager = CookieManager.getInstance();
        CookieSyncManager.createInstance(JungoneShop.getInstance().getApplicationContext());

        // Cookies are looked up for the fixed store address, not for this request's URL.
        String cookie = cookieManager.getCookie("http://www.store.example/");

        Map<String, String> headers = new HashMap<>();
        headers.put("cookie",cookie);

        Log.i(TAG, "getHeaders() headers="+headers.toString());

        // Session Cookie 존재시 추가
        JungoneShop.getInstance().addSessionCookie(headers);

        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // A fresh map on each call leaves the caller's map untouched. Content-Type goes among the
        // parameters, which Volley encodes into a POST or PUT body rather than the headers.
        Map<String, String> params = _params == null ? new HashMap<String, String>() : new HashMap<>(_params);
        params.put("Content-Type", "application/json");

        Log.i( TAG, "getParams() params="+params.toString() );

        return params;
    }

    @Override
    protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
        // Session Cookie Checking
        JungoneShop.getInstance().checkSessionCookie(response.headers);

        // Volley's headers map holds one value per name, so only a single Set-Cookie string is
        // copied into CookieManager.
        String cookie = response.headers.get("Set-Cookie");
        CookieManager.getInstance().setCookie( "http://www.store.example/", cookie );

        Log.i( TAG, "parseNetworkResponse() getCookie="+ CookieManager.getInstance().getCookie("http://www.store.example/") );

        return super.parseNetworkResponse(response);
    }
}
