/*
 * Connects an element to one ElementValue, with value lifetimes tracked by the view's
 * valueManager. bind takes the slot out of its old value's list in slotsByValue, adds it to the
 * new value's list and fires onChange. unbind removes it and clears both the value and the
 * callback. Reading value never gives null, because an unbound slot logs and gets a new registered
 * placeholder.
 */
package app.element2

import app.state.VxInteger
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.AppLogs
import java.util.LinkedList

abstract class ValueSlot {
    val geometryView: GeometryView
    val key:String

    //可本地化名称
    val label:String

    constructor(geometryView: GeometryView, key:String, labelResourceId:Int){
        this.geometryView = geometryView
        this.key = key
        label = geometryView.context.getString(labelResourceId)
    }

    //key suffix
    constructor(geometryView: GeometryView, key:String, labelResourceId:Int, suffix:String){
        this.geometryView = geometryView
        this.key = key + suffix
        label = geometryView.context.getString(labelResourceId) + suffix
    }

    /**
     * null-safe 安全值
     * 未绑定时返回新建的临时值
     */
    val value:ElementValue
        get() {
            // The placeholder is registered but never stored in anyValue, so each read of an
            // unbound slot makes another one.
            var anyV = anyValue
            return if(anyV==null){
                AppLogs.error("NullValueException@ValueSlot.get:key=$key")
                val hostValueManager = geometryView.valueManager
                anyV = VxInteger(hostValueManager.generateKey(), 0, -2147483647)
                hostValueManager.register(anyV)
                anyV
            }else{
                anyV
            }
        }

    //底部变量
    var anyValue:ElementValue? = null
        set(value) {
            field = value
        }

    // The name the paint settings callbacks read the bound value under.
    fun binding() = value

    /**
     * 解析变量时需要通知参与的环节
     */
    var onChange:((String) -> Unit)? = null

    fun assign(vxValue: ElementValue) = bind(vxValue)

    /**
     * 绑定元素变量
     */
    fun bind(vxValue: ElementValue){
        //生命周期统一管理
        val hostValueManager = geometryView.valueManager

        var any = anyValue
        if(any!=null){
            // Detaching first means slotsByValue lists the slot only under its current value.
            // Rebinding the same value removes and then re-adds it, so it still appears once.
            hostValueManager.removeSlot(any, this)
        }
        any = vxValue
        val slotsByValue = hostValueManager.slotsByValue
        // putIfAbsent creates the list the first time a value gets a slot.
        slotsByValue.putIfAbsent(any, LinkedList())
        slotsByValue[any]?.add(this)
        anyValue = any

        // Fired after anyValue is set, so a callback that reads value sees the new binding.
        onChange?.invoke(key)
    }

    /**
     * 解除绑定
     */
    fun unbind(){
        val hostValueManager = geometryView.valueManager
        anyValue?.let { hostValueManager.removeSlot(it, this) }
        anyValue = null
        // The callback is dropped, so after unbind a later bind notifies no one until onChange is
        // set again.
        onChange = null
    }


}
