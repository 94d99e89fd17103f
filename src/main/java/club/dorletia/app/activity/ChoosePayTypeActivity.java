/*
 * Lists the payment methods a plan allows, gets an order number from the server for the method the
 * user taps, and hands the trade data to the payment SDK's PaymentActivity. On return from that
 * activity it asks the server for the trade status of the stored order number, and on success it
 * reports RESULT_OK and closes. Either a PickupPlans or a VipPlans extra must be supplied.
 * PickupPlans wins when both are present, and every later step reads from whichever plan was
 * chosen here.
 */
package club.dorletia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import club.dorletia.app.AppConfig;
import club.dorletia.app.R;
import club.dorletia.app.adapter.ChoosePayTypeAdapter;
import club.dorletia.app.bean.PaymentInfo;
import club.dorletia.app.bean.PickupPlans;
import club.dorletia.app.bean.VipPlans;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobilesdk.BANKNAME;
import mobilesdk.CreateTrade;
import mobilesdk.ENVIRONMENT;
import mobilesdk.OptionalATM;
import mobilesdk.OptionalCVS;
import mobilesdk.PAYMENTTYPE;
import mobilesdk.PaymentActivity;
import mobilesdk.STORETYPE;

import org.json.JSONObject;

/**
 * @ClassName: ChoosePayTypeActivity
 * @Description: 选择支付方式
 */
public class ChoosePayTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Non-null pickupPlans selects the pickup branch in both initView and getOrderNum; only when
     * it is null is vipPlans read, and vipPlans must then be non-null.
     */
    PickupPlans pickupPlans;//接他套餐
    VipPlans vipPlans;//vip套餐

    /**
     * Entries are added in the fixed order Credit, ATM, CVS (or a single Credit2), and onItemClick
     * indexes this list by row position, so it must stay in step with the adapter.
     */
    List<PaymentInfo> datas = new ArrayList<>();
    ChoosePayTypeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_pay_type);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        pickupPlans = (PickupPlans) getIntent().getSerializableExtra("PickupPlans");
        vipPlans = (VipPlans) getIntent().getSerializableExtra("VipPlans");
        ListView listView = (ListView) getViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        if (pickupPlans != null) {
            // Tokens are matched exactly, so the entries' order comes from the checks below, not
            // from the string: "CVS,Credit" yields Credit then CVS.
            String[] payType = pickupPlans.getHowtopay().split(",");
            if (payType != null && payType.length > 0) {
                List<String> list = Arrays.asList(payType);
                if (list != null && list.size() > 0) {
                    if (list.contains("Credit")) {
                        PaymentInfo paymentInfo = new PaymentInfo();
                        paymentInfo.setName(getString(R.string.text_paytype_1));
                        paymentInfo.setLogo(R.drawable.paytype_card);
                        paymentInfo.setType("Credit");
                        datas.add(paymentInfo);
                    }
                    if (list.contains("ATM")) {
                        PaymentInfo paymentInfo = new PaymentInfo();
                        paymentInfo.setName(getString(R.string.text_paytype_2));
                        paymentInfo.setLogo(R.drawable.paytype_atm);
                        paymentInfo.setType("ATM");
                        datas.add(paymentInfo);
                    }
                    if (list.contains("CVS")) {
                        PaymentInfo paymentInfo = new PaymentInfo();
                        paymentInfo.setName(getString(R.string.text_paytype_3));
                        paymentInfo.setLogo(R.drawable.paytype_mart);
                        paymentInfo.setType("CVS");
                        datas.add(paymentInfo);
                    }
                }
            }
        } else {//vip
            // VIP plans use the three checks only when the string has two or more tokens.
            String[] payType = vipPlans.getHowtopay().split(",");
            if (payType != null && payType.length > 1) {
                List<String> list = Arrays.asList(payType);
                if (list != null && list.size() > 0) {
                    if (list.contains("Credit")) {
                        PaymentInfo paymentInfo = new PaymentInfo();
                        paymentInfo.setName(getString(R.string.text_paytype_1));
                        paymentInfo.setLogo(R.drawable.paytype_card);
                        paymentInfo.setType("Credit");
                        datas.add(paymentInfo);
                    }
                    if (list.contains("ATM")) {
                        PaymentInfo paymentInfo = new PaymentInfo();
                        paymentInfo.setName(getString(R.string.text_paytype_2));
                        paymentInfo.setLogo(R.drawable.paytype_atm);
                        paymentInfo.setType("ATM");
                        datas.add(paymentInfo);
                    }
                    if (list.contains("CVS")) {
                        PaymentInfo paymentInfo = new PaymentInfo();
                        paymentInfo.setName(getString(R.string.text_paytype_3));
                        paymentInfo.setLogo(R.drawable.paytype_mart);
                        paymentInfo.setType("CVS");
                        datas.add(paymentInfo);
                    }
                }
            } else if (payType != null && payType.length == 1) {
                PaymentInfo paymentInfo = new PaymentInfo();
                paymentInfo.setName(getString(R.string.text_paytype_1));
                paymentInfo.setLogo(R.drawable.paytype_card);
                paymentInfo.setType("Credit2");
                datas.add(paymentInfo);
            }
        }
        adapter = new ChoosePayTypeAdapter(this, datas);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // The adapter shows datas in list order, so the row position maps straight to the entry
        // whose type string is sent.
        getOrderNum(datas.get(pos).getType());
    }

    /**
     * Posts the chosen plan's price, subject and body plus the pay type. On code 1 it reads the
     * trade fields from "data" and passes them to pay. A code other than 1, a failed request or a
     * parse error shows nothing to the user and starts no payment.
     */
    private void getOrderNum(String pay_type) {
        MyMultipartEntity partEntity = new MyMultipartEntity();
        if (pickupPlans != null) {
            partEntity.addPart("price", pickupPlans.getMoney());//交易金额
            partEntity.addPart("subject", pickupPlans.getName());//交易标题
            partEntity.addPart("body", pickupPlans.getBody());//交易详情
        } else {
            partEntity.addPart("price", vipPlans.getMoney());
            partEntity.addPart("subject", vipPlans.getName());
            partEntity.addPart("body", vipPlans.getBody());
        }
        partEntity.addPart("pay_type", pay_type);//支付方式 Credit/ATM/CVS/Credit2
        new HttpUtil().send("https://api.service.example/index.php/api_pay/getOrderNum", partEntity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        String MerchantID = jsonObject.getJSONObject("data").getString("MerchantID");//店家编号
                        // The trade number is also saved in AppConfig.orderNumber. getTradeStatus
                        // reads it after the payment screen returns, so this must be set before
                        // that screen starts.
                        String MerchantTradeNo = AppConfig.orderNumber = jsonObject.getJSONObject("data").getString("MerchantTradeNo");//订单编号
                        String MerchantTradeDate = jsonObject.getJSONObject("data").getString("MerchantTradeDate");//交易时间
                        int TotalAmount = jsonObject.getJSONObject("data").getInt("TotalAmount");//交易金额
                        String PaymentType = jsonObject.getJSONObject("data").getString("PaymentType");//交易类別
                        String EncryptType = jsonObject.getJSONObject("data").getString("EncryptType");//加密方式
                        String NeedExtraPaidInfo = jsonObject.getJSONObject("data").getString("NeedExtraPaidInfo");
                        String ReturnURL = jsonObject.getJSONObject("data").getString("ReturnURL");//付款结果通知网址
                        String ItemName = jsonObject.getJSONObject("data").getString("ItemName");//交易标题
                        String TradeDesc = jsonObject.getJSONObject("data").getString("TradeDesc");//交易详情
                        String CheckMacValue = jsonObject.getJSONObject("data").getString("CheckMacValue");//檢查壓碼

                        String PeriodAmount = null;//每次授权金额
                        String PeriodType = null;//授权频率
                        String Frequency = null;//执行频率
                        String ExecTimes = null;//执行次数
                        String PeriodReturnURL = null;//返回付款结果
                        // Only "Credit2" reads the period fields; the other types pass null for
                        // them. A missing field makes getString throw, which the catch below
                        // absorbs, so no payment starts.
                        if (pay_type.equals("Credit2")) {
                            PeriodAmount = jsonObject.getJSONObject("data").getString("PeriodAmount");
                            PeriodType = jsonObject.getJSONObject("data").getString("PeriodType");
                            Frequency = jsonObject.getJSONObject("data").getString("Frequency");
                            ExecTimes = jsonObject.getJSONObject("data").getString("ExecTimes");
                            PeriodReturnURL = jsonObject.getJSONObject("data").getString("PeriodReturnURL");
                        }

                        // PayToken is always passed as null from here.
                        pay(pay_type, MerchantID, null, MerchantTradeNo, MerchantTradeDate, TotalAmount, ItemName, TradeDesc, PaymentType, EncryptType, NeedExtraPaidInfo, ReturnURL, CheckMacValue, PeriodAmount, PeriodType, Frequency, ExecTimes, PeriodReturnURL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    /**
     * Maps the pay type to an SDK PAYMENTTYPE and any optional extra. ATM attaches an OptionalATM
     * for all banks. CVS attaches an OptionalCVS with the trade description and all store types.
     * Credit adds no extra. Credit2 matches no branch, so paymenttype stays null until the trade
     * is rebuilt below.
     */
    private void pay(String pay_type, String MerchantID, String PayToken, String MerchantTradeNo, String MerchantTradeDate, int TotalAmount, String ItemName, String TradeDesc, String PaymentType, String EncryptType, String NeedExtraPaidInfo, String ReturnURL, String CheckMacValue, String PeriodAmount_, String PeriodType_, String Frequency_, String ExecTimes_, String PeriodReturnURL_) {
        Intent paymentIntent = new Intent(this, PaymentActivity.class);
        PAYMENTTYPE paymenttype = null;
        if (pay_type.equals("ATM")) {//ATM 转帐
            paymenttype = PAYMENTTYPE.ATM;
            paymentIntent.putExtra("ChoosePayment.Optional", new OptionalATM(7, BANKNAME.parse2BankName("ALL")));
        } else if (pay_type.equals("CVS")) {//CVS 便利商店条码
            paymenttype = PAYMENTTYPE.CVS;
            paymentIntent.putExtra("ChoosePayment.Optional", new OptionalCVS(TradeDesc, "", "", "", STORETYPE.parse2StoreType("ALL")));
        } else if (pay_type.equals("Credit")) {//CREDIT 信用卡
            paymenttype = PAYMENTTYPE.CREDIT;
        }

        // Built for every type, but for Credit2 it is replaced next with a CREDIT trade carrying
        // the period fields, because paymenttype is still null here.
        CreateTrade trade = new CreateTrade(MerchantID, PayToken, MerchantTradeNo, MerchantTradeDate, TotalAmount, TradeDesc, ItemName, paymenttype, ENVIRONMENT.OFFICIAL, PaymentType, EncryptType, NeedExtraPaidInfo, ReturnURL, CheckMacValue);
        if (pay_type.equals("Credit2")) {//信用卡定期定額
            trade = new CreateTrade(MerchantID, PayToken, MerchantTradeNo, MerchantTradeDate, TotalAmount, TradeDesc, ItemName, PAYMENTTYPE.CREDIT, ENVIRONMENT.OFFICIAL, PaymentType, EncryptType, NeedExtraPaidInfo, ReturnURL, CheckMacValue, PeriodAmount_, PeriodType_, Frequency_, ExecTimes_, PeriodReturnURL_);
        }

        paymentIntent.putExtra("MobileSDK.Payment", trade);//必要参数
        LogUtils.w("totalAmount==============" + TotalAmount);
        // Request code 1781 must match the check in onActivityResult.
        startActivityForResult(paymentIntent, 1781);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.w("requestCode=" + requestCode + " , resultCode=" + resultCode);
        // The status query runs for any resultCode, including a cancel; the returned Intent is not
        // read.
        if (requestCode == 1781) {
            getTradeStatus();
        }
    }

    /**
     * Asks about the order saved by getOrderNum. Code 1 shows the success toast, sets RESULT_OK
     * and finishes. Any other code shows the server's "msg". Failures and parse errors show
     * nothing.
     */
    private void getTradeStatus() {
        MyMultipartEntity partEntity = new MyMultipartEntity();
        partEntity.addPart("ordid", AppConfig.orderNumber);
        new HttpUtil().send("https://api.service.example/index.php/api_pay/getTradeStatus", partEntity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        Toast.makeText(ChoosePayTypeActivity.this, R.string.text_pay_success, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {

            }
        });
    }


}
