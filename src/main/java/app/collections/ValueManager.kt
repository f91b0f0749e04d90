/*
 * Keeps a registry of element values under generated string keys, plus the slots that refer to
 * each value, and stores the registry as binary content. Registering attaches a listener and files
 * the value under its key. Removing a value's last slot drops both its slot list and its registry
 * entry. Reading clears the registry and re-registers each decoded value, while writing emits a
 * marker, the count, then a type code and payload per value.
 */
package app.collections

import app.element2.ElementValue
import app.element2.ValueSlot
import app.geometry.io.GeometryIoUtils
import app.state.AngleValue
import app.state.ColorValue
import app.state.CountingValue
import app.state.DoubleValue
import app.state.PolarValue
import app.state.SizeValue
import app.state.StringValue
import app.state.TextValue
import app.state.VxExpression
import app.state.VxInteger
import app.state.VxLabel
import app.state.VxMark
import app.state.VxPoint
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.storage.binary.BinaryContent
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter
import com.briravo.eflib.string.generator.ShuffleGenerator
import java.io.IOException
import java.util.LinkedList

class ValueManager : BinaryContent {
    /**
     * Seeded with the current time in milliseconds.
     */
    @JvmField val random = GeometryIoUtils.createRandomFromSeed(System.currentTimeMillis())
    @JvmField val generator = ShuffleGenerator()
    @JvmField val creationStamp = HashMap<String, ElementValue>()
    @JvmField val slotsByValue = HashMap<ElementValue, LinkedList<ValueSlot>>()

    fun generateKey(): String {
        // Retries until the generated key is not already registered, with no limit on attempts.
        while (true) {
            val key = generator.generate(8, 7, random.nextLong())
            if (!creationStamp.containsKey(key)) {
                return key
            }
        }
    }

    // The name the paint settings preview asks for a new value key under.
    fun generateIdentityId(): String = generateKey()

    fun register(value: ElementValue) {
        val key = value.key
        // On a duplicate key the existing value stays and the new one gets no listener.
        if (creationStamp.containsKey(key)) {
            AppLogs.error("ValueAlreadyExists@ValueManager.put:value=$value")
            return
        }

        value.setListener(BackgroundTask(0x00, this, value))
        creationStamp[key] = value
    }

    fun removeSlot(vxValue: ElementValue, valueSlot: ValueSlot) {
        // A value with no slot list returns without any change.
        val slots = slotsByValue[vxValue] ?: return
        slots.remove(valueSlot)
        // Only when the last slot goes is the value unregistered.
        if (slots.isEmpty()) {
            slotsByValue.remove(vxValue)
            creationStamp.remove(vxValue.key)
        }
    }

    @Throws(IOException::class)
    override fun read(binaryReader: BinaryReader) {
        // Expects the same marker that write emits first.
        binaryReader.verify(0x0C)
        creationStamp.clear()

        val count = binaryReader.readInteger()
        for (i in 0..<count) {
            val typeCode = binaryReader.readInteger()
            // An unknown type code throws, leaving values read before it registered.
            val created: ElementValue = when (typeCode) {
                16646401 -> AngleValue(binaryReader)
                16646402 -> ColorValue(binaryReader)
                16646403 -> CountingValue(binaryReader)
                16646404 -> DoubleValue(binaryReader)
                16646405 -> VxInteger(binaryReader)
                16646406 -> VxPoint(binaryReader)
                16646407 -> PolarValue(binaryReader)
                16646408 -> SizeValue(binaryReader)
                16646416 -> StringValue(binaryReader)
                16646417 -> VxExpression(binaryReader)
                16646418 -> VxLabel(binaryReader)
                16646419 -> TextValue(binaryReader)
                16646641 -> VxMark(binaryReader)
                else -> throw IOException("UnknownTypeId=$typeCode")
            }
            // Values with the same key keep only the first one read.
            register(created)
        }
    }

    @Throws(IOException::class)
    override fun write(binaryWriter: BinaryWriter) {
        binaryWriter.write(0x0C)
        binaryWriter.writeInteger(creationStamp.size)
        // Order follows the hash map's iteration order, which read does not depend on because it
        // re-keys each value by its own key.
        for ((_, value) in creationStamp) {
            binaryWriter.writeInteger(value.typeCode)
            value.write(binaryWriter)
        }
    }
}
