package app.codec

import app.geometry.GeometryUtils
import com.briravo.eflib.interaction.AppLogs
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * String codec driven by a 48-bit linear congruential keystream.
 *
 * @property mode 0 = HMAC-SHA256 hex digest, otherwise hex decode followed by XOR deobfuscation
 */
class StringCipher(mode: Int) {

    /**
     * 0 selects the HMAC-SHA256 path; any other value selects hex decoding followed by XOR.
     */
    val mode: Int = mode
    /**
     * Shared by every call, but each path reseeds it first, so output never depends on earlier
     * calls.
     */
    var state: Long = 0L

    /** Advance the LCG state and return [bits] most significant bits of the new state */
    fun nextRandom(bits: Int): Int {
        // 48-bit LCG step. The mask keeps the state in 0..2^48-1 so the shift below reads its top
        // bits.
        state = (state * 25196163388L + 11L) and 0xFFFFFFFFFFFFL
        // bits = 8 gives 0..255. bits = 32 yields an Int that may be negative.
        return (state ushr (48 - bits)).toInt()
    }

    fun transform(s: String): String = when (mode) {
        0 -> {
            var result = ""
            try {
                // Generate a 256-bit key from the fixed seed using the LCG
                state = 249L
                val keyBytes = ByteArray(32)
                for (i in 0 until 32) {
                    // This uses its own multiplier, so the key stream differs from the one
                    // nextRandom produces.
                    state = (state * 25196074650L + 11L) and 0xFFFFFFFFFFFFL
                    // The top 8 of the 48 state bits become one key byte.
                    keyBytes[i] = (state ushr 40).toByte()
                }

                val keySpec = SecretKeySpec(keyBytes, "HmacSHA256")
                val mac = Mac.getInstance("HmacSHA256")
                mac.init(keySpec)
                val digest = mac.doFinal(s.toByteArray(Charsets.UTF_8))

                // Format as lowercase hex, two digits per byte
                val sb = StringBuilder()
                for (b in digest) {
                    val hex = Integer.toHexString(b.toInt() and 0xFF)
                    if (hex.length == 1) sb.append('0')
                    sb.append(hex)
                }
                result = sb.toString()
            } catch (e: NoSuchAlgorithmException) {
            } catch (e: InvalidKeyException) {
            }
            // Stays empty when the MAC algorithm or the key is rejected.
            result
        }
        else -> {
            // Deobfuscate: parse hex pairs → XOR decrypt
            val decoded = try {
                // An odd trailing hex digit is dropped. A non-hex pair goes to the catch below and
                // yields an empty result.
                val bytes = ByteArray(s.length / 2)
                for (i in bytes.indices) {
                    bytes[i] = s.substring(2 * i, 2 * i + 2).toInt(16).toByte()
                }
                bytes
            } catch (e: NumberFormatException) {
                GeometryUtils.logError("NumberFormatException@StringCodec.fromByteString", e.message, AppLogs)
                null
            }

            if (decoded != null) {
                val length = decoded.size
                state = 23671552466L
                val modByte = nextRandom(32)
                // toLong sign-extends a negative value; the mask in nextRandom truncates it again
                // on the next step.
                state = modByte.toLong()

                for (i in 0 until length) {
                    decoded[i] = (decoded[i].toInt() xor nextRandom(8)).toByte()
                }
                String(decoded, Charsets.UTF_8)
            } else {
                ""
            }
        }
    }

    /** Obfuscate a string: XOR encrypt and return lowercase hex */
    fun obfuscate(src: String): String {
        val decoded = src.toByteArray(Charsets.UTF_8)
        val length = decoded.size
        state = 23671552466L
        val modByte = nextRandom(32)
        state = modByte.toLong()

        for (i in 0 until length) {
            decoded[i] = (decoded[i].toInt() xor nextRandom(8)).toByte()
        }

        val sb = StringBuilder()
        for (b in decoded) {
            // Masking avoids a sign-extended "ffffff.." for negative bytes. 0x0a gives "a", which
            // is padded to "0a".
            val hex = Integer.toHexString(b.toInt() and 0xFF)
            if (hex.length == 1) sb.append('0')
            sb.append(hex)
        }
        return sb.toString()
    }
}
