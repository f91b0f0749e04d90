/*
 * Routes navigation-bar item selections to NavController destinations. Mode 0 maps four known menu
 * ids to fixed destinations. Any other mode defers to NavigationUI, which navigates to the
 * destination matching the item id and returns whether that succeeded.
 */
package ads.control

import android.view.MenuItem
import androidx.navigation.NavController
import androidx.navigation.ui.NavigationUI
import com.briravo.easygeom.R
import com.google.android.material.navigation.NavigationBarView

class NavigationItemSelectionListener(private val navController: NavController, private val mode: Int) : NavigationBarView.OnItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return when (mode) {
            0 -> {
                when (item.itemId) {
                    R.id.expressions -> navController.navigate(R.id.nav_expression) // 函数
                    R.id.graphics -> navController.navigate(R.id.nav_graphic) // 图形
                    R.id.points -> navController.navigate(R.id.nav_point) // 坐标
                    R.id.toolbox -> navController.navigate(R.id.nav_tool) // 工具
                }
                // True is returned even when no id matched, so the bar still shows the item as
                // selected.
                true
            }
            else -> NavigationUI.onNavDestinationSelected(item, navController)
        }
    }
}
