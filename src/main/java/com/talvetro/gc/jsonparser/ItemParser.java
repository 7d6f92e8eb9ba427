/*
 * Parses the "result" object into a single Item property.
 */
package com.talvetro.gc.jsonparser;

public class ItemParser extends AbstractSingleObjParser {

	public ItemParser(String dataSource) {
		super(dataSource);
	}

	@Override
	protected String getClassName() {
		return "Item";
	}
}
