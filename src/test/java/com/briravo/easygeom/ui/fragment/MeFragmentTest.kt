package com.briravo.easygeom.ui.fragment

import android.Manifest
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.briravo.easygeom.MainActivity
import com.briravo.easygeom.R
import com.briravo.eflib.App
import com.briravo.eflib.ui.activity.OptionActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The "Me" tab: each row opens its settings screen; the permission screen lists the app's permissions. */
@RunWith(RobolectricTestRunner::class)
class MeFragmentTest {

    @Before
    fun accept() = App.instance.agreementAccept()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun meTab(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.nav_tool)
        idle()
        return activity
    }

    private fun optionOpenedBy(activity: MainActivity, rowId: Int): Int {
        activity.requireViewById<View>(rowId).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(OptionActivity::class.java.name, next.component!!.className)
        return next.getIntExtra("nav_id", 0)
    }

    @Test
    fun rowsOpenTheirOptionScreens() {
        val activity = meTab()
        assertEquals(R.id.navigation_me_option_paint, optionOpenedBy(activity, R.id.meOptionMultiLang))
        assertEquals(R.id.navigation_me_option_device_emas_reg, optionOpenedBy(activity, R.id.meOptionDecimal))
        assertEquals(R.id.navigation_me_option_device_simulator, optionOpenedBy(activity, R.id.meOptionAccuracy))
        assertEquals(R.id.navigation_me_option_cloud_reg, optionOpenedBy(activity, R.id.meIconLogo))
        activity.requireViewById<View>(R.id.meOptionDarkTheme).performClick()
        idle()
        assertEquals(R.id.me_option_account_navigation,
            Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination!!.id)
    }

    @Test
    fun permissionScreenShowsEachStateAndOpensTheSystemSettings() {
        val activity = meTab()
        activity.requireViewById<View>(R.id.meOptionScheme).performClick()
        idle()
        val list = activity.requireViewById<RecyclerView>(com.briravo.eflib.R.id.recycler_view)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1500)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val texts = ArrayList<String>()
        fun collect(view: View) {
            if (view is TextView) texts.add(view.text.toString())
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(row)
        // nothing refused yet on a first start
        assertEquals(true, texts.contains(activity.getString(com.briravo.eflib.R.string.permission_granted)))
        assertEquals(true, texts.contains(activity.getString(App.instance.permissionList[0].titleRes)))

        activity.requireViewById<View>(com.briravo.eflib.R.id.option_permission_open).performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + activity.packageName, settings.dataString)
    }
}
