/*
 * Encrypts UTF-8 text with AES and returns the cipher text as single-line Base64.
 * encryptWithBase64Key decodes a Base64 key, wraps it as an AES key and calls encrypt with CBC
 * mode, PKCS5 padding and the shared IV from the companion object. encrypt itself takes any
 * transformation, key and IV, and keeps no state between calls.
 */
package pelvarix

import android.util.Base64
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

internal class AesUtil {
    companion object {
        /**
         * Returns the same IvParameterSpec instance on every call; it holds 16 bytes, one AES
         * block.
         */
        fun getZeroIv() = ZERO_IV

        @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, NoSuchAlgorithmException::class,
                BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class)
        fun encryptWithBase64Key(key: String, text: String): String {
            // The decoded key length picks the AES variant: 16, 24 or 32 bytes; any other length
            // makes cipher.init throw InvalidKeyException.
            return encrypt("AES/CBC/PKCS5Padding", text,
                    SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES"), getZeroIv())
        }

        /**
         * @param algorithm the cipher transformation
         * @param inputText the string to be encrypted
         * @param key the secret key
         * @param iv the initialization vector
         * @return Base64 encoded encrypted string.
         * @throws GeneralSecurityException if the cipher cannot be set up or fails
         */
        @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, NoSuchAlgorithmException::class,
                BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class)
        fun encrypt(algorithm: String, inputText: String, key: SecretKeySpec, iv: IvParameterSpec): String {
            // A new Cipher is made on every call, so calls share no cipher object.
            val cipher = Cipher.getInstance(algorithm)
            cipher.init(Cipher.ENCRYPT_MODE, key, iv)
            val inputBytes = inputText.toByteArray(Charsets.UTF_8)
            // With PKCS5 padding the output is rounded up to the next multiple of 16 bytes: 5
            // input bytes give 16, and 16 input bytes give 32.
            val cipherText = cipher.doFinal(inputBytes)
            // NO_WRAP keeps the Base64 result on one line.
            return Base64.encodeToString(cipherText, Base64.NO_WRAP)
        }

        // all-zero IV
        private val ZERO_IV: IvParameterSpec = IvParameterSpec(ByteArray(16))
     }
}
