package com.talvetro.gamecenter.payment;

/**
 * The reason a payment call failed, as a code:
 * 2 already owned, 7 not consumable, 10 unknown or unsynced product (or no products),
 * 11 not enough coins, 15 no SMS command for the price, 17 SMS not sent,
 * any other number as the server sent it, -1 when the server gave no numeric code.
 */
public class PaymentError {

    private final int mCode;

    public PaymentError(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
