package holder

import com.briravo.eflib.App

/**
 * Holds the one App instance of the process.
 */
object AppHolder {
    /**
     * Created on first access. lazy is synchronized by default, so concurrent first callers share
     * one instance.
     */
    val instance: App by lazy { App() }
}
