/*
 * Stand-in for Eclipse's org.eclipse.core.resources: the workspace.
 */
package org.eclipse.core.resources;

public interface IWorkspace {

	IWorkspaceRoot getRoot();
}
