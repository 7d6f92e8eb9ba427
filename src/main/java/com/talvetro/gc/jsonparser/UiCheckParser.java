/*
 * Supplies the class name "UiChecker" to AbstractSingleObjParser, which does all of the parsing.
 */
package com.talvetro.gc.jsonparser;

public class UiCheckParser extends AbstractSingleObjParser {

    public UiCheckParser(String data) {
        super(data);
    }

    @Override
    protected String getClassName() {
        return "UiChecker";
    }

}
