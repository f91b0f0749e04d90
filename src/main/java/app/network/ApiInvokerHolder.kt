package app.network

import com.briravo.eflib.network.api.ApiInvoker

/**
 * Holds the one ApiInvoker; it is created on first use.
 */
object ApiInvokerHolder {
    /**
     * Built in the object's initialiser, so all callers share this single instance.
     */
    val instance: ApiInvoker = ApiInvoker()
}
