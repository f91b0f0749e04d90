/*
 * Shows web content in the activity_web layout, themed by the app on creation and recreated after
 * configuration changes. Any toolbar menu item sets navigateTop and closes the activity, and each
 * start clears lockTrigger.
 */
package com.briravo.eflib.ui.activity

import android.content.res.Configuration
import android.os.Bundle
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.briravo.eflib.App
import com.briravo.eflib.R

@Keep
class WebActivity : AppCompatActivity()  {
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        App.instance.themeApply(this)
        recreate()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        App.instance.themeApply(this)
        setContentView(R.layout.activity_web)


        val toolbar: Toolbar = requireViewById(R.id.activity_web_toolbar)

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

        // With the trigger cleared, UiFlags.lockOnRestart does not lock the UI when the main
        // screen restarts after this one.
        App.instance.uiFlags.lockTrigger = false
    }
}
