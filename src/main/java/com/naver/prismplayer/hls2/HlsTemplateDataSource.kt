/*
 * Serves manifest bytes for URIs that pass n.b from an in-memory copy instead of the upstream
 * source. When a is called, a key is built from keyGenerator and looked up in a cache shared by
 * every source from one factory. On a miss, HlsManifestLoader fills the cache. The bytes are
 * wrapped in q, and read, d, b and close go to it until close; rejected URIs and failed loads go
 * to the superclass instead.
 */
package com.naver.prismplayer.hls2

import android.net.Uri
import com.naver.prismplayer.ManifestResource
import com.naver.prismplayer.id3.TraceLogger
import com.naver.prismplayer.log.Logger
import java.io.IOException
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import m.d.a.c.k5.b0
import m.d.a.c.k5.d1
import m.d.a.c.k5.q
import m.d.a.c.k5.x
import m.e.b.c.j
import m.e.b.c.k
import m.e.b.c.n

/**
 * Serves HLS manifests from a shared cache or the manifest loader, falling back to the upstream source.
 */
class HlsTemplateDataSource(
    upstream: x,
    private val keyGenerator: j<Uri, String>,
    private val sharedCache: ConcurrentHashMap<String, ByteArray>,
    private val hlsManifestLoader: HlsManifestLoader,
    private val trace: Boolean = false
) : k(upstream) {
    /**
     * Set on each call to a and cleared by close; while it is non-null, reads come from cached
     * bytes rather than upstream.
     */
    private var templateSource: q? = null
    /**
     * Synthetic headers for the cached bytes; while this is null, b falls back to the superclass.
     */
    private var headers: Map<String, List<String>>? = null

    @Throws(IOException::class)
    override fun a(dataSpec: b0): Long {
        // A null template means the URI was rejected or no manifest loaded, so super.a opens the
        // upstream instead.
        val templateSource = openTemplate(dataSpec.a)
        this.templateSource = templateSource
        return templateSource?.a(dataSpec) ?: super.a(dataSpec)
    }

    override fun b(): Map<String, List<String>> {
        return headers ?: super.b()
    }

    override fun close() {
        headers = null
        // Only the template is closed when present, otherwise the superclass, matching whichever
        // one served the last open.
        val templateSource = templateSource
        if (templateSource != null) {
            this.templateSource = null
            return templateSource.close()
        }
        super.close()
    }

    override fun d(): Uri? {
        val templateSource = templateSource
        if (templateSource != null) {
            return templateSource.d()
        }
        return super.d()
    }

    /**
     * The listener goes to both, so a template opened earlier and any later upstream open each
     * report to it.
     */
    override fun f(transferListener: d1) {
        templateSource?.f(transferListener)
        super.f(transferListener)
    }

    @Throws(IOException::class)
    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
        return templateSource?.read(buffer, offset, readLength) ?: super.read(buffer, offset, readLength)
    }

    private fun openTemplate(uri: Uri?): q? {
        // A null or rejected URI goes upstream without touching the cache or loader.
        if (uri == null || !n.b.accept(uri)) {
            return null
        }

        val key = keyGenerator.a(uri)
        // Concurrent misses on one key may both load, and the last put overwrites the earlier one.
        var byteArray = sharedCache[key]
        if (byteArray == null) {
            if (trace) TraceLogger.tracer().begin("HLS Template ")
            byteArray = hlsManifestLoader.load(key)
            if (trace) TraceLogger.tracer().end("HLS Template ")
            // Empty bytes count as a failure: they are logged, not cached, and the upstream serves
            // the request.
            if (byteArray == null || byteArray.isEmpty()) {
                if (Logger.isEnabled) Logger.e(TAG, "Unhandled manifest key: $key")
                return null
            }
            sharedCache[key] = byteArray
        }
        // A case-insensitive map lets lookups such as "content-length" match; a 1024-byte manifest
        // gives Content-Length "1024".
        headers = TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER).apply {
            this["Content-Length"] = listOf(byteArray.size.toString())
            this["Content-Type"] = listOf("application/x-mpegURL")
        }
        return q(byteArray)
    }

    companion object {
        private const val TAG = "HlsTemplate"
    }

    class HlsTemplateFactory(upstreamFactory: x.a,
        manifestResource: ManifestResource,
        private val keyGenerator: j<Uri, String>,
        private val trace: Boolean = false
    ) : k.b(upstreamFactory) {
        /**
         * Created once per factory and handed to every source it makes, so manifests loaded by one
         * source are reused by the others.
         */
        private val sharedCache = ConcurrentHashMap<String, ByteArray>()
        private val hlsManifestLoader = HlsManifestLoader(manifestResource)

        override fun c(baseSource: x?): x {
            // A null baseSource throws here rather than producing a source without an upstream.
            return HlsTemplateDataSource(baseSource!!,
                keyGenerator, sharedCache, hlsManifestLoader, trace)
        }
    }
}
