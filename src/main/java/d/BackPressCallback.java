package d;

import androidx.activity.OnBackPressedCallback;

import com.briravo.easygeom.AgreementActivity;
import com.briravo.eflib.interaction.InteractHandler;
import com.briravo.eflib.interaction.reminder.RmdExitConfirm;

/**
 * Back handling of an activity, chosen by mode: 0 AgreementActivity (a second press within 3 s
 * leaves the app), 1 the splash screen (back is ignored, so the splash ad cannot be cut short).
 */
public final class BackPressCallback extends OnBackPressedCallback {

    private final Object owner;
    private final int mode;

    public BackPressCallback(Object owner, int mode) {
        super(true);
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void handleOnBackPressed() {
        if (mode == 0) {
            AgreementActivity activity = (AgreementActivity) owner;
            long now = System.currentTimeMillis();
            if (now - activity.lastBackPressTime > 3000L) {
                new InteractHandler(activity).onRemind(new RmdExitConfirm());
                activity.lastBackPressTime = now;
            } else {
                activity.finishAffinity();
            }
        }
    }
}
