/*
 * Stand-in for CDT's org.eclipse.cdt.core.index: hands out the index of projects.
 */
package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.runtime.CoreException;

public interface IIndexManager {

	IIndex getIndex(ICProject project) throws CoreException;
}
