/*
 * On a focus change, passes the stored target, cast to EditText, with the view and focus flag to
 * PinView's select-all handler.
 */
package app.input.focus;

import android.view.View;
import android.widget.EditText;

import com.briravo.eflib.ui.view.unlock.PinView;

public final class PinFocusListener implements View.OnFocusChangeListener
{
    public final int variant;
	
	public final Object target;
	
	public PinFocusListener(Object target, int variant)
	{
	    this.variant = variant;
		this.target = target;
	}
	
    @Override
	public final void onFocusChange(View view, boolean hasFocus)
	{
	    // Only variant 0 does anything; for any other value the event is ignored.
	    switch (variant)
	    {
		    case 0:
		        PinView.selectAllOnFocus(( EditText) target, view, hasFocus);
		        break;
		}
	}
}
