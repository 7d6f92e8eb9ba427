/*
 * Supplies the class name "Player" to AbstractSingleObjParser; all parsing is inherited.
 */
package com.talvetro.gc.jsonparser;

public class PlayerParser extends AbstractSingleObjParser {
	public PlayerParser(String json) {
		super(json);
	}

	@Override
	protected String getClassName() {
		return "Player";
	}
}
