package d;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.briravo.easygeom.AgreementActivity;

/**
 * Follows the destinations of an activity's nav host; mode 0 (AgreementActivity) shows the label
 * of the current page as the activity title.
 */
public final class DestinationChangedListener implements NavController.OnDestinationChangedListener {

    private final Object owner;
    private final int mode;

    public DestinationChangedListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onDestinationChanged(@NonNull NavController controller, @NonNull NavDestination destination,
                                     @Nullable Bundle arguments) {
        if (mode == 0 && destination.getLabel() != null) {
            ((AgreementActivity) owner).setTitle(destination.getLabel());
        }
    }
}
