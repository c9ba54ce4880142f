/*
 * Stand-in for Eclipse's org.eclipse.core.resources: a file of a project.
 */
package org.eclipse.core.resources;

import java.net.URI;

public interface IFile extends IResource {

	URI getLocationURI();
}
