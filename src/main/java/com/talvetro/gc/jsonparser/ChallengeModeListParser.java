/*
 * Parses the "result" array into a list of ChallengeMode property instances.
 */
package com.talvetro.gc.jsonparser;

/**
 * 挑战列表解析器
 */
public class ChallengeModeListParser extends AbstractSingleArrayParser {

	public ChallengeModeListParser(String dataSource) {
		super(dataSource);
	}

	@Override
	protected String getClassName() {
		return "ChallengeMode";
	}
}
