// Stand-in for Google Play's purchase screen, which is not rebuilt: it shows nothing and at once
// gives the app's purchase flow BillingService's answer as its activity result.
package billingstub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = BillingService.answer(getPackageName(), getIntent().getStringExtra("sku"),
                getIntent().getStringExtra("payload"));
        boolean paid = answer.getIntExtra("RESPONSE_CODE", -1) == BillingService.RESULT_OK;
        setResult(paid ? RESULT_OK : RESULT_CANCELED, answer);
        finish();
    }
}
