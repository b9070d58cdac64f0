/*
 * Turns a Base32 authenticator secret into the current six-digit time-based code.
 */
package com.apps.authenticator.authie.Helpers

import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.codec.binary.Base32
import dev.turingcomplete.kotlinonetimepassword.HmacAlgorithm
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordConfig
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordGenerator
import java.util.concurrent.TimeUnit

object OtpGenerator {

    private fun decodeSecretKey(secret: String): ByteArray {
        return Base32().decode(secret)
    }

    fun generateOtp(secret: String): String {
        val decodedSecretKey = decodeSecretKey(secret)

        // Codes use 30-second steps with HMAC-SHA1, so a clock reading of 31 s and one of 59 s
        // both fall in step 1 and get the same code.
        val config = TimeBasedOneTimePasswordConfig(30, TimeUnit.SECONDS, 6, HmacAlgorithm.SHA1)
        val otpGenerator = TimeBasedOneTimePasswordGenerator(decodedSecretKey, config)
        return otpGenerator.generate(System.currentTimeMillis())
    }
}
