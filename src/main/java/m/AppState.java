package m;

/**
 * State shared by the screens of the app.
 */
public final class AppState {

    /**
     * One settings object for the whole process. Every screen reads and writes the same fields.
     */
    public static final PaintSettingsValues settings = new PaintSettingsValues();

    private AppState() {
    }
}
