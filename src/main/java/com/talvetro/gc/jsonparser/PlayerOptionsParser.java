/*
 * Supplies the class name "PlayerOptions" to AbstractSingleObjParser; all parsing is inherited.
 */
package com.talvetro.gc.jsonparser;

public class PlayerOptionsParser extends AbstractSingleObjParser {
	public PlayerOptionsParser(String json) {
		super(json);
	}

	@Override
	protected String getClassName() {
		return "PlayerOptions";
	}
}
