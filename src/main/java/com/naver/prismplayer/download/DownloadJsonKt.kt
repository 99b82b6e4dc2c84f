/*
 * Serialises a DownloadItem into the bytes of one JSON object, one key per field, with descriptor
 * lists mapped through DescriptorMapper and wrapped in JSON arrays. toByteArray is the public
 * entry point: toJson builds the object, and its string form is encoded with Kotlin's default
 * UTF-8.
 */
package com.naver.prismplayer.download

import com.naver.prismplayer.DescriptorMapper
import com.naver.prismplayer.id3.JsonHelper
import org.json.JSONObject

/**
 * These key names become part of the serialized bytes, so any reader of those bytes must use the
 * same strings.
 */
private const val JSON_KEY_URI = "uri"
private const val JSON_KEY_FILE = "file"
private const val JSON_KEY_MD5 = "md5"
private const val JSON_KEY_TITLE = "title"
private const val JSON_KEY_COVER_IMAGE_URI = "coverImageUri"
private const val JSON_KEY_RESOLUTION = "resolution"
private const val JSON_KEY_BITRATE = "bitrate"
private const val JSON_KEY_LICENSE_REQUIRED = "licenseRequired"
private const val JSON_KEY_SECURE_PARAMETERS = "secureParameters"
private const val JSON_KEY_CONTENT_PROTECTIONS = "contentProtections"
private const val  JSON_KEY_MEDIA_TEXTS = "mediaTexts"
private const val JSON_KEY_DOWNLOAD_TYPE = "downloadType"

fun DownloadItem.toByteArray() = toJson().toString().toByteArray()

private fun DownloadItem.toJson(): JSONObject {
    return JSONObject().apply {
        JsonHelper.putUri(this, JSON_KEY_URI, uri)
        // The file is kept as its absolute path, or null is passed when there is no file.
        JsonHelper.putString(this, JSON_KEY_FILE, file?.absolutePath)
        JsonHelper.putString(this, JSON_KEY_MD5, md5)
        JsonHelper.putString(this, JSON_KEY_TITLE, title)
        JsonHelper.putUri(this, JSON_KEY_COVER_IMAGE_URI, coverImageUri)
        put(JSON_KEY_RESOLUTION, resolution)
        put(JSON_KEY_BITRATE, bitrate)
        put(JSON_KEY_LICENSE_REQUIRED, licenseRequired)
        put(JSON_KEY_SECURE_PARAMETERS, JsonHelper.toJsonObject(secureParameters))
        // A null list gives a null value, and org.json's put with null removes the key, so the key
        // is absent rather than an empty array.
        put(
            JSON_KEY_CONTENT_PROTECTIONS, contentProtections?.map {
                DescriptorMapper.toJson(
                    it
                )
            }?.let { JsonHelper.toJsonArray(it) }
        )
        put(
            JSON_KEY_MEDIA_TEXTS, mediaTexts?.map {
                DescriptorMapper.toJson(it)
            }?.let { JsonHelper.toJsonArray(it) }
        )
        // The enum constant's name is stored, so renaming a DownloadType constant changes the
        // stored value.
        put(JSON_KEY_DOWNLOAD_TYPE, downloadType.name)
    }
}
