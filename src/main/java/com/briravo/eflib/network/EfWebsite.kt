/*
 * Builds web page and API URLs for one host. The protocol and host are read from system properties
 * at construction and fall back to built-in defaults. Page URLs also vary with the app's night
 * mode and the device language.
 */
package com.briravo.eflib.network

import androidx.annotation.Keep

import com.briravo.eflib.App

import java.util.Locale

@Keep
class EfWebsite {
    private val separator : String = "/"
    private val protocol : String = System.getProperty("eflib.website.protocol", "https://")
    private val hostName : String = System.getProperty("eflib.website.host", "webhost.example")
    private val apiFolder : String = "api"

    private fun getPageUrl(product : String?, page : String) : String {
        // local night mode 2 selects the dark page variant
        val themeMode : String = if (App.instance.localNightMode == 2) {
            "n"
        } else {
            "d"
        }
        val language : String = Locale.getDefault().language
        // Only Chinese maps to "cn"; every other language, such as "fr", falls back to "en".
        val region : String = if ("zh" == language) {
            "cn"
        } else {
            "en"
        }
        return if (product != null) {
            protocol + hostName + separator + "a/" + themeMode + separator + region + separator + product + separator + page
        } else {
            protocol + hostName + separator + "a/" + themeMode + separator + region + separator + "main/home"
        }
    }

    /**
     * Recomputed on each read. It ends in a separator so a method path can be appended directly.
     */
    val urlApi : String get() {
        return protocol + hostName + separator + apiFolder + separator
    }

    fun getUrlEasyFoundations(product: String?) : String {
        return getPageUrl(product, "about_briravo")
    }

    fun getUrlHome(product: String?) : String {
        return getPageUrl(product, "home")
    }

    fun getUrlPrivacyPolicy(product: String, version : Int) : String {
        return getPageUrl(product, "about_privacypolicy_${version}")
    }

    fun getUrlTutorial(product: String?) : String {
        return getPageUrl(product, "tutorial")
    }

    fun getUrlUserAgreement(product: String, version: Int) : String {
        return getPageUrl(product, "about_useragreement_${version}")
    }

    fun getUrlVersionHistory(product: String?) : String {
        return getPageUrl(product, "about_versionhistory")
    }
}
