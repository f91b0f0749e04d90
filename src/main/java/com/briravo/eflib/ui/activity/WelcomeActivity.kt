/*
 * Shows the welcome layout with the app theme, reapplying it and recreating after configuration
 * changes. Each start clears lockTrigger, so moving to this screen does not count as the app going
 * to the background for the lock check.
 */
package com.briravo.eflib.ui.activity

import android.content.res.Configuration
import android.os.Bundle
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import com.briravo.eflib.App
import com.briravo.eflib.R

@Keep
class WelcomeActivity : AppCompatActivity()  {
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        App.instance.themeApply(this)
        recreate()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        App.instance.themeApply(this)
        setContentView(R.layout.activity_welcome)
    }


    override fun onStart() {
        super.onStart()

        App.instance.uiFlags.lockTrigger = false
    }
}
