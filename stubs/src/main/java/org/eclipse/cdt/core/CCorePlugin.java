/*
 * Stand-in for CDT's core plug-in: its index manager hands out one index that
 * holds no files (so the calculator scans the sources itself) and counts its
 * read locks.
 */
package org.eclipse.cdt.core;

import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexFile;
import org.eclipse.cdt.core.index.IIndexFileLocation;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.model.ICProject;

public final class CCorePlugin {

	private static final IIndexFile[] NO_FILES= new IIndexFile[0];

	private static int fgReadLocks;

	private static final IIndex INDEX= new IIndex() {
		public synchronized void acquireReadLock() {
			fgReadLocks++;
		}

		public synchronized void releaseReadLock() {
			fgReadLocks--;
		}

		// Always empty here; CDT's index returns the files indexed at that location.
		public IIndexFile[] getFiles(IIndexFileLocation location) {
			return NO_FILES;
		}
	};

	private static final IIndexManager INDEX_MANAGER= new IIndexManager() {
		public IIndex getIndex(ICProject project) {
			return INDEX;
		}
	};

	private CCorePlugin() {
	}

	public static IIndexManager getIndexManager() {
		return INDEX_MANAGER;
	}

	/**
	 * Returns the number of read locks that are held on the index.
	 */
	public static int getReadLockCount() {
		return fgReadLocks;
	}
}
