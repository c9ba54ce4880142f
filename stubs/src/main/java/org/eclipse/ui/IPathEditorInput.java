/*
 * Stand-in for Eclipse's workbench (org.eclipse.ui): the input of a file at a location.
 */
package org.eclipse.ui;

import org.eclipse.core.runtime.IPath;

public interface IPathEditorInput extends IEditorInput {

	IPath getPath();
}
