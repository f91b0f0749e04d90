package com.briravo.easygeom.ui.view

/**
 * What the parameter bar did with the element it shows: nothing yet, collected (kept after the
 * construction ends) or fixed (pinned as a parameter).
 */
enum class Paintable {
    /**
     * The state before the parameter bar has done anything with the element.
     */
    NONE,
    COLLECTED,
    FIXED
}
