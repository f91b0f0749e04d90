package core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.briravo.easygeom.R;

/**
 * App theme and dark mode, kept in the preferences "app_info" under "app_theme" (a style) and
 * "app_dark_mode" (0 light, 1 night, 2 follow the system).
 */
public final class ThemeManager {

    public int appTheme = R.style.Theme_AppTheme;

    public int darkMode = 2;

    // Night state of the system, taken from the last configuration seen
    private boolean systemNight = false;

    /**
     * Sets the stored theme and the resolved night mode on the activity; recreate rebuilds the
     * activity so that it takes effect at once.
     */
    public void applyTheme(AppCompatActivity activity, boolean recreate) {
        SharedPreferences prefs = activity.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        appTheme = prefs.getInt("app_theme", appTheme);
        darkMode = prefs.getInt("app_dark_mode", darkMode);
        onConfigChanged(activity.getResources().getConfiguration());

        activity.setTheme(appTheme);
        activity.getDelegate().setLocalNightMode(
                isDark() ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        if (recreate) {
            activity.recreate();
        }
    }

    public void onConfigChanged(Configuration configuration) {
        systemNight = (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public boolean isDark() {
        switch (darkMode) {
            case 0:
                return false;
            case 1:
                return true;
            default:
                return systemNight;
        }
    }
}
