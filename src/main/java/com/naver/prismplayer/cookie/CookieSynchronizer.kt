/*
 * Keeps the store of a lazily created CookieManager in step with the cookie map from
 * ConfigHolder.config and builds Cookie header values from it. Each getCookieHeader call first
 * runs invalidateCookies, which rebuilds the store only when the configured map differs from the
 * cached one, then reads the store under the same lock.
 */
package com.naver.prismplayer.cookie

import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.playback.ConfigHolder
import java.net.CookieManager
import java.net.HttpCookie
import java.net.URI

/**
 * A nameless cookie gives null and is dropped by mapNotNull; a null value gives an empty one, as
 * in "b=".
 */
private val CookieHeaderPart: (HttpCookie) -> String? = { cookie ->
    if (cookie.name != null) {
        "${cookie.name}=${cookie.value.orEmpty()}"
    } else {
        null
    }
}

object CookieSynchronizer {

    private const val TAG = "CookieManager"

    private val lock = Object()

    private val manager = lazy { CookieManager() }

    private fun getManager(): CookieManager {
        return this.manager.value
    }

    private var cachedCookies: Map<String, String>? = null

    /**
     * 만료처리
     */
    internal fun invalidateCookies() {
        synchronized(lock) {
            // If reading the config throws, the cached map is kept, so the comparison below sees
            // no change and nothing is rebuilt.
            val newCookies = runCatching {
                ConfigHolder.config.cookies
            }.onFailure { e ->
                Logger.w(
                    TAG,
                    "invalidateCookies : Getting cookies from configuration failed!! thread = ${Thread.currentThread().name}, e = $e"
                )
            }.getOrElse {
                cachedCookies
            }
            if (newCookies != cachedCookies) {
                cachedCookies = newCookies
                getManager().cookieStore.removeAll()
                cachedCookies?.let { CookieConverter.convert(it) }?.forEach {
                    getManager().cookieStore.add(null, it)
                }
            }
        }
    }

    /**
     * 캐시, 만료처리
     */
    fun getCookieHeader(uri: URI): String? {
        invalidateCookies()
        synchronized(lock) {
            // Yields null rather than an empty string when no cookie matches; cookies a=1 and b=
            // give "a=1; b=".
            return getManager().cookieStore.get(uri)
                ?.takeIf { it.isNotEmpty() }
                ?.asSequence()
                ?.mapNotNull(CookieHeaderPart)
                ?.joinToString("; ")
        }
    }
}
