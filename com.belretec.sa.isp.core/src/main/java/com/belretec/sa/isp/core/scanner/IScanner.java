package com.belretec.sa.isp.core.scanner;

import java.io.Reader;

/**
 * Reads C/C++ source and hands out its tokens.
 */
public interface IScanner {

	/**
	 * Hands the scanner its source. Call this before nextToken().
	 */
	void initialize(Reader reader);

	/**
	 * With <code>true</code> one token object is refilled at each call of {@link #nextToken()},
	 * with <code>false</code> each call returns a new one.
	 */
	void setReuseToken(boolean reuse);

	/**
	 * With <code>true</code> each preprocessor directive is handed out as a token of its own,
	 * with <code>false</code> the directives stay in the text.
	 */
	void setSplitPreprocessor(boolean split);

	/**
	 * Returns the next token, or <code>null</code> at the end of the source.
	 */
	IScannerToken nextToken();
}
