/*
 * A wizard page with four checkboxes that control which include directives are followed, stored in
 * a "unchecked-vars" settings section. Two options are saved inverted, so that with empty
 * settings, where getBoolean returns false, the inactive-code box and the follow-external box
 * start checked and the other two start unchecked. Checking ignore-inactive or ignore-system
 * forces the inactive-system box on and disables it, remembering its earlier state for when
 * neither is checked. The getters read the live widgets, so createControl must have run first, and
 * storeSettings writes the current state back.
 */
package com.belretec.sa.isp.ui;

import com.belretec.sa.isp.ui.nls.Messages;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public class WRGenerateIncludesPage extends WizardPage {

	private static final String KEY_uncheckedVars = "unchecked-vars"; //$NON-NLS-1$
	private static final String KEY_systemIncludes = "hide.systemIncludes"; //$NON-NLS-1$
	private static final String KEY_useInactiveIncludes = "show.inactiveIncludes"; //$NON-NLS-1$
	private static final String KEY_inactiveSystemIncludes = "hide.inactiveSystemIncludes"; //$NON-NLS-1$
	private static final String KEY_followWorkspaceExternalIncludes = "hide.followWorkspaceExternalIncludes"; //$NON-NLS-1$
	
	private Button fIgnoreInactive;
	private Button fIgnoreSystem;
	private Button fIgnoreInactiveSystem;
	private Button fFollowWorkspaceExternalIncludes;
	/**
	 * The user's own setting of the inactive-system box, saved while that box is forced checked
	 * and disabled.
	 */
	private boolean fIgnoreInactiveSystemChoice;
    final private SelectionListener fButtonSelection= new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
            onWidgetSelected(e);
        }
    };

	private IDialogSettings fDialogSettings;
    
	protected WRGenerateIncludesPage(String pageName) {
		super(pageName);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		
        fDialogSettings= getDialogSettings().getSection(KEY_uncheckedVars);
        if (fDialogSettings == null) {
            fDialogSettings= getDialogSettings().addNewSection(KEY_uncheckedVars);
        }
		
		final Composite container= new Composite(parent, SWT.NONE);
		container.setFont(parent.getFont());
		container.setLayout(new GridLayout(2, /* not equal sized */ false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		fIgnoreInactive= new Button(container, SWT.CHECK);
		fIgnoreInactive.setText(Messages.WRGenerateIncludesPage_button_ignoreInactive_label);
		// The stored key means "use inactive includes", so the box shows its negation.
		fIgnoreInactive.setSelection(!fDialogSettings.getBoolean(KEY_useInactiveIncludes));
		layout(fIgnoreInactive, 2);
		fIgnoreInactive.addSelectionListener(fButtonSelection);

		fIgnoreSystem= new Button(container, SWT.CHECK);
		fIgnoreSystem.setText(Messages.WRGenerateIncludesPage_button_ignoreSystem_label);
		fIgnoreSystem.setSelection(fDialogSettings.getBoolean(KEY_systemIncludes));
		layout(fIgnoreSystem, 2);
		fIgnoreSystem.addSelectionListener(fButtonSelection);

		fIgnoreInactiveSystem= new Button(container, SWT.CHECK);
		fIgnoreInactiveSystem.setText(Messages.WRGenerateIncludesPage_button_ignoreInactiveSystem_label);
		fIgnoreInactiveSystem.setSelection(fDialogSettings.getBoolean(KEY_inactiveSystemIncludes));
		// This box has no listener, since its state never affects the others; the indent marks it
		// as a sub-option of the two above.
		final GridData g= layout(fIgnoreInactiveSystem, 2);
		g.horizontalIndent= 15;
		
		fFollowWorkspaceExternalIncludes= new Button(container, SWT.CHECK);
		fFollowWorkspaceExternalIncludes.setText(Messages.WRGenerateIncludesPage_button_followExternal_label);
		fFollowWorkspaceExternalIncludes.setSelection(!fDialogSettings.getBoolean(KEY_followWorkspaceExternalIncludes));
		layout(fFollowWorkspaceExternalIncludes, 2);
		fFollowWorkspaceExternalIncludes.addSelectionListener(fButtonSelection);

		setControl(container);
		// Runs once all the buttons exist, so loaded settings that check either ignore box also
		// force the sub-option.
		updateEnablement();
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), IIspContextIDs.ISP_WIZARD_PAGE1);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// createControl must have run first, or the button is still null.
		fIgnoreInactive.setFocus();
	}
	
	private GridData layout(Control ctrl, int hSpan) {
		GridData gd= new GridData();
		gd.horizontalSpan= hSpan;
		ctrl.setLayoutData(gd);
		return gd;
	}
    
	private void updateEnablement() {
		if (fIgnoreInactive.getSelection() || fIgnoreSystem.getSelection()) {
			// Saving only while the box is enabled keeps a second forcing event from replacing the
			// user's choice with the forced true value, for example checking ignore-system while
			// ignore-inactive is already checked.
			if (fIgnoreInactiveSystem.getEnabled()) {
				fIgnoreInactiveSystemChoice= fIgnoreInactiveSystem.getSelection();
			}
			fIgnoreInactiveSystem.setSelection(true);
			fIgnoreInactiveSystem.setEnabled(false);
		}
		else {
			// Restores only on the change back from disabled. Example: the box is unchecked,
			// ignore-system is checked, so the choice false is saved and the box shows checked and
			// disabled; unchecking ignore-system shows the box unchecked again.
			if (!fIgnoreInactiveSystem.getEnabled()) {
				fIgnoreInactiveSystem.setSelection(fIgnoreInactiveSystemChoice);
			}
			fIgnoreInactiveSystem.setEnabled(true);
		}
	}

	protected void onWidgetSelected(SelectionEvent e) {
		updateEnablement();
	}

	public boolean getIgnoreInactiveCode() {
		return fIgnoreInactive.getSelection();
	}
	
	public boolean getIgnoreSystemIncludes() {
		return fIgnoreSystem.getSelection();
	}
	
	/**
	 * Returns true whenever either ignore box forces this one.
	 */
	public boolean getIgnoreInactiveSystemIncludes() {
		return fIgnoreInactiveSystem.getSelection();
	}
	
	public boolean getFollowWorkspaceExternalIncludes() {
		return fFollowWorkspaceExternalIncludes.getSelection();
	}
	
	public void storeSettings() {
        fDialogSettings.put(KEY_inactiveSystemIncludes, fIgnoreInactiveSystem.getSelection());
        fDialogSettings.put(KEY_systemIncludes, fIgnoreSystem.getSelection());
        // Inverted on writing to match the inverted reads in createControl, so a stored state
        // comes back unchanged when the page is next opened.
        fDialogSettings.put(KEY_useInactiveIncludes, !fIgnoreInactive.getSelection());
        fDialogSettings.put(KEY_followWorkspaceExternalIncludes, !fFollowWorkspaceExternalIncludes.getSelection());
	}
}
