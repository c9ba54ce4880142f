/*
 * Stand-in for Eclipse's org.eclipse.core.resources: an open project.
 */
package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;

public interface IProject extends IContainer {

	IProject[] getReferencedProjects() throws CoreException;
}
