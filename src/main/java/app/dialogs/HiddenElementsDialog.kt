/*
 * Shows the geometry view's hidden elements in a grid inside a bottom-anchored dialog and records
 * the adapter's element list as a selection action whenever the dialog stops. The adapter is built
 * from the geometry view and kept in a field so onStop can read its elements.
 */
package app.dialogs

import android.app.Dialog
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.action.ElementSelectionAction
import app.dispatch.ClickDispatcher
import com.briravo.easygeom.PainterActivity
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.dialog.ElementHiddenAdapter
import com.briravo.easygeom.ui.view.GeometryView

class HiddenElementsDialog(context: PainterActivity, val geometryView: GeometryView) : Dialog(context) {
    val adapter: ElementHiddenAdapter

    init {
        setContentView(R.layout.layout_dialog_4)
        requireViewById<View>(R.id.dialog_btn_ok).setOnClickListener(ClickDispatcher(this, 13))

        val recyclerView = requireViewById<RecyclerView>(R.id.recyclerview)
        val layoutManager = GridLayoutManager(
            context,
            if (context.getResources().getConfiguration().orientation == 2) 2 else 1
        )
        recyclerView.layoutManager = layoutManager
        adapter = ElementHiddenAdapter(geometryView)
        recyclerView.adapter = adapter

        // Same full-width, bottom-gravity window set-up as ElementDialog.
        val window = this.window
        if (window != null) {
            window.setLayout(-1, -2)
            window.setGravity(80)
            val layoutParams = window.attributes
            layoutParams.width = -1
            layoutParams.height = -2
            layoutParams.horizontalMargin = 0.0f
            layoutParams.verticalMargin = 0.0f
            val typedValue = TypedValue()
            context.getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true)
            val decorView = window.decorView
            decorView.setBackgroundColor(typedValue.data)
            decorView.setPadding(0, 0, 0, 0)
            decorView.layoutParams = layoutParams
        }
    }

    public override fun onStop() {
        // Runs on every stop, so each time the dialog leaves the screen one ElementSelectionAction
        // with adapter.elements and 1 is recorded, before super.onStop().
        geometryView.actionManager.recordCommand(
            ElementSelectionAction(geometryView, adapter.elements, 1)
        )
        super.onStop()
    }
}
