/*
 * Wraps one MediaSource as the base of a concatenation. The primary constructor takes the base and
 * the ordered list separately, while the secondary one takes only the list and uses its first
 * element as the base. Reads and writes go straight to the base each time, so nothing is cached
 * here. The list is only stored, for callers to read through concatenatedSources.
 */
package com.naver.prismplayer.playback

import android.net.Uri
import com.naver.prismplayer.Dimension
import com.naver.prismplayer.ManifestResource
import com.naver.prismplayer.MediaFeature
import com.naver.prismplayer.MediaMeta
import com.naver.prismplayer.MediaResource
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.StartStream
import com.naver.prismplayer.StreamSet
import com.naver.prismplayer.playback.audio.AudioNormalizeParam

// Every MediaSource member is forwarded to baseSource.
class ConcatenatedSource(private val baseSource: MediaSource, val concatenatedSources: List<MediaSource> = emptyList()) : MediaSource {
    /**
     * concatenatedSources[0] throws IndexOutOfBoundsException on an empty list, so at least one
     * source is required; for the list [a, b], a becomes the base and both a and b stay in the
     * list.
     */
    constructor(concatenatedSources: List<MediaSource>) : this(concatenatedSources[0], concatenatedSources)

    /**
     * Setters write through to baseSource, so a change made here is seen by anyone holding
     * baseSource directly, and a change made there shows up here.
     */
    override var mediaId: String?
        get() = baseSource.mediaId
        set(value) {
            baseSource.mediaId = value
        }

    override var startPosition: Long
        get() = baseSource.startPosition
        set(value) {
            baseSource.startPosition = value
        }

    /**
     * Getters read baseSource on every access rather than capturing values at construction, so
     * later changes to the base appear immediately.
     */
    override val streamSets: List<StreamSet>
        get() = baseSource.streamSets
    override val startStream: StartStream?
        get() = baseSource.startStream
    override val resource: MediaResource?
        get() = baseSource.resource
    override val isLive: Boolean
        get() = baseSource.isLive
    override val extra: Map<String, Any?>
        get() = baseSource.extra
    override val features: Set<MediaFeature>
        get() = baseSource.features
    override val textTracks: List<MediaText>?
        get() = baseSource.textTracks
    override var manifestResource: ManifestResource?
        get() = baseSource.manifestResource
        set(value) {
            baseSource.manifestResource = value
        }
    override var isAd: Boolean
        get() = baseSource.isAd
        set(value) {
            baseSource.isAd = value
        }
    override val coverImage: Uri?
        get() = baseSource.coverImage
    override var selectedTrack: Map<Int, String?>
        get() = baseSource.selectedTrack
        set(value) {
            baseSource.selectedTrack = value
        }
    override var selectedTrackGroupIndex: Int
        get() = baseSource.selectedTrackGroupIndex
        set(value) {
            baseSource.selectedTrackGroupIndex = value
        }
    override val audioNormalizeParam: AudioNormalizeParam?
        get() = baseSource.audioNormalizeParam
    override val dimension: Dimension
        get() = baseSource.dimension
    override val meta: MediaMeta?
        get() = baseSource.meta
    override val multiTrackUrlTemplate: String?
        get() = baseSource.multiTrackUrlTemplate

    /**
     * The result is exactly what baseSource.copy returns, so it is not a ConcatenatedSource and
     * concatenatedSources is not carried into it.
     */
    override fun copy(
        streamSets: List<StreamSet>,
        multiTrackUrlTemplate: String?,
        textTracks: List<MediaText>?,
        audioNormalizeParam: AudioNormalizeParam?,
        selectedTrackGroup: Map<Int, String?>,
        startStream: StartStream?,
        meta: MediaMeta?,
        resource: MediaResource?,
        dimension: Dimension,
        manifestResource: ManifestResource?,
        isLive: Boolean,
        features: Set<MediaFeature>,
        extra: Map<String, Any?>
    ): MediaSource = baseSource.copy(streamSets, multiTrackUrlTemplate, textTracks, audioNormalizeParam, selectedTrackGroup, startStream,
        meta, resource, dimension, manifestResource, isLive, features, extra)
}
