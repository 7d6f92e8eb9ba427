package com.talvetro.gamecenter.payment;

import com.talvetro.gamecenter.resource.Payment;
import com.talvetro.gamecenter.resource.PaymentMethod;

/**
 * Tops up the player's virtual credit (乐豆) with a prepaid card: creates the virtual-credit order
 * on the game-center server, then hands it to the gateway of the payment method, which charges the
 * card. The server credits the player once the gateway confirms; the delegate hears what the
 * client learns.
 */
public class VirtualLedouPaymentAPI {

    /**
     * Hears the outcome of charge().
     */
    public interface VirtualLedouDelegate {
        /**
         * The order could not be created, the card data was refused before sending, or the
         * gateway could not be reached.
         */
        void onVirtualCreditChargeFailed(String error);

        /**
         * The gateway's raw answer to the charge (YeePay: key=value lines).
         */
        void onTiantianfuServerResponse(String response);
    }

    private VirtualLedouDelegate mDelegate;

    private String mPaymentMethod;

    private int mCardValue;

    private String mSN;

    private String mPassword;

    public VirtualLedouPaymentAPI(VirtualLedouDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Charges a prepaid card of the given method and face value. The order is sent with the card
     * value as its quantity.
     */
    public void charge(PaymentMethod method, int cardValue, String sn, String password) {
        mPaymentMethod = method.identifier;
        mCardValue = cardValue;
        mSN = sn;
        mPassword = password;
        final PaymentWapper wapper = new YeePayPayment();
        Payment.create(-1, Payment.TYPE_VIRTUAL_CREDIT, cardValue, null, null, new Payment.PaymentCallback() {

            @Override
            public void onFail(String error) {
                mDelegate.onVirtualCreditChargeFailed(error);
            }

            @Override
            public void onSuccess(Payment payment) {
                try {
                    wapper.onVirtualLedouOrderCreated(VirtualLedouPaymentAPI.this, payment);
                } catch (RuntimeException e) {
                    // e.g. an empty card number or password
                    mDelegate.onVirtualCreditChargeFailed(e.getMessage());
                }
            }
        });
    }

    public VirtualLedouDelegate getDelegate() {
        return mDelegate;
    }

    public String getPaymentMethod() {
        return mPaymentMethod;
    }

    public int getCardValue() {
        return mCardValue;
    }

    public String getSN() {
        return mSN;
    }

    public String getPassword() {
        return mPassword;
    }
}
