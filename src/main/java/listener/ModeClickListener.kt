package listener

import android.view.View

/**
 * Click on a value that has no editor of its own (polar values, marks): the value is only shown,
 * so the click changes nothing.
 */
class ModeClickListener(private val kind: Int) : View.OnClickListener {
    /**
     * Empty: a click on these values leaves them as they are shown.
     */
    override fun onClick(view: View) {
    }
}
