package com.talvetro.gamecenter.payment;

import java.util.ArrayList;

/**
 * Receives the results of PaymentAPI. Every callback is an empty no-op by default: subclass it,
 * override the events the game handles and pass it to PaymentAPI.setDelegate().
 */
public class PaymentDelegate {
    /**
     * Called when the product list is synced, from the server or, when it can't be reached, from
     * the owned products saved on this device.
     */
    public void onProductsSynced(ArrayList<PayableProduct> products) {
    }

    /**
     * Called when no product list could be had.
     */
    public void onProductsSyncFailed(PaymentError error) {
    }

    /**
     * Called when a purchase succeeded.
     */
    public void onProductPurchased(PayableProduct product) {
    }

    /**
     * Called when a purchase failed. product is null when the identifier is unknown.
     */
    public void onProductPurchaseFailed(PayableProduct product, PaymentError error) {
    }

    /**
     * Called when a consumable was used up.
     */
    public void onProductConsumed(PayableProduct product) {
    }

    /**
     * Called when consuming failed. product is null when the identifier is unknown.
     */
    public void onProductConsumeFailed(PayableProduct product, PaymentError error) {
    }
}
