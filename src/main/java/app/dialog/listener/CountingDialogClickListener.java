/*
 * Forwards a click to CountingDialog's presets, cancel or confirm handler. Variant 0 picks
 * presets, 1 picks cancel, and any other value picks confirm.
 */
package app.dialog.listener;

import android.view.View;

import com.briravo.eflib.ui.dialog.CountingDialog;

public final class CountingDialogClickListener implements
				View.OnClickListener
{
	public final int variant;

	public final CountingDialog dialog;

	public CountingDialogClickListener( CountingDialog dialog , int variant) {
		this.variant = variant;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		switch ( variant ) {
			case 0:
				CountingDialog.clickPresets( dialog , view);
				break;
			case 1:
				CountingDialog.clickCancel( dialog , view);
				break;
			default:
				CountingDialog.clickConfirm( dialog , view);
				break;
		}
	}
}
