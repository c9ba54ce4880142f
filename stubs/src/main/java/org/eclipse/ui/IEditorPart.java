/*
 * Stand-in for Eclipse's workbench (org.eclipse.ui): an open editor.
 */
package org.eclipse.ui;

public interface IEditorPart {
}
