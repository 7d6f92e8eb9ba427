package com.talvetro.gamecenter.payment;

import com.talvetro.gamecenter.resource.Payment;

/**
 * Base of the outside gateways that charge a virtual-credit order (YeePay). VirtualLedouPaymentAPI
 * creates the order on the game-center server and hands it over here; the gateway reports the
 * outcome to api.getDelegate().
 */
abstract class PaymentWapper {

    public abstract void onVirtualLedouOrderCreated(VirtualLedouPaymentAPI api, Payment payment);
}
