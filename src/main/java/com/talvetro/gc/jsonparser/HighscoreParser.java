/*
 * Parses the "result" object into a single HighScore property.
 */
package com.talvetro.gc.jsonparser;

public class HighscoreParser extends AbstractSingleObjParser {

	public HighscoreParser(String dataSource) {
		super(dataSource);
	}
	
	@Override
	protected String getClassName() {
		return "HighScore";
	}
	
}
