/*
 * Holds a serializable pair of nullable values, printed as (first, second).
 */
package support.values

import java.io.Serializable

/** 存放两个值的二元组 */
data class DropDownItem(val first: Any?, val second: Any?) : Serializable {
    override fun toString(): String = "($first, $second)"
}
