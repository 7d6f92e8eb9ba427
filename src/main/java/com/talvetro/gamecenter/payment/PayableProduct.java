package com.talvetro.gamecenter.payment;

/**
 * A product as the game sees it. The seven fields are the seven data columns of the products
 * table; it is built by Item.toPayableProduct() or from a saved row, and handed to every
 * PaymentDelegate callback.
 */
public class PayableProduct {

    public String name;

    public String identifier;

    public String icon;

    public float price;

    public boolean isOwned;

    /** The count the player holds, even when an expired subscription is no longer owned. */
    public int num;

    public boolean isConsumable;

    public PayableProduct() {
    }
}
