/*
 * Stand-in for Eclipse's workbench (org.eclipse.ui): an editor's input.
 */
package org.eclipse.ui;

public interface IEditorInput {
}
