/*
 * A wizard page that hands all of its content and state to an SYIspCalculatorGUI and forwards each
 * public call to it. The anonymous GUI subclass reaches back into this page for its shell and
 * button layout data, so the GUI builds its widgets with this page's dialog units. createControl
 * must run before the GUI can show anything; the setters pass options and paths on, and update
 * rebuilds the calculator from an index, the files and a working directory.
 */
package com.belretec.sa.isp.ui;

import com.belretec.resources.core.substitution.SubstitutionManager;
import com.belretec.sa.isp.core.api.SYIspCalculator;
import com.belretec.sa.isp.core.api.SYIspElement;

import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SYIspCalculatorWizardPage extends WizardPage {

	private final SYIspCalculatorGUI fGui;

	public SYIspCalculatorWizardPage(String pageName, IProject project, SubstitutionManager substitutionManager) {
		super(pageName);

		// The GUI is built here, before any control exists; its getShell returns null until the
		// page's control has been created.
		fGui= new SYIspCalculatorGUI(this, project, substitutionManager) {
			@Override
			protected Shell getShell() {
				return SYIspCalculatorWizardPage.this.getShell();
			}
			
			@Override
			protected void setButtonLayoutData(Button button) {
				SYIspCalculatorWizardPage.this.setButtonLayoutData(button);
			}
		};
	}

	/**
	 * Re-exposes the inherited JFace helper so the GUI's hook can call it through this page.
	 */
	@Override
	protected GridData setButtonLayoutData(Button button) {
		return super.setButtonLayoutData(button);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// Must come before the GUI builds its buttons, because setButtonLayoutData converts dialog
		// units using the font metrics initialized here.
		initializeDialogUnits(parent);
		Control ctrl= fGui.createControl(parent);
		setControl(ctrl);
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		fGui.setVisible(true);
	}
	
	public boolean update(IIndex index, IFile[] resources, String workingDir) {
		// Returns whatever the GUI reports after creating the calculator for these inputs.
		return fGui.createIspCalculator(index, resources, workingDir);
	}
	
	public void resolveAll() {
		fGui.onResolveAll();
	}

	public SYIspElement[] getIncludeSearchPath() {
		return fGui.getIncludeSearchPaths();
	}
	
	public void setKnownPaths(String[] builtin, String[] pathHints) {
		fGui.setKnownPaths(builtin, pathHints);
	}
	
	public void setIgnoreInactiveCode(boolean val) {
		fGui.setIgnoreInactiveCode(val);
	}
	
	public void setIgnoreInactiveSystemIncludes(boolean val) {
		fGui.setIgnoreInactiveSystemIncludes(val);
	}
	
	public void setIgnoreSystemIncludes(boolean val) {
		fGui.setIgnoreSystemIncludes(val);
	}
	
	public void setFollowWorkspaceExternalIncludes(boolean val) {
		fGui.setFollowWorkspaceExternalIncludes(val);
	}
	
	public void setPreconfiguredPaths(String[] configuredPaths) {
		fGui.setPreconfiguredPaths(configuredPaths);
	}
	
	public void setNewlyAdded(String[] newlyAddedPaths) {
		fGui.setNewlyAddedPaths(newlyAddedPaths);
	}
	
	public SYIspCalculator getCalculator() {
		return fGui.getCalculator();
	}
	
	public void setProjectOfInterest(IProject project) {
		fGui.setProjectOfInterest(project);
	}
}
