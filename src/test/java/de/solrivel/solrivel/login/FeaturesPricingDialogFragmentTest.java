/*
 * Shows FeaturesPricingDialogFragment in a bare FragmentActivity and checks the three plan prices
 * and the sale price it displays. The sale price reads "--" until the prices arrive, so the test
 * waits with PurchaseTestSupport.await until the view exists and that text has changed, then reads
 * every price field by id.
 */
package de.solrivel.solrivel.login;

import static de.solrivel.solrivel.premium.PurchaseTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import de.solrivel.solrivel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeaturesPricingDialogFragmentTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStandInPrices() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FeaturesPricingDialogFragment dialog = FeaturesPricingDialogFragment.newInstance();
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        await(() -> dialog.getView() != null && !text(dialog.getView(), R.id.tvSalePrice).equals("--"));

        assertEquals("€29.99", text(dialog.getView(), R.id.tvPrice1));
        assertEquals("€49.99", text(dialog.getView(), R.id.tvPrice2));
        assertEquals("€79.99", text(dialog.getView(), R.id.tvPrice3));
        assertEquals("€4.99", text(dialog.getView(), R.id.tvSalePrice));
    }
}
