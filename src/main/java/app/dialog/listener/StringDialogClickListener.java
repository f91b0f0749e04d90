/*
 * Forwards a click to StringDialog's cancel handler for variant 0 and to its confirm handler for
 * every other variant.
 */
package app.dialog.listener;

import android.view.View;

import com.briravo.eflib.ui.dialog.StringDialog;

public final class StringDialogClickListener implements
				View.OnClickListener
{
	public final int variant;

	public final StringDialog dialog;

	public StringDialogClickListener( StringDialog dialog , int variant) {
		this.variant = variant;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		switch ( variant ) {
			case 0:
				StringDialog.onCancelClick( dialog , view);
				break;
			default:
				StringDialog.onConfirmClick( dialog , view);
				break;
		}
	}
}
