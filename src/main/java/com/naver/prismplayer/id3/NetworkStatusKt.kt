/*
 * Reads network, background-restriction and power-saving state from a Context's system services.
 * Each getter returns a fixed default (-1 or false) instead of throwing an Exception when the
 * service is missing, the API level is too low, or the call fails. toStatusName turns the
 * restrict-background code into a readable label.
 */
package com.naver.prismplayer.id3

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.PowerManager
import androidx.core.content.getSystemService
import androidx.core.net.ConnectivityManagerCompat

/**
 * Returned by restrictBackgroundStatus when no status can be read; toStatusName shows it as
 * UNKNOWN(-1).
 */
private const val UNKNOWN = -1

val Context.restrictBackgroundStatus: Int
    get() = try {
        getSystemService<ConnectivityManager>()?.run {
            ConnectivityManagerCompat.getRestrictBackgroundStatus(this)
        } ?: UNKNOWN
    } catch (e: Exception) {
        UNKNOWN
    }

val Context.restrictBackgroundStatusString: String
    get() = toStatusName(restrictBackgroundStatus)

val Context.isActiveNetworkMetered: Boolean
    get() = try {
        getSystemService<ConnectivityManager>()?.run {
            isActiveNetworkMetered
        } ?: false
    } catch (e: Exception) {
        false
    }

val Context.isBackgroundRestricted: Boolean
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        try {
            getSystemService<ActivityManager>()?.isBackgroundRestricted
        } catch (e: Exception) {
            false
        }
    } else {
        false
    } ?: false

val Context.isIgnoringBatteryOptimizations: Boolean
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        try {
            getSystemService<PowerManager>()?.isIgnoringBatteryOptimizations(packageName)
        } catch (e: Exception) {
            false
        }
    } else {
        false
    } ?: false

val Context.isPowerSaveMode: Boolean
    get() = try {
        getSystemService<PowerManager>()?.run {
            isPowerSaveMode
        } ?: false
    } catch (e: Exception) {
        false
    }

fun toStatusName(status: Int): String = when (status) {
    ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED -> "DISABLED"
    ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED -> "WHITELISTED"
    ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED -> "ENABLED"
    else -> "UNKNOWN($status)"
}
