/*
 * Runs API calls around one shared JSON data object. prepare, and identify when the stored token
 * needs refreshing, replace that object with a new empty one and pass it to a security request.
 * The request overloads then hand the current object to the given method. close drops the object,
 * after which getApiData logs an error and returns a fresh, unstored empty object.
 */
package com.briravo.eflib.network.api

import app.network.ApiInvokerHolder
import app.security.SecurityPrepareMethod
import app.security.SecurityRefresh

import androidx.annotation.Keep

import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.storage.profile.v1.SecurityBundle

import callback.SucceededListener

import org.json.JSONObject

@Keep
class ApiInvoker internal constructor() {
    @Keep
    companion object {
        /**
         * Returns the single instance kept by ApiInvokerHolder; the internal constructor keeps
         * other modules from making their own.
         */
        fun getInstance() : ApiInvoker {
            return ApiInvokerHolder.instance
        }
    }

    private var mApiData : JSONObject? = null
    fun getApiData() : JSONObject {
        return mApiData ?: run {
            AppLogs.error("NullApiDataException@ApiInvoker.getApiData")
            JSONObject()
        }
    }
    private fun setApiData(apiData : JSONObject?) {
        mApiData = apiData
    }

    fun close() {
        setApiData(null)
    }

    fun identify(interactHandler : InteractHandler, onSucceededListener : SucceededListener) {
        val securityBundle = SecurityBundle.from(App.instance.profile)
        // A "Guest" member always goes to identification, whatever its token status.
        if ("Guest".equals(securityBundle.member)) {
            interactHandler.onIdentifyNeeded()
            return
        }

        // token status: 2 is usable as is, 1 needs a refresh
        when (securityBundle.tokenStatus) {
            2 -> {
                onSucceededListener.invoke()
            }
            1 -> {
                // A new object replaces any earlier data before the refresh request receives it.
                setApiData(JSONObject())
                SecurityRefresh(securityBundle).request(getApiData(), interactHandler, onSucceededListener)
            }
            else -> {
                interactHandler.onIdentifyNeeded()
            }
        }
    }

    fun prepare(interactHandler : InteractHandler, onSucceededListener : SucceededListener) {
        setApiData(JSONObject())
        SecurityPrepareMethod().request(getApiData(), interactHandler, onSucceededListener)
    }

    /**
     * Reads the security bundle from the profile on each call, so it reflects any refresh done
     * since.
     */
    fun request(apiIdentifiedMethod: ApiIdentifiedMethod, interactHandler: InteractHandler, onSucceededListener : SucceededListener) {
        val securityBundle = SecurityBundle.from(App.instance.profile)
        apiIdentifiedMethod.request(getApiData(),
            securityBundle,
            interactHandler,
            onSucceededListener)
    }

    fun request(apiVerifiedMethod: ApiVerifiedMethod, interactHandler: InteractHandler, onSucceededListener: SucceededListener) {
        apiVerifiedMethod.request(getApiData(),
            interactHandler,
            onSucceededListener)
    }
}
