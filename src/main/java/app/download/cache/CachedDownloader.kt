/*
 * Downloads one byte range of a media URI into a cache. When the range does not start at zero, it
 * first downloads bytes 0 to moovLength. Each step builds a media item with a clip range and a key
 * from CacheKeys, then calls a SegmentDownloader, one after another. The running segment is kept
 * in activeDownloader so that cancel and remove can reach it, and the canceled flag is checked
 * before each step.
 */
package app.download.cache

import android.net.Uri
import app.download.cachekey.CacheKeys
import com.google.android.exoplayer2.offline.b0
import m.d.a.c.k5.f1.e.d
import m.d.a.c.p3
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

class CachedDownloader(
    private val id: String,
    private val uri: Uri,
    private val moovLength: Long,
    private val position: Long,
    private val length: Long,
    private val cacheDataSourceFactory: d,
    private val executor: Executor
) : b0 {
    /**
     * Set by cancel and never cleared, so a canceled instance will not start downloading again.
     */
    val canceled = AtomicBoolean(false)

    /**
     * Volatile so that a cancel on another thread sees the segment in progress.
     */
    @Volatile
    var activeDownloader: b0? = null

    override fun a(progressListener: b0.a?) {
        if (canceled.get()) return

        // The clip end is position + length, or Long.MIN_VALUE when length is Long.MIN_VALUE; e.g.
        // position 1000 and length 500 give end 1500.
        val mediaItem = p3.c()
            .D(id)
            .L(uri)
            .k(
                p3.d.a()
                    .k(position)
                    .h(if (length != Long.MIN_VALUE) position + length else Long.MIN_VALUE)
                    .f()
            )
            .l(
                CacheKeys.cacheKey(
                    uri,
                    id
                )
            )
            .a()

        // At position 0 only one segment is downloaded; otherwise the 0..moovLength range is
        // fetched before the requested range.
        if (position == 0L) {
            val seg = SegmentDownloader(mediaItem, cacheDataSourceFactory, executor)
            activeDownloader = seg
            seg.a(progressListener)
            // The single segment stays active after it finishes
            return
        } else {
            // Copies the main item, keeping its id, uri and cache key, but replaces the range with
            // 0 to moovLength.
            val moovItem = mediaItem.b()
                .k(
                    p3.d.a()
                        .k(0L)
                        .h(moovLength)
                        .f()
                )
                .a()
            val moovSegment = SegmentDownloader(moovItem, cacheDataSourceFactory, executor)
            activeDownloader = moovSegment
            moovSegment.a(progressListener)

            // Skips the main segment if cancel ran during the moov download.
            if (canceled.get()) return

            val mainSegment = SegmentDownloader(mediaItem, cacheDataSourceFactory, executor)
            activeDownloader = mainSegment
            mainSegment.a(progressListener)
        }

        // Reached only by the two-segment path.
        activeDownloader = null
    }

    override fun cancel() {
        canceled.set(true)
        activeDownloader?.cancel()
        activeDownloader = null
    }

    /**
     * Only the active segment is removed; after the two-segment path it is null, so nothing is
     * removed.
     */
    override fun remove() {
        activeDownloader?.remove()
    }
}
