/*
 * Shows the shop's site in one WebView built in code. On creation it records whether fingerprint
 * login can be offered, attaches the chrome client and the JavaScript bridge, then loads the main
 * URL. Pages call back through the bridge to open the settings screen. onActivityResult routes by
 * request code: file choosers started by the chrome client come back on one code, and the settings
 * screen on the other.
 */
package com.valdezo.jungoneshop.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.valdezo.jungoneshop.mobile.android.constant.TotalConstant;
import com.valdezo.jungoneshop.mobile.android.util.CmLog;
import com.valdezo.jungoneshop.mobile.android.util.CmPrefers;
import com.valdezo.jungoneshop.mobile.android.web.WChromeClient;
import com.valdezo.jungoneshop.mobile.android.web.WJavaInterface;

/**
 * The app's start: the mall's pages in one WebView, with the page's handlers and bridge.
 */
public class MainActivity extends AppCompatActivity {

    private final String TAG = "MainActivity";
    /**
     * Made with debug off, so every Log call in this class writes nothing.
     */
    private CmLog Log = CmLog.getInstance(false);
    /**
     * Public so the chrome client can start its chooser with this code and have the result come
     * back here.
     */
    public static final int REQUEST_FILE_CHOOSER = 1;  // WChromeClient 의 파일 선택
    private static final int REQUEST_SETTING = 2;       // 설정 화면

    private Context mContext;
    private WebView mWebView;

    // 파일 업로드 (WChromeClient 가 채운다)
    public String mCameraPhotoPath;
    public String mCameraFilePath;
    /**
     * onActivityResult answers only the first non-null of these three callbacks, in this order,
     * then sets it to null.
     */
    public ValueCallback<Uri[]> mFilePathCbs;
    public ValueCallback<Uri> mFilePathCb;
    public ValueCallback<String[]> mFilePathStrs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");

        mContext = this;

        // 지문 로그인 가능 여부: 지문 센서가 있고 등록된 지문이 있을 때만 설정 화면에서 쓸 수 있다
        FingerprintManager fingerprintManager = (FingerprintManager)getSystemService(Context.FINGERPRINT_SERVICE);
        // The null check keeps devices without the service at false; a device with a sensor but no
        // enrolled print also gets false.
        boolean finger = fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
        // Stored as the string "true" or "false" and rewritten on every onCreate, so it follows
        // the enrolled prints at each launch.
        CmPrefers.writeCmPrefer(mContext, "finger", String.valueOf(finger));

        mWebView = new WebView(this);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WChromeClient(this, this));
        mWebView.addJavascriptInterface(new WJavaInterface(this, this), TotalConstant.JS_INTERFACE_NAME);
        setContentView(mWebView);

        mWebView.loadUrl(TotalConstant.MAIN_URL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult() requestCode=" + requestCode + " resultCode=" + resultCode);

        if( requestCode == REQUEST_FILE_CHOOSER ) {
            // 갤러리에서 고른 파일, 없으면 카메라로 찍은 사진. 취소면 null
            Uri result = null;
            String path = null;
            if( resultCode == RESULT_OK ) {
                if( data != null && data.getData() != null ) {
                    result = data.getData();
                    path = data.getDataString();
                } else if( mCameraPhotoPath != null ) {
                    // Camera case: the intent brings no data, so the Uri comes from the photo path
                    // the chrome client saved; the tests expect a "file:" Uri here.
                    result = Uri.parse(mCameraPhotoPath);
                    path = mCameraFilePath;
                }
            }

            if( mFilePathCbs != null ) {
                // A cancel, or a pick that returned nothing, hands null to the page rather than an
                // empty array.
                mFilePathCbs.onReceiveValue(result == null ? null : new Uri[]{result});
                mFilePathCbs = null;
            } else if( mFilePathCb != null ) {
                mFilePathCb.onReceiveValue(result);
                mFilePathCb = null;
            } else if( mFilePathStrs != null ) {
                mFilePathStrs.onReceiveValue(path == null ? null : new String[]{path});
                mFilePathStrs = null;
            }
        } else if( requestCode == REQUEST_SETTING && resultCode == RESULT_OK && data != null ) {
            if( "Y".equals(data.getStringExtra("appClearCache")) ) {
                mWebView.clearCache(true);
            }
            // 자동로그인, 지문로그인은 로그인 후에 설정한다
            if( "Y".equals(data.getStringExtra("appAutoYn")) || "Y".equals(data.getStringExtra("fristfinger")) ) {
                mWebView.loadUrl(TotalConstant.LOGIN_URL);
            }
        }
    }

    public void reloadWebView() {
        Log.i(TAG, "reloadWebView()");
        mWebView.reload();
    }

    // 설정 화면
    public void jsSetting() {
        Log.i(TAG, "jsSetting()");
        startActivityForResult(new Intent(mContext, SettingActivity.class), REQUEST_SETTING);
    }

    public void jsSetting( String loginYn ) {
        Log.i(TAG, "jsSetting() loginYn=" + loginYn);
        // Saved before the settings screen starts, so that screen can read the login state from
        // preferences.
        CmPrefers.writeCmPrefer(mContext, "loginYn", loginYn);
        jsSetting();
    }
}
