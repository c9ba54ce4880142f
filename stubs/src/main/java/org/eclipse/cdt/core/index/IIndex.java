/*
 * Stand-in for CDT's org.eclipse.cdt.core.index: the index with its read lock.
 */
package org.eclipse.cdt.core.index;

import org.eclipse.core.runtime.CoreException;

public interface IIndex {

	void acquireReadLock() throws InterruptedException;

	void releaseReadLock();

	IIndexFile[] getFiles(IIndexFileLocation location) throws CoreException;
}
