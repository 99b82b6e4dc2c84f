/*
 * Maps media URLs and MIME strings to MIME type constants and tests MIME strings for their kind.
 * getMimeTypeFromUrl reduces a URL to its last path segment with getFileName, then looks the
 * extension up in EXT_MAP, tests the SS_PATTERN regex, and asks the platform MimeTypeMap, falling
 * back to BINARY at each dead end. getMimeType, getMimeSubtype and isApplication share
 * splitMimeType. The audio, text and video checks and the codec lookups hand off to m.d.a.c.l5.d0.
 */
package com.naver.prismplayer.id3

import android.webkit.MimeTypeMap
import java.util.Locale
import java.util.TreeMap

object MimeTypes {
    const val BASE_TYPE_VIDEO = "video"
    const val BASE_TYPE_AUDIO = "audio"
    const val BASE_TYPE_TEXT = "text"
    const val BASE_TYPE_IMAGE = "image"
    const val BASE_TYPE_APPLICATION = "application"

    const val VIDEO_MP4 = "video/mp4"
    const val VIDEO_WEBM = "video/webm"
    const val VIDEO_MPEG2_TS = "video/mp2t"
    const val AUDIO_MPEG2_TS = "audio/mp2t"

    const val VIDEO_H263 = "video/3gpp"
    const val VIDEO_H264 = "video/avc"
    const val VIDEO_H265 = "video/hevc"
    const val VIDEO_VP8 = "video/x-vnd.on2.vp8"
    const val VIDEO_VP9 = "video/x-vnd.on2.vp9"
    const val VIDEO_AV1 = "video/av01"
    const val VIDEO_MP4V = "video/mp4v-es"
    const val VIDEO_MPEG = "video/mpeg"
    const val VIDEO_MPEG2 = "video/mpeg2"
    const val VIDEO_VC1 = "video/wvc1"
    const val VIDEO_DIVX = "video/divx"
    const val VIDEO_DOLBY_VISION = "video/dolby-vision"
    const val VIDEO_AVI = "video/x-msvideo"
    const val VIDEO_UNKNOWN = "video/x-unknown"
    const val AUDIO_MP4 = "audio/mp4"
    const val AUDIO_AAC = "audio/mp4a-latm"
    const val AUDIO_WEBM = "audio/webm"
    const val AUDIO_MPEG = "audio/mpeg"
    const val AUDIO_MPEG_L1 = "audio/mpeg-L1"
    const val AUDIO_MPEG_L2 = "audio/mpeg-L2"
    const val AUDIO_RAW = "audio/raw"
    const val AUDIO_ALAW = "audio/g711-alaw"
    const val AUDIO_MLAW = "audio/g711-mlaw"
    const val AUDIO_AC3 = "audio/ac3"
    const val AUDIO_E_AC3 = "audio/eac3"
    const val AUDIO_E_AC3_JOC = "audio/eac3-joc"
    const val AUDIO_AC4 = "audio/ac4"
    const val AUDIO_TRUEHD = "audio/true-hd"
    const val AUDIO_DTS = "audio/vnd.dts"
    const val AUDIO_DTS_HD = "audio/vnd.dts.hd"
    const val AUDIO_DTS_EXPRESS = "audio/vnd.dts.hd;profile=lbr"
    const val AUDIO_VORBIS = "audio/vorbis"
    const val AUDIO_OPUS = "audio/opus"
    const val AUDIO_AMR_NB = "audio/3gpp"
    const val AUDIO_AMR_WB = "audio/amr-wb"
    const val AUDIO_FLAC = "audio/flac"
    const val AUDIO_ALAC = "audio/alac"
    const val AUDIO_MSGSM = "audio/gsm"
    const val AUDIO_UNKNOWN = "audio/x-unknown"

    const val TEXT_VTT = "text/vtt"
    const val TEXT_SSA = "text/x-ssa"

    const val APPLICATION_MP4 = "application/mp4"
    const val BINARY = "application/octet-stream"
    const val APPLICATION_WEBM = "application/webm"
    const val APPLICATION_MPD = "application/dash+xml"
    const val APPLICATION_M3U8 = "application/x-mpegURL"
    const val APPLICATION_HLS = "application/vnd.apple.mpegurl"
    const val APPLICATION_SS = "application/vnd.ms-sstr+xml"

    const val APPLICATION_ID3 = "application/id3"
    const val APPLICATION_CEA608 = "application/cea-608"
    const val APPLICATION_CEA708 = "application/cea-708"
    const val APPLICATION_SUBRIP = "application/x-subrip"
    const val APPLICATION_TTML = "application/ttml+xml"
    const val APPLICATION_TX3G = "application/x-quicktime-tx3g"
    const val APPLICATION_MP4VTT = "application/x-mp4-vtt"
    const val APPLICATION_MP4CEA608 = "application/x-mp4-cea-608"
    const val APPLICATION_RAWCC = "application/x-rawcc"
    const val APPLICATION_VOBSUB = "application/vobsub"
    const val APPLICATION_PGS = "application/pgs"
    const val APPLICATION_SCTE35 = "application/x-scte35"
    const val APPLICATION_CAMERA_MOTION = "application/x-camera-motion"
    const val APPLICATION_EMSG = "application/x-emsg"
    const val APPLICATION_DVBSUBS = "application/dvbsubs"
    const val APPLICATION_EXIF = "application/x-exif"
    const val APPLICATION_ICY = "application/x-icy"
    const val APPLICATION_ZIP = "application/zip"

    /**
     * Allowed file name characters; '?', '#', spaces and other symbols make getFileName return
     * null.
     */
    private val FILENAME_PATTERN = "[a-zA-Z_0-9\\.\\-\\(\\)\\%]+".toRegex()
    private val SS_PATTERN = ".*\\.ism(l)?(/manifest(\\(.+\\))?)?".toRegex()
    /**
     * Built on first access and checked before the platform map, so these entries override it;
     * keys are lowercase and the lookup is case-sensitive, so "M3U8" misses here.
     */
    private val EXT_MAP: TreeMap<String, String> by lazy {
        TreeMap<String, String>().apply {
            put("ddpj", AUDIO_E_AC3_JOC)

            put("mpd", APPLICATION_MPD)
            put("mds", APPLICATION_MPD)

            put("m3u", APPLICATION_M3U8)
            put("m3u8", APPLICATION_M3U8)

            put("mpg", VIDEO_MPEG)
            put("mpeg", VIDEO_MPEG)

            put("ismv", APPLICATION_SS)
            put("isma", APPLICATION_SS)
            put("isml", APPLICATION_SS)

            put("avi", VIDEO_AVI)
            put("m4a", AUDIO_MP4)
            put("m4v", VIDEO_MP4)
            put("m4p", VIDEO_MP4)

            put("vtt", TEXT_VTT)
            put("ssa", TEXT_SSA)
        }
    }

    fun getFileName(url: String): String? {
        if (url.isEmpty()) {
            return null
        }
        var name = url

        val anchor = name.lastIndexOf('#')
        if (anchor > 0) { // Omit fragment
            name = name.substring(0, anchor)
        }

        val query = name.lastIndexOf('?')
        if (query > 0) { // Omit query
            name = name.substring(0, query)
        }

        val slash = name.lastIndexOf('/')
        if (slash >= 0) {
            name = name.substring(slash + 1)
        }

        if (name.isNotEmpty() && FILENAME_PATTERN.matches(name)) {
            return name
        }
        return null
    }

    /**
     * Takes the text after the last dot, so "archive." gives "" while a name without a dot gives
     * null.
     */
    fun getExtension(url: String): String? {
        return getFileName(url)?.let { name ->
            val dot = name.lastIndexOf('.')
            if (dot >= 0) {
                name.substring(dot + 1)
            } else null
        }
    }


    /**
     * Never returns null; BINARY is the fallback at every branch.
     */
    fun getMimeTypeFromUrl(url: String): String {
        val name = getFileName(url)
        if (name == null) {
            return BINARY
        } else {
            val dot = name.lastIndexOf('.')
            var ext: String? = null
            if (dot >= 0) {
                ext = name.substring(dot + 1)
            }
            if (ext.isNullOrEmpty()) {
                if (SS_PATTERN.matches(url)) {
                    return APPLICATION_SS
                }
                return BINARY
            } else {

                val mime = EXT_MAP[ext]
                if (mime != null) {
                    return mime
                } else if (SS_PATTERN.matches(url)) {
                    return APPLICATION_SS
                } else {
                    // Any Throwable from the platform lookup is swallowed and mapped to BINARY, as
                    // is a null result.
                    return try {
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
                                ?: BINARY
                    } catch (t: Throwable) {
                        BINARY
                    }
                }
            }
        }
    }

    fun getMimeType(mimeType: String?): String? {
        return mimeType?.let { splitMimeType(mimeType)?.first }
    }

    fun getMimeSubtype(mimeType: String?): String? {
        return mimeType?.let { splitMimeType(mimeType)?.second }
    }

    /**
     * The limit of 3 lets "a/b/c" split into three parts so it is rejected along with slashless
     * input; Locale.US keeps lowercasing independent of the device locale, e.g. "Video/MP4" gives
     * ("video", "mp4").
     */
    private fun splitMimeType(mimeType: String) = mimeType.split('/', limit = 3)
            .takeIf { it.size == 2 }
            ?.let { Pair(it[0].toLowerCase(Locale.US), it[1].toLowerCase(Locale.US)) }

    /**
     * True only when the base type is "application" after lowercasing, so "Application/zip" counts
     * but "application" alone does not.
     */
    fun isApplication(mimeType: String): Boolean {
        return getMimeType(mimeType) == BASE_TYPE_APPLICATION
    }

    // Track types: 1 = audio, 2 = video, 3 = text
    fun isAudio(mimeType: String): Boolean {
        return m.d.a.c.l5.d0.l(mimeType) == 1
    }

    fun isText(mimeType: String): Boolean {
        return m.d.a.c.l5.d0.l(mimeType) == 3
    }

    /**
     * A returned code other than 1, 2 or 3 makes isAudio, isText and isVideo all false.
     */
    fun isVideo(mimeType: String): Boolean {
        return m.d.a.c.l5.d0.l(mimeType) == 2
    }

    /**
     * codecs is passed on unchanged, null included, and the result may be null.
     */
    fun getAudioMediaMimeType(codecs: String?): String? {
        return m.d.a.c.l5.d0.c(codecs)
    }

    fun getVideoMediaMimeType(codecs: String?): String? {
        return m.d.a.c.l5.d0.o(codecs)
    }
}
