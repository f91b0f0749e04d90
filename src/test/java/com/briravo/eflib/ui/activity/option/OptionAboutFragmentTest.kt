/*
 * Opens OptionActivity on the About destination and searches its whole view tree for the row whose
 * text equals the icp_filing string. Clicking that row must start an ACTION_VIEW intent for the
 * filing site. The intent is only recorded by Robolectric, never launched.
 */
package com.briravo.eflib.ui.activity.option

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.briravo.eflib.App
import com.briravo.eflib.ui.activity.OptionActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The extra About row that EfApp adds (WB9). */
@RunWith(RobolectricTestRunner::class)
class OptionAboutFragmentTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun accept() = App.instance.agreementAccept()

    /**
     * A depth-first search that returns the first TextView whose whole text equals the given text
     * exactly, or null if no view matches.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun icpFilingRowOpensTheFilingSite() {
        val intent = Intent(context, OptionActivity::class.java)
            .putExtra("nav_id", com.briravo.easygeom.R.id.optionAboutFragment)
        val activity = Robolectric.buildActivity(OptionActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()

        val row = find(activity.window.decorView, context.getString(com.briravo.easygeom.R.string.icp_filing))!!
        row.performClick()
        // The started intent is read from the application's shadow, which records it without
        // opening anything.
        val started = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("https://beian.miit.gov.cn/"), started.data)
    }
}
