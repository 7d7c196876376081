package com.ixbeno.utils

import com.google.gson.Gson
import com.ixbeno.network.AesCipher
import com.torririx.base.BaseApplication
import java.io.File
import java.security.MessageDigest

/**
 * The encrypted file cache: each entry is AES-encrypted JSON in cache/<folder>/<md5 of its key>
 * under the app's cache directory.
 */
object CacheManager {

    fun aesKey() = "CACHE_KEY_16_CHR"

    fun aesIv() = "CACHE_IV_16_CHR_"

    private val gson = Gson()

    fun getCacheDir(folder: String): File = File(BaseApplication.context.cacheDir, "cache/$folder").apply { mkdirs() }

    /** The file name of a key. */
    fun fileName(key: String): String {
        return MessageDigest.getInstance("MD5").digest(key.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    /** Writes [value] (a JSON text as it is, anything else as JSON). */
    fun writeToCache(folder: String, key: String, value: Any) {
        val name = fileName(key)
        val text = value as? String ?: gson.toJson(value)
        File(getCacheDir(folder), name).writeBytes(AesCipher(aesKey(), aesIv()).encrypt(text))
    }

    /** The JSON text of an entry; null when there is none, and a damaged entry is deleted. */
    fun readText(folder: String, key: String): String? {
        val file = File(getCacheDir(folder), fileName(key))
        if (!file.exists()) return null
        return try {
            String(AesCipher(aesKey(), aesIv()).decrypt(file.readBytes()))
        } catch (e: Exception) {
            file.delete()
            null
        }
    }

    fun delete(folder: String, key: String) {
        File(getCacheDir(folder), fileName(key)).delete()
    }

    fun clear(folder: String) {
        getCacheDir(folder).deleteRecursively()
    }
}
