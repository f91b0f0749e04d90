package app.geometry.tool

import org.junit.Assert.assertEquals
import org.junit.Test

class CommandNamesTest {

    @Test
    fun commandIsTheVerbAndItsWords() {
        assertEquals("assemble triangle", assemble("triangle"))
        assertEquals("element manage [scope_visible]", element("manage", "[scope_visible]"))
        assertEquals("paint regular_polygon", paint("regular_polygon"))
    }

    @Test
    fun anEmptyWordOrOneWithASpaceGivesNoCommand() {
        assertEquals("", paint("line by points"))
        assertEquals("", assemble("triangle", ""))
    }
}
