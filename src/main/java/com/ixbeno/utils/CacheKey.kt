package com.ixbeno.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * One entry of the encrypted file cache: its folder and its key.
 */
class CacheKey(val dirName: String, val key: String) {

    /** Writes [value]; null deletes the entry. */
    fun save(value: Any?) {
        if (value == null) delete() else CacheManager.writeToCache(dirName, key, value)
    }

    fun write(json: String) = save(json)

    inline fun <reified T> read(): T? = read(object : TypeToken<T>() {}.type)

    /** The entry as [type]; null when there is none, and an entry that does not parse is deleted. */
    fun <T> read(type: Type): T? = try {
        CacheManager.readText(dirName, key)?.let { Gson().fromJson<T>(it, type) }
    } catch (e: Exception) {
        delete()
        null
    }

    /** The cached list, empty when there is none. */
    inline fun <reified T> getCache(): List<T> = read<List<T>>() ?: emptyList()

    fun delete() = CacheManager.delete(dirName, key)

    /** Deletes every entry of this folder. */
    fun clear() = CacheManager.clear(dirName)

    companion object {
        /** The signed-in user. */
        fun userCache() = CacheKey("User", "user")

        /** The find filter of a user. */
        fun filterCache(userId: String?) = CacheKey("Filter${userId ?: ""}", "sudy_filter")

        /** The tap-it filter of a user. */
        fun forUser(userId: String?) = CacheKey("TapitFilter${userId ?: ""}", "tapit_filter")
    }
}
