/*
 * Stand-in for CDT's org.eclipse.cdt.core.index: the location of a file.
 */
package org.eclipse.cdt.core.index;

import java.net.URI;

public interface IIndexFileLocation {

	URI getURI();
}
