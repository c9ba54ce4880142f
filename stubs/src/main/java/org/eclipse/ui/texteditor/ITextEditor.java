/*
 * Stand-in for Eclipse's text editor (org.eclipse.ui.texteditor).
 */
package org.eclipse.ui.texteditor;

import org.eclipse.ui.IEditorPart;

public interface ITextEditor extends IEditorPart {

	void selectAndReveal(int offset, int length);
}
