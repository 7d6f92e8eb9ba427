/*
 * Gives AbstractSingleArrayParser the element class name "SocialConnection", the same name
 * SocialConnectionParser uses.
 */
package com.talvetro.gc.jsonparser;

public class SocialConnectionArrayParser extends AbstractSingleArrayParser {
    public SocialConnectionArrayParser(String json) {
        super(json);
    }

    @Override
    protected String getClassName() {
        return "SocialConnection";
    }
}
