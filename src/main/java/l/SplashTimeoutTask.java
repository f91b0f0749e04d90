/*
 * Runnable that leaves the splash screen by starting MainActivity and finishing the CardActivity
 * it was built with.
 */
package l;

import android.content.Intent;

import com.briravo.easygeom.CardActivity;
import com.briravo.easygeom.MainActivity;

/**
 * Ends the splash screen: starts MainActivity and closes CardActivity, once.
 */
public final class SplashTimeoutTask implements Runnable {

    private final CardActivity activity;

    public SplashTimeoutTask(CardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A second run finds the activity already finishing and returns, so MainActivity is not
        // started twice.
        if (activity.isFinishing()) {
            return;
        }
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
