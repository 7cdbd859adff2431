/*
 * Encrypts UTF-8 text with AES/ECB/PKCS5Padding and returns it as uppercase hex, and decryptHex
 * reverses that path. Both directions turn the password into a 32-byte AES key in makeKey, so the
 * same password always gives the same key.
 */
package com.cyberex.offline.util

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AesUtils {
    /**
     * Half of this value, 32, is used as both the character length and the byte length of the key.
     */
    private const val KEY_SIZE = 64

    fun encryptToHex(content: String, password: String): String {
        return bytesToHex(encryptBytes(content.toByteArray(Charset.forName("UTF-8")), password))
    }


    fun decryptHex(content: String, password: String): String {
        // Hex from encryptToHex decodes back to ciphertext; a wrong password or altered hex makes
        // doFinal throw.
        return String(decryptBytes(hexToBytes(content), password), Charset.forName("UTF-8"))
    }

    /**
     * Each byte becomes two hex digits after masking to 0–255, so 0x0A gives "0A" and -1 gives
     * "FF".
     */
    private fun bytesToHex(input: ByteArray): String {
        val stringBuffer = StringBuffer(input.size * 2)
        var temp: String
        for (b in input) {
            temp = Integer.toHexString(b.toInt() and 0xFF)
            if (temp.length == 1) {
                stringBuffer.append("0")
            }
            stringBuffer.append(temp)
        }
        return stringBuffer.toString().uppercase()
    }

    private fun encryptBytes(rawBytes: ByteArray, password: String): ByteArray {
        val key = makeKey(password)
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return cipher.doFinal(rawBytes)
    }

    private fun decryptBytes(encrypted: ByteArray, password: String): ByteArray {
        val key = makeKey(password)
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key)
        return cipher.doFinal(encrypted)
    }

    /**
     * Reads two characters per byte, so "0aFF" gives [0x0A, 0xFF]. A trailing odd character is
     * ignored, and a non-hex pair throws NumberFormatException.
     */
    private fun hexToBytes(hex: String): ByteArray {
        if (hex.length < 2) {
            return ByteArray(0)
        } else {
            val tmp = hex.lowercase()
            val len = hex.length / 2
            val ret = ByteArray(len)
            for (i in 0 until len) {
                val start = 2 * i
                val num = tmp.substring(start, start + 2)
                val byt = (num.toInt(16) and 0xff).toByte()
                ret[i] = byt
            }
            return ret
        }
    }

    // 密码不足32个字符时用"0"补齐，超出32字节的部分截断
    private fun makeKey(password: String?): SecretKeySpec {
        val keyStr = StringBuffer(KEY_SIZE / 2)
        var tmp = password ?: ""
        // The password is appended once, then "0" is added one at a time until there are 32
        // characters, so "abc" becomes "abc" followed by 29 zeros.
        while (true) {
            keyStr.append(tmp)
            if (keyStr.length >= 32) {
                break
            }
            tmp = "0"
        }
        if (keyStr.length > KEY_SIZE / 2) {
            keyStr.setLength(KEY_SIZE / 2)
        }

        val key: ByteArray? = try {
            val charset = Charset.forName("UTF-8") //全球标准字符集
            // copyOf(32) also trims the UTF-8 bytes, because 32 characters that are not ASCII
            // encode to more than 32 bytes.
            keyStr.toString().toByteArray(charset).copyOf(KEY_SIZE / 2)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            null
        }
        return SecretKeySpec(key, "AES")
    }
}
