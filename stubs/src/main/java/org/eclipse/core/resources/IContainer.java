/*
 * Stand-in for Eclipse's org.eclipse.core.resources: a folder, project or the
 * workspace root.
 */
package org.eclipse.core.resources;

public interface IContainer extends IResource {

	IResource[] members();
}
