/*
 * Checks that EfWebsite builds page URLs from the default locale and the product. A Chinese locale
 * gives a cn segment, and French falls back to en.
 */
package com.briravo.eflib.network

import android.app.Application
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EfWebsiteTest {

    /**
     * Captured at construction and restored after each test, since the default locale is shared by
     * the whole JVM.
     */
    private val locale = Locale.getDefault()

    @After
    fun tearDown() {
        Locale.setDefault(locale)
    }

    @Test
    fun pageUrlFollowsLanguageAndProduct() {
        Locale.setDefault(Locale.CHINA)
        assertEquals("https://webhost.example/a/d/cn/easygeom/about_privacypolicy_2",
            EfWebsite().getUrlPrivacyPolicy("easygeom", 2))

        Locale.setDefault(Locale.FRANCE)
        // A null product resolves to the main path.
        assertEquals("https://webhost.example/a/d/en/main/home", EfWebsite().getUrlTutorial(null))
        assertEquals("https://webhost.example/api/", EfWebsite().urlApi)
    }
}
