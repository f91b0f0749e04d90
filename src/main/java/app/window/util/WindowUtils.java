/*
 * Turns off the system's enforced contrast behind the status bar for the given window.
 */
package app.window.util;

import android.view.Window;

public abstract class WindowUtils
{
	public static void disableStatusBarContrast(Window window)
	{
		window.setStatusBarContrastEnforced(false);
	}
}
