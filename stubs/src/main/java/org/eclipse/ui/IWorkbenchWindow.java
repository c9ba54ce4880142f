/*
 * Stand-in for Eclipse's workbench (org.eclipse.ui): a workbench window.
 */
package org.eclipse.ui;

public interface IWorkbenchWindow {

	IWorkbenchPage getActivePage();
}
