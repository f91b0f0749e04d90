/*
 * A one-argument function object whose flag chooses the action on its receiver. Flag 0 sets the
 * key of a TextElement, flags 1 and 2 return a FileInfoEditor's name check, and any other flag
 * fills a ValueView with the entry group found for the name. Only flags 1 and 2 return a value
 * other than Unit.
 */
package app.geometry.element

import com.briravo.easygeom.ui.view.ValueView
import com.briravo.eflib.storage.profile.v1.FileInfoEditor
import kotlin.jvm.internal.FunctionReference

class DispatchFunction(arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int, val flag: Int) :
    FunctionReference(arity, receiver, owner, name, signature, flags), Function1<String?, Any?> {
    override fun invoke(name: String?): Any? {
        when (flag) {
            0 -> {
                // name!! throws on null for flags 0, 1 and 2; only the ValueView branch accepts a
                // null name.
                val key: String = name!!
                val elem = receiver as TextElement
                elem.setKey(key)
            }
            1 -> {
                return (receiver as FileInfoEditor).validateName(name!!)
            }
            2 -> {
                return (receiver as FileInfoEditor).validateName(name!!)
            }
            else -> {
                val key: String? = name
                val view = receiver as ValueView
                val cbManager = view.schema
                // A missing schema or a null name clears the view; otherwise the group's entries
                // are shown from index 0.
                if (cbManager == null)
                    view.clear()
                else {
                    if (key == null) view.clear()
                    else {
                        val entries = cbManager.findGroup(key)
                        view.entryList = entries
                        view.index = 0
                        view.updateDisplay()
                    }
                }
            }
        }
        return Unit
    }
}
