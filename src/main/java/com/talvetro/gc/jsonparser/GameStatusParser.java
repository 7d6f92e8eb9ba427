/*
 * Parses the "result" object into one property whose class name is the simple name of GameStatus.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gamecenter.resource.GameStatus;

public class GameStatusParser extends AbstractSingleObjParser {

	public GameStatusParser(String dataSource) {
		super(dataSource);
	}

	@Override
	protected String getClassName() {
		return GameStatus.class.getSimpleName();
	}

}
