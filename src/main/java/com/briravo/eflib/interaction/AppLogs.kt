package com.briravo.eflib.interaction

import android.util.Log
import androidx.annotation.Keep

/**
 * The library's log facade; every entry goes to logcat under one tag.
 */
@Keep
object AppLogs {
    /**
     * All levels share this tag, so one logcat filter shows every entry.
     */
    private const val TAG = "EfLib"

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun error(message: String) {
        Log.e(TAG, message)
    }

    fun info(message: String) {
        Log.i(TAG, message)
    }
}
