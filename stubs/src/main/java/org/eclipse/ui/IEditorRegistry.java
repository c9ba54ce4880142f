/*
 * Stand-in for Eclipse's workbench (org.eclipse.ui): the editor kinds.
 */
package org.eclipse.ui;

public interface IEditorRegistry {

	IEditorDescriptor getDefaultEditor(String fileName);
}
