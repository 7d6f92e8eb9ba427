/*
 * Supplies the class name "Security" to AbstractSingleObjParser; all of the parsing is inherited.
 */
package com.talvetro.gc.jsonparser;

public class SecurityParser extends AbstractSingleObjParser {
    public SecurityParser(String json) {
        super(json);
    }

    @Override
    protected String getClassName() {
        return "Security";
    }
}
