/*
 * Renders one HLS media segment as playlist lines: an optional #EXTINF duration, skipped for the
 * negative default, an optional #EXT-X-BYTERANGE, then the path.
 */
package com.naver.prismplayer.hls

import java.util.Locale

class MediaSegment(
    val path: String,
    val startTimeMs: Long = -Long.MAX_VALUE,
    var durationSeconds: Double = -Long.MAX_VALUE.toDouble(),
    val useByteRange: Boolean = false,
    val startByteOffset: Long = -1L,
    val segmentFileSize: Long = -1L,
    val previousSegmentEndOffset: Long = -1L
) : PlaylistSegment() {
    override fun toPlaylistString() = buildString {
        if (durationSeconds > 0.0) {
            val duration = String.format(Locale.US, "%.6f", durationSeconds)
            append("#EXTINF:$duration,")
        }
        if (useByteRange) {
            append("\n#EXT-X-BYTERANGE:$segmentFileSize")
            // The @offset is left out when this segment starts right after the previous one, e.g.
            // previous end 999 and start 1000.
            if (previousSegmentEndOffset + 1 != startByteOffset) {
                append("@$startByteOffset")
            }
        }
        append('\n').append(path)
    }
}
