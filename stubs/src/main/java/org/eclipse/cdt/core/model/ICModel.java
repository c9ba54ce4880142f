/*
 * Stand-in for CDT's org.eclipse.cdt.core.model: the C model of the workspace,
 * in which every open project is a C/C++ project.
 */
package org.eclipse.cdt.core.model;

public interface ICModel {

	ICProject getCProject(String name);

	ICProject[] getCProjects() throws CModelException;
}
