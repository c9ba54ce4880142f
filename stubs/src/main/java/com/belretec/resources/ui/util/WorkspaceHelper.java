/*
 * Replacement for the maker's com.belretec.resources.ui library: editor inputs.
 */
package com.belretec.resources.ui.util;

import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPathEditorInput;

public final class WorkspaceHelper {

	private WorkspaceHelper() {
	}

	public static IEditorInput getEditorInputForLocation(final IPath location) {
		return new IPathEditorInput() {
			public IPath getPath() {
				return location;
			}
		};
	}
}
