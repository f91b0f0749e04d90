/*
 * Tests that version 0 drawings in guest/saves are converted into profile drawings once the user
 * starts conversion from the Me tab. Each test writes files into the activity's data directory and
 * then starts the conversion through the UI. Afterwards it reads the profile's file map and the
 * fail_count kept in the v0converter preferences. The files are a valid empty drawing, a
 * compressed non-drawing, and an uncompressed one.
 */
package com.briravo.easygeom.ui.fragment

import android.os.Looper
import android.view.View
import com.briravo.easygeom.MainActivity
import com.briravo.easygeom.R
import com.briravo.eflib.App
import com.briravo.eflib.storage.binary.BinaryWriter
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.Deflater
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** FL14: old (version 0) drawings are converted into drawings of the profile from the Me tab. */
@RunWith(RobolectricTestRunner::class)
class V0ConverterFragmentTest {

    // An empty version 0 drawing: no values, no elements besides the axes, no axes settings.
    private fun emptyV0Drawing(): ByteArray {
        val bytes = ByteArrayOutputStream()
        // The records go into an in-memory stream in the exact order the converter reads them; the
        // whole stream is deflated at the end.
        val writer = BinaryWriter(bytes)
        writer.writeString("Easy Foundation Data File V2")
        writer.write(2)
        writer.writeInteger(0)
        writer.write(12)
        writer.write(28)
        writer.writeInteger(0)
        repeat(8) {
            writer.write(29)
            writer.writeInteger(0)
        }
        writer.write(12)
        writer.write(30)
        writer.writeInteger(0)
        writer.write(3)
        return deflate(bytes.toByteArray())
    }

    private fun deflate(data: ByteArray): ByteArray {
        val deflater = Deflater()
        deflater.setInput(data)
        deflater.finish()
        val out = ByteArray(data.size + 64)
        // The output buffer is the input size plus 64 bytes; deflate returns the number of bytes
        // written, and copyOf trims the buffer to that length.
        return out.copyOf(deflater.deflate(out))
    }

    // Me tab -> old drawings -> convert, as a user starts the conversion
    private fun convertOldDrawings(activity: MainActivity) {
        // Each step idles the looper so that the next view looked up is already in place.
        activity.requireViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.toolbox
        shadowOf(Looper.getMainLooper()).idle()
        activity.requireViewById<View>(R.id.meOptionNotation).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.requireViewById<View>(R.id.create_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun oldDrawingsBecomeProfileDrawingsAndABrokenOneFails() {
        App.instance.agreementAccept()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val saves = File(activity.dataDir, "guest/saves").apply { mkdirs() }
        File(saves, "old_one.efd").writeBytes(emptyV0Drawing())
        // Decompresses but does not parse as a drawing, so it must count as one failure and
        // produce no profile drawing.
        File(saves, "broken.efd").writeBytes(deflate("not a drawing".toByteArray()))

        convertOldDrawings(activity)

        val names = App.instance.profile.fileMap.all.map { it.name }
        // Only the valid file appears, named without its .efd extension.
        assertEquals(listOf("old_one"), names)
        // The default of -1 makes a missing counter fail, not pass.
        assertEquals(1, activity.getSharedPreferences("v0converter", 0).getInt("fail_count", -1))
    }

    @Test
    fun anOldDrawingThatIsNotCompressedFailsWithoutACrash() {
        App.instance.agreementAccept()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Raw bytes that were never deflated; the conversion must record a failure rather than
        // crash.
        File(activity.dataDir, "guest/saves").apply { mkdirs() }.resolve("plain.efd").writeBytes("not a drawing".toByteArray())

        convertOldDrawings(activity)

        assertEquals(1, activity.getSharedPreferences("v0converter", 0).getInt("fail_count", -1))
    }
}
