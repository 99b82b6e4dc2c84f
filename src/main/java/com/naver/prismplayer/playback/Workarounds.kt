/*
 * Workaround flags, most of them chosen by the device API level.
 */
package com.naver.prismplayer.playback

import android.os.Build

/**
 * 렌더링이 제대로 동작하지 않는 문제가 있다.
 */
internal val WORKAROUND_BROKEN_RENDERING = Build.VERSION.SDK_INT < Build.VERSION_CODES.M

internal val WORKAROUND_PREVENT_BLACK_SCREEN_AFTER_SCREEN_OFF_ON = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

/**
 * Computed on first access; true for API 27 and lower.
 */
internal val WORKAROUND_CANT_HLS by lazy {
    Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1
}

internal val WORKAROUND_ALLOW_VIDEO_TRACK_NULL = true

/**
 * With (true, 150) this gives false; with (false, 0) or (true, 201) it gives true.
 */
internal val WORKAROUND_BUSY_POSITION_SYNC: (Boolean, Long) -> Boolean = { isPlaying, elapsed ->
    isPlaying.not() || elapsed > 200L
}

internal val WORKAROUND_STOP_ADS_DURING_REMOTE_PLAYBACK = true
