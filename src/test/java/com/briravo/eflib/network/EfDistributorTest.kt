/*
 * Checks that EfDistributor picks a store by device brand. With the Redmi brand it opens a market
 * intent for the app's own package. With another brand it opens the product's home page in a
 * browser view.
 */
package com.briravo.eflib.network

import android.app.Activity
import android.app.Application
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EfDistributorTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun knownBrandOpensItsStoreOtherBrandsTheHomePage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The brand is faked through ShadowBuild; the market intent carries the context's package
        // name, not the product argument.
        ShadowBuild.setBrand("Redmi")
        EfDistributor().openDetailPage(activity, "easygeom")
        val market = shadowOf(activity).nextStartedActivity
        assertEquals("com.xiaomi.market", market.`package`)
        assertEquals("market://details?id=" + context.packageName, market.dataString)

        ShadowBuild.setBrand("google")
        EfDistributor().openDetailPage(activity, "easygeom")
        // nextStartedActivity consumed the first intent, so this returns the web intent.
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertTrue(web.dataString!!.endsWith("/easygeom/home"))
    }
}
