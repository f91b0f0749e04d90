/*
 * Base for an element's data binding: a schema owns named ValueSlots and ValueGroups, an id drawn
 * at construction, and listeners told when a key is set. Lookups by name never return null; a
 * missing slot or group is logged and a new stand-alone object is returned. setKey always records
 * the key but notifies listeners only while the schema is enabled and not frozen, and dispose
 * unbinds all slots, drops listeners and freezes it. write stores a marker byte, the id and
 * slot/value key pairs, and read rebinds each pair through the view's valueManager.creationStamp.
 */
package app.element2

import app.collections.ValueComparator
import app.geometry.field.LinePointProperty
import app.geometry.group.ValueGroup
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.storage.binary.BinaryContent
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter
import java.io.IOException
import java.util.LinkedList

//模式绑定
abstract class ElementSchema(
    val geometryView: GeometryView,
    val styleBits: Int,
    stringResourceId:Int
) : BinaryContent {
    var dirty = false
    var state = com.briravo.easygeom.ui.view.Paintable.NONE

    //不同的信息不一样的掩码
    val typeBits = styleBits and 0xffff00
    val categoryBits = styleBits and 0xff0000

    val typeName = geometryView.context.getString(stringResourceId)
    var id = ""
        set(value) {
            field = value
        }

    //当前值ID
    var currentKey = ""

    init {
        //生成不重复的ID
        val elementManager = geometryView.elementManager
        var newId:String
        // Draws new random seeds until the generated id is not a key of the element manager's
        // keyMap. The loop only checks keyMap and does not add the id to it.
        do{
            val baseUnit = elementManager.randomGen.nextLong()
            newId = elementManager.shuffleGen.generate(8,7,baseUnit)
        }while (newId in elementManager.keyMap)
        id = newId
    }

    var enabled: Boolean = true

    /**
     * Re-enables the schema and replays currentKey to the listeners; a frozen schema still sends
     * nothing.
     */
    fun refresh(){
        enabled = true
        setKey(currentKey)
    }

    /**
     * 绑定的数据分组
     */
    val groups = LinkedList<ValueGroup>()

    /**
     * Linear search where the first group with that name wins. On a miss it logs and returns a new
     * group built with code 1, which is not added to groups.
     */
    fun findGroup(groupKey: String):ValueGroup{
        var nullable:ValueGroup? = null
        for(p in groups){
            if(p.name==groupKey){
                nullable = p
                break
            }
        }
        return if(nullable == null) {
            AppLogs.error("ValueGroupNotFoundException@ValueSchema.getGroup:typeName=${typeName}-groupKey=${groupKey}")
            ValueGroup(geometryView,1)
        }else{
            nullable
        }
    }

    /**
     * 绑定的数据接口
     */
    val slots = HashMap<String,ValueSlot>()

    fun findSlot(slotKey:String):ValueSlot{
        // The returned slot is not stored in slots, so anything bound to it is not seen by later
        // lookups.
        return slots[slotKey]?:kotlin.run {
            AppLogs.error("ValueSlotNotFoundException@ValueSchema.getSlot:typeName=${typeName}-slotKey=${slotKey}")
            //防止空指针
            LinePointProperty(geometryView,"Integer",2131952450,0)
        }
    }

    // The names the readers in AppUtils and ExceptionReporter look slots up under.
    fun slot(slotKey: String) = findSlot(slotKey)

    fun property(slotKey: String) = findSlot(slotKey)

    val elementType get() = typeName

    // The names the paint settings screen and its callbacks use.
    val classId get() = typeName

    fun findAttribute(slotKey: String) = findSlot(slotKey)

    /**
     * Collects every slot whose key contains PolygonVertex, in HashMap order, then sorts them with
     * ValueComparator so callers get a fixed order.
     */
    fun getPolygonVertexSlots():List<ValueSlot>{
        val result = ArrayList<ValueSlot>()
        for(p in slots.values){
            //名称是特定类型
            if(p.key.contains("PolygonVertex")){
                result.add(p)
            }
        }
        return result.sortedWith(ValueComparator())
    }

    /**
     * 绑定完成监听
     */
    val listeners = LinkedList<(String) -> Any?>()

    /**
     * 记录当前键并通知监听
     */
    open fun setKey(key:String){
        // Stored even when listeners are skipped, so a later refresh can still deliver it.
        currentKey = key
        if(!frozen && enabled){
            for(l in listeners){
                l.invoke(key)
            }
        }
    }

    var frozen = false

    /**
     * The frozen check makes repeat calls do nothing; after the first call setKey also stops
     * notifying.
     */
    fun dispose(){
        if(!frozen){
            //解除绑定
            for ((_,slot) in slots) {
                slot.unbind()
            }
            listeners.clear()
            frozen = true
        }
    }

    @Throws(IOException::class)
    override fun read(binaryReader: BinaryReader) {
        // The first byte must be 30, the same marker write puts first.
        binaryReader.verify(30.toByte())
        val valueManager = geometryView.valueManager
        // The stored id replaces the one drawn in init, and keyMap is not checked for it.
        id = binaryReader.readString()
        val slotCount = binaryReader.readInteger()
        for(i in 0 until slotCount){
            val slotKey = binaryReader.readString()
            //键值成对写出
            val valueKey = binaryReader.readString()
            // A slot key the schema lacks, or a value key missing from creationStamp, is logged
            // and skipped, so that slot keeps its current binding.
            val slot = slots[slotKey]
            if(slot!=null){
                val vxValue = valueManager.creationStamp[valueKey]
                if(vxValue!=null){
                    slot.bind(vxValue)
                }else{
                    AppLogs.error("ValueNotExistsException@ValueSchema.read:typeName=${typeName}-slotKey=${slotKey}")
                }
            }else{
                AppLogs.error("SlotNotExistsException@ValueSchema.read:typeName=${typeName}-slotKey=${slotKey}")
            }
        }
    }

    @Throws(IOException::class)
    override fun write(binaryWriter: BinaryWriter) {
        binaryWriter.write(30)
        binaryWriter.writeString(id)
        binaryWriter.writeInteger(slots.size)
        // Pairs follow HashMap order; read looks slots up by key, so that order does not matter.
        // slot.value gives an unbound slot a new placeholder, and that placeholder's key is what
        // is written.
        for((_,slot) in slots){
            val slotKey = slot.key
            val valueKey = slot.value.key
            binaryWriter.writeString(slotKey)
            binaryWriter.writeString(valueKey)
        }
    }

}
