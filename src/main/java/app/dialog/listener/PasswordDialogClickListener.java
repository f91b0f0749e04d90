/*
 * Routes a click on a PasswordDialog button to cancel when the variant is 0 and to confirm
 * otherwise, passing the dialog and view.
 */
package app.dialog.listener;

import android.view.View;

import com.briravo.eflib.ui.dialog.PasswordDialog;

public final class PasswordDialogClickListener implements
				View.OnClickListener
{
	public final int variant;
	
	public final PasswordDialog dialog;

	public PasswordDialogClickListener( PasswordDialog dialog , int variant) {
		this.variant = variant;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		switch ( variant ) {
			case 0:
				PasswordDialog.onCancelClick( dialog , view);
				break;
			default:
				PasswordDialog.onConfirmClick( dialog , view);
				break;
		}
	}
}
