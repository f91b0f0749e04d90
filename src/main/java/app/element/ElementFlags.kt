package app.element

import app.element2.ElementValue

/**
 * Bit flags of an element or a value, kept in an Int that lives elsewhere: supplier reads it,
 * consumer writes it back. Bits used: 1 hidden, 2 selected, 4 highlight, 16 filled.
 */
class ElementFlags(private val supplier: () -> Any, private val consumer: (Any?) -> Any?) {

    /**
     * The flags of an element are the integer held by its "ElementFlags" slot value.
     */
    constructor(value: ElementValue) : this({ value.toInteger() }, { value.setValue(it as Int) })

    fun getValue(): Int = supplier() as Int

    fun setValue(flags: Int) {
        consumer(flags)
    }

    /**
     * All bits of flag must be set: with flags 5, hasFlag(1), hasFlag(4) and hasFlag(5) are true,
     * hasFlag(6) is false.
     */
    fun hasFlag(flag: Int): Boolean = (getValue() and flag) == flag

    fun setFlag(flag: Int, value: Boolean) {
        val flags = getValue()
        // Read, change, write back, so other bits survive: flags 5 with setFlag(4, false) gives 1.
        setValue(if (value) flags or flag else flags and flag.inv())
    }
}
