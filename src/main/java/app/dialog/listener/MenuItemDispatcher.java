/*
 * Handles popup-menu item clicks for four dialog kinds by casting the stored Dialog to the type
 * the variant implies and returning that handler's result. PopupMenu treats a true result as
 * consumed.
 */
package app.dialog.listener;

import android.app.Dialog;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.briravo.eflib.ui.dialog.AngleDialog;
import com.briravo.eflib.ui.dialog.CountingDialog;
import com.briravo.eflib.ui.dialog.DoubleDialog;
import com.briravo.eflib.ui.dialog.PointDialog;

public final class MenuItemDispatcher implements
				PopupMenu.OnMenuItemClickListener
{
	public final int variant;

	public final Dialog dialog;

	public MenuItemDispatcher( Dialog dialog , int variant ) {
		this.variant = variant;
		this.dialog = dialog;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		// The dialog's real class must match the variant (0 AngleDialog, 1 CountingDialog, 2
		// DoubleDialog, anything else PointDialog), or the cast throws ClassCastException at click
		// time.
		switch ( variant ) {
			case 0:
				return AngleDialog.onPresetMenuItemClick(
						( AngleDialog ) dialog , item);
			case 1:
				return CountingDialog.onPresetSelected(
						( CountingDialog ) dialog , item);
			case 2:
				return DoubleDialog.onPresetSelected(
						( DoubleDialog ) dialog , item);
			default:
				return PointDialog.onPresetMenuClick(
						( PointDialog ) dialog , item);
		}
	}
}
