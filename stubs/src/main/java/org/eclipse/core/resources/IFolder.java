/*
 * Stand-in for Eclipse's org.eclipse.core.resources: a folder of a project.
 */
package org.eclipse.core.resources;

public interface IFolder extends IContainer {
}
