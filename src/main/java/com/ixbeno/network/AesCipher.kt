package com.ixbeno.network

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-128 in CBC mode with PKCS5 padding, with a 16-character key and IV. Text on the wire is the
 * Base64 of the cipher bytes.
 */
class AesCipher(key: String, iv: String) {

    private val keySpec = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES")
    private val ivSpec = IvParameterSpec(iv.toByteArray(Charsets.UTF_8))

    private fun cipher(mode: Int) = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(mode, keySpec, ivSpec) }

    fun encrypt(text: String): ByteArray = encrypt(text.toByteArray(Charsets.UTF_8))

    fun encrypt(bytes: ByteArray): ByteArray = cipher(Cipher.ENCRYPT_MODE).doFinal(bytes)

    fun decrypt(bytes: ByteArray): ByteArray = cipher(Cipher.DECRYPT_MODE).doFinal(bytes)

    /** The plain text of Base64 cipher text. */
    fun decrypt(text: String): String = String(decrypt(Base64.decode(text, Base64.DEFAULT)), Charsets.UTF_8)
}

/** The key of requests and replies. */
val aes = AesCipher("AES_KEY_16_CHARS", "AES_IV_16_CHARS_")

/** The key of the password kept on the device. */
val pwdAes = AesCipher("PWD_KEY_16_CHARS", "PWD_IV_16_CHARS_")
