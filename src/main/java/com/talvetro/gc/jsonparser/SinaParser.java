/*
 * Supplies the class name "Sina" to AbstractSingleObjParser; all parsing is inherited.
 */
package com.talvetro.gc.jsonparser;

public class SinaParser extends AbstractSingleObjParser {
	public SinaParser(String json) {
		super(json);
	}

	@Override
	protected String getClassName() {
		return "Sina";
	}
}
