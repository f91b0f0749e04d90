/*
 * Forwards checked-state changes to one of two owners by casting the stored view according to the
 * variant. Variant 0 sends them to BooleanBar's dispatcher; any other value sends them to Chip.a.
 */
package app.toolbar.listener;

import android.view.View;
import android.widget.CompoundButton;

import com.briravo.eflib.ui.view.toolbar.BooleanBar;
import com.google.android.material.chip.Chip;

public final class BooleanCheckListener implements CompoundButton.OnCheckedChangeListener
{
    public final int variant;
	
	public final View view;
	
	public BooleanCheckListener(View view, int variant)
	{
	    this.variant = variant;
		this.view = view;
	}

    @Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
	    switch (variant)
	    {
		    case 0:
		        BooleanBar.dispatchCheckChanged(( BooleanBar) view, buttonView, isChecked);
		        break;
			default:
		        // The stored view must really be a Chip here, or the cast fails.
		        Chip.a(( Chip) view, buttonView, isChecked);
		}
	}
}
