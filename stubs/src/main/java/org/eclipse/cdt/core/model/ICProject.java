/*
 * Stand-in for CDT's org.eclipse.cdt.core.model: a C/C++ project.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

public interface ICProject {

	IProject getProject();
}
