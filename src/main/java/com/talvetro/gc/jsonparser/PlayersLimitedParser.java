/*
 * Gives AbstractSingleArrayParser the element class name "Player", the same name PlayerParser
 * uses.
 */
package com.talvetro.gc.jsonparser;

public class PlayersLimitedParser extends AbstractSingleArrayParser {
    public PlayersLimitedParser(String json) {
        super(json);
    }

    @Override
    protected String getClassName() {
        return "Player";
    }
}
