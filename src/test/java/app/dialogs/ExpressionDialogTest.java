/*
 * Robolectric test of the expression keypad dialog's result code. One dialog is confirmed after a
 * key press, and another is cancelled.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.briravo.easygeom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The keypad's OK confirms (3) and its cancel cancels (1), as DialogResultListener reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpressionDialogTest {

    @Test
    public void okConfirmsAndCancelCancels() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The app theme is set on the activity before either dialog is created from it.
        activity.setTheme(R.style.Theme_AppTheme);

        ExpressionDialog ok = new ExpressionDialog(activity);
        ok.show();
        // One key is pressed before OK, so the confirm is checked with input entered.
        ok.findViewById(R.id.oneKeypadButton).performClick();
        ok.findViewById(R.id.ok_button).performClick();
        assertEquals(3, ok.getResultCode());

        // A separate dialog is used so the cancel result is not read from the one already closed
        // with OK.
        ExpressionDialog cancel = new ExpressionDialog(activity);
        cancel.show();
        cancel.findViewById(R.id.cancel_button).performClick();
        assertEquals(1, cancel.getResultCode());
    }
}
