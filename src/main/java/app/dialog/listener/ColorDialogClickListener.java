/*
 * Dispatches a click on the stored ColorDialog to its cancel, confirm or palette handler, chosen
 * by the variant set at construction.
 */
package app.dialog.listener;

import android.view.View;

import com.briravo.eflib.ui.dialog.ColorDialog;

public final class ColorDialogClickListener implements
				View.OnClickListener
{
	public final int variant;

	public final ColorDialog dialog;

	public ColorDialogClickListener( ColorDialog dialog , int variant ) {
		this.variant = variant;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		switch ( variant ) {
			case 0:
				ColorDialog.onCancelButtonClick( dialog , view);
				break;
			case 1:
				ColorDialog.onConfirmButtonClick( dialog , view);
				break;
			// Any variant other than 0 or 1 reaches the palette handler, so palette listeners may
			// be built with any such value.
			default:
				ColorDialog.onPaletteClick( dialog , view);
				break;
		}
	}
}
