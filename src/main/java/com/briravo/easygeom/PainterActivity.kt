/*
 * Hosts the drawing screen and routes text commands to their handlers. onCreate links the value
 * bar and the painter menu to the canvas and registers the back handler; every command then passes
 * through dispatch, which handles paint, measure, file and action itself, hands assemble, element,
 * set and axes to an InteractTool, and refreshes the views afterwards. The canvas's managers hold
 * the shared state: fileManager.key is the file a save writes to, dirty marks unsaved changes, and
 * interactHandler receives the reminders and errors raised here.
 */
package com.briravo.easygeom

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import angle.AngleByStraightsData
import angle.AngleElement
import angle.DistanceElement
import angle.GeometryElement
import angle.PointLineDistanceElement
import angle.ThreePointsElement
import app.action.ElementEditAction
import app.collections.DialogDismissHandler
import app.element2.ElementPropertyWriter
import app.element.ConstructionSession
import app.geometry.builder.GeometryToolFactory
import app.geometry.tool.GeometryTool
import app.geometry.tool.SaveBeforeExitCommand
import app.interaction.ReminderHandler
import app.login2.LoginReminder
import app.lottie.ViewBridge
import app.painter.DispatchRunnable
import app.state.AngleValue
import app.validate.PointCollector
import com.briravo.easygeom.ui.menu.PainterMenu
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.easygeom.ui.view.ValueView
import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.exception.ExcIO
import com.briravo.eflib.interaction.reminder.RmdFileLoadSucceeded
import com.briravo.eflib.interaction.reminder.RmdFileSavePictureSucceeded
import com.briravo.eflib.storage.profile.v1.FileInfoEditor
import com.briravo.eflib.ui.dialog.ConfirmDialog
import com.briravo.eflib.ui.dialog.DialogButtons
import com.briravo.eflib.ui.dialog.StringDialog
import geometry.construction.ActionContext
import geometry.construction.InteractTool
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * The drawing screen: the canvas, the parameter bar under it and the painter menu. Every menu
 * item, dialog button and the intent extra "command" end in dispatch, which reads the first word
 * of the command: paint, assemble, element, set, axes, file, measure or action.
 */
class PainterActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException. Its
     * managers (element, value, action, file, demon, event) carry the drawing state the handlers
     * below work on.
     */
    lateinit var geometryView: GeometryView
    lateinit var valueView: ValueView
    /**
     * Built with this activity; the handlers pass it to InteractTool, the file manager and the
     * dialogs so reminders and errors reach the screen.
     */
    lateinit var interactHandler: ReminderHandler

    /**
     * Set while the painter is being left: the reminder that ends the save offer decides whether
     * the activity closes (see ReminderHandler).
     */
    var c = false

    /**
     * Bound to the main looper, so the posted command runs on the UI thread after onCreate
     * returns; onDestroy drops it if it has not run yet.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.instance.themeApply(this)
        setContentView(R.layout.activity_painter)

        geometryView = requireViewById(R.id.geometry_view)
        valueView = requireViewById(R.id.value_view)
        // The value bar needs the canvas before its painter menu is built from it, so the canvas
        // is looked up first.
        valueView.geometryView = geometryView
        valueView.painterMenu = PainterMenu(geometryView, valueView.iconView)
        // Gives the canvas's event manager this activity; onDestroy sets it back to null so the
        // manager does not keep a destroyed activity.
        geometryView.eventManager.activity = this
        interactHandler = ReminderHandler(this)

        // Enabled from the start, it takes every back press: the leaving flag is raised before the
        // exit command is dispatched, so the reminder that ends the save offer can see it.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                c = true
                dispatch(ActionContext(geometryView, SaveBeforeExitCommand.saveBeforeExitCommand))
            }
        })

        // The command of the intent runs once, after the views are attached.
        handler.post(DispatchRunnable(this, 1))
    }

    // The app lock, as on the main screen: raised on leaving, locked when started again with it raised.
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        App.instance.uiFlags.lockTrigger = true
    }

    override fun onRestart() {
        super.onRestart()
        App.instance.uiFlags.lockOnRestart()
    }

    override fun onStart() {
        super.onStart()
        App.instance.uiFlags.unlockOnStart(this)
    }

    override fun onDestroy() {
        // Removes the posted command if the screen is destroyed before it runs.
        handler.removeCallbacksAndMessages(null)
        geometryView.eventManager.activity = null
        super.onDestroy()
    }

    fun dispatch(command: ActionContext) {
        // The first word picks the handler; an unknown first word gets a reminder with suggestions
        // from the eight known words.
        when (command.argAt(0)) {
            "paint" -> paint(command)
            "assemble" -> InteractTool(10).apply(command, 1, interactHandler)
            "element" -> InteractTool(11).apply(command, 1, interactHandler)
            "set" -> InteractTool(14).apply(command, 1, interactHandler)
            "axes" -> InteractTool(15).apply(command, 1, interactHandler)
            "file" -> file(command)
            "measure" -> measure(command)
            "action" -> action(command)
            else -> remindUnknown(
                command, 0,
                listOf("action", "assemble", "axes", "element", "file", "measure", "paint", "set")
            )
        }
        // Runs after every command, including unknown ones and handlers that returned early, so
        // the canvas and the bar show the current state.
        geometryView.eventManager.refreshViews()
    }

    private fun remindUnknown(command: ActionContext, i: Int, words: List<String>): GeometryTool? {
        // command.owner must be a String or the cast throws ClassCastException; suggest is given
        // the word index i and the list of accepted words.
        interactHandler.onRemind(LoginReminder(command.owner as String, command.suggest(i, words)))
        return null
    }

    // paint <name>: starts the interactive construction of one element; the canvas then fills its
    // slots from the taps of the user.
    private fun paint(command: ActionContext) {
        val view = geometryView
        // The second word picks the construction: the element kinds go through GeometryElement,
        // the rays, segment, triangles and tags through GeometryToolFactory, each with its own
        // number.
        val session: ConstructionSession = when (command.argAt(1)) {
            "param_angle" -> GeometryElement(view, 0)
            "param_point" -> GeometryElement(view, 1)
            "param_counting" -> GeometryElement(view, 2)
            "param_double" -> GeometryElement(view, 3)
            "param_expression" -> GeometryElement(view, 4)
            "param_size" -> GeometryElement(view, 5)
            "param_string" -> GeometryElement(view, 6)
            "free_point" -> GeometryElement(view, 7)
            "circle_by_center_point" -> GeometryElement(view, 8)
            "circle_by_center_radius" -> GeometryElement(view, 9)
            "circle_by_general_form" -> GeometryElement(view, 10)
            "circle_by_standard_form" -> GeometryElement(view, 11)
            "circle_by_three_points" -> GeometryElement(view, 12)
            "ellipse_by_focus_point" -> GeometryElement(view, 13)
            "ellipse_by_standard_form" -> GeometryElement(view, 14)
            "function" -> GeometryElement(view, 15)
            "line_by_general_form" -> GeometryElement(view, 16)
            "line_by_intercepts" -> GeometryElement(view, 17)
            "line_by_point_slope" -> GeometryElement(view, 18)
            "line_by_points" -> GeometryElement(view, 19)
            "line_by_slope_intercept" -> GeometryElement(view, 20)
            "polygon" -> GeometryElement(view, 21)
            "regular_polygon" -> GeometryElement(view, 22)
            "isosceles_trapezoid" -> GeometryElement(view, 23)
            "parallelogram" -> GeometryElement(view, 24)
            "quadrilateral" -> GeometryElement(view, 25)
            "rectangle" -> GeometryElement(view, 26)
            "right_trapezoid" -> GeometryElement(view, 27)
            "square" -> GeometryElement(view, 28)
            "trapezoid" -> GeometryElement(view, 29)
            "ray_by_point_inclination" -> GeometryToolFactory(view, 0)
            "ray_by_points" -> GeometryToolFactory(view, 1)
            "segment" -> GeometryToolFactory(view, 2)
            "isosceles_right_triangle" -> GeometryToolFactory(view, 3)
            "isosceles_triangle" -> GeometryToolFactory(view, 4)
            "regular_triangle" -> GeometryToolFactory(view, 5)
            "right_triangle" -> GeometryToolFactory(view, 6)
            "triangle" -> GeometryToolFactory(view, 7)
            "tag_mark_box" -> GeometryToolFactory(view, 8)
            "tag_text_box" -> GeometryToolFactory(view, 9)
            else -> {
                // An unknown name leaves the canvas unchanged apart from the reminder, which
                // suggests from PAINT_NAMES.
                remindUnknown(command, 1, PAINT_NAMES)
                return
            }
        }
        // Only the session is handed to the demon manager; nothing is added to the undo history
        // here.
        view.demonManager.attachElement(session)
    }

    // measure ANGL|DIST <scope>: adds a measurement of the elements in the scope, the angle of
    // three points or two lines, the distance of two points or of a point and a line. A scope
    // that fits none of them adds nothing.
    private fun measure(command: ActionContext) {
        val view = geometryView
        // The third word names the scope; every element it resolves to is offered to both
        // collectors, and the counts they keep decide which measurement, if any, is built.
        val elements = view.elementManager.resolveScope(command.argAt(2))
        val points = PointCollector(2, 1)
        val lines = PointCollector(2, 2)
        elements.forEach {
            points.collect(it)
            lines.collect(it)
        }
        // Each iterator is read once into a list; the value lists are then indexed by position
        // below.
        val pointList = points.pointIterator().asSequence().toList()
        val pointValues = points.labelIterator().asSequence().toList()
        val lineList = lines.pointIterator().asSequence().toList()
        val lineValues = lines.labelIterator().asSequence().toList()

        val label = ElementPropertyWriter()
        val layers = ViewBridge(view.valueManager)
        val element: AngleElement
        when (command.argAt(1)) {
            "ANGL" -> {
                // Three points and no lines give the angle of three points. Mixed input, such as
                // two points and a line, matches none of the cases and returns without recording
                // anything.
                if (pointList.size == 3 && lineList.isEmpty()) {
                    val schema = ThreePointsElement(view)
                    // Each schema takes its label first, the next free label for its type name,
                    // before its slots are bound.
                    label.writeTextStyle(schema, layers, view.elementManager.nextLabel(schema.typeName), false)
                    schema.findSlot("Angle").bind(measuredAngle(view))
                    schema.findSlot("Point1").bind(pointValues[0])
                    schema.findSlot("Point2").bind(pointValues[1])
                    schema.findSlot("Point3").bind(pointValues[2])
                    element = AngleElement(view, schema)
                } else if (lineList.size == 2 && pointList.isEmpty()) {
                    // Each line gives its slope, then its two intercepts.
                    val schema = AngleByStraightsData(view)
                    label.writeTextStyle(schema, layers, view.elementManager.nextLabel(schema.typeName), false)
                    // With two lines lineValues holds six entries, so index 0 is the first line's
                    // slope and index 3 the second line's.
                    schema.findSlot("Angle").bind(measuredAngle(view))
                    schema.findSlot("LineSlopeK1").bind(lineValues[0])
                    schema.findSlot("LineSlopeK2").bind(lineValues[3])
                    element = AngleElement(view, schema)
                } else {
                    return
                }
            }
            "DIST" -> {
                if (pointList.size == 2 && lineList.isEmpty()) {
                    val schema = DistanceElement(view)
                    label.writeTextStyle(schema, layers, view.elementManager.nextLabel(schema.typeName), false)
                    // A distance gets a fresh double layer from the bridge rather than a
                    // registered AngleValue.
                    schema.findSlot("DoubleDistance").bind(layers.addDoubleLayer())
                    schema.findSlot("Point1").bind(pointValues[0])
                    schema.findSlot("Point2").bind(pointValues[1])
                    element = AngleElement(view, schema)
                } else if (pointList.size == 1 && lineList.size == 1) {
                    val schema = PointLineDistanceElement(view)
                    label.writeTextStyle(schema, layers, view.elementManager.nextLabel(schema.typeName), false)
                    schema.findSlot("DoubleDistance").bind(layers.addDoubleLayer())
                    schema.findSlot("Point").bind(pointValues[0])
                    // With one line, lineValues 0, 1 and 2 are its slope and its two intercepts,
                    // in the order these three slots take them.
                    schema.findSlot("LineSlopeK").bind(lineValues[0])
                    schema.findSlot("LineInterceptionA").bind(lineValues[1])
                    schema.findSlot("LineInterceptionB").bind(lineValues[2])
                    element = AngleElement(view, schema)
                } else {
                    return
                }
            }
            else -> {
                remindUnknown(command, 1, listOf("ANGL", "DIST"))
                return
            }
        }
        // One ElementEditAction is recorded per measurement, given the new element, the measured
        // points followed by the lines, and an empty list.
        view.actionManager.recordCommand(ElementEditAction(view, element, pointList + lineList, emptyList()))
    }

    // The measured value: computed from the measured elements, so read-only (flag 1) in the bar.
    private fun measuredAngle(view: GeometryView): AngleValue {
        // The key is freshly generated by the value manager, and the value is registered under it
        // before the caller binds it to the Angle slot.
        val value = AngleValue(view.valueManager.generateKey(), 1, -Double.MAX_VALUE)
        view.valueManager.register(value)
        return value
    }

    private fun action(command: ActionContext) {
        val history = geometryView.actionManager
        when (command.argAt(1)) {
            "undo" -> if (history.undoStack.isNotEmpty()) {
                // The popped action moves to the other stack after it is undone, so redo can
                // replay it; either direction marks the drawing as changed.
                val done = history.undoStack.pop()
                done.undo()
                history.redoStack.push(done)
                geometryView.fileManager.dirty = true
            }
            "redo" -> if (history.redoStack.isNotEmpty()) {
                val undone = history.redoStack.pop()
                undone.redo()
                history.undoStack.push(undone)
                geometryView.fileManager.dirty = true
            }
            else -> remindUnknown(command, 1, listOf("redo", "undo"))
        }
    }

    private fun file(command: ActionContext) {
        val fileManager = geometryView.fileManager
        val app = App.instance
        when (command.argAt(1)) {
            "new_drawing" -> {
                // Clearing the key makes the next save ask for a name through promptNewFile.
                fileManager.resetDrawing()
                fileManager.key = null
            }
            "load_drawing", "load_template" -> {
                val key = command.argAt(2)
                // The key is the third word; when loadFile returns false nothing else happens
                // here, and the previous key stays.
                if (fileManager.loadFile(key, interactHandler)) {
                    // A template opens as a new drawing, so saving it asks for a name.
                    fileManager.key = if ("load_drawing" == command.argAt(1)) key else null
                    // The reminder shows the name stored in the profile for the key, or the key
                    // itself when the profile has no entry for it.
                    interactHandler.onRemind(RmdFileLoadSucceeded(app.profile.fileMap[key]?.name ?: key))
                }
            }
            "save" -> {
                val key = fileManager.key
                if (key == null) {
                    fileManager.promptNewFile(interactHandler)
                } else {
                    // The name written with the file comes from editCopy; apply and saveProfile
                    // run only when saveFile returns true, so a failed write leaves the profile
                    // untouched.
                    val editor = FileInfoEditor(app.profile, app.instanceId, getString(R.string.file_not_saved), key)
                    if (fileManager.saveFile(key, editor.editCopy.name, interactHandler)) {
                        editor.apply()
                        app.saveProfile()
                    }
                }
            }
            "save_as" -> fileManager.promptNewFile(interactHandler)
            "save_as_template" -> {
                // A null key here makes the editor's entry a new one; names typed in the dialog
                // are checked with validateName, and the dismiss handler, given the editor and
                // file manager with kind 0, acts once the dialog closes.
                val editor = FileInfoEditor(app.profile, app.instanceId, getString(R.string.file_not_saved), null)
                val dialog = StringDialog(this)
                dialog.caption = getString(R.string.file_info_caption)
                dialog.string = editor.editCopy.name
                dialog.predicate = editor::validateName
                dialog.setOnDismissListener(DialogDismissHandler(dialog, editor, fileManager, interactHandler, 0))
                dialog.show()
            }
            "save_as_picture" -> savePicture()
            "save_before_exit" -> {
                // A drawing with no unsaved change closes at once; otherwise the three-button
                // dialog is shown and its dismiss handler, given this activity, acts when it
                // closes.
                if (!fileManager.dirty) {
                    finish()
                } else {
                    val dialog = ConfirmDialog(this)
                    dialog.text = getString(R.string.painter_save_before_exit_title)
                    dialog.message = getString(R.string.painter_save_before_exit_message)
                    dialog.buttons = DialogButtons.CANCEL or DialogButtons.IGNORE or DialogButtons.CONFIRM
                    dialog.setOnDismissListener(DialogDismissHandler(dialog, fileManager, interactHandler, this))
                    dialog.show()
                }
            }
            else -> remindUnknown(command, 1, FILE_COMMANDS)
        }
    }

    // The canvas as it is on screen, as a PNG under Pictures/EasyGeom.
    private fun savePicture() {
        val view = geometryView
        // Bitmap.createBitmap rejects a zero width or height, which the view has before it is laid
        // out, so each side is at least one pixel.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The current time in milliseconds keeps successive saves from sharing a name.
        val name = getString(R.string.file_not_saved) + "_" + System.currentTimeMillis() + ".png"
        try {
            // From Android 10 the image goes through MediaStore with RELATIVE_PATH; older versions
            // write into the app's own external Pictures folder, which needs no storage
            // permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/EasyGeom")
                // A null uri or output stream, or a false compress, becomes an IOException, so
                // each failure reaches the same catch.
                val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    ?: throw IOException("MediaStore insert failed")
                contentResolver.openOutputStream(uri).use {
                    if (it == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)) throw IOException("PNG not written")
                }
            } else {
                val folder = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EasyGeom")
                folder.mkdirs()
                FileOutputStream(File(folder, name)).use {
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)) throw IOException("PNG not written")
                }
            }
            // Reached only when the PNG was written.
            interactHandler.onRemind(RmdFileSavePictureSucceeded(name))
        } catch (e: IOException) {
            // Any IOException, including a file that cannot be created, is logged and shown as
            // ExcIO; nothing is thrown further.
            AppLogs.error("IOException@PainterActivity.savePicture:" + e.message)
            interactHandler.onException(ExcIO())
        }
    }

    companion object {
        /**
         * The eight second words file accepts, offered as suggestions for an unknown one.
         */
        private val FILE_COMMANDS = listOf(
            "load_drawing", "load_template", "new_drawing", "save", "save_as", "save_as_picture",
            "save_as_template", "save_before_exit"
        )

        /**
         * The same forty names the paint branches accept, offered as suggestions for an unknown
         * one.
         */
        private val PAINT_NAMES = listOf(
            "circle_by_center_point", "circle_by_center_radius", "circle_by_general_form",
            "circle_by_standard_form", "circle_by_three_points", "ellipse_by_focus_point",
            "ellipse_by_standard_form", "free_point", "function", "isosceles_right_triangle",
            "isosceles_trapezoid", "isosceles_triangle", "line_by_general_form", "line_by_intercepts",
            "line_by_point_slope", "line_by_points", "line_by_slope_intercept", "param_angle",
            "param_counting", "param_double", "param_expression", "param_point", "param_size",
            "param_string", "parallelogram", "polygon", "quadrilateral", "ray_by_point_inclination",
            "ray_by_points", "rectangle", "regular_polygon", "regular_triangle", "right_trapezoid",
            "right_triangle", "segment", "square", "tag_mark_box", "tag_text_box", "trapezoid",
            "triangle"
        )
    }
}
