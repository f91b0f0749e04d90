/*
 * A two-argument function object whose receiver is an EditSession. invoke ends that session's edit
 * and records the committed element and its list as a CreateElementCommand, then returns Unit.
 */
package app.collections

import app.action.CreateElementCommand
import app.element.GeometryElement
import kotlin.jvm.internal.FunctionReference

class PaintCommitCallback(arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int) :
        FunctionReference(arity, receiver, owner, name, signature, flags),
    Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // These casts throw ClassCastException when the arguments or the receiver have other
        // types.
        val element = p1 as GeometryElement
        val items = p2 as List<GeometryElement>
        val session = receiver as EditSession
        session.mode = 0
        session.selectedElement = null
        val v = session.view
        v.actionManager.recordCommand(CreateElementCommand(v, element, items))
        return Unit
    }
}
