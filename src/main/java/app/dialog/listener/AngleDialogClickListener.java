/*
 * Routes a view click to one of three static AngleDialog handlers for presets, cancel or confirm.
 * The variant fixed at construction picks the handler, so a single listener class serves several
 * buttons of the same dialog.
 */
package app.dialog.listener;

import android.view.View;

import com.briravo.eflib.ui.dialog.AngleDialog;

public final class AngleDialogClickListener implements
				View.OnClickListener
{
	public final int variant;

	public final AngleDialog dialog;

	public AngleDialogClickListener( AngleDialog dialog , int variant) {
		this.variant = variant;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		switch ( variant ) {
			case 0:
				AngleDialog.onPresetsButtonClick( dialog , view);
				break;
			case 1:
				AngleDialog.onCancelButtonClick( dialog , view);
				break;
			// Any variant other than 0 or 1 lands on confirm.
			default:
				AngleDialog.onConfirmButtonClick( dialog , view);
				break;
		}
	}
}
