/*
 * Parses the "result" object into a single Achievement property instance.
 */
package com.talvetro.gc.jsonparser;

/**
 * 单个成就解析器
 */
public class AchievementParser extends AbstractSingleObjParser {

	public AchievementParser(String dataSource) {
		super(dataSource);
	}

	@Override
	protected String getClassName() {
		return "Achievement";
	}
}
