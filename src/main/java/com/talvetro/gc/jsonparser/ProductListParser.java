/*
 * Gives AbstractSingleArrayParser the element class name "Product", the same name ProductParser
 * uses.
 */
package com.talvetro.gc.jsonparser;

public class ProductListParser extends AbstractSingleArrayParser {
    public ProductListParser(String json) {
        super(json);
    }

    @Override
    protected String getClassName() {
        return "Product";
    }
}
