/*
 * Replacement for the maker's com.belretec.resources.core library: holds
 * named path variables and writes paths with them, or without them.
 */
package com.belretec.resources.core.substitution;

import java.util.LinkedHashMap;
import java.util.Map;

public class SubstitutionManager {

	private final Map<String, String> fVariables= new LinkedHashMap<String, String>();

	public Map<String, String> getVariables() {
		return new LinkedHashMap<String, String>(fVariables);
	}

	public void setVariable(String name, String value) {
		fVariables.put(name, value);
	}

	/**
	 * Replaces each <code>$(NAME)</code> of a known variable by its value.
	 */
	public String expandSubstitutions(String path) {
		String result= path;
		for (Map.Entry<String, String> e : fVariables.entrySet()) {
			result= result.replace("$(" + e.getKey() + ')', e.getValue()); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Writes a path that starts with the value of a variable as
	 * <code>$(NAME)/rest</code>; the longest value wins.
	 */
	public String substitute(String path) {
		String bestName= null;
		int bestLength= 0;
		for (Map.Entry<String, String> e : fVariables.entrySet()) {
			String value= e.getValue();
			int length= value.length();
			if (length > bestLength && path.startsWith(value)
					&& (path.length() == length || path.charAt(length) == '/')) {
				bestName= e.getKey();
				bestLength= length;
			}
		}
		if (bestName == null) {
			return path;
		}
		return "$(" + bestName + ')' + path.substring(bestLength); //$NON-NLS-1$
	}
}
