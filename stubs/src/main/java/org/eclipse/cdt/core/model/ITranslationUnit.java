/*
 * Stand-in for CDT's org.eclipse.cdt.core.model: a C/C++ source or header file.
 */
package org.eclipse.cdt.core.model;

import java.net.URI;

public interface ITranslationUnit {

	URI getLocationURI();

	boolean isCLanguage();

	boolean isCXXLanguage();
}
