/*
 * Supplies the class name "PlayRecord" to AbstractSingleObjParser; all parsing is inherited.
 */
package com.talvetro.gc.jsonparser;

public class PlayRecordParser extends AbstractSingleObjParser {
	public PlayRecordParser(String json) {
		super(json);
	}

	@Override
	protected String getClassName() {
		return "PlayRecord";
	}
}
