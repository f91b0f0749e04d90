/*
 * Names a group of ValueSlots and gives it a localized label. The secondary constructor maps code
 * 1 to "Parameters", 2 to "Vertexes" and any other code to "Exclusives", each with its own label
 * resource.
 */
package app.geometry.group

import app.element2.ValueSlot
import com.briravo.easygeom.ui.view.GeometryView
import java.util.LinkedList

class ValueGroup (geometryView: GeometryView, val name:String, labelResourceId:Int) {

    val label = geometryView.context.getString(labelResourceId)

    /**
     * 关联的数据接口
     */
    val slots = LinkedList<ValueSlot>()

    constructor(view: GeometryView, i: Int):this(view,when(i){
        1 -> "Parameters"
        2 -> "Vertexes"
        else -> "Exclusives"
    }, when(i) {
        1 -> 2131951825
        2 -> 2131951827
        else -> 2131951824
    })
}
