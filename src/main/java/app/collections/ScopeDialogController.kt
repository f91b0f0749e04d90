/*
 * Opens the activity's element-list dialogs for a scope token such as "[scope_hidden]" and
 * refreshes its views. Every method returns without effect while activity is null. showScopeList
 * builds a bottom-anchored list popup filled from elementManager.resolveScope. openScopeDialog
 * picks a dedicated dialog for the selected, visible and hidden tokens and passes any other token
 * to ElementDialog.
 */
package app.collections

import android.content.res.Configuration
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ElementDialog
import app.dialogs.HiddenElementsDialog
import app.dialogs.ListPopupDialog
import app.element2.ElementItem
import com.briravo.easygeom.PainterActivity
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.dialog.ElementListAdapter

class ScopeDialogController {
    var activity: PainterActivity? = null

    fun applyParametric(item: ElementItem?) {
        activity?.valueView?.setParametric(item)
    }

    // 显示列表弹窗
    fun showScopeList(scope: String) {
        val a = activity ?: return
        val geom = a.geometryView
        val dialog = ListPopupDialog(a)
        dialog.setContentView(R.layout.scope_dialog)
        dialog.findViewById<View>(R.id.dialog_close_button)!!.setOnClickListener {
            dialog.dismiss()
        }
        // An unrecognized token gets the title "Unknown" but is still passed to resolveScope
        // below.
        dialog.findViewById<TextView>(R.id.scope_dialog_title)!!.text = when (scope) {
            "[scope_current]" -> a.getString(R.string.scope_current)     // 当前
            "[scope_crossing]" -> a.getString(R.string.scope_crossing)   // 交点
            "[scope_axes]" -> a.getString(R.string.scope_axes)           // 坐标轴
            "[scope_tag]" -> a.getString(R.string.scope_tag)             // 标签
            "[scope_point]" -> a.getString(R.string.scope_point)         // 点
            "[scope_parameter]" -> a.getString(R.string.scope_parameter) // 参数
            "[scope_hidden]" -> a.getString(R.string.scope_hidden)       // 隐藏
            "[scope_shape]" -> a.getString(R.string.scope_shape)         // 线形
            "[scope_selected]" -> a.getString(R.string.scope_selected)   // 选择
            "[scope_visible]" -> a.getString(R.string.scope_visible)     // 可见
            else -> "Unknown"
        }
        val rv = dialog.findViewById<RecyclerView>(R.id.scope_recycler_view)!!
        val isLandscape = a.resources.configuration.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
        // Landscape shows the elements in two grid columns, portrait in one.
        val columns = if (isLandscape) 2 else 1
        rv.layoutManager = GridLayoutManager(a, columns)
        val adapter = ElementListAdapter(geom, dialog)
        val items = adapter.items
        // Removal is announced before clearing and insertion after adding, so each notification
        // matches the item count at that moment. The adapter is attached to the RecyclerView only
        // afterwards.
        adapter.notifyItemRangeRemoved(0, items.size)
        items.clear()
        items.addAll(adapter.geometryView.elementManager.resolveScope(scope).toList())
        adapter.notifyItemRangeInserted(0, items.size)
        rv.adapter = adapter
        dialog.window?.let { window ->
            window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            window.setGravity(Gravity.BOTTOM)
            // Full width, wrap-content height and zero margins are set both through setLayout and
            // on the attributes. The attributes are then applied to the decor view along with zero
            // padding.
            val attrs = window.attributes
            attrs.width = WindowManager.LayoutParams.MATCH_PARENT
            attrs.height = WindowManager.LayoutParams.WRAP_CONTENT
            // 去除Window的边距问题
            attrs.horizontalMargin = 0.0f
            attrs.verticalMargin = 0.0f
            val typedValue = TypedValue()
            a.theme.resolveAttribute(
                android.R.attr.windowBackground, typedValue, true
            )
            // The decor view uses the theme's resolved windowBackground data as its background
            // color.
            window.decorView.setBackgroundColor(typedValue.data)
            window.decorView.setPadding(0, 0, 0, 0)
            window.decorView.setLayoutParams(attrs)
        }
        dialog.show()
    }

    fun openScopeDialog(scope: String) {
        val a = activity ?: return
        val geometryView = a.geometryView
        val dialog = when (scope) {
            "[scope_selected]" -> ElementDialog(a, geometryView, 1)
            "[scope_visible]" -> ElementDialog(a, geometryView, 2)
            "[scope_hidden]" -> HiddenElementsDialog(a, geometryView)
            else -> ElementDialog(a, geometryView, scope)
        }
        dialog.show()
    }

    fun refreshViews() {
        val a = activity ?: return
        // postInvalidate schedules a redraw of both views and may be called from a non-UI thread.
        a.geometryView.postInvalidate()
        a.valueView.postInvalidate()
    }
}
