/*
 * Stand-in for Eclipse's workbench (org.eclipse.ui): an editor kind.
 */
package org.eclipse.ui;

public interface IEditorDescriptor {

	String getId();
}
