/*
 * Routes a click to DateDialog's cancel handler for variant 0 and to its confirm handler for every
 * other variant.
 */
package app.dialog.listener;

import android.view.View;

import com.briravo.eflib.ui.dialog.DateDialog;

public final class DateDialogClickListener implements
				View.OnClickListener
{
	public final int variant;

	public final DateDialog dialog;

	public DateDialogClickListener( DateDialog dialog , int variant) {
		this.variant = variant;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		switch ( variant ) {
			case 0:
				DateDialog.clickCancel( dialog , view);
				break;
			default:
				DateDialog.clickConfirm( dialog , view);
				break;
		}
	}
}
