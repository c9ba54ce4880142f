package com.belretec.sa.isp.core.scanner;

/**
 * A token that the scanner hands out.
 */
public interface IScannerToken {

	/**
	 * Returns the kind of the token; {@link Scanner#INCLUDE_DIRECTIVE} is an include directive.
	 */
	int getType();

	/**
	 * Returns the source text of the token.
	 */
	String getText();

	/**
	 * Returns the character offset of the token in the source.
	 */
	int getOffset();
}
