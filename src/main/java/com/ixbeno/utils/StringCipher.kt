package com.ixbeno.utils

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * The older way the password was kept: AES of the text under a key made from a passphrase
 * (the first 16 bytes of its SHA-256), Base64.
 */
object StringCipher {

    /** The plain text, or null when [data] is empty or was not made with [passphrase]. */
    fun decrypt(data: String?, passphrase: String): String? {
        if (data.isNullOrEmpty()) return null
        return try {
            val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(passphrase.toByteArray()).copyOf(16), "AES")
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(Cipher.DECRYPT_MODE, key) }
            String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)))
        } catch (e: Exception) {
            null
        }
    }
}
