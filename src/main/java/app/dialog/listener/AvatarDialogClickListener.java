/*
 * Forwards a click to AvatarDialog's cancel handler when the variant is 0, and otherwise to its
 * confirm handler, passing the stored dialog and the clicked view along.
 */
package app.dialog.listener;

import android.view.View;

import com.briravo.eflib.ui.dialog.AvatarDialog;

public final class AvatarDialogClickListener implements
				View.OnClickListener
{
	public final int variant;

	public final AvatarDialog dialog;

	public AvatarDialogClickListener( AvatarDialog dialog , int variant) {
		this.variant = variant;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		switch ( variant ) {
			case 0:
				AvatarDialog.onCancelButtonClick( dialog , view);
				break;
			// Every nonzero variant, negatives included, ends up here.
			default:
				AvatarDialog.onConfirmButtonClick( dialog , view);
				break;
		}
	}
}
