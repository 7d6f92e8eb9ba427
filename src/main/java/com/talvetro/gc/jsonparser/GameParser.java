/*
 * Parses the "result" object into a single Game property.
 */
package com.talvetro.gc.jsonparser;

public class GameParser extends AbstractSingleObjParser {

	public GameParser(String dataSource) {
		super(dataSource);
	}

	@Override
	protected String getClassName() {
		return "Game";
	}
}
