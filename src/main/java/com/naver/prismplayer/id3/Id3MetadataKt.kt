/*
 * Turns ID3 metadata into flat string maps. Text frames are copied as they are. Private frames
 * owned by "naver" are decoded by their leading encoding byte and split into #KEY#/#VALUE# pairs.
 * toNowMeta uses that private parsing for PRIV ids and a "key: value=" parse for other ids.
 */
package com.naver.prismplayer.id3

import com.naver.prismplayer.metadata.Metadata
import com.naver.prismplayer.metadata.PrivateMetadata
import com.naver.prismplayer.metadata.TextMetadata

const val NOW_ENCODING_BIT_US_ASCII: Byte = 0x00

const val NOW_ENCODING_BIT_UTF8: Byte = 0x03

private val NON_PRIVATE_FRAME_TOKEN_REGEX = Regex(":\\s+")
private val PREFIX_FRAME_VALUE_REGEX = Regex("^value=")

fun toMetadataMap(metadata: List<Metadata>): Map<String, String>? {
    val metaMap = mutableMapOf<String, String>()
    metadata.forEach {
        // A later frame overwrites an earlier entry with the same key, and other Metadata types
        // are ignored.
        when (it) {
            is PrivateMetadata -> {
                if (it.owner.equals("naver", ignoreCase = true)) {
                    metaMap.putAll(it.data.decodeEncodedText().toPrivateFrameMeta())
                }
            }
            is TextMetadata -> metaMap[it.key] = it.value
        }
    }
    return if (metaMap.isEmpty()) null else metaMap
}

internal fun String.toNonPrivateFrameMeta(): Map<String, String> {
    return mutableMapOf<String, String>().apply {
        // Limit 2 splits only at the first colon followed by whitespace, so "title: value=Foo:
        // bar" maps "title" to "Foo: bar".
        split(NON_PRIVATE_FRAME_TOKEN_REGEX, 2).let { tr ->
            if (tr.size == 2) {
                put(tr[0], tr[1].replace(PREFIX_FRAME_VALUE_REGEX, ""))
            }
        }
    }
}

private fun ByteArray.decodeUtf8() = String(this, Charsets.UTF_8)

internal fun ByteArray.toNowMeta(id: String): Map<String, String> {
    return if (id == "PRIV") decodeEncodedText().toPrivateFrameMeta() else decodeUtf8().toNonPrivateFrameMeta()
}

internal fun String.toPrivateFrameMeta(valueToken: String = "#VALUE#", keyToken: String = "#KEY#"): Map<String, String> =
    if (isEmpty()) {
        emptyMap()
    } else {
        mutableMapOf<String, String>().apply {
            // For example, "a#KEY#1#VALUE#b#KEY#2" gives {a=1, b=2}; a segment without exactly one
            // #KEY# is dropped.
            split(valueToken).forEach {
                val tr = it.split(keyToken)
                if (tr.size == 2) {
                    put(tr[0], tr[1])
                }
            }
        }
    }

// The first byte selects the text encoding of the remaining bytes.
private fun ByteArray.decodeEncodedText(): String {
    if (isEmpty()) return ""
    val charset = when (this[0]) {
        NOW_ENCODING_BIT_US_ASCII -> Charsets.US_ASCII
        NOW_ENCODING_BIT_UTF8 -> Charsets.UTF_8
        else -> Charsets.UTF_16
    }
    // The encoding byte is left out of the text, so a one-byte array yields an empty string.
    return String(copyOfRange(1, size), charset)
}
