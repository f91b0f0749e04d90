/*
 * Runs a fixed action on a view. Kinds 0 and 1 make it visible, and every other kind, including 2
 * and any unlisted number, enables it. View and kind are fixed at construction, so posting the
 * same runnable repeatedly has the same effect each time.
 */
package app.dispatch

import android.view.View

// Shared runnable acting on a view; kind selects the action.
class RunnableDispatcher(val view: View, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> view.visibility = View.VISIBLE
            1 -> view.visibility = View.VISIBLE
            3 -> view.setEnabled(true)
            4 -> view.setEnabled(true)
            5 -> view.setEnabled(true)
            6 -> view.setEnabled(true)
            7 -> view.setEnabled(true)
            8 -> view.setEnabled(true)
            9 -> view.setEnabled(true)
            0xa -> view.setEnabled(true)
            0xb -> view.setEnabled(true)
            0xc -> view.setEnabled(true)
            0xd -> view.setEnabled(true)
            0xe -> view.setEnabled(true)
            0xf -> view.setEnabled(true)
            0x10 -> view.setEnabled(true)
            0x11 -> view.setEnabled(true)
            else -> view.setEnabled(true)
        }
    }
}
