/*
 * Static helpers that forward to the WindowInsets animation API. They start a controlled insets
 * animation, set insets on its controller, cast an object to a control listener and build
 * animation bounds.
 */
package compat.insets;

import android.graphics.Insets;
import android.os.CancellationSignal;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsAnimationControlListener;
import android.view.WindowInsetsAnimationController;
import android.view.WindowInsetsController;

/**
 * WindowInsetsAnimation 相关API兼容类
 *
 */
public abstract class InsetsAnimationHelper {

    public static void noop() {
    }

    public static void controlInsetsAnimation(WindowInsetsController windowInsetsController,
            int types, CancellationSignal cancellationSignal,
            WindowInsetsAnimationControlListener listener) {
        // Passes -1 as the duration and null as the interpolator, so the call fixes no length or
        // easing, and progress comes from the controller handed to the listener.
        windowInsetsController.controlWindowInsetsAnimation(types, -1 /* durationMillis */,
                null /* interpolator */, cancellationSignal, listener);
    }

    public static void applyInsetsAndAlpha(WindowInsetsAnimationController insetsAnimationController,
            Insets insets) {
        // Alpha 1 keeps the insets fully opaque, and the fraction sent with each update is 0.
        insetsAnimationController.setInsetsAndAlpha(insets, 1f /* alpha */, 0f /* fraction */);
    }

    public static WindowInsetsAnimationControlListener asControlListener(Object object) {
        return (WindowInsetsAnimationControlListener) object;
    }

    public static WindowInsetsAnimation.Bounds newInsetsBounds(
            android.graphics.Insets hiddenInsets, android.graphics.Insets shownInsets) {
        return new WindowInsetsAnimation.Bounds(hiddenInsets, shownInsets);
    }
}
