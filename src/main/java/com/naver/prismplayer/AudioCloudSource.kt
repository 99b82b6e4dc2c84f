/*
 * Describes one audio item as a MediaSource that is built in one of two ways. Both constructors
 * pass audioId as the id, plus title, description and cover URL, with url, tag and data null, and
 * both ensure the analytics parameters carry that audioId. The legacy constructor takes
 * serviceType, kbps and drm directly and leaves audioCloudParams null. The other constructor takes
 * AudioCloudParams and derives drm from its type.
 */
package com.naver.prismplayer

import com.naver.prismplayer.Player.ApiStage
import com.naver.prismplayer.api.audioplatform.AudioCloudParams
import com.naver.prismplayer.api.audioplatform.AudioPlayHistoryParams
import com.naver.prismplayer.api.audioplatform.DrmAudioPlayParams

/**
 * 두 개의 생성자가 존재하며, [AudioCloudParams]를 받지 않는 생성자는 deprecate됨.
 *
 * @see [AudioCloudParams]
 */
class AudioCloudSource : MediaSource {
    /**
     * AudioCloud 파트너 키
     */
    val partnerKey: String

    /**
     * AudioCloud 호출 파라미터
     */
    val audioCloudParams: AudioCloudParams?

    /**
     * 서비스 타입
     */
    @Deprecated("AudioCloud 2.0 생성자 사용.")
    val serviceType: String?

    /**
     * Kbps 타입
     */
    @Deprecated("AudioCloud 2.0 생성자 사용.")
    val kbps: String?

    /**
     * 재생 히스토리 정보.
     */
    var playHistoryParams: AudioPlayHistoryParams?

    /**
     * 오디오 분석 파라미터. audioId가 항상 채워짐.
     */
    var audioAnalyticsParam :AudioAnalyticsParams?

    /**
     * API 스테이지
     */
    val apiStage: ApiStage

    /**
     * 서비스 ID
     */
    val serviceId: Int?

    /**
     * AudioCloud DRM을 사용하는지 여부.
     */
    @Deprecated("AudioCloud 2.0 생성자 사용.")
    val drm : Boolean

    /**
     * Legacy path: every setting comes from a separate argument, and audioCloudParams stays null.
     */
    @Deprecated("AudioCloud 2.0 생성자 사용.")
    constructor(
        audioId: String,
        partnerKey: String,
        title: String? = null,
        description: String? = null,
        coverUrl: String? = null,
        serviceType: String? = null,
        kbps: String? = null,
        playHistoryParams: AudioPlayHistoryParams? = null,
        audioAnalyticsParam: AudioAnalyticsParams? = null,
        apiStage: ApiStage = ApiStage.RELEASE,
        serviceId: Int? = null,
        drm: Boolean = false
    ) : super(audioId, null, null, null, title, description, coverUrl) {
        this.partnerKey = partnerKey
        this.serviceType = serviceType
        this.kbps = kbps
        this.playHistoryParams = playHistoryParams
        // Given params are copied with audioId overwritten, so passing one built for "a" into a
        // source for "b" yields a copy holding "b"; when none is given, a fresh one is made.
        this.audioAnalyticsParam = audioAnalyticsParam?.copy(audioId = audioId)
            ?: AudioAnalyticsParams(audioId = audioId)
        this.apiStage = apiStage
        this.serviceId = serviceId
        this.drm = drm
        // A null audioCloudParams therefore marks an object built by this constructor.
        this.audioCloudParams = null
    }

    constructor(
        audioId: String,
        partnerKey: String,
        audioCloudParams: AudioCloudParams,
        title: String? = null,
        description: String? = null,
        coverUrl: String? = null,
        playHistoryParams: AudioPlayHistoryParams? = null,
        audioAnalyticsParam: AudioAnalyticsParams? = null,
        apiStage: ApiStage = ApiStage.RELEASE,
        serviceId: Int? = null
    ) : super(audioId, null, null, null, title, description, coverUrl) {
        this.partnerKey = partnerKey
        this.audioCloudParams = audioCloudParams
        this.playHistoryParams = playHistoryParams
        this.audioAnalyticsParam = audioAnalyticsParam?.copy(audioId = audioId)
            ?: AudioAnalyticsParams(audioId = audioId)
        this.apiStage = apiStage
        this.serviceId = serviceId
        // drm is true only when the params object is a DrmAudioPlayParams or a subtype of it; any
        // other params give false.
        this.drm = audioCloudParams is DrmAudioPlayParams
        // These legacy fields have no value on this path and are always null.
        this.serviceType = null
        this.kbps = null
    }
}
