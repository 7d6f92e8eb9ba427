/*
 * Supplies the class name "ShowHiledou" to AbstractSingleObjParser; all parsing is inherited.
 */
package com.talvetro.gc.jsonparser;

public class ShowHiledouParser extends AbstractSingleObjParser {
    public ShowHiledouParser(String json) {
        super(json);
    }
    
    @Override
    protected String getClassName() {
        return "ShowHiledou";
    }
}
