/*
 * Declares one request operation that takes a JSON message, a SecurityBundle and an
 * InteractHandler, and reports success through a SucceededListener.
 */
package com.briravo.eflib.network.api;

import androidx.annotation.Keep;

import com.briravo.eflib.interaction.InteractHandler;
import com.briravo.eflib.storage.profile.v1.SecurityBundle;

import callback.SucceededListener;

import org.json.JSONObject;

@Keep
public interface ApiIdentifiedMethod {
    void request(JSONObject requestMessage, SecurityBundle securityBundle, InteractHandler interactHandler, SucceededListener onRequestSucceeded);
}
