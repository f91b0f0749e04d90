/*
 * Dispatches a click to DoubleDialog's presets, cancel or confirm handler according to the stored
 * variant, handing over the dialog and the clicked view.
 */
package app.dialog.listener;

import android.view.View;

import com.briravo.eflib.ui.dialog.DoubleDialog;

public final class DoubleDialogClickListener implements
				View.OnClickListener
{
	public final int variant;

	public final DoubleDialog dialog;

	public DoubleDialogClickListener( DoubleDialog dialog , int variant ) {
		this.variant = variant;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		switch ( variant ) {
			case 0:
				DoubleDialog.clickPresets( dialog , view);
				break;
			case 1:
				DoubleDialog.clickCancel( dialog , view);
				break;
			// Values other than 0 and 1 fall back to confirm.
			default:
				DoubleDialog.clickConfirm( dialog , view);
				break;
		}
	}
}
