/*
 * Stand-in for Eclipse's workbench (org.eclipse.ui).
 */
package org.eclipse.ui;

import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Declares only four of the many methods that Eclipse's real workbench interface has.
 */
public interface IWorkbench {

	ISharedImages getSharedImages();

	IWorkbenchHelpSystem getHelpSystem();

	IWorkbenchWindow getActiveWorkbenchWindow();

	IEditorRegistry getEditorRegistry();
}
