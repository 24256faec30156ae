package ch.peldador.lib.core.utils

import android.content.Context
import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Triple DES (DESede) over UTF-8 text, Base64 in and out. The 24-byte key is the MD5 digest of
 * the app's package name and key, its first 8 bytes repeated as the third DES key.
 */
class TrippleDes(context: Context?, key: String) {
    private val secretKey = SecretKeySpec(
        MessageDigest.getInstance("MD5")
            .digest(((context?.packageName ?: "") + key).toByteArray(Charsets.UTF_8))
            .let { it + it.copyOfRange(0, 8) },
        "DESede"
    )

    fun encrypt(value: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        return Base64.encodeToString(cipher.doFinal(value.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    fun decrypt(value: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, secretKey)
        return String(cipher.doFinal(Base64.decode(value, Base64.NO_WRAP)), Charsets.UTF_8)
    }

    companion object {
        private const val TRANSFORMATION = "DESede/ECB/PKCS5Padding"
    }
}
