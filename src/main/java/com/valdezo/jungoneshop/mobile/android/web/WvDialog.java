/*
 * Dialog that holds a new JavaScript-enabled WebView sized to fill the window. The code that opens
 * it takes that WebView from getWebView to load the popup's page. A close request from that page
 * dismisses the dialog.
 */
package com.valdezo.jungoneshop.mobile.android.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Popup window of the page: a dialog holding its own WebView, closed when the page in it closes
 * its window.
 */
public class WvDialog extends Dialog {
    private WebView mWebView;

    public WvDialog( Context context, Activity avt ) {
        super(context);
        setOwnerActivity(avt);

        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow( WebView window ) {
                dismiss();
            }
        });
        setContentView(mWebView);
        // Set after setContentView so the dialog spans the full screen instead of wrapping its
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public WebView getWebView() {
        return mWebView;
    }
}
