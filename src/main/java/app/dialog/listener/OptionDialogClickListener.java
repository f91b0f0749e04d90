/*
 * Forwards a click to OptionDialog's cancel handler for variant 0 and to its confirm handler for
 * all other variants.
 */
package app.dialog.listener;

import android.view.View;

import com.briravo.eflib.ui.dialog.OptionDialog;

public final class OptionDialogClickListener implements
				View.OnClickListener
{
	public final int variant;

	public final OptionDialog dialog;

	public OptionDialogClickListener( OptionDialog dialog , int variant) {
		this.variant = variant;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		switch ( variant ) {
			case 0:
				OptionDialog.onCancelClick( dialog , view);
				break;
			default:
				OptionDialog.onConfirmClick( dialog , view);
				break;
		}
	}
}
