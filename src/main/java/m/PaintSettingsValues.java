package m;

/**
 * Drawing settings; darkMode picks the night colours.
 */
public final class PaintSettingsValues {

    /**
     * Starts with day colours until something sets it.
     */
    public boolean darkMode = false;
}
