/*
 * Parses the "result" array into a list of Item properties.
 */
package com.talvetro.gc.jsonparser;

public class ItemListParser extends AbstractSingleArrayParser {

	public ItemListParser(String dataSource) {
		super(dataSource);
	}

	@Override
	protected String getClassName() {
		return "Item";
	}

}
