/*
 * Parses the "result" array into a list of HighScore properties.
 */
package com.talvetro.gc.jsonparser;

public class HighscoresParser extends AbstractSingleArrayParser {

	public HighscoresParser(String dataSource) {
		super(dataSource);
	}

	@Override
	protected String getClassName() {
		return "HighScore";
	}

}
