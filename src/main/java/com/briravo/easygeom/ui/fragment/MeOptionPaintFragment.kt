/*
 * Shows a settings screen for drawing options, with four collapsible groups of color, count,
 * option and flag controls, beside a GeometryView that draws a small sample scene. onCreateView
 * builds the scene once and sends every header click to selectTab. When selectTab opens a group,
 * it loads that group's controls from a ProfileBundle and attaches listeners. Each listener writes
 * a change straight into that bundle and then calls refreshPreview, which reselects the sample
 * elements and redraws. onStart sets up the toolbar and a back handler and redraws, and onStop
 * removes the handler and saves the profile.
 */
package com.briravo.easygeom.ui.fragment

import angle.AngleElement
import angle.DoubleElement
import app.geometry.circle.CircleByCenterRadiusDef
import app.geometry.circle.CircleElement as GeometryElement
import app.geometry.constraint.ElementWrapper
import app.geometry.constraint.FreePointElement
import app.geometry.element.TextElement
import app.lottie.ViewBridge
import app.geometry.function.FunctionElement
import app.profile.ProfileBundle
import app.state.TextValue
import app.element2.ElementPropertyWriter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.ui.view.toolbar.BooleanBar
import com.briravo.eflib.ui.view.toolbar.ColorBar
import com.briravo.eflib.ui.view.toolbar.CountingBar
import com.briravo.eflib.ui.view.toolbar.OptionBar
import java.io.IOException

/**
 * The sample elements live in lateinit fields filled by onCreateView, and refreshPreview and every
 * listener installed by selectTab read them, so neither may run before onCreateView has returned.
 */
class MeOptionPaintFragment : Fragment() {

    /**
     * Assigned only at the end of onCreateView, after every sample element has been built and
     * added to the manager.
     */
    lateinit var geometryPreview: GeometryView
    /**
     * refreshPreview selects this element, freePoint, circleByCenterRadius and textBox; lockPoint
     * is built and added like the others but is not in that selection.
     */
    lateinit var doubleByValue: AngleElement
    lateinit var lockPoint: ElementWrapper
    lateinit var freePoint: ElementWrapper
    lateinit var circleByCenterRadius: GeometryElement
    lateinit var textBox: FunctionElement
    /**
     * Set only between onStart and onStop, so onStop can remove exactly the callback that onStart
     * added.
     */
    private var backCallback: OnBackPressedCallback? = null

    /**
     * Used as the click listener of both the header and the fld view of every group; the clicked
     * view's id decides which panel is shown and, for a header, which group's controls get loaded.
     */
    fun selectTab(view: View) {
        val bkView = requireView()
        // pairs of (collapsed header, expanded panel) for each option group
        val viewIds = intArrayOf(
            R.id.frcPaintAnis, R.id.frvPaintAnis,
            R.id.frcPaintRefs, R.id.frvPaintRefs,
            R.id.frcPaintTexs, R.id.frvPaintTexs,
            R.id.frcPaintTips, R.id.frvPaintTips
        )
        // All eight views are looked up on each call, so this works only while the fragment's view
        // exists, and requireViewById throws if any id is missing from the layout.
        val viewArray = Array(viewIds.size) { i -> bkView.requireViewById<View>(viewIds[i]) }
        val vId = view.id
        // The header that matches the clicked id is hidden and its panel shown, and every other
        // pair gets the reverse. For example, clicking frcPaintRefs (index 2) hides view 2 and
        // shows view 3, while headers 0, 4 and 6 show and panels 1, 5 and 7 hide. A click on an
        // fld view matches no header, so every panel hides and the screen collapses.
        for (i in viewArray.indices step 2) {
            viewArray[i].visibility = if (vId == viewIds[i]) View.GONE else View.VISIBLE
            viewArray[i + 1].visibility = if (vId == viewIds[i]) View.VISIBLE else View.GONE
        }
        // Controls are filled only when their group is opened, so each opening rereads the profile
        // and replaces the listeners set the previous time.
        if (vId == R.id.frcPaintAnis) {
            val env = requireContext()
            // When there is no profile, a new ProfileBundle(null) is made on every call, so a
            // later opening does not see edits made to an earlier fallback bundle.
            val pro = App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)
            bkView.requireViewById<BooleanBar>(R.id.bolPaintClip).let {
                // Bit 1 of paintFlags drives the clip switch, and the listener sets or clears only
                // that bit, leaving the other bits as they are.
                it.setBoolean(pro.paintFlags.hasFlag(1))
                it.setOnValueChangedListener { checked -> pro.paintFlags.setFlag(1, checked); refreshPreview() }
            }
            bkView.requireViewById<OptionBar>(R.id.optPaintAnim).let {
                it.setOptionNames(arrayOf(
                    env.getString(R.string.compile_only),
                    env.getString(R.string.compile_close),
                    env.getString(R.string.compile_stamp)))
                // The chosen index is stored directly as axesMode, so the order of the three names
                // fixes which stored value each name selects.
                it.setOptionIndex(pro.axesMode)
                it.setOnValueChangedListener { index -> pro.axesMode = index; refreshPreview() }
            }
            bkView.requireViewById<OptionBar>(R.id.optPaintAxis).let {
                it.setOptionNames(arrayOf(
                    env.getString(R.string.axis_unit_one),
                    env.getString(R.string.direction_horizontal),
                    env.getString(R.string.direction_vertical),
                    env.getString(R.string.axis_unit_pi)))
                // The four names map to axisDivision values 0 to 3. The listener only writes the
                // profile; the preview's axesManager receives axisDivision just once, in
                // onCreateView.
                it.setOptionIndex(pro.axisDivision)
                it.setOnValueChangedListener { index -> pro.axisDivision = index; refreshPreview() }
            }
            bkView.requireViewById<ColorBar>(R.id.clsPaintAxis).let {
                it.setColor(pro.axesColor)
                it.setOnValueChangedListener { color -> pro.axesColor = color; refreshPreview() }
            }
            bkView.requireViewById<ColorBar>(R.id.clsPaintAxisDash).let {
                it.setColor(pro.axisDashColor)
                it.setOnValueChangedListener { color -> pro.axisDashColor = color; refreshPreview() }
            }
            bkView.requireViewById<CountingBar>(R.id.nbaPaintAxisDashLength).let {
                // Dash length can go from 10 to 50, and the range is set before the stored value
                // is shown.
                it.setRangeMin(10)
                it.setRangeMax(50)
                it.setCounting(pro.axisDashLength)
                it.setOnValueChangedListener { count -> pro.axisDashLength = count; refreshPreview() }
            }
            bkView.requireViewById<CountingBar>(R.id.nbaPaintAxisDashTotal).let {
                // The dash total ranges from 1 to 40.
                it.setRangeMin(1)
                it.setRangeMax(40)
                it.setCounting(pro.axisDashTotal)
                it.setOnValueChangedListener { count -> pro.axisDashTotal = count; refreshPreview() }
            }
        } else if (vId == R.id.frcPaintRefs) {
            // Reads the profile again rather than reusing the one from the other branches, because
            // each branch runs on a separate click.
            val pro = App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)
            bkView.requireViewById<ColorBar>(R.id.clsPaintPoint).let {
                it.setColor(pro.pointColor)
                it.setOnValueChangedListener { color -> pro.pointColor = color; refreshPreview() }
            }
            bkView.requireViewById<ColorBar>(R.id.clsPaintLine).let {
                it.setColor(pro.lineColor)
                it.setOnValueChangedListener { color -> pro.lineColor = color; refreshPreview() }
            }
            bkView.requireViewById<ColorBar>(R.id.clsPaintCircleBorder).let {
                it.setColor(pro.circleBorderColor)
                it.setOnValueChangedListener { color -> pro.circleBorderColor = color; refreshPreview() }
            }
            bkView.requireViewById<ColorBar>(R.id.clsPaintPolygonFill).let {
                it.setColor(pro.polygonFillColor)
                it.setOnValueChangedListener { color -> pro.polygonFillColor = color; refreshPreview() }
            }
            // Point size ranges from 1 to 40, the same as text size in the next group.
            bkView.requireViewById<CountingBar>(R.id.nbaPaintPointSize).let {
                it.setRangeMin(1)
                it.setRangeMax(40)
                it.setCounting(pro.pointSize)
                it.setOnValueChangedListener { count -> pro.pointSize = count; refreshPreview() }
            }
        } else if (vId == R.id.frcPaintTexs) {
            val nightMod = App.instance.localNightMode
            val pro = App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)
            bkView.requireViewById<ColorBar>(R.id.clsPaintTextFill).let {
                it.setColor(pro.textFillColor)
                it.setOnValueChangedListener { c -> pro.textFillColor = c; refreshPreview() }
            }
            bkView.requireViewById<ColorBar>(R.id.clsPaintTextBorder).let {
                it.setColor(pro.textBorderColor)
                it.setOnValueChangedListener { c -> pro.textBorderColor = c; refreshPreview() }
            }
            // Text size ranges from 1 to 40.
            bkView.requireViewById<CountingBar>(R.id.nbaPaintTextSize).let {
                it.setRangeMin(1)
                it.setRangeMax(40)
                it.setCounting(pro.textSize)
                it.setOnValueChangedListener { count -> pro.textSize = count; refreshPreview() }
            }
            // The reverse text colors are edited with the same ColorBar pattern as the normal fill
            // and border colors above.
            bkView.requireViewById<ColorBar>(R.id.clsPaintTextFillReverse).let {
                it.setColor(pro.textFillReverseColor)
                it.setOnValueChangedListener { c -> pro.textFillReverseColor = c; refreshPreview() }
            }
            bkView.requireViewById<ColorBar>(R.id.clsPaintTextStrkReverse).let {
                it.setColor(pro.textStrokeReverseColor)
                it.setOnValueChangedListener { c -> pro.textStrokeReverseColor = c; refreshPreview() }
            }
        } else if (vId == R.id.frcPaintTips) {
            val nightMod = App.instance.localNightMode
            val pro = App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)
            bkView.requireViewById<ColorBar>(R.id.clsPaintReminderBorder).let {
                it.setColor(pro.reminderBorderColor)
                it.setOnValueChangedListener { color -> pro.reminderBorderColor = color; refreshPreview() }
            }
            bkView.requireViewById<ColorBar>(R.id.clsPaintReminderFill).let {
                it.setColor(pro.reminderFillColor)
                it.setOnValueChangedListener { color -> pro.reminderFillColor = color; refreshPreview() }
            }
            bkView.requireViewById<CountingBar>(R.id.nbaPaintReminderRadius).let {
                // Reminder radius, reminder text size and reminder text maximum width all share
                // the range 16 to 64.
                it.setRangeMin(16)
                it.setRangeMax(64)
                it.setCounting(pro.reminderRadius)
                it.setOnValueChangedListener { count -> pro.reminderRadius = count; refreshPreview() }
            }
            bkView.requireViewById<ColorBar>(R.id.clsPaintReminderTextBorder).let {
                it.setColor(pro.reminderTextBorderColor)
                it.setOnValueChangedListener { c -> pro.reminderTextBorderColor = c; refreshPreview() }
            }
            bkView.requireViewById<ColorBar>(R.id.clsPaintReminderTextFill).let {
                it.setColor(pro.reminderTextFillColor)
                it.setOnValueChangedListener { c -> pro.reminderTextFillColor = c; refreshPreview() }
            }
            bkView.requireViewById<CountingBar>(R.id.nbaPaintReminderTextSize).let {
                it.setRangeMin(16)
                it.setRangeMax(64)
                it.setCounting(pro.reminderTextSize)
                it.setOnValueChangedListener { count -> pro.reminderTextSize = count; refreshPreview() }
            }
            bkView.requireViewById<ColorBar>(R.id.clsPaintReminderTextBr).let {
                it.setColor(pro.reminderTextFrameColor)
                it.setOnValueChangedListener { c -> pro.reminderTextFrameColor = c; refreshPreview() }
            }
            bkView.requireViewById<ColorBar>(R.id.clsPaintReminderTextBg).let {
                it.setColor(pro.reminderTextBgColor)
                it.setOnValueChangedListener { c -> pro.reminderTextBgColor = c; refreshPreview() }
            }
            bkView.requireViewById<CountingBar>(R.id.nbaPaintReminderTextMxm).let {
                it.setRangeMin(16)
                it.setRangeMax(64)
                it.setCounting(pro.reminderTextMaxWidth)
                it.setOnValueChangedListener { count -> pro.reminderTextMaxWidth = count; refreshPreview() }
            }
        }
    }

    /**
     * Listeners call this after each profile write, so a redraw follows every change;
     * postInvalidate only queues the redraw and can be called off the UI thread.
     */
    fun refreshPreview() {
        val manager = geometryPreview.elementManager
        manager.selectAll(listOf(
            doubleByValue, freePoint,
            circleByCenterRadius, textBox))
        geometryPreview.postInvalidate()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching, because the fragment machinery attaches the returned view to
        // the container.
        val ret = inflater.inflate(R.layout.option_paint, container, false)
        // Each group's header (frc) and fld view both lead to selectTab, but only a header id
        // opens a group there.
        ret.requireViewById<View>(R.id.frcPaintAnis).setOnClickListener(::selectTab)
        ret.requireViewById<View>(R.id.fldPaintAnis).setOnClickListener(::selectTab)
        ret.requireViewById<View>(R.id.frcPaintRefs).setOnClickListener(::selectTab)
        ret.requireViewById<View>(R.id.fldPaintRefs).setOnClickListener(::selectTab)
        ret.requireViewById<View>(R.id.frcPaintTexs).setOnClickListener(::selectTab)
        ret.requireViewById<View>(R.id.fldPaintTexs).setOnClickListener(::selectTab)
        ret.requireViewById<View>(R.id.frcPaintTips).setOnClickListener(::selectTab)
        ret.requireViewById<View>(R.id.fldPaintTips).setOnClickListener(::selectTab)
        val geometryView = ret.requireViewById<GeometryView>(R.id.grvSample)
        // The view's pointer is placed at (720, 360) before any sample element is created.
        geometryView.demonManager.pointer.position.setX(720.0)
        geometryView.demonManager.pointer.position.setY(360.0)

        val manager = geometryView.elementManager
        val valueManager = geometryView.valueManager
        // The bridge creates value layers inside valueManager, and a layer bound to several slots
        // is shared by every element that uses it.
        val bridge = ViewBridge(valueManager)
        val setter = ElementPropertyWriter()

        // coord0 sits at the origin and is shared, serving as the free point's coordinate and the
        // circle's center.
        val coord0 = bridge.addPointLayer(0, PointD(0.0, 0.0))
        // layerD2 holds 2.0 and is bound both as the double element's value and as the circle's
        // radius, so the sample circle has radius 2.
        val layerD2 = bridge.addDoubleLayerAt(2.0)

        val doubleDef = DoubleElement(geometryView)
        setter.writeTextStyle(doubleDef, bridge,
            manager.nextLabel(doubleDef.classId), true)
        doubleDef.slot("Double").bind(layerD2)
        doubleByValue = AngleElement(geometryView, doubleDef)

        // coord1 at (3, 1) is bound only to the locked point.
        val coord1 = bridge.addPointLayer(1, PointD(3.0, 1.0))

        val lockDef = FreePointElement(geometryView)
        setter.writePointStyle(lockDef, bridge,
            manager.nextLabel(lockDef.classId), true)
        lockDef.slot("PointCoordinate").bind(coord1)
        lockDef.slot("PointPolar").bind(bridge.addPolarLayer())
        lockPoint = ElementWrapper(geometryView, lockDef)

        // Built the same way as lockDef, except the last style argument is false and the
        // coordinate is the shared coord0.
        val freeDef = FreePointElement(geometryView)
        setter.writePointStyle(freeDef, bridge,
            manager.nextLabel(freeDef.classId), false)
        freeDef.slot("PointCoordinate").bind(coord0)
        freeDef.slot("PointPolar").bind(bridge.addPolarLayer())
        freePoint = ElementWrapper(geometryView, freeDef)

        val circleDef = CircleByCenterRadiusDef(geometryView)
        setter.writeShapeStyle(circleDef, bridge,
            manager.nextLabel(circleDef.classId))
        circleDef.slot("CircleCenter").bind(coord0)
        circleDef.slot("CircleRadius").bind(layerD2)
        // Area and perimeter each get a fresh double layer that no other element uses.
        circleDef.slot("DoubleArea").bind(bridge.addDoubleLayer())
        circleDef.slot("DoublePerimeter").bind(bridge.addDoubleLayer())
        circleByCenterRadius = GeometryElement(geometryView, circleDef)

        val greeting = getString(R.string.preview_greeting)
        val textDef = TextElement(geometryView)
        setter.writeTextOnly(textDef, bridge,
            manager.nextLabel(textDef.classId))
        // The text is anchored at its own point layer at (3, 2), which no other element shares.
        textDef.slot("PointCoordinate").bind(bridge.addPointLayer(0, PointD(3.0, 2.0)))
        val textSlot = textDef.slot("Text")
        // The greeting is wrapped in a TextValue with a newly generated identity id and registered
        // with valueManager before it is bound to the Text slot.
        val textValue = TextValue(valueManager.generateIdentityId(), 0, greeting)
        valueManager.register(textValue)
        textSlot.bind(textValue)
        textBox = FunctionElement(geometryView, textDef)

        // An empty dependency list, used for every element added without parents.
        val noDes = emptyList<Nothing>()
        manager.add(doubleByValue, noDes)
        manager.add(lockPoint, noDes)
        manager.add(freePoint, noDes)
        // The circle is the only element added with a dependency, freePoint, which was added on
        // the line above, so it is already in the manager.
        manager.add(circleByCenterRadius, listOf(freePoint))
        manager.add(textBox, noDes)

        // build runs only after all five elements have been added, in the same order they were
        // added.
        doubleByValue.build()
        lockPoint.build()
        freePoint.build()
        circleByCenterRadius.build()
        // Flag 8 is set on the circle right after its build call.
        circleByCenterRadius.flags.setFlag(8, true)
        textBox.build()

        // The stored axis division and axes mode are copied to the preview's axes once, at
        // creation.
        val pro = App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)
        val axes = geometryView.axesManager
        axes.axisDivisionX = pro.axisDivision
        axes.setAxesMode(pro.axesMode)

        // Assigned last, because refreshPreview and every control listener read this field.
        geometryPreview = geometryView
        return ret
    }

    override fun onStart() {
        super.onStart()
        val activity = requireActivity()
        activity.requireViewById<Toolbar>(R.id.cgBar)?.let {
            it.title = "${App.instance.productName} | ${getString(R.string.option_color_name)}"
            // The navigation button goes through the dispatcher, so it runs the same callback as
            // the system back key.
            it.setNavigationOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
        }
        // A new callback is added on every onStart and removed again in onStop. The one added most
        // recently runs first.
        activity.onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val act = requireActivity()
                val controller = act.findNavController(R.id.nav_host_fragment)
                // Navigates up when the nav controller has an earlier back-stack entry, and
                // otherwise finishes the activity, for example when this screen is the first
                // destination.
                if (null != controller.previousBackStackEntry) {
                    controller.navigateUp()
                } else {
                    act.finish()
                }
            }
        }.also { backCallback = it })
        // Redraws on every start so the preview matches the profile whenever the screen comes
        // back.
        refreshPreview()
    }

    override fun onStop() {
        super.onStop()
        // Removing the callback here stops the next onStart from stacking a second one on top of
        // it.
        backCallback?.remove()
        backCallback = null
        // Changes are saved each time the screen stops; if the write fails it is only logged, and
        // the values in memory are kept.
        try {
            App.instance.saveProfile()
        } catch (ioe: IOException) {
            AppLogs.error("IOException@MeOptionPaintFragment.onStop:${ioe.message}")
        }
    }

}
