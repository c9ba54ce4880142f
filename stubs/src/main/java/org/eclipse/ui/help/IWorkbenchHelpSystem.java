/*
 * Stand-in for Eclipse's workbench help (org.eclipse.ui.help).
 */
package org.eclipse.ui.help;

import org.eclipse.swt.widgets.Control;

public interface IWorkbenchHelpSystem {

	void setHelp(Control control, String contextId);
}
