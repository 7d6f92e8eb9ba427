/*
 * Parses the "result" array into a list of Achievement property instances.
 */
package com.talvetro.gc.jsonparser;

/**
 * 成就解析器
 */
public class AchievementsParser extends AbstractSingleArrayParser {

	public AchievementsParser(String dataSource) {
		super(dataSource);
	}

	@Override
	protected String getClassName() {
		return "Achievement";
	}

}
