/*
 * Sends a prepaid-card charge for an order created elsewhere and reports the outcome to a
 * delegate. onVirtualLedouOrderCreated is the entry point. It stores the API's delegate first,
 * maps the payment method to a channel code, and then calls pay. pay checks the card fields,
 * builds the request fields and an hmac over them, and posts the form asynchronously. The raw
 * response string, or the error, is passed back through the stored delegate. Merchant id, key and
 * command are held in static fields shared by every instance.
 */
package com.talvetro.gamecenter.payment;

import android.util.Log;

import com.talvetro.gamecenter.resource.Payment;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.LogUtil;
import com.talvetro.gc.request.DataRequest;

import java.util.HashMap;

class YeePayPayment extends PaymentWapper
{
  /**
   * Channel codes accepted by the gateway. verifyPaymentMethod returns the same text as string
   * literals rather than through these constants, so a code changed here must also be changed
   * there.
   */
  public static final String CHANNEL_CODE_JIUYOU = "JIUYOU";
  public static final String CHANNEL_CODE_JUNNET = "JUNNET";
  public static final String CHANNEL_CODE_NETEASE = "NETEASE";
  public static final String CHANNEL_CODE_QQCARD = "QQCARD";
  public static final String CHANNEL_CODE_SNDACARD = "SNDACARD";
  public static final String CHANNEL_CODE_SOHU = "SOHU";
  public static final String CHANNEL_CODE_SZX = "SZX";
  public static final String CHANNEL_CODE_TELECOM = "TELECOM";
  public static final String CHANNEL_CODE_TIANHONG = "TIANHONG";
  public static final String CHANNEL_CODE_TIANXIA = "TIANXIA";
  public static final String CHANNEL_CODE_UNICOM = "UNICOM";
  public static final String CHANNEL_CODE_WANMEI = "WANMEI";
  public static final String CHANNEL_CODE_YPCARD = "YPCARD";
  public static final String CHANNEL_CODE_ZHENGTU = "ZHENGTU";
  public static final String CHANNEL_CODE_ZONGYOU = "ZONGYOU";
  private static final String TAG = "YeePayPayment";
  /**
   * TEST_URL and P8_URL are read from the DGCInternal singleton when the class loads. DGCInternal
   * must therefore be set up before this class is first touched. The form is posted to TEST_URL,
   * while P8_URL travels inside the form as p8_Url and is also part of the hmac.
   */
  private static final String TEST_URL = DGCInternal.getInstance().getPropertyString("yeepay-url");
  private static String cmd = "ChargeCardDirect";
  private static String decodeCharset = "GBK";
  private static String keyValue = "YOUR_MERCHANT_KEY";
  private static final String P8_URL = DGCInternal.getInstance().getServerUrl() + "/yeepay_callback";
  private static String merId = "YOUR_MERCHANT_ID";
  /**
   * Set on every order before pay runs and read later from the request's onFail and onSuccess.
   * Calls made without onVirtualLedouOrderCreated would find it null.
   */
  private VirtualLedouPaymentAPI.VirtualLedouDelegate mDelegate;

  /**
   * Posts one charge request. The value string fills both p3_Amt and pa7_cardAmt, and pd is the
   * channel code picked by verifyPaymentMethod.
   */
  private void pay(String orderId, String value, String pa7, String pa8, String pd)
  {
    // Both card fields must be non-null and non-empty. Otherwise the method throws
    // RuntimeException at once and sends nothing, so the delegate hears nothing either.
    if ((pa7 == null) || (pa7.equals("")) || (pa8 == null) || (pa8.equals("")))
    {
      LogUtil.e("YeePayPayment", "pa7_cardNo or pa8_cardPwd is empty.");
      throw new RuntimeException("pa7_cardNo or pa8_cardPwd is empty.");
    }
    // The current player's id is sent as pz_userId and also goes into the hmac. A null current
    // player would throw here before any request is built.
    String pz = DGCInternal.getInstance().getCurrentPlayer().id;
    String p3 = value;
    // Sent as p4_verifyAmt and also placed in the fifth slot of the hmac input.
    String pa0 = "false";
    // Request fields in the order the HMAC is computed over
    String[] hmacFields = new String[]{cmd, merId, orderId, p3, pa0, "", "", "", P8_URL, "", value, pa7, pa8, pd, "1", pz, ""};
    // The hmac is computed from this array, not from the map below. Any value added to or changed
    // in the map must also be changed in the matching array slot, or the signature will not match
    // the sent data.
    String hmac = YeePayDigestUtil.getHmac(hmacFields, keyValue);
    final HashMap<String, String> params = new HashMap<>();
    params.put("p0_Cmd", cmd);
    params.put("p1_MerId", merId);
    params.put("p2_Order", orderId);
    params.put("p3_Amt", value);
    params.put("p4_verifyAmt", pa0);
    params.put("p5_Pid", "");
    params.put("p6_Pcat", "");
    params.put("p7_Pdesc", "");
    params.put("p8_Url", P8_URL);
    params.put("pa_MP", "");
    params.put("pa7_cardAmt", value);
    params.put("pa8_cardNo", pa7);
    params.put("pa9_cardPwd", pa8);
    params.put("pd_FrpId", pd);
    params.put("pr_NeedResponse", "1");
    params.put("pz_userId", pz);
    params.put("pz1_userRegTime", "");
    params.put("hmac", hmac);
    // makeRequest runs the POST, and the result comes back later through onFail or onSuccess. pay
    // itself returns before any reply arrives.
    new DataRequest(){

      @Override
      public String getMethod() {
        return "POST";
      }

      @Override
      public String getPath() {
        return TEST_URL;
      }

      @Override
      public HashMap<String, String> getData() {
        return params;
      }

    @Override
    public String getPostUrlEncoder()
    {
        return decodeCharset;
    }

      // The gateway call goes out without OAuth signing, unlike requests to the game server.
      protected boolean needOAuth() {
        return false;
      }

      public void onFail(String error)
      {
        YeePayPayment.this.mDelegate.onVirtualCreditChargeFailed(error);
      }

      // An empty or null response is only logged. The delegate still receives it, so the delegate
      // must handle null itself.
      public void onSuccess(String response)
      {
        if ((response == null) || (response.length() <= 0))
          Log.e("YeePayPayment", "unknown error, got no response from tiantianfu server");
        YeePayPayment.this.mDelegate.onTiantianfuServerResponse(response);
        LogUtil.e("YeePayPayment", "response:" + response);
      }

      // No JSON parsing is done, so onSuccess receives the raw body exactly as returned.
      @Override
      protected boolean parseJsonRequired()
      {
        return false;
      }
    }.makeRequest();
  }

  /**
   * Maps a payment method name to a channel code, ignoring case. For example, "yeepay_yidong"
   * gives "SZX" and "qqcard" gives "QQCARD". Null, empty or unknown names return null, which is
   * then passed on as pd_FrpId.
   */
  private String verifyPaymentMethod(String paymentMethod)
  {
    String channelCode = null;
    if ((paymentMethod != null) && (!"".equals(paymentMethod)))
      if (paymentMethod.equalsIgnoreCase("yeepay_yidong"))
        channelCode = "SZX";
      else if (paymentMethod.equalsIgnoreCase("yeepay_dianxin"))
        channelCode = "TELECOM";
      else if (paymentMethod.equalsIgnoreCase("yeepay_liantong"))
        channelCode = "UNICOM";
      else if (paymentMethod.equalsIgnoreCase("JUNNET"))
        channelCode = "JUNNET";
      else if (paymentMethod.equalsIgnoreCase("SNDACARD"))
        channelCode = "SNDACARD";
      else if (paymentMethod.equalsIgnoreCase("ZHENGTU"))
        channelCode = "ZHENGTU";
      else if (paymentMethod.equalsIgnoreCase("QQCARD"))
        channelCode = "QQCARD";
      else if (paymentMethod.equalsIgnoreCase("JIUYOU"))
        channelCode = "JIUYOU";
      else if (paymentMethod.equalsIgnoreCase("YPCARD"))
        channelCode = "YPCARD";
      else if (paymentMethod.equalsIgnoreCase("NETEASE"))
        channelCode = "NETEASE";
      else if (paymentMethod.equalsIgnoreCase("WANMEI"))
        channelCode = "WANMEI";
      else if (paymentMethod.equalsIgnoreCase("SOHU"))
        channelCode = "SOHU";
      else if (paymentMethod.equalsIgnoreCase("ZONGYOU"))
        channelCode = "ZONGYOU";
      else if (paymentMethod.equalsIgnoreCase("TIANXIA"))
        channelCode = "TIANXIA";
      else if (paymentMethod.equalsIgnoreCase("TIANHONG"))
        channelCode = "TIANHONG";
    return channelCode;
  }

  /**
   * Captures the delegate before calling pay, because pay's callbacks need it. The card value is
   * turned into a string with String.valueOf, so 50 becomes "50".
   */
  public void onVirtualLedouOrderCreated(VirtualLedouPaymentAPI api, Payment payment)
  {
    this.mDelegate = api.getDelegate();
    pay(payment.id, String.valueOf(api.getCardValue()), api.getSN(), api.getPassword(), verifyPaymentMethod(api.getPaymentMethod()));
  }
}
