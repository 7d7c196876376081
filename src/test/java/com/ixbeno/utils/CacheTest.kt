package com.ixbeno.utils

import com.ixbeno.content.request.GetParameters
import com.ixbeno.content.response.Parameters
import com.ixbeno.content.response.User
import com.ixbeno.gson
import com.ixbeno.network.AesCipher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The encrypted file cache, as Config.kt and UserService read it at start. */
@RunWith(RobolectricTestRunner::class)
class CacheTest {

    @Test
    fun whatIsSavedIsReadBackAsTheStartUpReadsItAndADamagedEntryIsDeleted() {
        val cache = GetParameters().cache
        cache.save(Parameters(tapit_interval = "30"))
        // Config.kt's reading: the file named after the key, decrypted with the cache key.
        val file = File(CacheManager.getCacheDir(cache.dirName), CacheManager.fileName(cache.key))
        val text = String(AesCipher(CacheManager.aesKey(), CacheManager.aesIv()).decrypt(file.readBytes()))
        assertEquals("30", gson.fromJson(text, Parameters::class.java).tapit_interval)

        // UserService's: a user saved as JSON text is read back as a User.
        CacheKey.userCache().save(gson.toJson(User(user_id = "7", realname = "Ann")))
        assertEquals("Ann", CacheKey.userCache().read<User>()!!.realname)

        file.writeBytes(byteArrayOf(1, 2, 3))
        assertNull(cache.read<Parameters>())
        assertFalse(file.exists())
    }
}
