/*
 * Handles clicks on the converter screen. With flag 0 it converts every listed legacy drawing file
 * into a saved drawing in the app profile; with any other flag it navigates back. Each file is
 * read whole, inflated, checked against a fixed header and marker bytes, and parsed into one
 * shared GeometryView, whose drawing is reset before each file. The parsed drawing is then saved
 * under a free name in the profile's drawings category. Each item's status and the batch's failure
 * count are recorded, and then the adapter is told to redraw its rows.
 */
package app.syvobex

import android.util.AttributeSet
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.findNavController
import app.dispatch.ResultDispatcher
import app.collections.EntryFilter
import app.collections.DrawingFileManager
import app.collections.ValueManager
import app.geometry.io.GeometryIoUtils
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.fragment.V0ConverterFragment
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.ExcIO
import com.briravo.eflib.interaction.exception.ExcSecurity
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.profile.v1.FileInfoEditor
import com.briravo.eflib.storage.profile.v1.ProfileSchema
import app.utils.ExceptionReporter
import drawingformat.readElementIndex
import io.FileNameUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.DataFormatException
import java.util.zip.Inflater

/**
 * flag picks the action on each click, and fragment supplies the adapter for converting and the
 * activity for navigating.
 */
class ConverterClickListener(
    val fragment: V0ConverterFragment,
    val flag: Int
) : View.OnClickListener {
    /**
     * When flag is 0 and the fragment has no adapter, the click does nothing.
     */
    override fun onClick(v: View?) {
        when (flag) {
            0 -> {
                val adapter = fragment.adapter
                if (adapter != null) {
                    val context = adapter.context
                    // One view is created per click and reused for every item. Its managers hold
                    // the parsed drawing, so resetDrawing must run before each file is read or the
                    // elements of earlier files would carry over.
                    val geometryView = GeometryView(
                        context
                    )
                    val elements: MutableList<ConvertItem?> = adapter.items
                    val iterator: Iterator<*> = elements.iterator()
                    // Counts items whose conversion threw one of the caught exceptions or whose
                    // save returned false. It is written to preferences after the loop.
                    var fails = 0
                    while (iterator.hasNext()) {
                        // Null entries are skipped and keep whatever status they had.
                        val convertItem: ConvertItem? = iterator.next() as ConvertItem?
                        if (convertItem != null) {
                            var status = 1
                            val handler: InteractHandler = adapter.interactHandler
                            try {
                                val fileIn = File(convertItem.path)
                                val valueManager: ValueManager = geometryView.valueManager
                                val fileManager: DrawingFileManager = geometryView.fileManager
                                fileManager.resetDrawing()
                                val inputStream: InputStream = FileInputStream(fileIn)
                                // The buffer is sized from available(). The count that read
                                // returns, not the buffer length, limits the input given to the
                                // inflater.
                                val buffer = ByteArray(inputStream.available())
                                var arrLength = inputStream.read(buffer)
                                // Legacy drawings are stored deflate-compressed
                                val v20decompresser: Inflater = Inflater()
                                v20decompresser.setInput(buffer, 0, arrLength)
                                val v0DrawingInfo: ByteArrayOutputStream = ByteArrayOutputStream()
                                val tmpBuffer = ByteArray(1024)
                                // Inflates in 1024-byte chunks until the compressed stream ends. A
                                // step that yields zero bytes while the inflater needs more input
                                // or a dictionary means the data stopped short. Throwing there
                                // keeps the loop from spinning forever.
                                while (!v20decompresser.finished()) {
                                    arrLength = v20decompresser.inflate(tmpBuffer)
                                    if (arrLength == 0 && (v20decompresser.needsInput() || v20decompresser.needsDictionary())) {
                                        throw IOException("Compressed data ended early")
                                    }
                                    v0DrawingInfo.write(tmpBuffer, 0, arrLength)
                                }
                                val v0InputStream: InputStream = v0DrawingInfo.toByteArray()
                                    .inputStream()
                                val v0InputStream2: BinaryReader = BinaryReader(v0InputStream)
                                // These reads must keep this order, since each one takes up the
                                // stream where the previous one stopped: header text, byte 2,
                                // element index, byte 12, elements, byte 12, axes properties, byte
                                // 3.
                                v0InputStream2.verify("Easy Foundation Data File V2")
                                v0InputStream2.verify(2.toByte())
                                // The index read here is passed to both later readers, so it has
                                // to come first.
                                val elementIndex = readElementIndex(geometryView, v0InputStream2)
                                v0InputStream2.verify(12.toByte())
                                GeometryIoUtils.readElements(geometryView, v0InputStream2, elementIndex)
                                v0InputStream2.verify(12.toByte())
                                ExceptionReporter.readAxesProperties(geometryView, v0InputStream2, elementIndex)
                                v0InputStream2.verify(3.toByte())
                                // Removes, in place, the creation-stamp entries that the filter
                                // matches.
                                val entries = valueManager.creationStamp.entries
                                val entryFilter = EntryFilter(ResultDispatcher(valueManager, 12), 1)
                                entries.removeIf(entryFilter)
                                val geometryContext =
                                    geometryView.context
                                val profile: ProfileSchema =
                                    App.Companion.instance.profile
                                val fileMap =
                                    profile.fileMap
                                val drawingsKey =
                                    geometryContext.getString(R.string.geometry_drawings_key)
                                // Opens an editor on the profile for the drawings category. Its
                                // editCopy key is used both for the name check and for the save,
                                // and apply is called only after saveFile succeeds.
                                val fileEdit = FileInfoEditor(
                                    profile,
                                    App.Companion.instance.instanceId,
                                    drawingsKey,
                                    null as String?
                                )
                                val fileKey = fileEdit.editCopy.key
                                val fileName = FileNameUtils.getBaseName(fileIn)
                                // Append a number until the name is free
                                var count = ""
                                // Example: for base name "tri" with "tri" and "tri1" already
                                // taken, the loop checks "tri" and sets count to "1", then checks
                                // "tri1" and sets count to "2", then finds "tri2" free and stops.
                                // count stays "" when the base name is free.
                                var count2 = 1
                                while (fileMap.containsName(fileKey, fileName + count)) {
                                    count = count2.toString()
                                    ++count2
                                }
                                // The favorite and template marks are copied from the list item
                                // onto the record before saving.
                                fileEdit.editCopy.flags.favorite = convertItem.favorite
                                fileEdit.editCopy.flags.template = convertItem.template
                                fileEdit.editCopy.name = fileName + count
                                // Saves the drawing currently held by the shared view, under the
                                // category key and the chosen name, and passes the item's handler
                                // to the save.
                                val saved: Boolean = fileManager.saveFile(
                                    fileKey,
                                    fileEdit.editCopy.name,
                                    handler
                                )
                                if (saved) {
                                    fileEdit.apply()
                                } else {
                                    status = 2
                                    ++fails
                                }
                            } catch (e: SecurityException) {
                                // Each caught failure is logged, reported to the handler as an app
                                // exception type, and counted. The loop then goes on to the next
                                // item, so one bad file does not stop the batch. A
                                // DataFormatException from inflate on corrupt data is reported as
                                // an I/O error.
                                AppLogs.error("SecurityException@V0DrawingConverter.convert:" + e.message)
                                handler.onException(ExcSecurity())
                                status = 2
                                ++fails
                            } catch (e: IOException) {
                                AppLogs.error("IOException@V0DrawingConverter.convert:" + e.message)
                                handler.onException(ExcIO())
                                status = 2
                                ++fails
                            } catch (e: DataFormatException) {
                                AppLogs.error("DataFormatException@V0DrawingConverter.convert:" + e.message)
                                handler.onException(ExcIO())
                                status = 2
                                ++fails
                            }
                            // Status 1 means converted and 2 means failed, including when
                            // saveFile returned false.
                            convertItem.status = status
                        }
                    }
                    // Only the latest batch's failure count is kept, under fail_count in the
                    // v0converter preferences, opened in mode 0 (private).
                    val drawings = context.getSharedPreferences("v0converter", 0)
                    val editor = drawings.edit()
                    editor.putInt("fail_count", fails)
                    editor.apply()
                    // Redraws every row so the new status values show.
                    adapter.notifyItemRangeChanged(0, elements.size)
                }
            }

            else -> {
                // Any flag other than 0 moves up one destination in the activity's navigation
                // host.
                val activity: FragmentActivity = fragment.requireActivity()
                val navController: NavController = activity.findNavController(R.id.nav_host_fragment)
                navController.navigateUp()
            }
        }
    }
}
