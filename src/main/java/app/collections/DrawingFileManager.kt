/*
 * Reads and writes the GeometryView's drawing to the .efd file that App maps from a file key, and
 * can reset it to an empty drawing with axes. A saved file holds the header bytes, marker byte 2,
 * the value manager, the axes manager, the element manager and marker byte 3. This content is
 * serialized into memory and then written through a BinaryEncoder, and loading decodes and
 * verifies the same layout in the same order. dirty is cleared after each successful load or save
 * and after each reset. key names the current file and is set by DialogDismissHandler after a new
 * file is saved.
 */
package app.collections

import app.interaction.ReminderHandler
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.ExcIO
import com.briravo.eflib.interaction.exception.ExcSecurity
import com.briravo.eflib.interaction.reminder.RmdFileSaveSucceeded
import com.briravo.eflib.storage.binary.BinaryDecoder
import com.briravo.eflib.storage.binary.BinaryEncoder
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter
import com.briravo.eflib.storage.profile.v1.FileInfoEditor
import com.briravo.eflib.ui.dialog.StringDialog
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

// File ops on GeometryView
class DrawingFileManager(val view: GeometryView) {

    var dirty = false
    var key: String? = null

    // 打开fileKey对应文件
    fun loadFile(fileKey: String, handler: ReminderHandler): Boolean {
        try {
            val fileFDP = App.instance.mapFile(fileKey, ".efd")
            val oFIS = FileInputStream(fileFDP)
            val dec0 = BinaryDecoder("EasyGeomDrawingV1")
            val bais = dec0.read(oFIS)
            val oBR = BinaryReader(bais)
            val altHeader = "EasyGeomDrawingV1".toByteArray()
            val dM = view.demonManager
            val cM = view.actionManager
            val aM = view.axesManager
            val gM = view.elementManager
            val vM = view.valueManager
            // Selection, history, elements and value slots are cleared after decoding but before
            // the header is verified. A read that throws after this point therefore leaves the
            // drawing emptied and returns false.
            dM.clearSelection()
            cM.clearHistory()
            gM.clear()
            vM.slotsByValue.clear()
            vM.creationStamp.clear()
            oBR.verify(altHeader)
            oBR.verify(2.toByte())
            // Sections must be read in the same order saveFile writes them: values, then axes,
            // then elements.
            vM.read(oBR)
            aM.readFrom(oBR)
            gM.read(oBR)
            oBR.verify(3.toByte())
            oFIS.close()
            dirty = false
            return true
        } catch (e: SecurityException) {
            AppLogs.error("SecurityException@FileManager.load:" + e.message)
            handler.onException(ExcSecurity())
        } catch (e: IOException) {
            AppLogs.error("IOException@FileManager.load:" + e.message)
            handler.onException(ExcIO())
        }
        return false
    }

    // 重置绘图
    fun resetDrawing() {
        val dM = view.demonManager
        val cM = view.actionManager
        val gM = view.elementManager
        val vM = view.valueManager
        val aM = view.axesManager
        dM.clearSelection()
        cM.clearHistory()
        gM.clear()
        vM.slotsByValue.clear()
        vM.creationStamp.clear()
        // Unlike loading, reset restores the default axes mode and re-adds the X and Y axis
        // entries with no parents. key is left as it was.
        aM.setAxesMode(aM.settings.defaultMode)
        val axesElements = aM.view.elementManager
        axesElements.add(aM.flagsX, emptyList())
        axesElements.add(aM.flagsY, emptyList())
        dirty = false
    }

    // 保存fileKey对应文件
    fun saveFile(fileKey: String, fileName: String, interactHandler: InteractHandler): Boolean {
        try {
            val fileFDP = App.instance.mapFile(fileKey, ".efd")
            // Checked before the output stream is opened, since opening creates the file. It only
            // decides whether the creation gets logged.
            val fileHasExisted = fileFDP.exists()
            val oFOS = FileOutputStream(fileFDP)
            val baos = ByteArrayOutputStream()
            val oBW = BinaryWriter(baos)
            val altHeader = "EasyGeomDrawingV1".toByteArray()
            oBW.write(altHeader)
            oBW.write(2)
            val vM = view.valueManager
            vM.write(oBW)
            val aM = view.axesManager
            aM.writeTo(oBW)
            view.elementManager.write(oBW)
            oBW.write(3)
            val enc0 = BinaryEncoder("EasyGeomDrawingV1")
            enc0.write(oFOS, baos)
            oFOS.close()
            dirty = false
            if (!fileHasExisted) {
                AppLogs.info("FileCreate@FileManager.save:" + fileFDP)
            }
            // fileName is used only for this success reminder. Errors go to onException and make
            // the method return false.
            interactHandler.onRemind(RmdFileSaveSucceeded(fileName))
            return true
        } catch (e: SecurityException) {
            AppLogs.error("SecurityException@FileManager.save:" + e.message)
            interactHandler.onException(ExcSecurity())
        } catch (e: IOException) {
            AppLogs.error("IOException@FileManager.save:" + e.message)
            interactHandler.onException(ExcIO())
        }
        return false
    }

    // 显示"新文件对话框"
    fun promptNewFile(handler: ReminderHandler) {
        val context = view.context
        val actionName = context.getString(R.string.file_not_saved)

        // 初始化文件属性
        val infoEditor = FileInfoEditor(App.instance.profile, App.instance.instanceId, actionName, null)

        // 创建文件名更改对话框
        val dialog = StringDialog(context)
        dialog.caption = context.getString(R.string.file_info_caption)
        dialog.string = infoEditor.editCopy.name
        dialog.predicate = infoEditor::validateName
        dialog.setOnDismissListener(DialogDismissHandler(dialog, infoEditor, this, handler, 1))
        dialog.show()
    }
}
