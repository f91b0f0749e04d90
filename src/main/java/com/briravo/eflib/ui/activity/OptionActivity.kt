/*
 * Hosts option screens in the navigation graph under nav_host_fragment, themed by the app on
 * creation and recreated on configuration changes. Any toolbar menu item sets navigateTop and
 * closes the screen. Each onStart clears lockTrigger, and a nonzero nav_id extra pops the current
 * destination and navigates to the target once.
 */
package com.briravo.eflib.ui.activity

import android.content.res.Configuration
import android.os.Bundle
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.findNavController
import com.briravo.eflib.App
import com.briravo.eflib.R

@Keep
class OptionActivity : AppCompatActivity()  {
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        App.instance.themeApply(this)
        recreate()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        App.instance.themeApply(this)
        setContentView(R.layout.activity_option)


        val toolbar: Toolbar = requireViewById(R.id.toolbar)

        toolbar.inflateMenu(R.menu.menu_default_bar)
        toolbar.setOnMenuItemClickListener {
            when (it?.itemId) {
                else -> App.instance.uiFlags.navigateTop = true
            }

            finish()
            true
        }
    }


    override fun onStart() {
        super.onStart()

        App.instance.uiFlags.lockTrigger = false

        val nav = intent.getIntExtra("nav_id", 0)
        if (nav != 0) {
            // popBackStack drops the current destination, so the target replaces it instead of
            // stacking on top of it.
            val controller = findNavController(R.id.nav_host_fragment)
            controller.popBackStack()
            controller.navigate(nav)

            intent.removeExtra("nav_id")
        }
    }
}
