/*
 * Checks that Networks.hasConnection depends on the internet capability of the active network. The
 * same capabilities object is registered first with no capabilities and then with the internet
 * capability added.
 */
package com.briravo.eflib.network

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworksTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun connectionNeedsTheInternetCapability() {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // An active network with empty capabilities must still count as no connection.
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
        assertFalse(Networks.hasConnection(context))

        // Changes the object that is already registered, so the next check sees the capability
        // without registering it again.
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        assertTrue(Networks.hasConnection(context))
    }
}
