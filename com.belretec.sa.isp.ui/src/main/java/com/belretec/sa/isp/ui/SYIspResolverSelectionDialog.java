/*
 * A resizable dialog that lists the possible resolutions of include directives in a one-column
 * table and lets the user pick one. The constructor fetches or creates a persistent settings
 * section. createClientControls reads the saved table size from it, fills the table from the first
 * directive that has any resolutions, and tracks the selection in fElement. Pressing OK or Cancel
 * writes the current table size back before the dialog closes, and getSelectedElement then returns
 * the last selected element.
 */
package com.belretec.sa.isp.ui;

import com.belretec.sa.isp.core.api.ISYIspElement;
import com.belretec.sa.isp.core.api.IncludeDirective;
import com.belretec.sa.isp.core.api.SYIspCalculator;
import com.belretec.sa.isp.core.api.SYIspElement;
import com.belretec.sa.isp.ui.activator.ISPUIPlugin;
import com.belretec.sa.isp.ui.nls.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class SYIspResolverSelectionDialog extends TitleAreaDialog {

	private IDialogSettings fDialogSettings;
	private static final String KEY_resolverSelection= "resolverselection"; //$NON-NLS-1$
	private static final String KEY_VALUE_WIDTH= "value-column-width"; //$NON-NLS-1$
	private static final String KEY_TABLE_WIDTH= "table-width"; //$NON-NLS-1$
	private static final String KEY_TABLE_HEIGHT= "table-height"; //$NON-NLS-1$
	private static final int cPathCol= 0;
	
	private Table fTable;
	private final SYIspCalculator fCalculator;
	private final List<IncludeDirective> fDirectives;
	private final String fDirectivesLabel;
	
	public SYIspResolverSelectionDialog(Shell parentShell, SYIspCalculator calculator, List<IncludeDirective> directives,
			String directivesLabel) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		fCalculator= calculator;
		fDirectives= directives;
		fDirectivesLabel= directivesLabel;

		// Fetching the section, or creating it when absent, keeps the size saved on earlier
		// openings.
		fDialogSettings= ISPUIPlugin.getDefault().getDialogSettings().getSection(KEY_resolverSelection);
		if (fDialogSettings == null) {
	       fDialogSettings= ISPUIPlugin.getDefault().getDialogSettings().addNewSection(KEY_resolverSelection);
		}
	}

	/*
	 * @see org.eclipse.jface.window.Window#configureShell(Shell)
	 */	
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.SYIspCalculatorDialog_resolvedirectivesdialog_windowtitle);
    }
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite= (Composite) super.createDialogArea(parent);

		initializeDialogUnits(parent);
		setTitle(Messages.SYIspCalculatorDialog_resolvedirectivesdialog_title);
		setMessage(""); //$NON-NLS-1$
		setMessage(NLS.bind(Messages.SYIspCalculatorDialog_resolvedirectivesdialog_message, fDirectivesLabel));

		createClientControls(composite);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
				IIspContextIDs.DIALOG_ISP_WIZARD_RESOLVESELECTION);
		return composite;
	}

	private void createClientControls(Composite parent) {
		int tableWidth, tableHeight;
		// getInt throws NumberFormatException when no value has been stored yet, as on the first
		// opening.
		try {
			tableWidth= fDialogSettings.getInt(KEY_TABLE_WIDTH);
			tableHeight= fDialogSettings.getInt(KEY_TABLE_HEIGHT);
		}
		catch (NumberFormatException e) {
			// Fallback width is 90 characters; the height falls back to 0.
			tableWidth= convertWidthInCharsToPixels(90);
			tableHeight= 0;
		}
		
		Composite composite= new Composite(parent, SWT.NONE);
		GridLayout layout= new GridLayout(1, /* not equal sized */ false);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());

		fTable= new Table(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		fTable.setFont(composite.getFont());
		fTable.setLayout(new GridLayout(1, /* not equal sized */ false));
		
		GridData gd= new GridData(GridData.FILL_BOTH);
		gd.heightHint= tableHeight;
		gd.widthHint= tableWidth;
		fTable.setLayoutData(gd);

		final TableColumn tablePathCol= new TableColumn(fTable, SWT.LEFT, cPathCol);
		addResolutions();
		// Packed after the rows are added, so the column is wide enough for the longest path.
		tablePathCol.pack();
		fTable.setSelection(0, 0);
		// Defaults the result to the first row, so pressing OK without clicking still returns an
		// element; an empty table leaves fElement null.
		if (fTable.getItemCount() > 0) {
			fElement= (SYIspElement) fTable.getItem(0).getData();
		}
		
		fTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem item= (TableItem) e.item;
				fElement= (SYIspElement) item.getData();
			}
		});
	}

	@Override
	protected void okPressed() {
		// Settings are saved before super closes the dialog and disposes the table, since the
		// table's size can no longer be read after that.
		storeWindowSettings();
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		storeWindowSettings();
		super.cancelPressed();
	}

	private void storeWindowSettings() {
		// Nothing is stored if the controls were never created or have already been disposed.
		if (fTable == null) {
			return;
		}
		synchronized (fTable) {
			if (fTable.isDisposed()) {
				return;
			}

			Point size= fTable.getSize();
			fDialogSettings.put(KEY_VALUE_WIDTH, fTable.getColumn(cPathCol).getWidth());
			fDialogSettings.put(KEY_TABLE_HEIGHT, size.y);
			fDialogSettings.put(KEY_TABLE_WIDTH, size.x);
		}
	}
	
	/**
	 * Set when the table is built and on each selection change. It is not cleared on Cancel, so
	 * callers must check the dialog's return code.
	 */
	protected SYIspElement fElement= null;
	public SYIspElement getSelectedElement() {
		return fElement;
	}
	
	/**
	 * With directives [a, b, c], where a has no resolutions and b has two, the loop stops after b:
	 * the table shows b's two paths and c is never asked.
	 */
	private void addResolutions() {
		int idxInfo[]= new int[3];
		List<ISYIspElement> resolutions= new ArrayList<ISYIspElement>();
		final Iterator<IncludeDirective> iter= fDirectives.iterator();
		// take the resolutions of the first directive that has any
		while (iter.hasNext() && resolutions.isEmpty()) {
			IncludeDirective directive= iter.next();
			// findResolutions adds to the shared list, and the loop condition stops as soon as the
			// list is no longer empty.
			fCalculator.findResolutions(directive, resolutions, idxInfo, null);
		}
		
		for (ISYIspElement element : resolutions) {
			TableItem item= new TableItem(fTable, SWT.NONE);
			item.setText(cPathCol, element.getPath());
			item.setData(element);
		}
	}
}
