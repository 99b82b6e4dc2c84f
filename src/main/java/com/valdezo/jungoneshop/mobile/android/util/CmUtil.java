/*
 * Gathers app helpers for device identity, hashing, version comparison, bitmap sample sizing,
 * connectivity, screen size, date text and store launch. One shared instance lives in a static
 * field that the constructor fills, so getInstance and plain construction both set it. Device
 * identity takes two steps. getUniqueDeviceId returns the id stored under "DEVICEID" through
 * CmPrefers. Only when that value is empty does it derive a new one through getDevId and store it,
 * so later calls return the same id.
 */
package com.valdezo.jungoneshop.mobile.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class CmUtil {
    private final String TAG = "CmUtil";                                // 태그
    private CmLog Log = CmLog.getInstance(false);
    /**
     * Shared instance. The constructor assigns itself here, so each new CmUtil replaces the one
     * getInstance returns.
     */
    private static CmUtil _mCmUtil;

    public CmUtil() {
        _mCmUtil = this;
    }

    /**
     * MD5 hash of the device id, or a random UUID when it is unavailable
     */
    private String getDevId(Context context) {
        Log.i(TAG, "getDevId()");

        String strDeviceId = "";

        try {
            String strDevId = "";

            // From API 23 (M) the ANDROID_ID secure setting is used. Older releases read the
            // telephony device id, which throws SecurityException without phone-state permission;
            // the outer catch turns that into a random id.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                strDevId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            else {
                TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                strDevId = tMgr.getDeviceId();
            }

            Log.i(TAG, "devId="+strDevId);

            // A null id makes this length call throw, which lands in the outer catch. So both a
            // null and an empty id end up as a random UUID.
            if (strDevId.length() > 0) {
                try {
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    md.update(strDevId.getBytes(), 0, strDevId.length());

                    BigInteger bigInt = new BigInteger(1, md.digest());
                    // Signum 1 makes BigInteger read the 16-byte digest as non-negative.
                    // toString(16) then gives lowercase hex without leading zeros, so the text can
                    // be shorter than 32 characters: a digest starting with byte 0x0F gives 31.
                    String str = bigInt.toString(16);
                    Log.i(TAG, "str="+str);

                    strDeviceId = str;
                } catch (NoSuchAlgorithmException e) {
                    Log.e(TAG, "NoSuchAlgorithmException", e);
                    strDeviceId = UUID.randomUUID().toString();
                } catch (Exception e) {
                    Log.e(TAG, "Exception", e);
                    strDeviceId = UUID.randomUUID().toString();
                }
            }
            else {
                strDeviceId = UUID.randomUUID().toString();
            }

            // Removes the hyphens a UUID fallback carries (36 characters down to 32), so every
            // path returns plain hex. An MD5 hex string has none to remove.
            strDeviceId = strDeviceId.replaceAll("-", "");
        } catch (SecurityException e) {
            Log.e(TAG, "SecurityException", e);
            strDeviceId = UUID.randomUUID().toString().replaceAll("-", "");
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
            strDeviceId = UUID.randomUUID().toString().replaceAll("-", "");
        }

        return strDeviceId;
    }

    public static CmUtil getInstance() {
        if( _mCmUtil == null ) {
            // The constructor's side effect fills _mCmUtil, so the new object need not be kept
            // here.
            new CmUtil();
        }

        return _mCmUtil;
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request, for
     * use as BitmapFactory.Options.inSampleSize. outWidth and outHeight must already be filled.
     * Example: 4000x3000 with request 1000x750 halves to 2000x1500. 2000/1 > 1000 and 1500/1 >
     * 750, so it doubles to 2. Then 2000/2 is not above 1000, so the result is 2.
     */
    public int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight ) {
        int inSampleSize = 1;

        final int height = options.outHeight;
        final int width = options.outWidth;

        // An image within the request on both sides keeps 1, meaning no downscaling.
        if( height > reqHeight || width > reqWidth ) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while( (halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth ) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public void calltoMarket( Context context ) {
        // Builds a market: URI with this app's package name, so the store opens on this app's own
        // page.
        Uri marketLaunch = Uri.parse("market://details?id="+context.getPackageName());
        Intent intent = new Intent( Intent.ACTION_VIEW, marketLaunch );
        context.startActivity(intent);
    }

    /**
     * Both versions are compared part by part as numbers. The result is 1 only when the server
     * version is larger, and 0 when it is equal or smaller. Null input, input shorter than five
     * characters, or a non-numeric part up to the first difference gives -1. Example: "1.1.0" vs
     * "1.0.10" is 1 > 0 in the second part, so 1.
     */
    public int compareVersion( String sVer, String appVer ) {
        Log.i(TAG, "compareVersion() sVer="+sVer+" appVer="+appVer);

        if( sVer == null || appVer == null ) {
            return -1;
        }

        if( sVer.length() >= 5 && appVer.length() >= 5 ) {
            try {
                String[] sParts = sVer.split("\\.");
                String[] aParts = appVer.split("\\.");

                // The first part that differs decides; a missing part counts as 0.
                int iS = 0, iA = 0;
                for( int i = 0; i < Math.max(sParts.length, aParts.length) && iS == iA; i++ ) {
                    iS = i < sParts.length ? Integer.parseInt(sParts[i]) : 0;
                    iA = i < aParts.length ? Integer.parseInt(aParts[i]) : 0;
                }

                Log.i(TAG, "compareVersion() iS="+iS+" iA="+iA);

                if( iS > iA ) {
                    // Update case
                    return 1;
                }
                else if( iS == iA ) {
                    return 0;
                }
                else if( iS < iA ) {
                    return 0;
                }
            } catch( Exception e ) {
                Log.e(TAG, "Exception", e);
            }
        }

        return -1;
    }

    /**
     * Hashes the text's default-charset bytes with SHA-256 and returns 64 lowercase hex
     * characters. Returns null when the algorithm is unavailable.
     */
    public String encodeSHA256( String text ) {
        Log.i(TAG, "encodeSHA256() entered");

        String encode = null;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(text.getBytes());
            byte byteData[] = md.digest();

            StringBuffer sb = new StringBuffer();

            for( int i = 0; i < byteData.length; i++ ) {
                // Adding 256 gives a value from 0x100 to 0x1FF, which always has three hex digits.
                // substring(1) keeps the last two, so a leading zero is kept: byte 0x0A gives 266,
                // then "10a", then "0a".
                sb.append( Integer.toString((byteData[i]&0xFF)+256, 16).substring(1) );
            }

            encode = sb.toString();
        } catch( NoSuchAlgorithmException e ) {
            Log.e(TAG, "NoSuchAlgorithmException", e);
        }

        return encode;
    }

    public String getAppVersion( Context context ) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );

            // versionName comes from the manifest. Any lookup failure falls through to the empty
            // string below.
            return packageInfo.versionName;
        } catch( PackageManager.NameNotFoundException e ) {
            Log.e(TAG, "NameNotFoundException", e);
        } catch( Exception e ) {
            Log.e(TAG, "Exception", e);
        }

        return "";
    }

    /**
     * 네트워크 상태 조회
     */
    public String getConnectivityStatus( Context context ) {
        Log.i(TAG, "getConnectivityStatus()");

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // "NOT" is returned both when there is no active network and for any active type other
        // than Wi-Fi or mobile.
        if( null != activeNetwork ) {
            if( activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ) {
                return "WIFI";
            }

            if( activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE ) {
                return "MOBILE";
            }
        }

        return "NOT";
    }

    /**
     * 단말기 정보 - Model
     */
    public String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Returns the value under key, with non-string values converted by getString. Returns null
     * when the key is missing or anything throws, since every exception is swallowed.
     */
    public String getJSONString( JSONObject json, String key ) {
        String rtn = null;
        try {
            rtn = json.getString(key);
        } catch( Exception e ) {;}

        return rtn;
    }

    /**
     * 단말기 정보 - Manufacturer
     */
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public int[] getScreenSize( Context context ) {
        // The context must be an Activity, because it is cast to reach the window manager. The
        // result is {widthPixels, heightPixels} of the default display.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        int[] size = {0,0};

        size[0] = dm.widthPixels;
        size[1] = dm.heightPixels;

        return size;
    }

    /**
     * 오늘 날짜
     */
    public String getToday() {
        // Formats today's date as year, month and day, each followed by a Korean unit character,
        // in the device's default locale. A new formatter is built on each call.
        SimpleDateFormat mSimpleDate = new SimpleDateFormat("yyyy년 MM월 dd일", Locale.getDefault());
        return mSimpleDate.format( new Date() );
    }

    public String getUniqueDeviceId( Context context ) {
        Log.i(TAG, "getUniqueDeviceId()");

        String udid = CmPrefers.readCmPrefer( context, "DEVICEID" );

        // Only a first run, or a run after the preference is cleared, reaches id generation.
        if( udid.length() == 0 ) {
            udid = getDevId(context);
            if( udid.length() == 0 ) {
                udid = UUID.randomUUID().toString().replaceAll("-", "");
            }

            // Persisting here keeps the id stable. The MD5 branch would give the same value again,
            // but a UUID fallback would differ on each call.
            CmPrefers.writeCmPrefer( context, "DEVICEID", udid );
        }

        return udid;
    }
}
