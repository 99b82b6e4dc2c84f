package com.valdezo.jungoneshop.mobile.android.util;

import android.content.Context;

/**
 * The app's saved settings, all in one preferences file.
 */
public class CmPrefers {
    private static final String PREFER_NAME = "JungoneShopPrefer";

    /**
     * Returns "" when nothing is saved under the key.
     */
    public static String readCmPrefer( Context context, String key ) {
        return context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void writeCmPrefer( Context context, String key, String value ) {
        context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
