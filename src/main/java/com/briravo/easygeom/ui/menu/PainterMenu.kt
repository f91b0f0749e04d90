/*
 * Popup menu anchored to an image view that inflates painter_menu with its icons shown and routes
 * item clicks to an ActionDispatcher. dispatchCommand wraps a command string with the geometry
 * view in an ActionContext. show refreshes the undo and redo items from the history stacks on each
 * opening.
 */
package com.briravo.easygeom.ui.menu

import android.graphics.PorterDuff
import android.view.MenuItem
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.compose.foundation.text2.ActionDispatcher
import app.collections.HistoryStack
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import geometry.construction.ActionContext

class PainterMenu(val geometryView: GeometryView, anchor: AppCompatImageView) : PopupMenu(
    geometryView.context, anchor
) {

    init {
        super.setForceShowIcon(true)
        super.inflate(R.menu.painter_menu)
        super.setOnMenuItemClickListener(ActionDispatcher(this, 7))
    }

    fun dispatchCommand(command: String?) {
        command?.let {
            val action = ActionContext(geometryView, command)
            // Nothing is dispatched when the command or the event manager's activity is null.
            geometryView.eventManager.activity?.dispatch(action)
        }
    }

    override fun show() {
        val manager: HistoryStack = geometryView.actionManager
        // Items are enabled only while the matching stack is non-empty.
        setItemEnabled(menu.findItem(R.id.undo_paint), !manager.undoStack.empty())
        setItemEnabled(menu.findItem(R.id.redo_paint), !manager.redoStack.empty())
        super.show()
    }


    companion object {
        @JvmStatic
        fun setItemEnabled(item: MenuItem, enabled: Boolean) {
            // With DST_IN the icon keeps its own colours, masked by the tint's alpha. With SRC_IN
            // it is filled with the tint colour, which marks it as disabled.
            item.iconTintMode = if (enabled) PorterDuff.Mode.DST_IN else PorterDuff.Mode.SRC_IN
            item.isEnabled = enabled
        }
    }
}
