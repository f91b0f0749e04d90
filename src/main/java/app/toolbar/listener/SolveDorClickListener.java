/*
 * Turns clicks into navigation calls on a SolveDor bar. The variant picks first, previous, next or
 * last, and each handler receives the bar and the clicked view.
 */
package app.toolbar.listener;

import android.view.View;

import com.briravo.eflib.ui.view.toolbar.SolveDor;

public final class SolveDorClickListener implements View.OnClickListener
{
    public final int variant;
	
	public final SolveDor bar;
	
	/**
	 * The event argument is kept as the variant for dispatch.
	 */
	public SolveDorClickListener(SolveDor bar, int event)
	{
	    this.variant = event;
		this.bar = bar;
	}
	
    @Override
	public final void onClick(View view)
	{
	    switch (variant)
	    {
		    case 0:
		        SolveDor.onFirstClick(bar, view);
			    break;
			case 1:
		        SolveDor.onPreviousClick(bar, view);
			    break;
		    case 2:
		        SolveDor.onNextClick(bar, view);
			    break;
			// Every variant outside 0 to 2 means last.
			default:
			    SolveDor.onLastClick(bar, view);
		}
	}
}
