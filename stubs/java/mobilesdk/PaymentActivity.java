// Stand-in for the payment SDK's payment screen (mobilesdk.PaymentActivity). It makes no payment:
// it logs the trade it was given (extras "MobileSDK.Payment" and "ChoosePayment.Optional") and
// finishes at once with RESULT_CANCELED. Needs an <activity> entry in the manifest.
package mobilesdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class PaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CreateTrade trade = (CreateTrade) getIntent().getSerializableExtra("MobileSDK.Payment");
        Log.i("PaymentActivity", "unpaid: " + (trade == null ? null : trade.getChoosePayment())
                + " " + getIntent().getSerializableExtra("ChoosePayment.Optional"));
        setResult(RESULT_CANCELED);
        finish();
    }
}
