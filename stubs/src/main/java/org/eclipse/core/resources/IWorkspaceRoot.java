/*
 * Stand-in for Eclipse's org.eclipse.core.resources: the root of the workspace.
 */
package org.eclipse.core.resources;

import java.net.URI;

public interface IWorkspaceRoot extends IContainer {

	IProject[] getProjects();

	IFile[] findFilesForLocationURI(URI location);

	IContainer[] findContainersForLocationURI(URI location);
}
