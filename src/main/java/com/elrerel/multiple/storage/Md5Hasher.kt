/*
 * Returns the lowercase hex MD5 of a string's UTF-8 bytes, or an empty string if the digest
 * throws.
 */
package com.elrerel.multiple.storage

import java.security.MessageDigest

object Md5Hasher {
    private val HEX_CHARS = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F')

    private fun toHex(input: ByteArray): String {
        val sb = StringBuilder(input.size * 2)
        for (i in input.indices) {
            // Writes the high nibble first. Masking after toInt drops sign extension: byte -4
            // (0xFC) gives 'F' then 'C'. md5 then lowercases the result.
            sb.append(HEX_CHARS[(input[i].toInt() and 240).ushr(4)])
            sb.append(HEX_CHARS[input[i].toInt() and 15])
        }
        return sb.toString()
    }

    fun md5(s: String): String {
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(s.toByteArray())
            return toHex(digest.digest()).toLowerCase()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return ""
    }
}
