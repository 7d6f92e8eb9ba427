/*
 * Gives AbstractSingleArrayParser the element class name "PopupMessage"; all parsing is inherited.
 */
package com.talvetro.gc.jsonparser;

public class PopupMessagesParser extends AbstractSingleArrayParser {
    public PopupMessagesParser(String json) {
        super(json);
    }

    @Override
    protected String getClassName() {
        return "PopupMessage";
    }
}
