/*
 * An action that opens the file containing an include directive in its default editor and selects
 * the directive's text. The workbench page is captured at construction, the directive is supplied
 * later through the package-private setter, and run does nothing until both a directive and its
 * including file are present. The static openEditor helper is shared by the action and returns
 * null whenever no editor could be opened.
 */
package com.belretec.sa.isp.ui;

import com.belretec.resources.ui.util.WorkspaceHelper;
import com.belretec.sa.isp.core.api.IncludeDirective;
import com.belretec.sa.isp.core.util.SASourceRange;
import com.belretec.sa.isp.ui.activator.ISPUIPlugin;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

public class SYOpenDirectiveInEditorAction extends Action {
	protected IWorkbenchPage fPage = null;
	private boolean fActivateEditor = false;
	private IncludeDirective fDirective= null;
	
	public SYOpenDirectiveInEditorAction(boolean activateEditor) {
			// The page is taken from the active window at construction time, so an action created
			// with no active window fails here.
			fPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			fActivateEditor = activateEditor;
			setText("Label");
			setDescription("description");
			setToolTipText(".tooltip");
			setEnabled(false);
	}

	void setIncludeDirective(IncludeDirective directive) {
		fDirective= directive;
	}
	
	@Override
	public void run() {
		if (fDirective != null) {
			File includedByFile= fDirective.getIncludedByFile();
			if (includedByFile != null) {
				IEditorPart editor = openEditor(fPage, Path.fromOSString(includedByFile.getPath()), fActivateEditor);
				if (editor instanceof ITextEditor) {
					ITextEditor textEditor = (ITextEditor) editor;
					SASourceRange range= fDirective.getSourceRange();
					if (range != null) {
						// The end offset is inclusive: begin 10 and end 24 select 15 characters.
						textEditor.selectAndReveal(range.getBeginOffset(), range.getEndOffset() - range.getBeginOffset() + 1);
					}
				}
			}
		}
	}

	/**
	 * Open the specified file in the appropriate editor (if possible) and bring the
	 * specified page to focus.
	 * @param page the page in focus.
	 * @param path the location of the file to be opened.
	 * @return the opened editor, or null if none could be opened
	 */
	public static IEditorPart openEditor(IWorkbenchPage page,IPath path, boolean activate) {
		IEditorPart editor=null;
		if (path != null) {
			// The editor is picked by the file name's last segment; when none is registered for
			// it, nothing is opened and null is returned.
			IEditorInput ei= WorkspaceHelper.getEditorInputForLocation(path);
			IEditorDescriptor desc= PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(path.lastSegment());
			if (desc != null) {
				try {
					editor= IDE.openEditor(page, ei, desc.getId(), activate);
				} catch (PartInitException e) {
					// Open failures are logged rather than thrown, and the caller gets null.
					ISPUIPlugin.getDefault().logError("error.cannotOpenEditor",e);
				}
			}
		}
		return editor;
	}
}
