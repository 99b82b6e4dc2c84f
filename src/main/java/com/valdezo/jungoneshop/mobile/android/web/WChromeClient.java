/*
 * Connects the shop WebView to native UI. JavaScript alert, confirm and geolocation requests
 * become non-cancelable dialogs, and popup windows open inside a WvDialog's WebView. File inputs
 * go to a chooser that offers the gallery and, when possible, the camera. Every chooser entry
 * point stores its WebView callback, and any camera file paths, in fields of the host
 * MainActivity. The activity receives the result under REQUEST_FILE_CHOOSER. onShowFileChooser
 * first passes a runtime permission check through setPermission; the older openFileChooser and
 * showFileChooser forms open the chooser directly.
 */
package com.valdezo.jungoneshop.mobile.android.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.valdezo.jungoneshop.mobile.android.MainActivity;
import com.valdezo.jungoneshop.mobile.android.R;
import com.valdezo.jungoneshop.mobile.android.util.CmImageRealPath;
import com.valdezo.jungoneshop.mobile.android.util.CmLog;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class WChromeClient extends WebChromeClient {
    private final String TAG = "WChromeClient";                             // 태그
    private CmLog Log = CmLog.getInstance(false);

    private Context mContext;                                               // Context
    /**
     * Must be a MainActivity. The chooser paths cast it to store callbacks and photo paths and to
     * reload the WebView.
     */
    private Activity mAvt;                                                  // Activity

    public WChromeClient( Context context, Activity avt ) {
        super();
        mContext = context;
        mAvt = avt;
    }

    /**
     * 카메라 || 갤러리 선택
     */
    private void intentFileChooser( final Activity mAvt ) {
        Log.i(TAG, "intentFileChooser()");

        Intent takePictureIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
        // The camera option is offered only when some app handles image capture and a JPG file
        // could be created. Otherwise the chooser lists the gallery alone.
        if( takePictureIntent.resolveActivity(mAvt.getPackageManager()) != null ) {
            // Create the File
            File photoFile = null;

            try {
                photoFile = CmImageRealPath.createImageFileJPG();
            } catch( IOException e ) {
                Log.e(TAG, "IOException", e);
            }

            // MainActivity keeps both forms of the path for the result: a "file:"-prefixed string
            // and the plain absolute path.
            if( photoFile != null ) {
                ((MainActivity)mAvt).mCameraPhotoPath = "file:"+photoFile.getAbsolutePath();
                ((MainActivity)mAvt).mCameraFilePath = photoFile.getAbsolutePath();
                takePictureIntent.putExtra( "PhotoPath", ((MainActivity)mAvt).mCameraPhotoPath );
                // EXTRA_OUTPUT makes the camera app write its image into the file just created.
                takePictureIntent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile) );
            } else {
                takePictureIntent = null;
            }
        } else {
            takePictureIntent = null;
        }

        // The gallery pick is the chooser's main intent. The camera intent, if any, is added as an
        // extra initial entry.
        Intent contentSelectionIntent = new Intent( Intent.ACTION_GET_CONTENT );
        contentSelectionIntent.addCategory( Intent.CATEGORY_OPENABLE );

        contentSelectionIntent.setType("image/*");

        Intent[] intentArray;
        if( takePictureIntent != null ) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }

        Intent chooserIntent = new Intent( Intent.ACTION_CHOOSER );
        chooserIntent.putExtra( Intent.EXTRA_INTENT, contentSelectionIntent );
        chooserIntent.putExtra( Intent.EXTRA_TITLE, "이미지 선택" );
        chooserIntent.putExtra( Intent.EXTRA_INITIAL_INTENTS, intentArray );

        // The result returns to the activity's onActivityResult with REQUEST_FILE_CHOOSER, the same
        // code openFileChooser uses.
        mAvt.startActivityForResult( chooserIntent, MainActivity.REQUEST_FILE_CHOOSER );
    }

    /**
     * Checks storage and camera permissions through TedPermission before any chooser opens. On
     * grant it stores the callback and opens the chooser; on denial it answers the callback with
     * null.
     */
    private void setPermission( final ValueCallback<Uri[]> filePathCallback ) {
        PermissionListener permissionListener = new PermissionListener() {
            @Override public void onPermissionGranted() {
                // A pending earlier callback is answered with null before being replaced, so the
                // earlier file input is not left waiting.
                if( ((MainActivity)mAvt).mFilePathCbs != null ) {
                    ((MainActivity)mAvt).mFilePathCbs.onReceiveValue(null);
                }

                ((MainActivity)mAvt).mFilePathCbs = filePathCallback;
                intentFileChooser(mAvt);
            }

            @Override public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                // This request's callback is answered, as it never reaches the chooser.
                filePathCallback.onReceiveValue(null);

                ((MainActivity)mAvt).reloadWebView();

                CmImageRealPath.deleteTempImageFile();
            }
        };

        new TedPermission( mAvt )
            .setPermissionListener(permissionListener)
            .setDeniedMessage( mAvt.getResources().getString(R.string.permission_deny) )
            .setPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.CAMERA)
            .check();
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        Log.i(TAG, "getVisitedHistory() entered");
        super.getVisitedHistory(callback);
    }

    @Override
    public void onCloseWindow(WebView window) {
        Log.i(TAG, "onCloseWindow() entered");
        super.onCloseWindow(window);
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        Log.i(TAG, "onConsoleMessage2() entered");
        Log.i(TAG, "message="+message);
        Log.i(TAG, "lineNumber="+lineNumber);
        Log.i(TAG, "sourceID="+sourceID);

        super.onConsoleMessage(message, lineNumber, sourceID);
    }

    @TargetApi( Build.VERSION_CODES.FROYO )
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.i(TAG, "onConsoleMessage1() entered");
        Log.i(TAG, "lineNumber="+consoleMessage.lineNumber());
        Log.i(TAG, "messageLevel="+consoleMessage.messageLevel());
        Log.i(TAG, "message="+consoleMessage.message());

        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        Log.i(TAG, "onCreateWindow() dialog="+dialog+" url="+view.getUrl());

        // The page's new window opens inside a WvDialog. Its WebView goes to the transport before
        // sendToTarget, and returning true reports that the window was created.
        WvDialog alert = new WvDialog( mContext, mAvt);
        alert.show();

        WebView webView = alert.getWebView();
        WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
        transport.setWebView(webView);

        resultMsg.sendToTarget();

        return true;
    }

    @TargetApi( Build.VERSION_CODES.FROYO )
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        Log.i(TAG, "onExceededDatabaseQuota() entered");
        super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
    }

    @TargetApi( Build.VERSION_CODES.ECLAIR_0_1 )
    @Override
    public void onGeolocationPermissionsHidePrompt() {
        Log.i(TAG, "onGeolocationPermissionsHidePrompt() entered");
        super.onGeolocationPermissionsHidePrompt();
    }

    @TargetApi( Build.VERSION_CODES.ECLAIR_0_1 )
    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        Log.i(TAG, "onGeolocationPermissionsShowPrompt() entered");

        // Both answers pass retain false, so the choice is not remembered and the next request
        // from the origin prompts again. The dialog cannot be cancelled, so one of its buttons
        // always answers the callback.
        new AlertDialog.Builder(mContext)
            .setTitle("알림")
            .setMessage(origin + "\n위치 정보 사용을 허용하시겠습니까?")
            .setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke( origin, true, false );
                    }})
            .setNegativeButton(android.R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke( origin, false, false );
                    }})
            .setCancelable(false)
            .create()
            .show();
    }

    @TargetApi( Build.VERSION_CODES.ECLAIR_0_1 )
    @Override
    public void onHideCustomView() {
        Log.i(TAG, "onHideCustomView() entered");
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        Log.i(TAG, "onJsAlert() entered");

        // Returning true below makes the page wait on result. The only way out of the dialog is
        // OK, which confirms and resumes the script.
        new AlertDialog.Builder(mContext)
                .setTitle("알림")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }})
                .setCancelable(false)
                .create()
                .show();

        return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        Log.i(TAG, "onJsBeforeUnload() entered");
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        Log.i(TAG, "onJsConfirm() entered");

        // OK confirms and the negative button cancels, which the page's confirm() sees as true or
        // false.
        new AlertDialog.Builder(mContext)
            .setTitle("알림")
            .setMessage(message)
            .setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }})
            .setNegativeButton(android.R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }})
            .setCancelable(false)
            .create()
            .show();

        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        Log.i(TAG, "onJsPrompt() entered");
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged( WebView view, int newProgress ) {
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        Log.i(TAG, "onReceivedIcon() entered");
        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTitle( WebView view, String title ) {
        Log.i(TAG, "onReceivedTitle() entered");
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        Log.i(TAG, "onReceivedTouchIconUrl() entered");
        super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public void onRequestFocus(WebView view) {
        Log.i(TAG, "onRequestFocus() entered");
        super.onRequestFocus(view);
    }

    @TargetApi( Build.VERSION_CODES.ECLAIR_0_1 )
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        Log.i(TAG, "onShowCustomView() entered");
    }

    @Override
    public boolean onShowFileChooser( WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams ) {
        Log.i(TAG, "onShowFileChooser A>5, OS Version : " + Build.VERSION.SDK_INT);

        // Returning true tells WebView the callback will be answered: through the chooser when
        // permission is granted, or with null when it is denied.
        setPermission( filePathCallback );

        return true;
    }

    /**
     * Gallery-only path: unlike the other chooser paths, it offers no camera option, and like them
     * it runs no permission check.
     */
    public void openFileChooser( ValueCallback<Uri> uploadMsg ) {
        Log.i(TAG, "openFileChooser() A<3.0 OS Version : " + Build.VERSION.SDK_INT);

        ((MainActivity)mAvt).mFilePathCb = uploadMsg;

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        mAvt.startActivityForResult( i, MainActivity.REQUEST_FILE_CHOOSER );
    }

    /**
     * Passes an empty capture value. acceptType and capture are only logged, and the image chooser
     * opens regardless.
     */
    public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ) {
        Log.i(TAG, "openFileChooser() 3<A<4.1, OS Version : " + Build.VERSION.SDK_INT);
        this.openFileChooser(uploadMsg, acceptType, "");
    }

    /**
     * Stores the single-Uri callback and opens the camera-or-gallery chooser without the
     * permission check that onShowFileChooser runs.
     */
    public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType, String capture ) {
        Log.i(TAG, "openFileChooser : "+acceptType+"/"+capture);

        ((MainActivity)mAvt).mFilePathCb = uploadMsg;
        intentFileChooser(mAvt);
    }

    /**
     * Both showFileChooser forms store a String[] callback in MainActivity.mFilePathStrs and open
     * the same chooser. Their other arguments are ignored.
     */
    public void showFileChooser( ValueCallback<String[]> uploadMsg, FileChooserParams fileChooserParams ) {
        Log.i(TAG, "showFileChooser() A=4.4.2 #2 OS Version : " + Build.VERSION.SDK_INT);
        ((MainActivity)mAvt).mFilePathStrs = uploadMsg;
        intentFileChooser(mAvt);
    }

    public void showFileChooser( ValueCallback<String[]> uploadMsg, String acceptType, boolean isCapture ) {
        Log.i(TAG, "showFileChooser() A=4.4.2 #1 OS Version : " + Build.VERSION.SDK_INT);
        ((MainActivity)mAvt).mFilePathStrs = uploadMsg;
        intentFileChooser(mAvt);
    }
}
