/*
 * Stand-in for Eclipse's org.eclipse.core.resources (the workspace): only the
 * members that this project calls. See Workspace for how it reads the disk.
 */
package org.eclipse.core.resources;

import org.eclipse.core.runtime.IPath;

public interface IResource {

	int CHECK_ANCESTORS= 0x200;

	String getName();

	IPath getLocation();

	IPath getRawLocation();

	IContainer getParent();

	IProject getProject();

	IWorkspace getWorkspace();

	boolean isLinked();

	boolean isLinked(int options);

	boolean isVirtual();
}
