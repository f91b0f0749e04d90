/*
 * Shows one value as a row: the alias text at the start edge, and at the end edge an edit icon
 * with the value preview placed just before it. invalidate turns previewValue into preview text or
 * a background color. bindValue uses the value's type code and the read-only flag to choose which
 * click listener the whole row gets and whether the icon shows. onConfirm writes an edited value
 * back through geometryView. onMeasure and onLayout share the themed padding, which pads every
 * child and also separates the preview from the icon.
 */
package app.editor

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.action.ElementEditAction
import app.element2.ElementValue
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.android.theme.EfTheme
import com.briravo.eflib.interaction.AppLogs
import listener.ModeClickListener

/**
 * ## [ValuePreviewer]
 * 显示值的别名、预览以及编辑图标
 */
class ValuePreviewer(context: Context): ViewGroup(context, null, 0) {

    /*********************************************************************************************************************
     * 底层元素
     ********************************************************************************************************************/

    val aliasView = AppCompatTextView(context)

    val previewView = AppCompatTextView(context)

    val iconView = AppCompatImageView(context)

    /*********************************************************************************************************************
     * 功能属性
     ********************************************************************************************************************/

    /**
     * ### 几何视图
     */
    lateinit var geometryView: GeometryView

    /**
     * ### 预览值
     */
    var previewValue: ElementValue? = null

    /**
     * ### 绑定值时的回调方法
     */
    var onChangeCallback: (() -> Any?)? = null

    /**
     * ### 默认内边距
     */
    private val padding = EfTheme(context).itemPaddingDefault

    /*********************************************************************************************************************
     * 构造方法
     ********************************************************************************************************************/

    init {
        // Children are added in this order, so the alias is child 0, the preview child 1 and the
        // icon child 2; measuring and layout address them by field, not by index.
        addView(aliasView)
        addView(previewView)
        addView(iconView)
        aliasView.setText("Alias")
        // Each child carries the same themed padding on every side, so that padding is already
        // inside the child sizes that onMeasure sums.
        aliasView.setPadding(padding, padding, padding, padding)
        previewView.setText("Preview")
        previewView.setPadding(padding, padding, padding, padding)
        iconView.setPadding(padding, padding, padding, padding)
        iconView.setImageResource(2131230899)
    }

    /*********************************************************************************************************************
     * 视图管理
     ********************************************************************************************************************/

    override fun invalidate() {
        // The parent invalidate runs first. The preview is then rebuilt from previewValue on every
        // call, and nothing changes while previewValue is null.
        super.invalidate()
        previewValue?.let {
            when(it.typeCode) {
                // For type code 16646402 the preview shows blankText, so the text view keeps a
                // width. That width is painted with the value's integer used as the background
                // color.
                16646402 -> {
                    previewView.setText(blankText)
                    previewView.setBackgroundColor(it.toInteger())
                }
                else -> {
                    // 无效值显示其值类型名称
                    previewView.text = if(it.isValid()) it.toString()
                    else when(it.typeCode) {
                        // An invalid value shows a string resource chosen by its type code; a code
                        // not listed here falls through to the literal UnknownValueType.
                        16646408 -> context.getString(2131952469)
                        16646641 -> context.getString(2131952458)
                        16646401 -> context.getString(2131952427)
                        16646402 -> context.getString(2131952432)
                        16646403 -> context.getString(2131952437)
                        16646404 -> context.getString(2131952445)
                        16646405 -> context.getString(2131952452)
                        16646406 -> context.getString(2131952465)
                        16646416 -> context.getString(2131952471)
                        16646417 -> context.getString(2131952449)
                        16646418 -> context.getString(2131952456)
                        16646419 -> context.getString(2131952474)
                        else -> "UnknownValueType"
                    }
                    // Clearing the background matters when this previewer earlier showed a
                    // 16646402 value, whose color would otherwise stay behind the new text.
                    previewView.setBackgroundColor(Color.TRANSPARENT)
                }
            }
        }
    }

    /**
     * Hides the icon and removes the click listener when there is no value or isReadOnly is true.
     * Otherwise it shows the icon and installs a listener picked by type code, with alias and
     * value passed in. setOnClickListener keeps only one listener, so each call replaces the
     * previous one.
     */
    fun bindValue(alias: String, isReadOnly: Boolean) {
        // The callback runs before previewValue is read, so a value it assigns there is the one
        // bound below.
        onChangeCallback?.invoke()
        val value = previewValue
        if(null === value) {
            setOnClickListener(null)
            iconView.visibility = View.GONE
        } else {
            if(isReadOnly) {
                setOnClickListener(null)
                iconView.visibility = View.GONE
            } else{
                iconView.visibility = View.VISIBLE
                // 按值类型选择编辑监听器
                when(value.typeCode) {
                    // The last number passed to EditActionListener differs per type code, e.g.
                    // 16646401 passes 0 and 16646402 passes 4. Type 16646403 uses the constructor
                    // that takes the value first.
                    16646401 -> EditActionListener(this, alias, value, 0)
                    16646402 -> EditActionListener(this, alias, value, 4)
                    16646403 -> EditActionListener(value, this, alias)
                    16646404 -> EditActionListener(this, alias, value, 6)
                    16646405 -> EditActionListener(this, alias, value, 8)
                    16646406 -> EditActionListener(this, alias, value, 1)
                    // Types 16646407 and 16646641 get ModeClickListener(1), which receives neither
                    // alias nor value.
                    16646407 -> ModeClickListener(1)
                    16646416 -> EditActionListener(this, alias, value, 2)
                    16646417 -> EditActionListener(this, alias, value, 7)
                    16646418 -> EditActionListener(this, alias, value, 9)
                    16646419 -> EditActionListener(this, alias, value, 3)
                    16646641 -> ModeClickListener(1)
                    else -> {
                        // An unlisted type code logs its id and undoes the VISIBLE set above. It
                        // then returns, so no listener is attached.
                        AppLogs.error("UnexpectedValueTypeId@ValuePreviewer.bindValue:TypeId=${value.typeCode}")
                        setOnClickListener(null)
                        iconView.visibility = View.GONE
                        return
                    }
                }.let {
                    // The listener is set on the whole row, not only on the icon.
                    setOnClickListener(it)
                }
            }
        }
    }

    /**
     * Does nothing when previewValue is null. geometryView is lateinit, so it must be assigned
     * before this runs or Kotlin throws UninitializedPropertyAccessException.
     */
    fun onConfirm(value: Any) {
        previewValue?.let {
            // In demon modes 0 and 1 the change is recorded through actionManager as an
            // ElementEditAction on the previewed value. In mode 2 it is set on the value directly
            // without recording, and any other mode only logs an error.
            when(geometryView.demonManager.mode) {
                0,
                1 -> geometryView.actionManager
                    .recordCommand(ElementEditAction(geometryView, it, value))
                2 -> it.setValue(value)
                else -> AppLogs.error("UnacceptableStatusException@ValuePreviewer.onConfirm")
            }
            // Views are refreshed after every branch, including the error one, whenever
            // previewValue is non-null.
            geometryView.eventManager.refreshViews()
        }
    }

    /*********************************************************************************************************************
     * 界面布局
     ********************************************************************************************************************/

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured with this view's own specs, so each child may take up to the full
        // available size before the sums below.
        measureChild(aliasView, widthMeasureSpec, heightMeasureSpec)
        measureChild(previewView, widthMeasureSpec, heightMeasureSpec)
        measureChild(iconView, widthMeasureSpec, heightMeasureSpec)
        val aliasViewWidth = aliasView.measuredWidth
        val aliasViewHeight = aliasView.measuredHeight
        val previewViewWidth = previewView.measuredWidth
        val previewViewHeight = previewView.measuredHeight
        val iconViewWidth = iconView.measuredWidth
        val iconViewHeight = iconView.measuredHeight
        // Desired width is the three child widths plus twice the themed padding plus this view's
        // left and right padding. For example, widths 100, 80 and 48 with padding 8 and no view
        // padding give 244. An AT_MOST limit of 200 cuts that to 200, and EXACTLY uses the spec
        // size instead.
        val measuredWidth = run {
        when(MeasureSpec.getMode(widthMeasureSpec)) {
                MeasureSpec.UNSPECIFIED -> aliasViewWidth + previewViewWidth + iconViewWidth + (padding * 2) + paddingLeft + paddingRight
                MeasureSpec.EXACTLY -> MeasureSpec.getSize(widthMeasureSpec)
                MeasureSpec.AT_MOST -> minOf(MeasureSpec.getSize(widthMeasureSpec), aliasViewWidth + previewViewWidth + iconViewWidth + (padding * 2) + paddingLeft + paddingRight)
                else -> aliasViewWidth + previewViewWidth + iconViewWidth + (padding * 2) + paddingLeft + paddingRight
            }
        }
        // Desired height is the tallest child plus twice the themed padding plus top and bottom
        // padding, with the same mode handling as the width.
        val measuredHeight = run {
            when(MeasureSpec.getMode(heightMeasureSpec)) {
                MeasureSpec.UNSPECIFIED -> (padding * 2) + paddingTop + paddingBottom + maxOf(aliasViewHeight, previewViewHeight, iconViewHeight)
                MeasureSpec.EXACTLY -> MeasureSpec.getSize(heightMeasureSpec)
                MeasureSpec.AT_MOST -> minOf(MeasureSpec.getSize(heightMeasureSpec), (padding * 2) + paddingTop + paddingBottom + maxOf(aliasViewHeight, previewViewHeight, iconViewHeight))
                else -> maxOf(aliasViewHeight, previewViewHeight, iconViewHeight) + (padding * 2) + paddingTop + paddingBottom
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val aliasViewWidth = aliasView.measuredWidth
        val aliasViewHeight = aliasView.measuredHeight
        val previewViewWidth = previewView.measuredWidth
        val previewViewHeight = previewView.measuredHeight
        val iconViewWidth = iconView.measuredWidth
        val iconViewHeight = iconView.measuredHeight
        // The alias starts at paddingStart, and every child is centered vertically; e.g. a height
        // of 60 and a child 40 high give a top of 10.
        val aliasViewLeft = paddingStart
        val height = bottom - top
        val aliasViewTop = (height - aliasViewHeight) / 2
        aliasView.layout(aliasViewLeft, aliasViewTop, aliasViewLeft + aliasViewWidth, aliasViewTop + aliasViewHeight)
        // The icon sits against paddingEnd: with width 300, paddingEnd 0 and an icon 48 wide, it
        // starts at 252.
        val iconViewLeft = right - left - paddingEnd - iconViewWidth
        val iconViewTop = (height - iconViewHeight) / 2
        iconView.layout(iconViewLeft, iconViewTop, iconViewLeft + iconViewWidth, iconViewTop + iconViewHeight)
        // The preview ends one themed padding before the icon, so with padding 8 and a preview 80
        // wide it starts at 164.
        val previewViewLeft = iconViewLeft - padding - previewViewWidth
        val previewViewTop = (height - previewViewHeight) / 2
        previewView.layout(previewViewLeft, previewViewTop, previewViewLeft + previewViewWidth, previewViewTop + previewViewHeight)
    }

    /*********************************************************************************************************************
     * 常量
     ********************************************************************************************************************/

    private companion object {

        const val defaultIndex = 0

        /**
         * ### 十六个空格的字符串
         */
        const val blankText = "                "
    }

}
