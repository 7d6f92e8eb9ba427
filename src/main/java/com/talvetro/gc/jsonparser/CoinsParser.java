/*
 * Parses the "result" object into a single Coins property.
 */
package com.talvetro.gc.jsonparser;

public class CoinsParser extends AbstractSingleObjParser {

	public CoinsParser(String dataSource) {
		super(dataSource);
	}

	@Override
	protected String getClassName() {
		return "Coins";
	}
}
