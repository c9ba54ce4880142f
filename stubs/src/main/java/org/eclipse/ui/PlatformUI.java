/*
 * Stand-in for Eclipse's workbench (org.eclipse.ui): one window with one page, a
 * blank folder image, a help system that tags the controls with their context id,
 * and one editor kind, the plain text window of org.eclipse.ui.ide.IDE.
 */
package org.eclipse.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public final class PlatformUI {

	private static final IWorkbench WORKBENCH= new Workbench();

	private PlatformUI() {
	}

	public static IWorkbench getWorkbench() {
		return WORKBENCH;
	}

	private static class Workbench implements IWorkbench, ISharedImages, IWorkbenchHelpSystem, IWorkbenchWindow,
			IWorkbenchPage, IEditorRegistry, IEditorDescriptor {

		private Image fFolder;

		public ISharedImages getSharedImages() {
			return this;
		}

		public synchronized Image getImage(String symbolicName) {
			if (fFolder == null) {
				ImageData blank= new ImageData(16, 16, 1, new PaletteData(new RGB(255, 255, 255), new RGB(0, 0, 0)));
				blank.transparentPixel= 0;
				fFolder= new Image(Display.getDefault(), blank);
			}
			return fFolder;
		}

		public IWorkbenchHelpSystem getHelpSystem() {
			return this;
		}

		public void setHelp(Control control, String contextId) {
			control.setData("org.eclipse.ui.help", contextId); //$NON-NLS-1$
		}

		public IWorkbenchWindow getActiveWorkbenchWindow() {
			return this;
		}

		public IWorkbenchPage getActivePage() {
			return this;
		}

		public IEditorRegistry getEditorRegistry() {
			return this;
		}

		public IEditorDescriptor getDefaultEditor(String fileName) {
			return this;
		}

		public String getId() {
			return "org.eclipse.ui.DefaultTextEditor"; //$NON-NLS-1$
		}
	}
}
