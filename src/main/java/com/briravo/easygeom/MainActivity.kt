/*
 * Hosts the main screen: a navigation host with a bottom navigation bar and, in non-debuggable
 * builds, a banner ad. Its lifecycle callbacks read and clear one-shot flags on
 * App.instance.uiFlags to decide whether to recreate, jump to a route, quit or open the welcome
 * screen. They also drive the lock state: onUserLeaveHint sets the trigger, and onRestart and
 * onStart pass it on.
 */
package com.briravo.easygeom

import ads.csj.CsjNativeAdListener
import ads.csj.ToolbarHost
import ads.control.NavigationItemSelectionListener

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController

import com.bytedance.sdk.openadsdk.TTAdSdk
import com.briravo.eflib.App
import com.briravo.eflib.ui.activity.WelcomeActivity
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : AppCompatActivity() {
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any configuration change delivered here rebuilds the activity, so the theme and layout
        // are applied again.
        recreate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is applied before setContentView so that the inflated layout picks it up.
        App.instance.themeApply(this)
        setContentView(R.layout.activity_main)

        // The banner ad loads only in non-debuggable builds whose agreement has not expired.
        if (!App.instance.debuggable && !App.instance.agreementExpired()) {
            val container: ViewGroup = requireViewById(R.id.floating_ad_container)
            val toolbarHost = ToolbarHost(this, container)
            val adNative = TTAdSdk.getAdManager().createAdNative(this)
            adNative.loadBannerExpressAd(toolbarHost.adSlot, CsjNativeAdListener(toolbarHost))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Collects only the denied permissions; the set may be empty and is passed on either way.
        val refusedSet = HashSet<String>()
        for (i in permissions.indices) {
            if (PackageManager.PERMISSION_DENIED != grantResults[i]) continue
            refusedSet.add(permissions[i])
        }
        App.instance.permissionReject(refusedSet)
    }

    // Leaving for another screen raises the lock trigger; the app's own activities clear it as
    // they start, so it still stands only when the app itself went to the background.
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        App.instance.uiFlags.lockTrigger = true
    }

    override fun onRestart() {
        super.onRestart()
        App.instance.uiFlags.lockOnRestart()
    }

    override fun onStart() {
        super.onStart()

        // Only the first matching case acts, in this order, and each one-shot flag is cleared
        // before acting so that the next onStart does not repeat it.
        if (App.instance.uiFlags.recreateNeeded) {
            App.instance.uiFlags.recreateNeeded = false
            recreate()
        } else if (App.instance.uiFlags.navigateTop) {
            App.instance.uiFlags.navigateTop = false
            findNavController(R.id.nav_host_fragment).navigate(R.id.topScoresRouteFragment)
        } else if (App.instance.uiFlags.agreementRefused) {
            finishAffinity()
        } else if (App.instance.agreementExpired()) {
            startActivity(Intent(this, WelcomeActivity::class.java))
        }

        // The bottom bar listener is installed again on every start, also after a recreate()
        // request above.
        val navController = findNavController(R.id.nav_host_fragment)
        requireViewById<BottomNavigationView>(R.id.bottom_nav).setOnItemSelectedListener(NavigationItemSelectionListener(navController, 0))

        App.instance.uiFlags.unlockOnStart(this)
    }
}
