// Stand-in for the payment SDK's payment screen (mobilesdk.PaymentActivity). It makes no payment:
// it logs the trade it was given (extras "MobileSDK.Payment" and "ChoosePayment.Optional") and
// finishes at once with RESULT_CANCELED. Only a test can make the customer pay (it sets `paid`
// by reflection): then the gateway notifies the trade's ReturnURL of the payment, signed with the
// merchant's shared key as the gateway does, and the screen finishes with RESULT_OK.
// Needs an <activity> entry in the manifest.
package mobilesdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class PaymentActivity extends Activity {
    /** Whether the customer pays; never set outside the tests. */
    private static boolean paid;
    private static final String HASH_KEY = "dOrLeTiAkEy2025x", HASH_IV = "dOrLeTiAiV2025xy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CreateTrade trade = (CreateTrade) getIntent().getSerializableExtra("MobileSDK.Payment");
        Log.i("PaymentActivity", (paid ? "paid: " : "unpaid: ") + (trade == null ? null : trade.getChoosePayment())
                + " " + getIntent().getSerializableExtra("ChoosePayment.Optional"));
        setResult(paid && trade != null && notifyPaid(trade) ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    /** The gateway's notification of a successful payment to the trade's ReturnURL. */
    private static boolean notifyPaid(CreateTrade trade) {
        try {
            Map<String, String> post = new TreeMap<String, String>();
            for (Map.Entry<String, String> e : trade.getPostData()) {
                post.put(e.getKey(), e.getValue());
            }
            Map<String, String> fields = new TreeMap<String, String>();
            fields.put("MerchantID", post.get("MerchantID"));
            fields.put("MerchantTradeNo", post.get("MerchantTradeNo"));
            fields.put("RtnCode", "1");
            fields.put("RtnMsg", "Succeeded");
            fields.put("TradeAmt", post.get("TotalAmount"));
            fields.put("PaymentType", post.get("ChoosePayment"));
            StringBuilder text = new StringBuilder("HashKey=" + HASH_KEY);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                text.append('&').append(e.getKey()).append('=').append(e.getValue());
                body.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
            }
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(URLEncoder.encode(text + "&HashIV=" + HASH_IV,
                    "UTF-8").toLowerCase().getBytes("UTF-8"));
            body.append("CheckMacValue=");
            for (byte b : hash) {
                body.append(String.format("%02X", b));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(post.get("ReturnURL")).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            return connection.getResponseCode() == 200;
        } catch (Exception e) {
            Log.w("PaymentActivity", e);
            return false;
        }
    }
}
