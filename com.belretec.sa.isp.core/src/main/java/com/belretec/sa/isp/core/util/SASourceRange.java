package com.belretec.sa.isp.core.util;

/**
 * A range of character offsets in a source file.
 */
public class SASourceRange {

	private final int fBeginOffset;
	private final int fEndOffset;

	/**
	 * Neither offset is checked against the other here.
	 */
	public SASourceRange(int beginOffset, int endOffset) {
		fBeginOffset= beginOffset;
		fEndOffset= endOffset;
	}

	public int getBeginOffset() {
		return fBeginOffset;
	}

	public int getEndOffset() {
		return fEndOffset;
	}
}
