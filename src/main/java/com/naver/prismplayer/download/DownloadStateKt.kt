/*
 * Null-safe state checks on an ExoPlayer Download; a null Download yields false.
 */
package com.naver.prismplayer.download

import com.google.android.exoplayer2.offline.Download

val Download?.isCompleted
    get() = this?.state == Download.STATE_COMPLETED

val Download?.isRemoving
    get() = this?.state == Download.STATE_REMOVING
