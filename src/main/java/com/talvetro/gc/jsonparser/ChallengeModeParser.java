/*
 * Parses the "result" object into a single ChallengeMode property instance.
 */
package com.talvetro.gc.jsonparser;

/**
 * 单个挑战解析器
 */
public class ChallengeModeParser extends AbstractSingleObjParser {

	public ChallengeModeParser(String dataSource) {
		super(dataSource);
	}

	@Override
	protected String getClassName() {
		return "ChallengeMode";
	}

}
