/*
 * Supplies the class name "UpdateInfo" to AbstractSingleObjParser, which does all of the parsing.
 */
package com.talvetro.gc.jsonparser;

public class UpdateInfoParser extends AbstractSingleObjParser {
    public UpdateInfoParser(String json) {
        super(json);
    }

    @Override
    protected String getClassName() {
        return "UpdateInfo";
    }
}
