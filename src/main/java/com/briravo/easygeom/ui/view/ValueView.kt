/*
 * Shows the parameters of one selected element and lets the user step through them with a toolbar.
 * setParametric stores the element and its schema and sets the title. A group change from the
 * toolbar then picks that group's slot list, resets index to 0 and calls updateDisplay, which
 * pushes the current slot into the previewer and sets which toolbar buttons are enabled. Previous
 * and next move index within the list and refresh the display, while hide clears all state and
 * disables every button when there is no element, group or slot. In portrait, layout puts the
 * title and icon in a header row above the previewer and a centred toolbar; in landscape it puts
 * all four in one row.
 */
package com.briravo.easygeom.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.menu.PainterMenu
import com.briravo.eflib.android.theme.EfTheme
import app.editor.ValueEditorView
import app.editor.ValuePreviewer
import app.element.GeometryElement
import app.element2.ElementItem
import app.element2.ElementSchema
import app.element2.ValueSlot
import app.geometry.group.ValueGroup
import kotlin.math.max
import kotlin.math.min

/**
 * 参数视图, 用于显示图元的参数信息, 以及编辑图元参数
 */
@SuppressLint("SetTextI18n")
class ValueView(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs, 0) {
    // The previewer writes confirmed values through the same canvas, so it gets the view too.
    var geometryView: GeometryView
        get() = infoView.geometryView
        set(value) {
            // There is no backing field: both the getter and the setter go through infoView, so
            // this view and the previewer always refer to the same canvas.
            infoView.geometryView = value
        }
    /**
     * This must be assigned before the icon is tapped, or the click handler throws
     * UninitializedPropertyAccessException.
     */
    lateinit var painterMenu: PainterMenu
    /**
     * parametric and schema are set together in setParametric and cleared together in hide; schema
     * is always parametric.element.
     */
    private var parametric: ElementItem? = null
    private var schema: ElementSchema? = null

    // 当前选中的图元的参数清单
    var entryList: ValueGroup? = null

    // 当前显示的参数
    var currentEntry: ValueSlot? = null

    /**
     * This is the position in entryList.slots. A group change resets it to 0, and prev and next
     * keep it between 0 and size - 1.
     */
    var index = 0

    // 显示标题, 内容为图元的类型名称
    private val titleView = AppCompatTextView(context)

    // 显示参数图标
    val iconView = AppCompatImageView(context)

    // 显示当前选中的图元参数的信息
    private val infoView = ValuePreviewer(context)

    // 显示参数的工具栏
    val toolbar = ValueEditorView(context)

    /**
     * The theme padding is the gap between children, and orientation picks the measure and layout
     * branch. Both are fixed in init, and orientation is updated later on configuration change.
     */
    private var padding: Int
    private var orientation: Int

    init {
        val theme = EfTheme(context)
        padding = theme.itemPaddingDefault
        addView(titleView)
        addView(infoView)
        addView(toolbar)
        // Children are measured and placed explicitly below, so add order only sets drawing order:
        // iconView is drawn last.
        addView(iconView)

        orientation = resources.configuration.orientation

        titleView.text = "Title"
        titleView.setPadding(padding, padding, padding, padding)
        titleView.setTextColor(theme.colorOnPrimary)
        titleView.setBackgroundColor(theme.colorPrimary)
        // The empty listener makes the title clickable, so taps on it are consumed instead of
        // reaching views beneath.
        titleView.setOnClickListener { }

        iconView.setImageResource(R.drawable.symbol_ef_atom)
        iconView.setOnClickListener { painterMenu.show() }

        // The payload is cast to String, so a listener that delivers anything else throws
        // ClassCastException.
        toolbar.onGroupChangedListener = { onGroupChanged(it as String) }
        toolbar.onCancelClickListener = { onCancelClick() }
        toolbar.onCollectClickListener = { onCollectClick() }
        toolbar.onPinClickListener = { onPinClick() }
        toolbar.onPreviousClickListener = { onPrevClick() }
        toolbar.onNextClickListener = { onNextClick() }

        // The view starts cleared and disabled at runtime, while the layout editor preview keeps
        // the sample "Title".
        if (isInEditMode.not()) hide()
    }

    /**
     * The state is reset to NONE first. A GeometryElement is then removed from the element manager
     * without hiding this view; any other element clears the selection and hides it.
     */
    private fun onCancelClick() {
        parametric?.let {
            it.element.state = Paintable.NONE
            // While painting, the parametric element is the construction: cancelling ends it.
            if (it is GeometryElement) geometryView.elementManager.remove(it) else {
                geometryView.demonManager.clearSelection()
                hide()
            }
        }
    }

    private fun onCollectClick() {
        // Collect and pin change the element state only in demon mode 0; in any other mode the tap
        // does nothing.
        if (geometryView.demonManager.mode == 0) parametric?.element?.state = Paintable.COLLECTED
    }

    private fun onPinClick() {
        if (geometryView.demonManager.mode == 0) parametric?.element?.state = Paintable.FIXED
    }

    private fun onPrevClick() {
        // Both guards are needed: an empty or null list, or index already 0, leaves the display
        // unchanged.
        if ((entryList?.slots?.size ?: 0) > 0 && index > 0) {
            index--
            updateDisplay()
        }
    }

    private fun onNextClick() {
        val size = entryList?.slots?.size ?: 0
        // With three slots, index 2 is the last one, so a further next tap does nothing.
        if (size > 0 && index < size - 1) {
            index++
            updateDisplay()
        }
    }

    private fun onGroupChanged(group: String) {
        val element = parametric ?: return
        var targetGroup = group
        // If the requested group is not found among the schema's groups, the view falls back to
        // the first one.
        val groups = element.element.groups
        // Example: with groups A and B and a request for "C", A is used. With no groups at all the
        // name stays unchanged, firstOrNull yields null and the view hides.
        if (groups.none { it.name == targetGroup } && groups.isNotEmpty()) {
            targetGroup = groups.first().name
        }
        entryList = groups.firstOrNull { it.name == targetGroup }
        // A group that exists but has no slots also hides the view rather than showing an empty
        // entry.
        if (0 < (entryList?.slots?.size ?: 0)) {
            index = 0
            updateDisplay()
        } else {
            hide()
        }
    }

    // 更新界面显示 ==========================================
    fun updateDisplay() {
        entryList.let {
            if (it != null) {
                // This relies on index being inside the slot list, which group change and
                // prev/next maintain.
                val entry = it.slots[index]
                currentEntry = entry

                val s = entry.label
                infoView.aliasView.text = s
                val itemValue = entry.value
                infoView.previewValue = itemValue
                infoView.bindValue(s, itemValue.flags.hasFlag(1))
                val elementValue = entry.value
                val self = geometryView.demonManager
                val hasPrev = index > 0
                val hasNext = index < it.slots.size - 1

                // When isPinBtnEnable is true, the free-attribute check below is skipped, so
                // isParamEnable stays false and the pin button is disabled.
                val isPinBtnEnable = 983040 == schema?.categoryBits

                val isPaintingMode = 2 == self.mode

                toolbar.setPaintingMode(isPaintingMode)

                val isParamFlagged = elementValue.flags.hasFlag(1)

                // Collect is enabled only in mode 0 and only when flag 1 of the value is clear.
                toolbar.setCollectButton(0 == self.mode && false == isParamFlagged)

                var isParamEnable = false
                if (isPinBtnEnable.not()) {
                    // The pin button is enabled only in mode 0, for one of the six listed type
                    // codes, when the element manager reports that attribute as free. Any other
                    // type code leaves it disabled.
                    if (0 == self.mode) {
                        val painter = self.view.elementManager
                        when (elementValue.typeCode) {
                            16646401 -> isParamEnable = painter.isAttributeFree(
                                "Angle", elementValue
                            )

                            16646403 -> isParamEnable = painter.isAttributeFree(
                                "Counting", elementValue
                            )

                            16646404 -> isParamEnable = painter.isAttributeFree(
                                "Double", elementValue
                            )

                            16646406 -> isParamEnable = painter.isAttributeFree(
                                "Point", elementValue
                            )

                            16646416 -> isParamEnable = painter.isAttributeFree(
                                "String", elementValue
                            )

                            16646417 -> isParamEnable = painter.isAttributeFree(
                                "Expression", elementValue
                            )
                        }
                    }
                }

                toolbar.setPinButton(isParamEnable)
                toolbar.setPrevButton(hasPrev)
                toolbar.setNextButton(hasNext)
                // The overridden invalidate also refreshes the title from the current element.
                invalidate()
            } else {
                hide()
            }
        }
    }

    // 隐藏界面显示 ==========================================
    private fun hide() {
        // Every display field and toolbar button is reset, so nothing from a previous element
        // stays visible.
        titleView.text = ""
        infoView.previewValue = null
        infoView.aliasView.text = ""
        infoView.previewView.text = ""
        infoView.iconView.visibility = GONE
        infoView.bindValue("", true)
        toolbar.valueSchema = null
        toolbar.setPaintingMode(false)
        toolbar.setCollectButton(false)
        toolbar.setPinButton(false)
        toolbar.setPrevButton(false)
        toolbar.setNextButton(false)
        // Element state is cleared before invalidate, so invalidate finds no element and leaves
        // the title empty.
        parametric = null
        schema = null
        entryList = null
        currentEntry = null
        invalidate()
    }

    /**
     * Redrawing is passed on to the previewer and the toolbar. The title is rebuilt from the
     * ElementLabel slot when present, otherwise from the type name.
     */
    override fun invalidate() {
        super.invalidate()
        infoView.invalidate()
        toolbar.invalidate()

        parametric?.let {
            titleView.text = if (it.element.slots.containsKey("ElementLabel")) {
                it.element.findSlot("ElementLabel").value.toString()
            } else it.element.typeName
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only the stored value changes here; the next onMeasure and onLayout use it to pick their
        // branch.
        orientation = newConfig.orientation
    }

    override fun onLayout(changed: Boolean, left0: Int, top0: Int, right0: Int, bottom0: Int) {
        val viewW1 = titleView.measuredWidth
        val viewH1 = titleView.measuredHeight

        val viewW2 = infoView.measuredWidth
        val viewH2 = infoView.measuredHeight

        val viewW3 = toolbar.measuredWidth
        val viewH3 = toolbar.measuredHeight

        val viewW4 = iconView.measuredWidth
        val viewH4 = iconView.measuredHeight

        if (Configuration.ORIENTATION_PORTRAIT == orientation) { // 纵向布局
            // The header row is as tall as the taller of title and icon, and each is centred
            // vertically in it. Example: a title 40 high and an icon 56 high put the title 8 below
            // the top padding.
            val viewHT = max(viewH1, viewH4)

            var startX = paddingStart
            var startY = paddingTop + ((viewHT - viewH1) / 2)
            titleView.layout(startX, startY, startX + viewW1, startY + viewH1)

            val right = right0 - left0
            startX = right - paddingEnd - viewW4
            startY = paddingTop + ((viewHT - viewH4) / 2)
            iconView.layout(startX, startY, startX + viewW4, startY + viewH4)

            startX = paddingStart
            startY = viewHT + paddingTop
            // The previewer is stretched across the full inner width, whatever width it measured.
            infoView.layout(startX, startY, right - paddingEnd, startY + viewH2)

            // The toolbar is centred horizontally. Example: width 600 and toolbar 400 give startX
            // 100.
            startX = (right - viewW3) / 2
            startY += viewH2
            toolbar.layout(startX, startY, startX + viewW3, startY + viewH3)
        } else { // 横向布局
            // In landscape each child is centred vertically. The icon sits at the right edge and
            // the toolbar one padding to its left. The previewer fills the space between the title
            // plus padding and the toolbar minus padding.
            val bottom = bottom0 - top0

            var startX = paddingStart
            var startY = (bottom - viewH1) / 2
            titleView.layout(startX, startY, startX + viewW1, startY + viewH1)

            startX = right0 - left0 - paddingRight - viewW4
            startY = (bottom - viewH4) / 2
            iconView.layout(startX, startY, startX + viewW4, startY + viewH4)

            startY = (bottom - viewH3) / 2
            startX -= padding + viewW3
            toolbar.layout(startX, startY, startX + viewW3, startY + viewH3)

            startX -= padding
            val viewRight = startX
            startY = (bottom - viewH2) / 2
            startX = paddingStart + viewW1 + padding
            infoView.layout(startX, startY, viewRight, startY + viewH2)
        }
    }

    /**
     * Each child is measured with the parent's own specs. The desired size is then clamped:
     * AT_MOST takes the smaller value, UNSPECIFIED takes the desired size, and EXACTLY keeps the
     * spec size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(titleView, widthMeasureSpec, heightMeasureSpec)
        measureChild(infoView, widthMeasureSpec, heightMeasureSpec)
        measureChild(toolbar, widthMeasureSpec, heightMeasureSpec)
        measureChild(iconView, widthMeasureSpec, heightMeasureSpec)
        val viewW1 = titleView.measuredWidth
        val viewH1 = titleView.measuredHeight

        val viewW2 = infoView.measuredWidth
        val viewH2 = infoView.measuredHeight

        val viewW3 = toolbar.measuredWidth
        val viewH3 = toolbar.measuredHeight

        val viewW4 = iconView.measuredWidth
        val viewH4 = iconView.measuredHeight
        val wSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        var w = MeasureSpec.getSize(widthMeasureSpec)

        val myW = if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            // 纵向布局
            max(viewW1 + padding + viewW4, max(viewW2, viewW3)).run {
                paddingLeft + this + paddingRight
            }
        } else {
            padding * 3 + (viewW1 + viewW2 + viewW3 + viewW4).run {
                paddingLeft + this + paddingRight
            }
        }

        when (wSpecMode) {
            MeasureSpec.AT_MOST -> w = min(w, myW)
            MeasureSpec.UNSPECIFIED -> w = myW
        }

        val hSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        var h = MeasureSpec.getSize(heightMeasureSpec)
        val myH = if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            (max(viewH1, viewH4) + viewH2 + viewH3 + padding * 2).run {
                paddingTop + this + paddingBottom
            }
        } else {
            max(max(viewH1, viewH4), max(viewH2, viewH3)).run {
                paddingTop + this + paddingBottom
            }
        }

        when (hSpecMode) {
            MeasureSpec.AT_MOST -> h = min(h, myH)
            MeasureSpec.UNSPECIFIED -> h = myH
        }
        setMeasuredDimension(w, h)
    }

    /**
     * 设置需要展示的参数图元
     */
    fun setParametric(element: ElementItem?) {
        // This only binds the element and its schema. Slots appear once a group change arrives
        // through onGroupChanged and calls updateDisplay.
        if (element != null) {
            parametric = element
            titleView.text = if (element.element.slots.containsKey("ElementLabel")) {
                element.element.findSlot("ElementLabel").value.toString()
            } else {
                element.element.typeName
            }
            titleView.visibility = VISIBLE

            schema = element.element
            toolbar.valueSchema = element.element
        } else {
            // Passing null clears the whole view through hide.
            hide()
        }
    }
}
