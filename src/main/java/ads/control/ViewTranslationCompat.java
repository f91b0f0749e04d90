/*
 * Static one-line helpers that give callers a single class for newer Android APIs: view
 * translation requests and responses, OutcomeReceiver and ViewTranslationCallback casts, and
 * RenderNode effects. Each helper forwards straight to the platform call and adds no checks of its
 * own.
 */
package ads.control;

import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.os.OutcomeReceiver;
import android.view.autofill.AutofillId;
import android.view.translation.TranslationRequestValue;
import android.view.translation.TranslationResponseValue;
import android.view.translation.ViewTranslationCallback;
import android.view.translation.ViewTranslationRequest;
import android.view.translation.ViewTranslationResponse;

public abstract class ViewTranslationCompat {

    public static void noop() {
    }

    public static ViewTranslationRequest.Builder newTranslationRequestBuilder(
            AutofillId autofillId, long virtualId) {
        return new ViewTranslationRequest.Builder(autofillId, virtualId);
    }

    /**
     * Reads the value under "android:text", which is the same key setTranslationValue writes on
     * requests.
     */
    public static TranslationResponseValue getTranslationValue(ViewTranslationResponse response) {
        return response.getValue("android:text");
    }

    public static void setTranslationValue(ViewTranslationRequest.Builder builder,
                                            TranslationRequestValue value) {
        builder.setValue("android:text", value);
    }

    /**
     * The cast throws ClassCastException when the object is not an OutcomeReceiver, while null
     * passes through unchanged.
     */
    public static OutcomeReceiver asOutcomeReceiver(Object outcomeReceiver) {
        return (OutcomeReceiver) outcomeReceiver;
    }

    public static ViewTranslationCallback asTranslationCallback(Object callback) {
        return (ViewTranslationCallback) callback;
    }

    public static void applyRenderEffect(RenderNode node, RenderEffect effect) {
        node.setRenderEffect(effect);
    }
}
