package com.briravo.eflib.string.generator

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** CS9: random strings of a length drawn from the character sets the option bits pick; one seed, one string. */
class ShuffleGeneratorTest {

    private val generator = ShuffleGenerator()

    @Test
    fun optionBitsPickTheCharacterSets() {
        assertEquals("0123456789", generator.getOptionalChars(ShuffleGenerator.OPTION_NUMBERS))
        // 62 characters without specials; the full set has 74.
        assertEquals(26 + 26 + 10, generator.getOptionalChars(ShuffleGenerator.OPTION_NO_SPECIALS).length)
        assertEquals(26 + 26 + 10 + 12, generator.getOptionalChars(ShuffleGenerator.OPTION_FULL).length)
    }

    // the login's nickname suffix (8 characters, options 7) and secret (32, options 15)
    @Test
    fun sameSeedSameStringFromTheChosenSets() {
        // LENGTH_SHORT is 8, as the length check and the literal 8 in the repeat call below show.
        val suffix = generator.generate(ShuffleGenerator.LENGTH_SHORT, 7, 42L)
        assertEquals(8, suffix.length)
        assertTrue(suffix.all { it.isLetterOrDigit() })
        assertEquals(suffix, generator.generate(8, 7, 42L))
        // The neighbouring seed gives a different string.
        assertNotEquals(suffix, generator.generate(8, 7, 43L))
        // Options 15 draws only from the OPTION_FULL characters, as the last assertion checks.
        val secret = generator.generate(ShuffleGenerator.LENGTH_MEDIUM, 15, 42L)
        assertEquals(32, secret.length)
        assertTrue(secret.all { it in generator.getOptionalChars(ShuffleGenerator.OPTION_FULL) })
    }
}
