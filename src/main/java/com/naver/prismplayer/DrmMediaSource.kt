package com.naver.prismplayer

import o.a.k0

/**
 * A media source for DRM.
 *
 * @property baseSource the wrapped source
 * @property token a DRM token
 * @property licenseUrl a DRM license url
 */
class DrmMediaSource : MediaSource {
    /**
     * The wrapped [MediaSource].
     */
    val baseSource: MediaSource
    /**
     * The loader that supplies the DRM token for this source.
     */
    val drmTokenLoader: ((DrmMediaSource) -> k0<ContentProtection>)?
    /**
     * A DRM token.
     */
    val token: String?
    /**
     * A DRM license url.
     */
    val licenseUrl: String?

    /**
     * @constructor This is used for the token loader flow.
     */
    constructor(baseSource: MediaSource, drmTokenLoader: (DrmMediaSource) -> k0<ContentProtection>) : this(baseSource, drmTokenLoader, null, null)

    /**
     * @constructor This is used for the single DRM flow.
     */
    constructor(baseSource: MediaSource, token: String, licenseUrl: String) : this(baseSource, null, token, licenseUrl)

    /**
     * Identity and metadata are copied from baseSource, so this source reports the same id, url
     * and title as the one it wraps. Only the two public constructors reach here, so either
     * drmTokenLoader is set or token and licenseUrl are, never both.
     */
    private constructor(baseSource: MediaSource, drmTokenLoader: ((DrmMediaSource) -> k0<ContentProtection>)? = null, token: String? = null, licenseUrl: String? = null) : super(baseSource.id, baseSource.url, baseSource.tag, baseSource.data, baseSource.title, baseSource.description, baseSource.coverUrl) {
        this.baseSource = baseSource
        this.drmTokenLoader = drmTokenLoader
        this.token = token
        this.licenseUrl = licenseUrl
    }
}
