package core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Runtime permissions; those the user refused are kept in the preferences "app_info" under
 * "rejected_permissions" and are not asked for again.
 */
public final class PermissionManager {

    public final Set<String> rejectedPermissions = new HashSet<>();

    /**
     * Asks for the permissions that are neither granted nor refused before, and returns how many
     * were asked for; 0 means that no result will arrive for requestCode.
     */
    public int checkPermissions(Activity activity, String[] permissions, int requestCode) {
        rejectedPermissions.addAll(activity.getSharedPreferences("app_info", Context.MODE_PRIVATE)
                .getStringSet("rejected_permissions", new HashSet<>()));

        ArrayList<String> request = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !rejectedPermissions.contains(permission)) {
                request.add(permission);
            }
        }
        if (!request.isEmpty()) {
            ActivityCompat.requestPermissions(activity, request.toArray(new String[0]), requestCode);
        }
        return request.size();
    }
}
