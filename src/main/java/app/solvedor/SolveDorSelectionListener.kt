/*
 * Forwards spinner selection to a SolveDor: choosing position n moves it to n, and losing the
 * selection moves it to -1.
 */
package app.solvedor

import android.view.View
import android.widget.AdapterView
import com.briravo.eflib.ui.view.toolbar.SolveDor

class SolveDorSelectionListener(private val solveDor: SolveDor<*>) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        solveDor.moveTo(position)
    }
    override fun onNothingSelected(parent: AdapterView<*>?) {
        solveDor.moveTo(-1)
    }
}
