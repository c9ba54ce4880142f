/*
 * Shows a read-only list of generated include options, a checkable list of build specs and a
 * Replace/Merge choice for storing those options. createControl builds every widget, so it must
 * run before setIncludeOptions, getCheckedBuildSpecs or getReplaceIncludes, which all read those
 * widgets. The owning wizard pushes the options in with setIncludeOptions and reads the checked
 * specs and the replace flag back at finish. A dialog settings section for the page is looked up
 * or created when the control is built.
 */
package com.belretec.sa.isp.ui;

import com.belretec.sa.isp.ui.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class WRStoreGeneratedIncludesPage extends WizardPage
{
    /**
     * The key is the class's toString result, the word "class" plus the fully qualified name, so
     * this page gets its own section in the shared dialog settings.
     */
    private static final String KEY_storeSection = WRStoreGeneratedIncludesPage.class.toString();

    private IDialogSettings fDialogSettings;

    private Button fReplace;

    private Button fMerge;

    private Table fBuildSpecList;

    private Table fSearchPathList;


    /**
     * Every entry becomes one row of the build spec table, in array order.
     */
    private final String[] fAvailableBuildSpecs;

    /**
     * Rows whose text is contained in this list (by equals) start out checked.
     */
    private final List<String> fApplyToAllBuildSpecs;

    protected WRStoreGeneratedIncludesPage(String pageName, String[] buildSpecs, List<String> applyToBuildSpecs)
    {
        super(pageName);

        fAvailableBuildSpecs = buildSpecs;
        fApplyToAllBuildSpecs = applyToBuildSpecs;
    }

    @Override
    public void createControl(final Composite parent)
    {
        Composite container;

        initializeDialogUnits(parent);

        // Reuse the section saved by an earlier run, or create it the first time the page is
        // opened.
        fDialogSettings = getDialogSettings().getSection(KEY_storeSection);
        if (fDialogSettings == null)
        {
            fDialogSettings = getDialogSettings().addNewSection(KEY_storeSection);
        }

        container = new Composite(parent, SWT.NONE);
        container.setFont(parent.getFont());
        // Two columns: the labels, the search path table and the blank row span both, while the
        // build spec table takes the first column and its button group the second.
        container.setLayout(new GridLayout(2, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        {
            Label desc;
            GridData gd;

            desc = new Label(container, SWT.NONE);
            desc.setText(Messages.SYIspCalculatorDialog_storePage_includePaths);
            desc.setLayoutData(gd = new GridData());
            gd.horizontalSpan = 2;

            createSearchPathList(container);

            // This empty label fills the first cell of a row, and the next label spans two
            // columns, so it wraps to a new row, leaving a blank spacer row.
            new Label(container, SWT.NONE);

            desc = new Label(container, SWT.NONE);
            desc.setText(Messages.WRStoreGeneratedIncludesPage_checkElementsList_header);
            desc.setLayoutData(gd = new GridData());
            gd.horizontalSpan = 2;
        }

        createBuildSpecList(container);
        createBuildSpecButtons(container);

        {
            Composite radioGroup;
            GridData gd;

            // A blank full-width row separates the build spec table from the radio group.
            new Label(container, SWT.NONE).setLayoutData(gd = new GridData());
            gd.horizontalSpan = 2;

            radioGroup = new Composite(container, SWT.BORDER);
            radioGroup.setLayout(new GridLayout());
            radioGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            fReplace = new Button(radioGroup, SWT.RADIO);
            fReplace.setText(Messages.WRStoreGeneratedIncludesPage_replaceButton_label);
            // Replace is the default, so getReplaceIncludes returns true unless the user picks
            // Merge.
            fReplace.setSelection(true);
            fMerge = new Button(radioGroup, SWT.RADIO);
            fMerge.setText(Messages.WRStoreGeneratedIncludesPage_mergeButton_label);
        }

        setControl(container);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(),
                        IIspContextIDs.ISP_WIZARD_PAGE3);
    }

    @Override
    public void setVisible(boolean visible)
    {
        updateScopeEnablements();

        super.setVisible(visible);

        // The search path table exists only once createControl has run, which the wizard does
        // before showing a page.
        fSearchPathList.setFocus();
    }

    /**
     * The Check All button is returned, but no caller in this class uses the returned value.
     */
    private Button createBuildSpecButtons(Composite container)
    {
        Composite buttonGroup;
        Button enableAll;
        Button disableAll;

        buttonGroup = new Composite(container, SWT.NONE);
        buttonGroup.setFont(container.getFont());
        buttonGroup.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_FILL));
        {
            GridLayout layout = new GridLayout();
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            buttonGroup.setLayout(layout);
        }

        enableAll = createButton(buttonGroup, SWT.PUSH, Messages.WRStoreGeneratedIncludesPage_button_checkAll_label);
        setButtonLayoutData(enableAll);

        enableAll.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                onEnableAll(true);
            }
        });

        disableAll = createButton(buttonGroup, SWT.PUSH, Messages.WRStoreGeneratedIncludesPage_button_uncheckAll_label);
        setButtonLayoutData(disableAll);

        disableAll.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                onEnableAll(false);
            }
        });

        return enableAll;
    }

    /**
     * Sets the check mark of every row to the same state; getCheckedBuildSpecs reads these marks
     * later.
     */
    protected void onEnableAll(final boolean enable)
    {
        for (TableItem item : fBuildSpecList.getItems())
        {
            item.setChecked(enable);
        }
    }

    private Button createButton(Composite parent, int type, String label)
    {
        Button button = new Button(parent, type);

        button.setText(label);
        button.setFont(parent.getFont());

        return button;
    }

    private void createBuildSpecList(Composite parent)
    {
        // SINGLE limits selection to one row, but the CHECK style lets any number of rows be
        // checked independently of the selection.
        fBuildSpecList = new Table(parent, SWT.SINGLE | SWT.CHECK | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL
                        | SWT.FULL_SELECTION);

        fBuildSpecList.setFont(parent.getFont());
        {
            GridData gd = new GridData(GridData.FILL_BOTH);
            gd.widthHint = 250;
            gd.heightHint = 100;
            fBuildSpecList.setLayoutData(gd);
        }

        for (String buildSpec : fAvailableBuildSpecs)
        {
            TableItem item = new TableItem(fBuildSpecList, SWT.NONE);
            item.setText(buildSpec);
            // showItem scrolls the table to each pre-checked row in turn, so when several are
            // checked the last one in array order ends up visible.
            if (fApplyToAllBuildSpecs.contains(buildSpec))
            {
                item.setChecked(true);
                fBuildSpecList.showItem(item);
            }
        }
    }

    private void createSearchPathList(Composite parent)
    {
        // Without CHECK or selection handling the table only displays options, and the widget
        // background colour makes it look non-editable.
        fSearchPathList = new Table(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

        fSearchPathList.setFont(parent.getFont());
        {
            GridData gd = new GridData(GridData.FILL_BOTH);
            gd.horizontalSpan = 2;
            gd.widthHint = 300;
            gd.heightHint = 180;
            fSearchPathList.setLayoutData(gd);
        }
        fSearchPathList.setBackground(fSearchPathList.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    }

    private void updateScopeEnablements()
    {
    }

    /**
     * Clears all rows first, so repeated calls replace rather than append; each option goes into
     * column 0 of its own row.
     */
    public void setIncludeOptions(String[] options)
    {
        fSearchPathList.removeAll();
        for (String option : options)
        {
            TableItem item = new TableItem(fSearchPathList, SWT.NONE);
            item.setText(0, option);
        }
    }

    /**
     * Builds a new list each call, holding the texts of the checked rows in table order; it is
     * empty when nothing is checked.
     */
    public List<String> getCheckedBuildSpecs()
    {
        List<String> result = new ArrayList<String>();

        for (TableItem item : fBuildSpecList.getItems())
        {
            if (item.getChecked())
            {
                result.add(item.getText());
            }
        }

        return result;
    }

    /**
     * True means Replace is selected; false means Merge.
     */
    public boolean getReplaceIncludes()
    {
        return fReplace.getSelection();
    }
}
