/*
 * Reads a StreamMetaInfo stored in an AdItem's extras under EXTRA_STREAM_META_INFO, and exposes it
 * with its channel, current event and type.
 */
package com.naver.prismplayer.ad

const val NLIVE_CAST_SYSTEM = "ncast.advertisement"

const val EXTRA_STREAM_META_INFO = "EXTRA_STREAM_META_INFO_KEY"

/**
 * The safe cast makes each getter return null when the extra is missing or holds another type.
 */
val AdItem.channel: String?
    get() = (extras[EXTRA_STREAM_META_INFO] as? StreamMetaInfo)?.channel

val AdItem.currentEvent: String?
    get() = (extras[EXTRA_STREAM_META_INFO] as? StreamMetaInfo)?.currentEvent

val AdItem.streamMetaInfo: StreamMetaInfo?
    get() = extras[EXTRA_STREAM_META_INFO] as? StreamMetaInfo

val AdItem.streamMetaType: StreamMetaType?
    get() = (extras[EXTRA_STREAM_META_INFO] as? StreamMetaInfo)?.streamMetaType
