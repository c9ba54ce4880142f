/*
 * Replacement for the maker's com.belretec.resources.core library: only the
 * path helper that this project calls.
 */
package com.belretec.resources.core.util;

public final class Utils {

	private Utils() {
	}

	/**
	 * Returns the path with every backslash turned into a slash.
	 */
	public static String slashify(String path) {
		return path.replace('\\', '/');
	}
}
