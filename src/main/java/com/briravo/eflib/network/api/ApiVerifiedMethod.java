/*
 * Has the same request shape as ApiIdentifiedMethod but without a SecurityBundle: a JSON message,
 * an InteractHandler and a success listener.
 */
package com.briravo.eflib.network.api;

import androidx.annotation.Keep;

import com.briravo.eflib.interaction.InteractHandler;

import callback.SucceededListener;

import org.json.JSONObject;

@Keep
public interface ApiVerifiedMethod {
    void request(JSONObject requestMessage, InteractHandler interactHandler, SucceededListener onRequestSucceeded);
}
