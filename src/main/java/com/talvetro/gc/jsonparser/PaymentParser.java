/*
 * Supplies the class name "Payment" to AbstractSingleObjParser and inherits all of its parsing.
 */
package com.talvetro.gc.jsonparser;

public class PaymentParser extends AbstractSingleObjParser {
    public PaymentParser(String json) {
        super(json);
    }

    @Override
    protected String getClassName() {
        return "Payment";
    }
}
