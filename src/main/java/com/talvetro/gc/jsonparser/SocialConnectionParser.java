/*
 * Supplies the class name "SocialConnection" to AbstractSingleObjParser; the array form is
 * SocialConnectionArrayParser.
 */
package com.talvetro.gc.jsonparser;

public class SocialConnectionParser extends AbstractSingleObjParser {
    public SocialConnectionParser(String json) {
        super(json);
    }

    @Override
    protected String getClassName() {
        return "SocialConnection";
    }
}
