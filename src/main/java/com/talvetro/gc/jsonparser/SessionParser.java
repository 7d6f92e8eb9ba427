/*
 * Supplies the class name "Session" to AbstractSingleObjParser; all parsing is inherited.
 */
package com.talvetro.gc.jsonparser;

public class SessionParser extends AbstractSingleObjParser {
	public SessionParser(String json) {
		super(json);
	}

	@Override
	protected String getClassName() {
		return "Session";
	}
}
