package com.naver.prismplayer.playback

import com.naver.prismplayer.MediaFeature

/**
 * 재시작 시 사용하는 파라미터다.
 *
 * 필드 의미:
 * - [deniedFeatures]: 거절된 feature 집합.
 * - [positionMs]: position (ms).
 * - [extras]: 확장 세팅.
 * - [hint]: 재시작 원인에 대한 힌트.
 */
internal data class RestartParams(
    val deniedFeatures: Set<MediaFeature> = emptySet(),
    val positionMs: Long = 0L,
    val extras: Map<String, Any> = emptyMap(),
    val hint: String = ""
)
