/*
 * Dispatches a click to PointDialog's show-presets, cancel or confirm handler. The variant chosen
 * at construction selects the handler, and any value above 1 means confirm.
 */
package app.dialog.listener;

import android.view.View;

import com.briravo.eflib.ui.dialog.PointDialog;

public final class PointDialogClickListener implements
				View.OnClickListener
{
	public final int variant;

	public final PointDialog dialog;

	public PointDialogClickListener( PointDialog dialog , int variant ) {
		this.variant = variant;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		switch ( variant ) {
			case 0:
				PointDialog.onShowPresetsClick( dialog , view);
				break;
			case 1:
				PointDialog.onCancelClick( dialog , view);
				break;
			default:
				PointDialog.onConfirmClick( dialog , view);
				break;
		}
	}
}
