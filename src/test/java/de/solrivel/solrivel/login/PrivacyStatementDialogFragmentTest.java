/*
 * Checks under Robolectric how the privacy statement dialog from newInstance(true) behaves. It
 * shows its switch container and keeps the next button unclickable until the confirm switch is
 * checked. After that, next calls the confirm listener and removes the dialog.
 */
package de.solrivel.solrivel.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.kyleduo.switchbutton.SwitchButton;

import de.solrivel.solrivel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyStatementDialogFragmentTest {

    @Test
    public void nextConfirmsOnlyOnceTheStatementIsAccepted() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PrivacyStatementDialogFragment dialog = PrivacyStatementDialogFragment.newInstance(true);
        // A one-element array lets the lambda record the callback, because a captured local must
        // be effectively final.
        final boolean[] confirmed = {false};
        dialog.setOnConfirmListener(() -> confirmed[0] = true);
        dialog.show(host.getSupportFragmentManager(), "dialog");
        // show() commits its transaction asynchronously, so idling the main looper runs it and the
        // dialog's view exists for the checks below.
        shadowOf(Looper.getMainLooper()).idle();

        View view = dialog.getView();
        assertTrue(view.findViewById(R.id.clSwitchContainer).isShown());
        View next = view.findViewById(R.id.buttonNext);
        assertFalse(next.isClickable());

        ((SwitchButton) view.findViewById(R.id.switchConfirm)).setChecked(true);
        next.performClick();
        // Idling again lets any dismissal posted by the click finish before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);
        assertFalse(dialog.isAdded());
    }
}
