package com.briravo.eflib.network

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.annotation.Keep

import com.briravo.eflib.interaction.AppLogs

import java.util.Locale

@Keep
class EfDistributor {
    companion object {
        private const val ANZHI_PACKAGE_NAME = "com.goapk.market"
        private const val BAIDU_PACKAGE_NAME = "com.baidu.appsearch"
        private const val GOOGLE_BRAND = "google"
        private const val GOOGLE_PACKAGE_NAME = "com.android.vending"
        private const val GOOGLE_SONY_BRAND = "sony"
        private const val HONOR_BRAND = "honor"
        private const val HONOR_PACKAGE_NAME = "com.huawei.appmarket"
        private const val HUAWEI_BRAND = "huawei"
        private const val HUAWEI_PACKAGE_NAME = "com.huawei.appmarket"
        private const val LENOVO_BRAND = "lenovo"
        private const val LENOVO_PACKAGE_NAME = "com.lenovo.leos.appstore"
        private const val MEITU_BRAND = "meitu"
        private const val MEITU_PACKAGE_NAME = "com.android.mobile.appstore"
        private const val MEIZU_BRAND = "meizu"
        private const val MEIZU_PACKAGE_NAME = "com.meizu.mstore"
        private const val NIUBIA_BRAND = "nubia"
        private const val NIUBIA_PACKAGE_NAME = "com.nubia.neostore"
        private const val OPPO_BRAND = "oppo"
        private const val OPPO_ONE_PLUS_BRAND = "oneplus"
        private const val OPPO_PACKAGE_NAME = "com.oppo.market"
        private const val OPPO_REAL_ME_BRAND = "realme"
        private const val PPZHUSHOU_PACKAGE_NAME = "com.pp.assistant"
        private const val QH360_BRAND = "360"
        private const val QH360_PACKAGE_NAME = "com.qihoo.appstore"
        private const val TENCENT_PACKAGE_NAME = "com.tencent.android.qqdownloader"
        private const val URL_PREFIX = "market://details?id="
        private const val VIVO_BRAND = "vivo"
        private const val VIVO_IQOO_BRAND = "iqoo"
        private const val VIVO_PACKAGE_NAME = "com.bbk.appstore"
        private const val WANDOUJIA_PACKAGE_NAME = "com.wandoujia.phonenix2"
        private const val XIAOMI_BRAND = "xiaomi"
        private const val XIAOMI_PACKAGE_NAME = "com.xiaomi.market"
        private const val XIAOMI_REDMI_BRAND = "redmi"
        private const val ZTE_BRAND = "zte"
        private const val ZTE_PACKAGE_NAME = "zte.com.market"
    }

    private fun getMarketPackageName(): String {
        // Lowercases the brand before matching, so "RedMi" and "redmi" both give
        // "com.xiaomi.market". OnePlus and realme map to the same store as oppo, and iqoo to the
        // same store as vivo. Any other brand, such as "samsung", gives an empty string.
        return when (Build.BRAND.lowercase(Locale.getDefault())) {
            OPPO_BRAND -> "com.oppo.market"
            OPPO_REAL_ME_BRAND -> "com.oppo.market"
            OPPO_ONE_PLUS_BRAND -> "com.oppo.market"
            XIAOMI_BRAND -> "com.xiaomi.market"
            XIAOMI_REDMI_BRAND -> "com.xiaomi.market"
            VIVO_BRAND -> "com.bbk.appstore"
            VIVO_IQOO_BRAND -> "com.bbk.appstore"
            else -> ""
        }
    }

    private fun openMarket(context: Context, marketPackageName: String, packageName: String) {
        try {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                ).apply {
                    setPackage(marketPackageName)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            )
        } catch (e: ActivityNotFoundException) {
            AppLogs.error("ActivityNotFoundException@EfDistributor.openMarket")
        }
    }

    /**
     * Opens the home page for product, or the generic main home page when product is null, in
     * whatever app handles the URL.
     */
    private fun openWebsite(context: Context, product: String?) {
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(EfWebsite().getUrlHome(product))
            ).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        )
    }

    fun openDetailPage(context: Context, product: String?) {
        val marketPackageName = getMarketPackageName()
        val packageName = context.packageName
        // An empty package name is the signal from getMarketPackageName that the brand has no
        // mapped store.
        if (marketPackageName.isEmpty()) {
            openWebsite(context, product)
        } else {
            openMarket(context, marketPackageName, packageName)
        }
    }
}
