/*
 * Runs once per process, before any activity, and sets up the shared App library and then the ad
 * SDK. It builds what App.instance.init takes: an extra menu entry, the permission list and a
 * login-reminder strategy.
 */
package com.briravo.easygeom

import app.dispatch.ClickDispatcher
import app.login2.LoginReminder
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.briravo.eflib.App
import com.briravo.eflib.android.permission.PermissionInfo
import ads.control.ConsentController
import com.briravo.eflib.android.menu.MenuInfo

import android.Manifest
import android.app.Application
import android.content.Context

class EfApp : Application() {
    override fun onCreate() {
        super.onCreate()

        val context: Context = applicationContext

        // Looked up by a numeric resource id; the string becomes the first argument of the extra
        // menu entry.
        val privacyUrl: String = context.getString(2131951648)

        val clickDispatcher = ClickDispatcher(context, 17)
        val novelExtraActions = listOf(MenuInfo(privacyUrl, clickDispatcher))

        // Coarse location is the only permission listed, paired with a name string and a hint
        // string.
        val permissions = listOf(
            PermissionInfo(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                R.string.str_permission_location,
                R.string.hint_permission_location,
                false
            )
        )

        val coreStrategy = LoginReminder(context)

        App.instance.init(
            context,
            packageName,
            "easygeom",
            getString(R.string.agreement_name),
            2,
            1,
            0,
            coreStrategy,
            novelExtraActions,
            permissions
        )

        // The ad SDK is set up after App.instance, with debug on and multi-process support off,
        // and it hands consent questions to ConsentController.
        TTAdSdk.init(
            context,
            TTAdConfig.Builder()
                .debug(true)
                .appId("YOUR_APP_ID")
                .appName("易几何")
                .allowShowNotify(true)
                .directDownloadNetworkType(4, 6, 5, 3)
                .supportMultiProcess(false)
                .customController(ConsentController())
                .build()
        )
    }
}
