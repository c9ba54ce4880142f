/*
 * Stand-in for CDT's org.eclipse.cdt.core.index: an include directive of an
 * indexed file. The stand-in index holds no files, so nothing implements it.
 */
package org.eclipse.cdt.core.index;

import org.eclipse.core.runtime.CoreException;

public interface IIndexInclude {

	IIndexFile getIncludedBy() throws CoreException;

	IIndexFileLocation getIncludesLocation() throws CoreException;

	String getFullName() throws CoreException;

	int getNameOffset() throws CoreException;

	int getNameLength() throws CoreException;

	boolean isActive() throws CoreException;

	boolean isResolved() throws CoreException;

	boolean isSystemInclude() throws CoreException;
}
