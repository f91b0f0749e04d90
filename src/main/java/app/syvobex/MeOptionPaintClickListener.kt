/*
 * Handles clicks on the paint options screen: kinds 0 to 7 pass the clicked view to the fragment's
 * selectTab, and any other kind navigates up when a previous back stack entry exists, otherwise
 * finishes the activity.
 */
package app.syvobex

import android.view.View
import androidx.navigation.findNavController
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.fragment.MeOptionPaintFragment

class MeOptionPaintClickListener(private val fragment: MeOptionPaintFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0, 1, 2, 3, 4, 5, 6, 7 -> fragment.selectTab(view)
            else -> fragment.requireActivity().apply { findNavController(R.id.nav_host_fragment).run { if (previousBackStackEntry != null) navigateUp() else finish() } }
        }
    }
}
