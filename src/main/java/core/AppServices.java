package core;

/**
 * Services shared by the screens of the app: the theme and the runtime permissions.
 */
public final class AppServices {

    public static final ThemeManager theme = new ThemeManager();

    public static final PermissionManager permissionManager = new PermissionManager();

    private AppServices() {
    }
}
