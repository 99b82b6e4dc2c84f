/*
 * Describes one playable media item: its stream sets, text and audio tracks, metadata, manifest
 * and live flag. The ad flag, media id and start position are not stored as separate state but
 * read and written through the mutable extra map under the keys in Extras. Because copy takes no
 * parameters for them, they reach a copy only through the extra map handed to it, which by default
 * is this source's own map.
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

/**
 * Implementations supply the abstract members and copy, while coverImage and features default to
 * resource's cover image and MediaFeature.defaultFeatures().
 */
interface MediaSource {

    /**
     * 스트림 셋
     */
    val streamSets: List<StreamSet>

    /**
     * 멀티 트랙 URL 템플릿
     */
    val multiTrackUrlTemplate: String?

    /**
     * 텍스트 트랙
     */
    val textTracks: List<MediaText>?

    /**
     * 트랙 오디오 노멀라이즈
     */
    val audioNormalizeParam: AudioNormalizeParam?

    /**
     * 선택 트랙
     */
    var selectedTrack: Map<Int, String?>

    /**
     * 시작 스트림
     */
    val startStream: StartStream?

    /**
     * 미디어 메타
     */
    val meta: MediaMeta?

    /**
     * 미디어 리소스
     */
    val resource: MediaResource?

    /**
     * 미디어 디멘전
     */
    val dimension: Dimension

    /**
     * 매니패스트 리소스
     */
    var manifestResource: ManifestResource?

    /**
     * 라이브 인지 여부
     */
    val isLive: Boolean

    /**
     * 광고 인지 여부
     */
    var isAd: Boolean
        get() = extra[Extras.EXTRA_AD] == true
        set(value) {
            // Reads true only when the stored value equals Boolean true, so a missing key or any
            // other value reads false.
            extra[Extras.EXTRA_AD] = value
        }

    /**
     * 커버 이미지 유알엘
     */
    val coverImage: Uri? get() = resource?.coverImage

    /**
     * 미디어 피쳐스
     */
    val features: Set<MediaFeature> get() = MediaFeature.defaultFeatures()

    /**
     * 확장
     */
    val extra: MutableMap<String, Any?>

    /**
     * 미디어 아이디
     */
    var mediaId: String?
        get() = extra[Extras.EXTRA_CACHE_KEY] as? String
        set(value) {
            // The safe cast makes a non-String value stored under this key read as null instead of
            // throwing.
            extra[Extras.EXTRA_CACHE_KEY] = value
        }

    /**
     * 시작 포지션
     */
    var startPosition: Long
        get() = extra[Extras.EXTRA_START_POSITION_KEY] as? Long ?: 0
        set(value) {
            // The getter needs a Long: storing 3000L reads back 3000, while an Int 3000 fails the
            // safe cast and reads 0, as does a missing key.
            extra[Extras.EXTRA_START_POSITION_KEY] = value
        }

    /**
     * 선택 트랙 그룹 인덱스
     */
    var selectedTrackGroupIndex: Int

    /**
     * 지정한 값으로 바꾼 복사본 생성
     */
    fun copy(
        streamSets: List<StreamSet> = this.streamSets,
        multiTrackUrlTemplate: String? = this.multiTrackUrlTemplate,
        textTracks: List<MediaText>? = this.textTracks,
        audioNormalizeParam: AudioNormalizeParam? = this.audioNormalizeParam,
        selectedTrackGroup: Map<Int, String?> = this.selectedTrack,
        startStream: StartStream? = this.startStream,
        meta: MediaMeta? = this.meta,
        resource: MediaResource? = this.resource,
        dimension: Dimension = this.dimension,
        manifestResource: ManifestResource? = this.manifestResource,
        isLive: Boolean = this.isLive,
        features: Set<MediaFeature> = this.features,
        extra: MutableMap<String, Any?> = this.extra
    ): MediaSource

    /**
     * Keys in the extra map, where the defaulted accessors above keep their values.
     */
    object Extras {
        const val EXTRA_CACHE_KEY = "extra_player_cache_key"
        const val EXTRA_START_POSITION_KEY = "extra_start_position_key"
        const val EXTRA_DEFAULT_OFFSET_KEY = "extra_start_offset_key"
        const val EXTRA_AD = "extra_ad"
    }


    /**
     * 미디어 소스 팩토리
     */
    interface Factory {
        /**
         * Takes no arguments, so anything a new source needs must already be held by the factory.
         */
        fun create(): MediaSource
    }
}
