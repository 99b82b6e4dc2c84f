/*
 * Picks the VOD play API PlayUri for a deployment stage, an API version and a region. Three
 * stage-keyed maps, each built on first use, hold the choices. uriOf chooses one map and looks up
 * the stage, and hmacOf reuses that lookup.
 */
package com.naver.prismplayer.api

import com.naver.prismplayer.ApiStage
import com.naver.prismplayer.id3.PlayUri
import com.naver.prismplayer.id3.RegionUtil

object VodPlayUri {
    private val playApi2Map by lazy {
        mapOf(
            ApiStage.DEV to PlayUri.VOD_DEV_2,
            ApiStage.QA to PlayUri.VOD_QA_2,
            ApiStage.STAGING to PlayUri.VOD_STAGING_2,
            ApiStage.REAL to PlayUri.VOD_REAL_2)
    }

    private val japanPlayApi2Map by lazy {
        mapOf(
            ApiStage.DEV to PlayUri.VOD_JAPAN_DEV_2,
            ApiStage.QA to PlayUri.VOD_JAPAN_QA_2,
            ApiStage.STAGING to PlayUri.VOD_JAPAN_STAGING_2,
            ApiStage.REAL to PlayUri.VOD_JAPAN_REAL_2)
    }

    private val playApi3Map by lazy {
        mapOf(
            ApiStage.DEV to PlayUri.VOD_DEV_3,
            ApiStage.QA to PlayUri.VOD_QA_3,
            ApiStage.STAGING to PlayUri.VOD_STAGING_3,
            ApiStage.REAL to PlayUri.VOD_REAL_3)
    }

    /**
     * Always asks for version 2 with the default region, so a Japan default region reads hmac from
     * the Japan URI. Returns null when the chosen map has no entry for the stage.
     */
    fun hmacOf(apiStage: ApiStage): String? {
        return uriOf(apiStage, 2)?.hmac()
    }

    // Version 3 has a single map; version 2 switches to the Japan map by region.
    fun uriOf(apiStage: ApiStage, version: Int, region: String? = RegionUtil.defaultRegion()): PlayUri? =
        if (version == 3) playApi3Map[apiStage]
        else if (RegionUtil.isJapan(region)) japanPlayApi2Map[apiStage]
        else playApi2Map[apiStage]
}
