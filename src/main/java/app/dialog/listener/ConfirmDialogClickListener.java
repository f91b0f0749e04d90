/*
 * Sends a click to ConfirmDialog's cancel, ignore or confirm handler, chosen by the constant
 * variant. Each call passes the dialog and the clicked view.
 */
package app.dialog.listener;

import android.view.View;

import com.briravo.eflib.ui.dialog.ConfirmDialog;

public final class ConfirmDialogClickListener implements
				View.OnClickListener
{
	public final int variant;

	public final ConfirmDialog dialog;

	/**
	 * The event argument is kept as the variant that onClick switches on.
	 */
	public ConfirmDialogClickListener( ConfirmDialog dialog , int event) {
		this.variant = event;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		switch ( variant ) {
			case 0:
				ConfirmDialog.clickCancel( dialog , view);
				break;
			case 1:
				ConfirmDialog.clickIgnore( dialog , view);
				break;
			default:
				ConfirmDialog.clickConfirm( dialog , view);
				break;
		}
	}
}
