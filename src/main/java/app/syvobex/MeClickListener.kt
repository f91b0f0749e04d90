/*
 * Routes clicks on the me screen by the kind given at construction. Some kinds start
 * OptionActivity with the nav_id of the option screen to show. Others navigate inside the current
 * activity's nav_host_fragment.
 */
package app.syvobex

import android.content.Intent
import android.view.View
import androidx.navigation.findNavController
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.fragment.MeFragment
import com.briravo.eflib.ui.activity.OptionActivity

class MeClickListener(private val fragment: MeFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            1 -> fragment.startActivity(Intent(fragment.requireActivity(), OptionActivity::class.java).apply { putExtra("nav_id", R.id.navigation_me_option_paint) })
            // Kinds 2, 3 and 6 stay in this activity and push a destination on its navigation
            // graph rather than starting OptionActivity.
            2 -> fragment.requireActivity().findNavController(R.id.nav_host_fragment).navigate(R.id.me_option_account_navigation)
            3 -> fragment.requireActivity().findNavController(R.id.nav_host_fragment).navigate(R.id.me_option_version_navigation)
            4 -> fragment.startActivity(Intent(fragment.requireActivity(), OptionActivity::class.java).apply { putExtra("nav_id", R.id.navigation_me_option_device_emas_reg) })
            5 -> fragment.startActivity(Intent(fragment.requireActivity(), OptionActivity::class.java).apply { putExtra("nav_id", R.id.navigation_me_option_device_simulator) })
            6 -> fragment.requireActivity().findNavController(R.id.nav_host_fragment).navigate(R.id.me_option_device_emulator_navigation)
            8 -> fragment.startActivity(Intent(fragment.requireActivity(), OptionActivity::class.java).apply { putExtra("nav_id", R.id.optionUnlockFragment) })
            // Kind 0 goes to back handling, and the else branch below catches every other
            // unmatched kind, such as 7, 9 or a negative number, opening the cloud registration
            // option.
            0 -> fragment.handleBackPress()
            else -> fragment.startActivity(Intent(fragment.requireActivity(), OptionActivity::class.java).apply { putExtra("nav_id", R.id.navigation_me_option_cloud_reg) })
        }
    }
}
