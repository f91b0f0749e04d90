package com.briravo.eflib.android.menu

import android.view.View
import androidx.annotation.Keep

/**
 * One extra entry of the About screen: its text and what a tap on it does.
 */
@Keep
class MenuInfo(val text: String, val onClickListener: View.OnClickListener)
