/*
 * Sends a click on an IntegerDialog button to its cancel handler when the variant is 0, and to its
 * confirm handler otherwise.
 */
package app.dialog.listener;

import android.view.View;

import com.briravo.eflib.ui.dialog.IntegerDialog;

public final class IntegerDialogClickListener implements
				View.OnClickListener
{
	public final int variant;

	public final IntegerDialog dialog;

	public IntegerDialogClickListener( IntegerDialog dialog , int variant) {
		this.variant = variant;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		switch ( variant ) {
			case 0:
				IntegerDialog.clickCancel( dialog , view);
				break;
			default:
				IntegerDialog.clickConfirm( dialog , view);
				break;
		}
	}
}
