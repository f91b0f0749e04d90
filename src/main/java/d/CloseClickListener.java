package d;

import android.app.Activity;
import android.view.View;

/**
 * Close button of a screen: finishes its activity.
 */
public final class CloseClickListener implements View.OnClickListener {

    private final Activity activity;

    public CloseClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
