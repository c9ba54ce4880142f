/*
 * Stand-in for Eclipse's org.eclipse.ui.ide.IDE: opens a file in a plain window that
 * shows its text; the window of a file is reused while it is open.
 */
package org.eclipse.ui.ide;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.texteditor.ITextEditor;

public final class IDE {

	private static final Map<IPath, TextWindow> EDITORS= new HashMap<IPath, TextWindow>();

	private IDE() {
	}

	/**
	 * Ignores page and editorId, unlike Eclipse, which opens the editor of that id in the given
	 * page; any input that is not an IPathEditorInput throws ClassCastException here.
	 */
	public static IEditorPart openEditor(IWorkbenchPage page, IEditorInput input, String editorId, boolean activate)
			throws PartInitException {
		IPath path= ((IPathEditorInput) input).getPath();
		TextWindow editor= EDITORS.get(path);
		if (editor == null || editor.fText.isDisposed()) {
			String content;
			try {
				content= new String(Files.readAllBytes(path.toFile().toPath()), Charset.defaultCharset());
			} catch (IOException e) {
				throw new PartInitException(path.toString(), e);
			}
			editor= new TextWindow(path.lastSegment(), content);
			EDITORS.put(path, editor);
		}
		if (activate) {
			editor.fText.getShell().setActive();
		}
		return editor;
	}

	private static class TextWindow implements ITextEditor {
		final Text fText;

		TextWindow(String title, String content) {
			Shell shell= new Shell(Display.getDefault());
			shell.setText(title);
			shell.setLayout(new FillLayout());
			fText= new Text(shell, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
			fText.setText(content);
			shell.setSize(600, 400);
			shell.open();
		}

		/**
		 * Behaves much like ITextEditor: selects offset to offset+length and scrolls it into view.
		 */
		public void selectAndReveal(int offset, int length) {
			fText.setSelection(offset, offset + length);
			fText.showSelection();
		}
	}
}
