/*
 * One click listener for three unrelated actions. The variant decides how the untyped target and
 * extra fields are cast and which static handler receives them with the clicked view.
 */
package app.painter;

import support.values.DropDownItem;

import android.view.View;
import android.widget.Spinner;

import com.briravo.eflib.ui.activity.option.OptionMemberDataImportFragment;
import com.briravo.eflib.ui.view.general.DropDownListView;
import com.google.android.material.snackbar.Snackbar;

public final class ViewActionListener implements View.OnClickListener
{
    public final int variant;
	
	public final Object target, extra;
	
	public ViewActionListener(int variant, Object target, Object extra)
	{
	    this.variant = variant;
		this.target = target;
		this.extra = extra;
	}
	
    @Override
	public final void onClick(View view)
	{
	    // A target or extra of the wrong class for its variant throws ClassCastException when the
	    // click arrives, not at construction.
	    switch (variant)
	    {
		    case 0:
			{
			    DropDownItem item = ( DropDownItem) extra;
			    DropDownListView.onItemClick(( DropDownListView) target, item, view);
			}
			break;
			case 1:
		        // Here target must be a Snackbar and extra a View.OnClickListener.
		        Snackbar.a(( Snackbar) target, ( View.OnClickListener) extra, view);
		        break;
			// Any variant besides 0 and 1 expects an OptionMemberDataImportFragment target and a
			// Spinner extra.
			default:
		        Spinner spinner = ( Spinner) extra;
    		    
    		    OptionMemberDataImportFragment.importOnClick(( OptionMemberDataImportFragment) target, spinner, view);
		}
	}
}
