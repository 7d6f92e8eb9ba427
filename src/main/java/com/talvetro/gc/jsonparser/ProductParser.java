/*
 * Supplies the class name "Product" to AbstractSingleObjParser; the list form is
 * ProductListParser.
 */
package com.talvetro.gc.jsonparser;

public class ProductParser extends AbstractSingleObjParser {
    public ProductParser(String json) {
        super(json);
    }

    @Override
    protected String getClassName() {
        return "Product";
    }
}
