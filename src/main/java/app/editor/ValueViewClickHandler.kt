/*
 * Handles clicks on a ValueView by the mode given at construction. Mode 0 turns the key of the
 * view's geometry element into a script command and runs it through the painter activity, and
 * every other mode shows the painter menu. In mode 0 a click does nothing when dataElement is not
 * a GeometryElement.
 */
package app.editor

import android.view.View
import app.element.GeometryElement
import com.briravo.easygeom.ui.view.ValueView
import command.CommandRequest
import keys.KeyUtils
import script.ScriptCommands
import app.text.StringChecks

/**
 * ### [ValueViewClickHandler]
 * [ValueView] 的点击处理：模式 0 为元素执行命令，其余模式显示菜单
 */
class ValueViewClickHandler(private val valueView: ValueView, private val mode: Int):
    View.OnClickListener {

    /*********************************************************************************************************************
     * 实现方法
     ********************************************************************************************************************/

    override fun onClick(v: View) {
        with(valueView) {
            when(this@ValueViewClickHandler.mode) {
                0 -> {
                    (dataElement as? GeometryElement)?.let {
                        val key = it.key
                        val view = geometryView
                        val parts = KeyUtils.splitKey(key)
                        val builder = StringBuilder(ScriptCommands.prefix)
                        // 任一部分为空或含空格时，命令为空串
                        val command = run {
                            // Builds the prefix followed by each key part after a single space,
                            // e.g. parts a and b give the prefix then " a b"; an empty part list
                            // gives the prefix alone.
                            for(part in parts) {
                                if(part.isEmpty() || StringChecks.occursIn(" ", part)) return@run ""
                                builder.append(' ')
                                builder.append(part)
                            }
                            builder.toString()
                        }
                        // An empty command is still wrapped and passed on, and nothing runs when
                        // painterActivity is null.
                        val request = CommandRequest(view, command)
                        geometryView.eventManager.painterActivity?.runCommand(request)
                    }
                }
                else -> painterMenu.show()
            }
        }
    }

}
