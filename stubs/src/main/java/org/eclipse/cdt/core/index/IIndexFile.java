/*
 * Stand-in for CDT's org.eclipse.cdt.core.index: a file of the index. The
 * stand-in index holds no files, so nothing implements it.
 */
package org.eclipse.cdt.core.index;

import org.eclipse.core.runtime.CoreException;

public interface IIndexFile {

	IIndexFileLocation getLocation() throws CoreException;

	IIndexInclude[] getIncludes() throws CoreException;

	IIndexInclude getParsedInContext() throws CoreException;
}
