/*
 * Holds one DASH representation: its id, media track, content protection, base URL, time offset
 * and optional segment addressing. The typed properties cast segmentInfo to one of three segment
 * kinds. Each returns null when segmentInfo is absent or of another kind.
 */
package com.naver.prismplayer.api.playinfo.dash

import com.naver.prismplayer.ContentProtection
import com.naver.prismplayer.player.playback.MediaTrack

class Representation(
        val id: String,
        val baseURL: BaseURL? = null,
        val track: MediaTrack,
        val contentProtections: List<ContentProtection>? = null,
        val presentationTimeOffsetUs: Long = 0L,
        val inbandEventStreams: List<Descriptor>? = null,
        val segmentInfo: SegmentInfo? = null,
        val manifestUrl: String? = null) {

    /**
     * True only when segmentInfo is one of the three kinds exposed below. The value is computed
     * once, on first read.
     */
    val isSegmented by lazy {
        segmentInfo != null && (segmentInfo is SingleSegmentBase || segmentInfo is SegmentTemplate || segmentInfo is SegmentList)
    }
    val segmentList: SegmentList?
        get() = segmentInfo as? SegmentList
    val segmentTemplate: SegmentTemplate?
        get() = segmentInfo as? SegmentTemplate
    val singleSegmentBase: SingleSegmentBase?
        get() = segmentInfo as? SingleSegmentBase

    companion object {
        const val REVISION_ID_DEFAULT = -1L
    }
}
