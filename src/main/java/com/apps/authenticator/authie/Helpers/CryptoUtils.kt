/*
 * Encrypts and decrypts strings with AES in CBC mode, using one key built from a fixed phrase and
 * one IV for every call, so decrypt reverses any output of encrypt. The ciphertext is carried as
 * Base64 text.
 */
package com.apps.authenticator.authie.Helpers

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object CryptoUtils {
    private val secretKey = generateSecretKey("authie")
    private val iv = byteArrayOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15)

    fun encrypt(data: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, IvParameterSpec(iv))
        val encryptedBytes = cipher.doFinal(data.toByteArray())
        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
    }

    fun decrypt(data: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, secretKey, IvParameterSpec(iv))
        // Malformed Base64, or a block of the wrong length or with bad padding, makes this throw.
        val decryptedBytes = cipher.doFinal(Base64.decode(data, Base64.DEFAULT))
        return String(decryptedBytes)
    }

    // AES key from the first 16 bytes of the SHA-1 digest
    private fun generateSecretKey(key: String): SecretKeySpec {
        val digest = MessageDigest.getInstance("SHA-1")
        // SHA-1 yields 20 bytes, and cutting them to 16 gives a 128-bit AES key.
        val keyBytes = digest.digest(key.toByteArray()).copyOf(16)
        return SecretKeySpec(keyBytes, "AES")
    }
}
