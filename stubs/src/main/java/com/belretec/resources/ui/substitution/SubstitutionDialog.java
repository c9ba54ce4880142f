/*
 * Replacement for the maker's com.belretec.resources.ui library: a dialog that shows the
 * variables of a substitution manager, one NAME=value a line, and lets the user change
 * them and add new ones. OK stores them in the manager and tells the listener.
 */
package com.belretec.resources.ui.substitution;

import com.belretec.resources.core.substitution.SubstitutionManager;

import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SubstitutionDialog extends Dialog {

	private final SubstitutionManager fManager;
	private final IVariableSubstitutionListener fListener;
	private Text fText;

	public SubstitutionDialog(Shell parentShell, SubstitutionManager manager, IVariableSubstitutionListener listener) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		fManager= manager;
		fListener= listener;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Substitutions"); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite= (Composite) super.createDialogArea(parent);
		new Label(composite, SWT.NONE).setText("Variables, one NAME=value a line:"); //$NON-NLS-1$
		fText= new Text(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		StringBuilder buf= new StringBuilder();
		for (Map.Entry<String, String> e : fManager.getVariables().entrySet()) {
			buf.append(e.getKey()).append('=').append(e.getValue()).append('\n');
		}
		fText.setText(buf.toString());
		GridData gd= new GridData(GridData.FILL_BOTH);
		gd.widthHint= convertWidthInCharsToPixels(70);
		gd.heightHint= convertHeightInCharsToPixels(8);
		fText.setLayoutData(gd);
		return composite;
	}

	@Override
	protected void okPressed() {
		for (String line : fText.getText().split("\\R")) { //$NON-NLS-1$
			int idx= line.indexOf('=');
			if (idx > 0) {
				fManager.setVariable(line.substring(0, idx).trim(), line.substring(idx + 1).trim());
			}
		}
		super.okPressed();
		fListener.onUpdateSubstitution(this);
	}
}
