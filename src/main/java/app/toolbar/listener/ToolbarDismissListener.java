/*
 * Lets a toolbar view react when a dialog it opened is dismissed. The stored ViewGroup is cast to
 * the bar type the variant names, then handed with the dialog to that bar's static dismiss
 * handler.
 */
package app.toolbar.listener;

import android.content.DialogInterface;
import android.view.ViewGroup;

import com.briravo.eflib.ui.view.toolbar.ColorBar;
import com.briravo.eflib.ui.view.toolbar.CountingBar;
import com.briravo.eflib.ui.view.toolbar.DateBar;
import com.briravo.eflib.ui.view.toolbar.OptionBar;
import com.briravo.eflib.ui.view.toolbar.StringBar;

public final class ToolbarDismissListener implements DialogInterface.OnDismissListener
{
	public final int variant;
	
	public final ViewGroup group;
	
	public ToolbarDismissListener(ViewGroup group, int variant)
	{
	    this.variant = variant;
		this.group = group;
	}

    @Override
	public final void onDismiss(DialogInterface dialog)
	{
	    // Variants map 0 to ColorBar, 1 to CountingBar, 2 to DateBar, 3 to OptionBar and any other
	    // value to StringBar. A group of another class throws ClassCastException when the dialog
	    // closes.
	    switch (variant)
	    {
			case 0:
			    ColorBar.dispatchDialogDismiss(( ColorBar) group, dialog);
				break;
			case 1:
			    CountingBar.onCountingDialogDismissed(( CountingBar) group, dialog);
				break;
			case 2:
			    DateBar.onDateDialogDismissed(( DateBar) group, dialog);
				break;
			case 3:
			    OptionBar.onDialogDismissed(( OptionBar) group, dialog);
				break;
		    default:
		        StringBar.onDialogDismiss(( StringBar) group, dialog);
		}
	}
}
