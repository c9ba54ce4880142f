/*
 * Stand-in for Eclipse's workbench (org.eclipse.ui): a page of the workbench window.
 */
package org.eclipse.ui;

public interface IWorkbenchPage {
}
