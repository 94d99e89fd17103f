/*
 * Holds the fields of one payment trade request and renders them either as form-style name/value
 * pairs or as JSON. Every constructor with platform fields first delegates to the 14-argument core
 * constructor and then fills in its platform fields. The periodic constructor sets all fields
 * directly. getPostData sends AppCode and Environment nowhere, and it adds the periodic block only
 * when PeriodType is set and each platform field only when it is non-empty. getJSON instead
 * serializes every field through Gson under the field's own name.
 */
package mobilesdk;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CreateTrade implements Serializable {
	private String MerchantID;
	private String AppCode;
	private String MerchantTradeNo;
	private String MerchantTradeDate;
	/**
	 * Boxed, so it may be null; getPostData then sends the literal text "null" because it goes
	 * through String.valueOf.
	 */
	private Integer TotalAmount;
	/**
	 * No access modifier here or on the next few fields, so other classes in the package can read
	 * and write them directly, bypassing the setters.
	 */
	String TradeDesc;
	private String ItemName;
	/**
	 * getPostData calls toString on this, so it must be set before posting or a
	 * NullPointerException is thrown.
	 */
	private PAYMENTTYPE ChoosePayment;
	/**
	 * Only reaches output through getJSON; getPostData never adds it.
	 */
	private ENVIRONMENT Environment;
	private String PaymentType;

	String EncryptType;
	String NeedExtraPaidInfo;

	String ReturnURL;
	String CheckMacValue;
	/**
	 * These five fields are posted only when PeriodType is non-null, and then all of them are
	 * posted even if some are still null.
	 */
	private String PeriodAmount;
	private String PeriodType;
	private String Frequency;
	private String ExecTimes;
	private String PeriodReturnURL;
	public void setPeriodReturnURL(String PeriodReturnURL){
		this.PeriodReturnURL = PeriodReturnURL;
	}
	public String getPeriodReturnURL(){
		return PeriodReturnURL;
	}
	public void setMerchantID(String MerchantID){
		this.MerchantID = MerchantID;
	}
	public String getMerchantID(){
		return MerchantID;
	}
	private String PlatformID;
	public void setPlatformID(String PlatformID){
		this.PlatformID = PlatformID;
	}
	public String getPlatformID(){
		return PlatformID;
	}
	private String PlatformMemberNo;
	public void setPlatformMemberNo(String PlatformMemberNo){
		this.PlatformMemberNo = PlatformMemberNo;
	}
	public String getPlatformMemberNo(){
		return PlatformMemberNo;
	}
    private String PlatformChargeFee;
    public void setPlatformChargeFee(String PlatformChargeFee){
        this.PlatformChargeFee = PlatformChargeFee;
    }
    public String getPlatformChargeFee(){
        return PlatformChargeFee;
    }
	public void setAppCode(String AppCode){
		this.AppCode = AppCode;
	}
	public String getAppCode(){
		return AppCode;
	}
	public void setMerchantTradeNo(String MerchantTradeNo){
		this.MerchantTradeNo = MerchantTradeNo;
	}
	public String getMerchantTradeNo(){
		return MerchantTradeNo;
	}
	public void setMerchantTradeDate(String MerchantTradeDate){
		this.MerchantTradeDate = MerchantTradeDate;
	}
	public String getMerchantTradeDate(){
		return MerchantTradeDate;
	}
	public void setTotalAmount(Integer TotalAmount){
		this.TotalAmount = TotalAmount;
	}
	public Integer getTotalAmount(){
		return TotalAmount;
	}
	public void setTradeDesc(String TradeDesc){
		this.TradeDesc = TradeDesc;
	}
	public String getTradeDesc(){
		return TradeDesc;
	}
	public void setItemName(String itemName){
		this.ItemName = itemName;
	}
	public String getItemName(){
		return ItemName;
	}
	/**
	 * A null here is accepted but makes a later getPostData call fail.
	 */
	public void setChoosePayment(PAYMENTTYPE ChoosePayment){
		this.ChoosePayment = ChoosePayment;
	}
	public PAYMENTTYPE getChoosePayment(){
		return ChoosePayment;
	}

	public void setEnvironment(ENVIRONMENT Environment){
		this.Environment = Environment;
	}
	public ENVIRONMENT getEnvironment(){
		return Environment;
	}
	public String getPeriodAmount() {
		return PeriodAmount;
	}
	public void setPeriodAmount(String periodAmount) {
		PeriodAmount = periodAmount;
	}
	public String getPeriodType() {
		return PeriodType;
	}
	public void setPeriodType(String periodType) {
		PeriodType = periodType;
	}
	public String getFrequency() {
		return Frequency;
	}
	public void setFrequency(String frequency) {
		Frequency = frequency;
	}
	public String getExecTimes() {
		return ExecTimes;
	}
	public void setExecTimes(String execTimes) {
		ExecTimes = execTimes;
	}
	/**
	 * Leaves PlatformChargeFee and PlatformMemberNo null, so getPostData omits them and sends
	 * PlatformID only if it is non-empty.
	 */
	public CreateTrade(String MerchantID, String PlatformID, String AppCode, String MerchantTradeNo, String MerchantTradeDate,
					   Integer TotalAmount, String TradeDesc, String itemName,PAYMENTTYPE paymentType, ENVIRONMENT environment,
					   String PaymentType,String EncryptType,String NeedExtraPaidInfo,
					   String ReturnURL,String CheckMacValue) {
		this(MerchantID,AppCode,MerchantTradeNo,MerchantTradeDate,TotalAmount,TradeDesc,itemName,paymentType,environment,
				PaymentType,EncryptType,NeedExtraPaidInfo,ReturnURL,CheckMacValue);
		this.PlatformID = PlatformID;
	}
    /**
     * Takes 17 arguments, with the three platform values right after MerchantID, in the order ID,
     * member number, fee.
     */
    public CreateTrade(String MerchantID,
                        String PlatformID,
                        String PlatformMemberNo,
                        String PlatformChargeFee,
                        String AppCode,
                        String MerchantTradeNo,
                        String MerchantTradeDate,
                        Integer TotalAmount,
                        String TradeDesc,
                        String itemName,
                        PAYMENTTYPE paymentType,
                        ENVIRONMENT environment,
                        String PaymentType,
                        String EncryptType,
                        String NeedExtraPaidInfo,
                        String ReturnURL,
                        String CheckMacValue) {
        // Must come first, so the core fields are set before the platform fields are added on top.
        this(MerchantID,AppCode,MerchantTradeNo,MerchantTradeDate,TotalAmount,TradeDesc,itemName,paymentType,environment,
                PaymentType,EncryptType,NeedExtraPaidInfo,ReturnURL,CheckMacValue);
        this.PlatformID = PlatformID;
        this.PlatformChargeFee = PlatformChargeFee;
        this.PlatformMemberNo = PlatformMemberNo;
    }
	/**
	 * Takes 16 arguments, so it is told apart from the 17-argument form only by count; the fee
	 * sits third, and PlatformMemberNo stays null.
	 */
	public CreateTrade(String MerchantID,
                        String PlatformID,

                        String PlatformChargeFee,
                        String AppCode,
                        String MerchantTradeNo,
                        String MerchantTradeDate,
                        Integer TotalAmount, 
                        String TradeDesc, 
                        String itemName,
                        PAYMENTTYPE paymentType, 
                        ENVIRONMENT environment,
				String PaymentType,
                        String EncryptType, 
                        String NeedExtraPaidInfo,
                        String ReturnURL,
                        String CheckMacValue) {
		this(MerchantID,AppCode,MerchantTradeNo,MerchantTradeDate,TotalAmount,TradeDesc,itemName,paymentType,environment,
				PaymentType,EncryptType,NeedExtraPaidInfo,ReturnURL,CheckMacValue);
		this.PlatformID = PlatformID;
		this.PlatformChargeFee = PlatformChargeFee;

	}
	/**
	 * Core constructor the platform-aware ones chain to; it leaves the period and platform fields
	 * null, so a trade built only through it posts neither block.
	 */
	public CreateTrade(String MerchantID, String AppCode, String MerchantTradeNo, String MerchantTradeDate,
					   Integer TotalAmount, String TradeDesc, String itemName,PAYMENTTYPE paymentType,
					   ENVIRONMENT environment, 
				String PaymentType, String EncryptType,String NeedExtraPaidInfo,
					   String ReturnURL,String CheckMacValue) {

	    this.MerchantID = MerchantID;
		this.AppCode = AppCode;
		this.MerchantTradeNo = MerchantTradeNo;
		this.MerchantTradeDate = MerchantTradeDate;
		this.TotalAmount = TotalAmount;
		this.TradeDesc = TradeDesc;
		this.ItemName = itemName;
		this.ChoosePayment = paymentType;
		this.Environment = environment;
		this.PaymentType = PaymentType;
		this.EncryptType = EncryptType;
		this.NeedExtraPaidInfo = NeedExtraPaidInfo;
		this.ReturnURL = ReturnURL;
		this.CheckMacValue = CheckMacValue;
	}
	/**
	 * Does not chain to the core constructor and sets no platform fields. Passing a null
	 * PeriodType makes getPostData drop all five period values even if the others are set.
	 */
	public CreateTrade(String MerchantID, String AppCode, String MerchantTradeNo, String MerchantTradeDate,
					   Integer TotalAmount, String TradeDesc, String itemName, PAYMENTTYPE paymentType,
					   ENVIRONMENT environment, 
				String PaymentType, String EncryptType,
					   String NeedExtraPaidInfo, String ReturnURL, String CheckMacValue,
					   String PeriodAmount, String PeriodType,
					   String Frequency, String ExecTimes, String PeriodReturnURL) {

	    this.MerchantID = MerchantID;
		this.AppCode = AppCode;
		this.MerchantTradeNo = MerchantTradeNo;
		this.MerchantTradeDate = MerchantTradeDate;
		this.TotalAmount = TotalAmount;
		this.TradeDesc = TradeDesc;
		this.ItemName = itemName;
		this.ChoosePayment = paymentType;
		this.Environment = environment;
		this.PaymentType = PaymentType;
		this.PeriodAmount = PeriodAmount;
		this.PeriodType = PeriodType;
		this.Frequency = Frequency;
		this.ExecTimes = ExecTimes;
		this.PeriodReturnURL = PeriodReturnURL;
		this.EncryptType = EncryptType;
		this.NeedExtraPaidInfo = NeedExtraPaidInfo;
		this.ReturnURL = ReturnURL;
		this.CheckMacValue = CheckMacValue;
	}

	/**
	 * Private, so outside code must go through one of the argument constructors.
	 */
	private CreateTrade() {
		super();
	}

	/**
	 * Builds a fresh HashMap on each call, so entry order is not the put order. The returned set
	 * is the map's own entry view, not a copy. HashMap allows null values, so unset String fields
	 * appear as entries with null values rather than being skipped.
	 */
	public Collection<Map.Entry<String, String>> getPostData()
	{
	    Map<String, String> postData = new HashMap<>();
	    postData.put("MerchantID", this.MerchantID);
	    postData.put("MerchantTradeNo", this.MerchantTradeNo);
	    postData.put("MerchantTradeDate", this.MerchantTradeDate);
	    // String.valueOf on an Integer, so 1500 becomes "1500" and null becomes "null".
	    postData.put("TotalAmount", String.valueOf(this.TotalAmount));
	    postData.put("TradeDesc", this.TradeDesc);
	    postData.put("ItemName", this.ItemName);
	    postData.put("ChoosePayment", this.ChoosePayment.toString());
	    postData.put("PaymentType", this.PaymentType);
	    postData.put("EncryptType", this.EncryptType);
	    postData.put("NeedExtraPaidInfo", this.NeedExtraPaidInfo);
	    postData.put("ReturnURL", this.ReturnURL);
	    postData.put("CheckMacValue", this.CheckMacValue);
	    // Only PeriodType is tested. With PeriodType "M" and Frequency unset, a Frequency entry is
	    // still added, with a null value.
	    if (this.PeriodType != null)
	    {
	        postData.put("PeriodAmount", this.PeriodAmount);
	        postData.put("PeriodType", this.PeriodType);
	        postData.put("Frequency", this.Frequency);
	        postData.put("ExecTimes", this.ExecTimes);
	        postData.put("PeriodReturnURL", this.PeriodReturnURL);
	    }
	    // Both null and "" count as absent here, so a PlatformID of "" is not posted at all.
	    if ((this.PlatformID != null) && (this.PlatformID.length() > 0)) {
	        postData.put("PlatformID", this.PlatformID);
	    }
	    if ((this.PlatformChargeFee != null) && (this.PlatformChargeFee.length() > 0)) {
	        // The null check above already holds, so String.valueOf just passes the same text
	        // through.
	        postData.put("PlatformChargeFee", String.valueOf(this.PlatformChargeFee));
	    }
	    if ((this.PlatformMemberNo != null) && (this.PlatformMemberNo.length() > 0)) {
	        postData.put("PlatformMemberNo", String.valueOf(this.PlatformMemberNo));
	    }
	    // Callers iterate these pairs to build the request body; the map itself is not kept on the
	    // instance.
	    return postData.entrySet();
	}

	/**
	 * Gson reads the fields by reflection, so JSON keys match the capitalized field names such as
	 * "MerchantID". Null fields are left out by Gson's default settings, and enums are written by
	 * name. Unlike getPostData, this includes AppCode, Environment and the platform fields
	 * whenever they are non-null, even if they are empty.
	 */
	public String getJSON() throws Exception {
		Gson gson = new Gson();
		// A new Gson per call, with default settings, so no naming policy or null serialization
		// applies.
		String jsonString = gson.toJson(this);

		return jsonString;
	}
}
