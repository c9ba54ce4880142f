/*
 * Builds the page that helps a user assemble an include search path for a C/C++ project. An upper
 * tree lists the include directives the current search path does not resolve yet, in three
 * categories: unambiguously resolvable, ambiguously resolvable and unresolvable. A lower tree
 * lists the search path elements with the directives each one resolves. Every edit (add folder,
 * remove, move, resolve one group, resolve all, variable substitutions) goes to the shared
 * SYIspCalculator in fCalculator, mostly inside the wizard container's progress runnable. Each
 * edit is followed by updateSearchPathControl, setUnresolvedDirectives and updateButtonsEnablement
 * on the UI thread. createControl must run before any handler, and createIspCalculator before
 * anything that uses fCalculator.
 */
package com.belretec.sa.isp.ui;

import com.belretec.resources.core.substitution.SubstitutionManager;
import com.belretec.resources.core.util.Utils;
import com.belretec.resources.ui.substitution.IVariableSubstitutionListener;
import com.belretec.resources.ui.substitution.SubstitutionDialog;
import com.belretec.sa.isp.core.api.ISYIspCalculator;
import com.belretec.sa.isp.core.api.ISYIspConstraint;
import com.belretec.sa.isp.core.api.ISYIspElement;
import com.belretec.sa.isp.core.api.IncludeDirective;
import com.belretec.sa.isp.core.api.SYIspCalculator;
import com.belretec.sa.isp.core.api.SYIspElement;
import com.belretec.sa.isp.ui.activator.ISPUIPlugin;
import com.belretec.sa.isp.ui.activator.SAImageRegistry;
import com.belretec.sa.isp.ui.nls.Messages;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Calculates the different include directives and resolvability.
 */
@SuppressWarnings("restriction")
abstract class SYIspCalculatorGUI implements IVariableSubstitutionListener {

	/**
	 * Icons fetched once at class initialisation from the plug-in's image registry and reused for
	 * every node, so no image is created per tree item.
	 */
	static final Image IMAGE_include= ISPUIPlugin.getDefault().getImage(SAImageRegistry.ICON_Include);
	static final Image IMAGE_unambiguous= ISPUIPlugin.getDefault().getImage(SAImageRegistry.ICON_Unambiguous);
	static final Image IMAGE_ambiguous= ISPUIPlugin.getDefault().getImage(SAImageRegistry.ICON_Ambiguous);
	static final Image IMAGE_unresolvable= ISPUIPlugin.getDefault().getImage(SAImageRegistry.ICON_Unresolvable);

	/**
	 * Rebuilt by setUnresolvedDirectives with one group per distinct full directive name. The
	 * virtual unresolved tree reads these arrays lazily, and getSelectedDirectiveGroups1 hands out
	 * the arrays themselves, so onResolve can tell a whole-category selection apart by reference
	 * comparison.
	 */
	protected GroupOfDirectives[] fUnresolvableDirectives;
	protected GroupOfDirectives[] fUnambiguouslyResolvableDirectives;
	protected GroupOfDirectives[] fAmbiguouslyResolvableDirectives;
	
	/**
	 * These values are stored as the data of the unresolved tree's top-level nodes and as each
	 * group's parent index. The -1 value marks groups built for the search path tree and is also
	 * the placeholder data of a top-level node before its category is known.
	 */
	private static final int cUnambiguouslyResolvableDirectivesIdx= 0;
	private static final int cAmbiguouslyResolvableDirectivesIdx= 1;
	private static final int cUnresolvableDirectivesIdx= 2;
	private static final int cAllDirectivesIdx= -1;

	/**
	 * Mutable holder that lets groupDirectives report the total number of directives it grouped
	 * alongside the array it returns.
	 */
	protected static class IntContainer {
		public int value;
	}

	/**
	 * All directives that share one full name, shown as a single node. Equality and hash use the
	 * name only, so groups of the same name compare equal even when they belong to different
	 * categories or to rebuilt arrays. Ordering puts larger groups first and then sorts by name.
	 */
	private static class GroupOfDirectives implements Comparable<Object>{
		private final String fName;
		private final List<IncludeDirective> fDirectives;
		private boolean fUserInclude;
		private final int fParentGroupIdx;
		
		/**
		 * The list is kept by reference, not copied. fUserInclude ends up true as soon as one
		 * directive is not a system include, which makes getLabel quote the name instead of using
		 * angle brackets.
		 */
		GroupOfDirectives(String name, List<IncludeDirective> directives, int parentGroup) {
			fName= name;
			fDirectives= directives;
			fUserInclude= false;
			fParentGroupIdx= parentGroup;
			for (IncludeDirective directive : directives) {
				if (directive.isSystemInclude()) {
					continue;
				}
				fUserInclude= true;
			}
		}
		
		/**
		 * Every group uses the same include icon, whatever its category.
		 */
		public Image getImage() {
			return IMAGE_include;
		}
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof GroupOfDirectives && ((GroupOfDirectives)obj).fName.equals(fName)) {
				return true;
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			return fName.hashCode();
		}

		public int compareTo(Object o) {
			if (o instanceof GroupOfDirectives) {
				GroupOfDirectives rhs= (GroupOfDirectives) o;
				// The reversed subtraction sorts by descending size. For a group of 5 compared
				// with a group of 2 it gives 2 - 5 = -3, so the larger group comes first; equal
				// sizes fall back to name order.
				int cmp= rhs.fDirectives.size() - fDirectives.size();
				if (cmp != 0) {
					return cmp;
				}
				return fName.compareTo(rhs.fName);
			}
			// Anything that is not a group counts as greater, so groups sort ahead of it.
			return -1;
		}
		public String  getName() {
			return fName;
		}
		public boolean isUserInclude() {
			return fUserInclude;
		}

		/**
		 * Returns the live list given to the constructor; getResolutions, navigateWithInfo and the
		 * clipboard text all read it in this order.
		 */
		List<IncludeDirective> getDirectives() {
			return fDirectives;
		}

		public int getParentGroup() {
			return fParentGroupIdx;
		}
		

	}
	/**
	 * Context-menu action that appends one proposed element to the search path. run executes
	 * onAddPath(element, monitor) in the wizard container and then queues a button refresh.
	 */
	private class AddElementAction extends Action {
		protected final ISYIspElement fElement;

		public AddElementAction(final ISYIspElement element) {
			fElement = element;
			setText(NLS.bind(Messages.SYIspCalculatorDialog_action_add_label, fElement.getPath()));
			setToolTipText(NLS.bind(Messages.SYIspCalculatorDialog_action_add_tooltip, fElement.getPath()));
		}

		@Override
		public void run() {
			try {
				// run(true, true, ...) forks the work off the UI thread and allows cancelling,
				// which is why doOnAddPath posts its widget updates back through asyncExec.
				fWizardPage.getWizard().getContainer().run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						monitor.beginTask(Messages.SYIspCalculatorDialog_waitingResolveISP, IProgressMonitor.UNKNOWN);
						monitor.worked(1);
						onAddPath(fElement, monitor);
						monitor.done();
					}
				});
			} catch (InvocationTargetException e) {
				ISPUIPlugin.getDefault().logError(Messages.SYUIPlugin_internalErrorOccurred, e);
			} catch (InterruptedException e) {
			}
			// Queued rather than called directly: asyncExec runnables execute in posting order, so
			// this refresh runs after the tree updates that doOnAddPath queued during the run.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					updateButtonsEnablement();
				}
			});
		}
	}
	/**
	 * A single instance is shared by both context menus. Each menu builder sets fListIndex before
	 * adding it: 0 targets the unresolved tree and any other value targets the search path tree.
	 */
	private class ShowInEditorAction extends Action {

		/**
		 * Decides which tree's navigation slot run uses; it holds whatever the last menu shown
		 * set.
		 */
		private int fListIndex;

		public ShowInEditorAction() {
			setText(Messages.SYIspCalculatorDialog_action_showInEditor_label);
		}

		void setListIndex(int idx) {
			fListIndex = idx;
		}

		@Override
		public void run() {
			if (fListIndex == 0) {
				onShowInEditor1();
			} else {
				onShowInEditor2();
			}
		}
	}
	/**
	 * Copies only the selected search path elements, formatted as compiler -I options.
	 */
	private class CopySearchPathsAction extends Action {
		public CopySearchPathsAction() {
			setText(Messages.SYIspCalculatorDialog_action_copyclipboard_label);
			setToolTipText(Messages.SYIspCalculatorDialog_action_copyclipboard_tooltip);
		}
		
		@Override
		public void run() {
			onCopySelectedSearchPathsToClipboard();
		}
	}
	/**
	 * Contains the content of the view.
	 */
	private static class IspContentProvider implements ITreeContentProvider {
		/**
		 * Shared empty result for inputs and parents that have no nodes.
		 */
		private static final Object[] NONE= new Object[0];
		/**
		 * Caches the computed groups per search path element so repeated viewer queries do not
		 * regroup. inputChanged clears it, so the cache lives only as long as one input array.
		 */
		private final HashMap<SYIspElement, Object[]> fChildren= new HashMap<SYIspElement, Object[]>();

		/**
		 * Only search path elements have children; group nodes are not SYIspElement and get the
		 * empty array, which makes them leaves.
		 */
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof SYIspElement) {
				SYIspElement parent= (SYIspElement) parentElement;
				Object[] children = fChildren.get(parentElement);
				if (children == null) {
					children= computeChildren(parent);
					fChildren.put(parent, children);
				}
				return children;
			}
			return NONE;

		}

		/**
		 * Collects the directives of each resolved constraint whose current resolver is this very
		 * element, then groups them by full name with the -1 marker and discards the returned
		 * count.
		 */
		private Object[] computeChildren(SYIspElement parent) {
			ArrayList<IncludeDirective> directives = new ArrayList<IncludeDirective>();
			Iterator<ISYIspConstraint> itConstraints = parent.getConstraintsResolved().iterator();
			while (itConstraints.hasNext()) {
				ISYIspConstraint constraint = itConstraints.next();
				// Identity comparison: a constraint counts only for the element that resolves it
				// at present, so a directive appears under one path element even if several could
				// resolve it.
				if (constraint.getCurrentResolver()==parent) {
					directives.addAll(constraint.getDirectives());
				}
			}
			return groupDirectives(directives, cAllDirectivesIdx, new IntContainer());
		}

		/**
		 * No parent links are kept, so the viewer cannot walk up from a group to its element.
		 */
		public Object getParent(Object element) {
			return null;
		}

		/**
		 * Delegates to getChildren, so asking whether a node can expand already computes and
		 * caches its groups.
		 */
		public boolean hasChildren(Object element) {
			if (getChildren(element).length > 0) {
				return true;
			}
			return false;
		}

		/**
		 * The input is the SYIspElement[] set by updateSearchPathControl; each entry becomes a
		 * top-level node, and any other input yields an empty tree.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof SYIspElement[]) {
				return (Object[]) inputElement;
			}
			return NONE;
		}

		public void dispose() {
		}

		/**
		 * Without this clear, a refreshed path list would keep showing groups computed for the
		 * previous resolver state.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			fChildren.clear();
		}
	}

	/**
	 * Renderer and color setup.
	 */
	private class IspLabelProvider extends LabelProvider implements IColorProvider {
		/**
		 * Path elements get a shared image built from a descriptor for that element; any other
		 * node, that is a directive group, gets the include icon.
		 */
		@Override
		public Image getImage(Object element) {
			if (element instanceof SYIspElement) {
				return ISPUIPlugin.getDefault().getSharedImage(new SAIspFolderImageDescriptor((SYIspElement) element));
			}
			return IMAGE_include;
		}

		/**
		 * Groups here use navigation slot 1, so the "nth of m" counter shown is the one advanced
		 * by onShowInEditor2.
		 */
		@Override
		public String getText(Object element) {
			if (element instanceof SYIspElement) {
				return ((SYIspElement) element).getPath();
			}
			if (element instanceof GroupOfDirectives) {
				return getLabel((GroupOfDirectives) element, 1);
			}
			return element.toString();
		}

		/**
		 * Compiler built-in paths are drawn in dark grey, and null keeps the default colour.
		 * Display.getCurrent means this is expected to run on the UI thread.
		 */
		public Color getForeground(Object element) {
			if (element instanceof SYIspElement) {
				if (((SYIspElement) element).isCompilerBuiltin()) {
					return Display.getCurrent()
							.getSystemColor(SWT.COLOR_DARK_GRAY);
				}
			}
			return null;
		}

		public Color getBackground(Object element) {
			return null;
		}

	}

	/**
	 * Navigation state per tree: slot 0 for the unresolved tree, slot 1 for the search path tree.
	 * The object is the group navigated last, and the index is the directive opened last in it;
	 * navigateWithInfo advances the pair and getLabel displays it.
	 */
	private final Object[] fDoubleClickInfoObject= new Object[2];
	private final int[] fDoubleClickInfoIdx= new int[] {-1, -1};
	
	/**
	 * Created in createActions, which runs at the end of createControl.
	 */
	private IAction fAddFolder;
	private ShowInEditorAction fShowInEditorAction;
	private CopySearchPathsAction fCopySearchPathsAction;
	
	private Label fUnresolvedLabel;
	private Button fResolveButton;
	private Button fShowInEditorButton1;
	private Button fUpButton;
	private Button fDownButton;
	private Button fRemoveButton;
	private Button fShowInEditorButton2;
	private Button fSubstitutionsButton;
	private Button fCopyISPButton;

	/**
	 * Set by setProjectOfInterest; createIspCalculator adds it and every project it references,
	 * directly or indirectly.
	 */
	private IProject fProject;
	/**
	 * These options are copied into the calculator only inside createIspCalculator, so changing
	 * them later does not affect an existing calculator.
	 */
	private boolean fIgnoreInactiveCode;
	private boolean fIgnoreSystemIncludes;
	private boolean fIgnoreInactiveSystemIncludes;
	private boolean fFollowWorkspaceExternalIncludes;

	protected final SYIspCalculatorWizardPage fWizardPage;
	/**
	 * Written inside the progress runnable and read after run returns, to produce
	 * createIspCalculator's result.
	 */
	protected boolean fIsCanceled= false;

	/**
	 * Filled from messages in createControl; getLabel picks the singular text for groups of one
	 * directive and the plural text otherwise.
	 */
	private String fOccurenceText= null;
	private String fOccurencesText= null;
	
	/**
	 * Type-ahead state for onKeyDownEvent: characters typed less than one second apart accumulate
	 * into one search prefix.
	 */
	long fLastKeyPressed= 0;
	StringBuffer fSearchFor= new StringBuffer();
	private Button fResolveAllButton;

	/**
	 * Calculator that manages the users search path.
	 */
	protected SYIspCalculator fCalculator;
	
	/**
	 * Recorded by the setters and used only by createIspCalculator: preconfigured, built-in and
	 * hint paths go to setInitialPaths, and user-added ones are appended afterwards one by one.
	 */
	private String[] fBuiltInPaths;
	private String[] fPathHints;
	private String[] fPreconfiguredPaths;
	private String[] fUserAddedPaths;
	private TreeViewer fSearchPathViewer;
	protected TreeViewer fUnresolvedDirectiveViewer;
	/**
	 * Holds the last folder chosen in the directory dialog under the key used by doOnAddPath.
	 */
	private IDialogSettings fDialogSettings;

	protected final SubstitutionManager fSubstitutionsMngr;
	private final SubstitutionDialog fSubstitutionDialog;
	
	/**
	 * Finds or creates this page's dialog settings section, then builds the substitution dialog
	 * with this object as its listener. getShell is abstract and already called here, so a
	 * subclass's override runs before that subclass's own field initialisers.
	 */
	public SYIspCalculatorGUI(SYIspCalculatorWizardPage wizardPage, IProject project,
			SubstitutionManager substitutionManager) {
		fWizardPage= wizardPage;
		IDialogSettings ds= ISPUIPlugin.getDefault().getDialogSettings();
				fDialogSettings= ds.getSection("SYIspCalculatorDialog"); //$NON-NLS-1$
		if (fDialogSettings == null) {
			fDialogSettings= ds.addNewSection("SYIspCalculatorDialog"); //$NON-NLS-1$
		}
		fSubstitutionsMngr= substitutionManager;

		fSubstitutionDialog= new SubstitutionDialog(getShell(), fSubstitutionsMngr, this);
	}
	
	/**
	 * Falls back to the default display when the caller is not on the UI thread, where getCurrent
	 * returns null, for example the clipboard copy thread.
	 */
	Display getDisplay() {
		Display display= Display.getCurrent();
		if (display == null) {
			display= Display.getDefault();
		}
		return display;
	}
	/**
	 * Derives each button's state from the two tree selections and the calculator, and reads every
	 * button field, so it may run only after createControl. Remove, Up and Down switch off as soon
	 * as any selected element is a compiler built-in.
	 */
	protected void updateButtonsEnablement() {
		GroupOfDirectives[] gd= getSelectedDirectiveGroups1();
		boolean groupSelected= false;
		if (gd != null && gd.length > 0) {
			groupSelected= true;
		}
		fResolveButton.setEnabled(groupSelected);
		
		// check that there are actually unresolved nodes under the tree
		Tree tree= fUnresolvedDirectiveViewer != null ? fUnresolvedDirectiveViewer.getTree() : null;
		// A tree counts as non-empty when it holds any top-level item; in the virtual tree that
		// count is the number of non-empty categories set by setUnresolvedDirectives.
		boolean treeEmpty= true;
		if (tree!=null && tree.getItemCount() > 0) {
			TreeItem[] treeItems= tree.getItems();
			for (TreeItem treeItem : treeItems) {
				if (treeItem != null) {
					treeEmpty= false;
				}
			}
		}
		fResolveAllButton.setEnabled(!treeEmpty);

		SYIspElement[] selectedISPElements= getSelectedIspElements();
		boolean compilerPathInvolved= false;
		for (SYIspElement selectedISPElement : selectedISPElements) {
			if (selectedISPElement.isCompilerBuiltin())
				compilerPathInvolved= true;
		}
		fShowInEditorButton1.setEnabled(getSelectedDirectiveGroup1() != null);
		fRemoveButton.setEnabled(!compilerPathInvolved && selectedISPElements.length > 0);
		// Up needs the first selected element to be past position 0. Down checks only the slot
		// after the last selected element: with positions 2 and 3 selected, isUserElement(4) must
		// hold, so Down is off at the end of the list or in front of a compiler built-in.
		fUpButton.setEnabled(!compilerPathInvolved && selectedISPElements.length > 0
				&& selectedISPElements[0].getPosition() > 0);
		fDownButton.setEnabled(!compilerPathInvolved && selectedISPElements.length > 0
				&& isUserElement(selectedISPElements[selectedISPElements.length - 1].getPosition() + 1));

		fShowInEditorButton2.setEnabled(getSelectedObject2() instanceof GroupOfDirectives);
		fCopyISPButton.setEnabled(fCalculator != null && fCalculator.getIncludeSearchPathCount() > 0);
	}

	/**
	 * True only for an index inside the current search path whose element is not a compiler
	 * built-in; an index out of range or a missing calculator gives false.
	 */
	private boolean isUserElement(int i) {
		if (fCalculator == null)
			return false;
		SYIspElement sp[]= fCalculator.getIncludeSearchPath();
		if (i < sp.length && !sp[i].isCompilerBuiltin()) {
			return true;
		}
		return false;
	}

	/**
	 * These setters only record values; they take effect only if they are called before
	 * createIspCalculator.
	 */
	public void setKnownPaths(String[] builtin, String[] hints) {
		fBuiltInPaths= builtin;
		fPathHints= hints;
	}
	public void setPreconfiguredPaths(String[] configuredPaths) {
		fPreconfiguredPaths= configuredPaths;
	}
	public void setNewlyAddedPaths(String[] newlyAddedPaths) {
		fUserAddedPaths= newlyAddedPaths;
	}
	public void setIgnoreInactiveCode(boolean val) {
		fIgnoreInactiveCode= val;
	}
	public void setIgnoreSystemIncludes(boolean val) {
		fIgnoreSystemIncludes= val;
	}
	public void setIgnoreInactiveSystemIncludes(boolean val) {
		fIgnoreInactiveSystemIncludes= val;
	}
	public void setFollowWorkspaceExternalIncludes(boolean val) {
		fFollowWorkspaceExternalIncludes= val;
	}
	/**
	 * The calculator's current ordered search path; fCalculator is null, and this call fails,
	 * until createIspCalculator has run.
	 */
	public SYIspElement[] getIncludeSearchPaths() {
		return fCalculator.getIncludeSearchPath();
	}

	/**
	 * Lays out a two-column grid: each tree on the left with its button column on the right, and
	 * full-width labels between the trees. createActions and updateButtonsEnablement come last
	 * because enablement reads every button created above.
	 */
	protected Control createControl(Composite composite) {
		fOccurenceText= Messages.SYIspCalculatorDialog_occurrence;
		fOccurencesText= Messages.SYIspCalculatorDialog_occurrences;

		final Font font= composite.getFont();
		final Composite composite2= new Composite(composite, SWT.NONE);
		composite2.setFont(font);
		composite2.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite2.setLayout(new GridLayout(2, false));

		fUnresolvedLabel= new Label(composite2, SWT.NONE);
		GridData gd;
		fUnresolvedLabel.setLayoutData(gd= new GridData());
		gd.horizontalSpan= 2;
		fUnresolvedLabel.setFont(font);
		// Shows a zero count until setUnresolvedDirectives computes the real number.
		fUnresolvedLabel.setText(NLS.bind(Messages.SYIspCalculatorDialog_unresolved_labeln, "0")); //$NON-NLS-1$

		// create the unresolved-objects table
		createUnresolvedDirectiveTable(composite2);
		
		// -- resolve/autodetect/showInEditor buttons
		createRhsTopButtons(composite2);
		
		// -- empty label
		Label label = new Label(composite2, SWT.NONE);
		label.setLayoutData(gd = new GridData());
		gd.horizontalSpan = 2;
		
		// -- search path definitions
		label = new Label(composite2, SWT.NONE);
		label.setLayoutData(gd = new GridData());
		gd.horizontalSpan= 2;
		label.setFont(font);
		label.setText(Messages.SYIspCalculatorDialog_searchPath_label);
		
		// create the search-path tree viewer
		createSearchPathTable(composite2);
		
		// create ISP-related buttons (add,remove,up,down,...)
		createRhsButtons(composite2);

		// The context-menu builders use these actions, so they must exist before any menu is
		// shown.
		createActions();
		updateButtonsEnablement();
		
		return composite2;
	}

	/**
	 * Focus goes to the unresolved tree. Enablement is deferred to a later event-loop turn because
	 * getSelectedDirectiveGroup1 ignores a tree that is not yet visible and would report no
	 * selection.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			fUnresolvedDirectiveViewer.getTree().setFocus();
			getDisplay().asyncExec(new Runnable() {
				public void run() {
					updateButtonsEnablement();
				}
			});
		}
	}
	
	/**
	 * Creates the isp calculator.
	 * 
	 * @param index Index of the currently used tu.
	 * @param tuToFollow Parsed translation units based on index.
	 * @return boolean true indicates success. False if canceled (progress bar).
	 */
	protected boolean createIspCalculator(final IIndex index, final IFile[] tuToFollow, final String workingDir) {
		// Collects fProject and every project reachable through its references, replaces
		// fCalculator with a new one, copies the options and path lists into it, then populates it
		// under a progress monitor. With a wizard page, population finishes before this returns
		// and the result reflects cancellation. Without one, the work is only queued on the
		// display, so the returned value does not describe that run.
		HashSet<IProject> relatedProjects= new HashSet<IProject>();
		if (fProject != null) {
			addReferencedProjects(fProject, relatedProjects);
		}
		fCalculator= new SYIspCalculator(fProject, relatedProjects, fSubstitutionsMngr, index, tuToFollow, workingDir);

		fCalculator.setIgnoreInactiveSystemIncludes(fIgnoreInactiveSystemIncludes);
		fCalculator.setIgnoreAllInactiveIncludes(fIgnoreInactiveCode);
		fCalculator.setIgnoreAllSystemIncludes(fIgnoreSystemIncludes);
		fCalculator.setFollowWorkspaceExternalIncludes(fFollowWorkspaceExternalIncludes);

		// Initial paths go in first and user-added paths after them, in the given order; no
		// monitor is passed for these appends.
		fCalculator.setInitialPaths(fPreconfiguredPaths, fBuiltInPaths, fPathHints, null);

		if (fUserAddedPaths != null) {
			for (String path : fUserAddedPaths) {
				fCalculator.appendNewElement(path, null);
			}
		}

		if (fWizardPage != null) {
			try {
				// Reset before each run so a cancellation from an earlier population is not
				// reported again.
				fIsCanceled= false;
				fWizardPage.getWizard().getContainer().run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

						monitor.beginTask(Messages.SYIspCalculatorDialog_waitingISP, IProgressMonitor.UNKNOWN);
						
						monitor.worked(1);
						onPopulateCalculator(monitor);
						
						monitor.done();
						
						// Cancellation is recorded here because InterruptedException is swallowed
						// below, so this flag is what the return value reads.
						fIsCanceled= monitor.isCanceled();
					}
				});
			} catch (InvocationTargetException e) {
				ISPUIPlugin.getDefault().logError(Messages.SYUIPlugin_internalErrorOccurred, e);
			} catch (InterruptedException e) {
				/* ignore */
			}
			
		} else {
			// Used without a wizard: a standalone progress dialog, run later on the UI thread
			// under a busy cursor.
			Display display= Display.getDefault();
			final ProgressMonitorDialog dialog= new ProgressMonitorDialog(getShell());
			display.asyncExec(new Runnable() {
				public void run() {
					BusyIndicator.showWhile(display, new Runnable() {
						public void run() {
							try {
								dialog.run(true, true, new IRunnableWithProgress() {
									public void run(IProgressMonitor monitor) {
										monitor.beginTask(Messages.SYIspCalculatorDialog_waitingISP, IProgressMonitor.UNKNOWN);

										monitor.worked(1);
										onPopulateCalculator(monitor);

										monitor.done();
									}
								});
							} catch (InvocationTargetException e) {
								ISPUIPlugin.getDefault().logError(Messages.SYUIPlugin_internalErrorOccurred, e);
							} catch (InterruptedException e) {
								// handle cancellation
							}
						}
					});
				}
			});
		}

		return !fIsCanceled;
	}

	/**
	 * Iterative depth-first walk over project references. Set.add returning false stops a project
	 * from being expanded twice, so a cycle such as A to B to A ends. A project whose references
	 * cannot be read stays in the set but adds nothing further.
	 */
	private void addReferencedProjects(IProject project, Set<IProject> projects) {
		LinkedList<IProject> workThrough= new LinkedList<IProject>();
		workThrough.add(project);
		while(!workThrough.isEmpty()) {
			IProject prj= workThrough.removeLast();
			if (projects.add(prj)) {
				try {
					workThrough.addAll(Arrays.asList(prj.getReferencedProjects()));
				} catch (CoreException e) {
					// project no longer exists
				}
			}
		}
	}

	/**
	 * Runs on the progress thread: it populates the calculator and then hands the view rebuild to
	 * the UI thread, since SWT widgets may be touched only there.
	 */
	protected void onPopulateCalculator(IProgressMonitor monitor) {
		fCalculator.populate(monitor);
		Display display= Display.getDefault();
		display.asyncExec(new Runnable() {
			public void run() {
				setUnresolvedDirectives();
				Tree tree = fUnresolvedDirectiveViewer.getTree();
				if (tree.getItemCount() > 0) {
					updateButtonsEnablement();
				}
				updateSearchPathControl();
			}
		});
	}

	/**
	 * Multi-select tree about twelve rows high. Selecting refreshes the buttons, default selection
	 * (double-click or Enter) opens the next directive of the selected group, and Ctrl+C copies
	 * the selected paths.
	 */
	private void createSearchPathTable(Composite parent) {
		Tree tree = new Tree(parent, SWT.MULTI | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 300;
		data.heightHint = tree.getItemHeight() * 12;
		tree.setLayoutData(data);
		tree.setFont(parent.getFont());

		fSearchPathViewer = new TreeViewer(tree);
		fSearchPathViewer.setContentProvider(new IspContentProvider());
		fSearchPathViewer.setLabelProvider(new IspLabelProvider());

		tree.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				updateButtonsEnablement();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				onShowInEditor2();
			}
		});

		// context menu
		MenuManager manager= new MenuManager();
		// The menu is emptied before each showing, so onContextMenuAboutToShow2 rebuilds it for
		// the current selection.
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager m) {
				onContextMenuAboutToShow2(m);
			}
		});
		Menu menu = manager.createContextMenu(tree);
		tree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// stateMask must equal CTRL exactly, so a chord with more modifiers, such as
				// Ctrl+Shift+C, does not copy.
				if (e.stateMask == SWT.CTRL && e.keyCode == 'c') {
					onCopySelectedSearchPathsToClipboard();
				}
			};
		});
		tree.setMenu(menu);
	}

	/**
	 * Button column beside the search path tree, with empty labels as spacers between the
	 * add/remove/substitute, up/down and show/copy clusters. The copy button here copies the whole
	 * search path, unlike Ctrl+C and the context menu, which copy only the selection.
	 */
	private void createRhsButtons(Composite parent) {
		Composite buttonGroup= new Composite(parent, SWT.NULL);
		GridLayout layout= new GridLayout();
		layout.marginHeight= 0;
		layout.marginWidth= 0;
		buttonGroup.setLayout(layout);
		buttonGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
		buttonGroup.setFont(parent.getFont());

		Button addFolderButton= createPushButton(buttonGroup, Messages.SYIspCalculatorDialog_button_addFolder_label);
		addFolderButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				onAddPath();
			}
		});

		fRemoveButton= createPushButton(buttonGroup, Messages.common_removeButton_label);
		fRemoveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				onRemovePath();
			}
		});

		fSubstitutionsButton= createPushButton(buttonGroup, Messages.SYIspCalculatorDialog_button_substitute_label);
		fSubstitutionsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				onShowSubstitutions();
			}
		});

		Label emptyLabel= new Label(buttonGroup, SWT.NONE);
		emptyLabel.setLayoutData(new GridData());
		
		fUpButton= createPushButton(buttonGroup, Messages.common_upButton_label);
		fUpButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				handleMove(ISYIspCalculator.BACKWARDS);
			}
		});

		fDownButton= createPushButton(buttonGroup, Messages.common_downButton_label);
		fDownButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				handleMove(ISYIspCalculator.FORWARD);
			}
		});

		emptyLabel= new Label(buttonGroup, SWT.NONE);
		emptyLabel.setLayoutData(new GridData());

		fShowInEditorButton2= createPushButton(buttonGroup, Messages.SYIspCalculatorDialog_button_showInEditor_label);
		fShowInEditorButton2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				onShowInEditor2();
			}
		});

		fCopyISPButton= createPushButton(buttonGroup, Messages.SYIspCalculatorDialog_action_copyclipboard_label);
		fCopyISPButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				onCopySearchPathsToClipboard();
			}
		});

	}
	/**
	 * Button column beside the unresolved tree: resolve the selection, resolve all, and show in
	 * editor.
	 */
	private void createRhsTopButtons(Composite parent) {
		Composite buttonGroup= new Composite(parent, SWT.NULL);
		GridLayout layout= new GridLayout();
		layout.marginHeight= 0;
		layout.marginWidth= 0;
		buttonGroup.setLayout(layout);
		buttonGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
		buttonGroup.setFont(parent.getFont());

		fResolveButton= createPushButton(buttonGroup, Messages.SYIspCalculatorDialog_button_resolve_label);
		fResolveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				onResolve();
			}
		});

		fResolveAllButton= createPushButton(buttonGroup, Messages.SYIspCalculatorDialog_button_autodetect_label);
		fResolveAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				onResolveAll();
			}
		});

		Label emptyLabel= new Label(buttonGroup, SWT.NONE);
		emptyLabel.setLayoutData(new GridData());

		fShowInEditorButton1= createPushButton(buttonGroup, Messages.SYIspCalculatorDialog_button_showInEditor_label);
		fShowInEditorButton1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				onShowInEditor1();
			}
		});	
	}
	/**
	 * The tree is SWT.VIRTUAL, so items carry no data until SWT asks for it through SetData and
	 * Expand events. Both events go to onUnresolvedDirectiveTableEvent, which fills in label, icon
	 * and child count from the category arrays. The tree allows a single selection and is about
	 * six rows high.
	 */
	private void createUnresolvedDirectiveTable(Composite parent) {
		Tree unresolvedDirectiveViewerTree= new Tree(parent, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.SINGLE | SWT.BORDER);
		fUnresolvedDirectiveViewer= new TreeViewer(unresolvedDirectiveViewerTree);

		GridData data= new GridData(GridData.FILL_BOTH);
		data.widthHint = 200;
		data.heightHint= unresolvedDirectiveViewerTree.getItemHeight() * 6;
		data.horizontalSpan= 1;
		unresolvedDirectiveViewerTree.setLayoutData(data);
		unresolvedDirectiveViewerTree.setFont(parent.getFont());

		unresolvedDirectiveViewerTree.setHeaderVisible(false);
		unresolvedDirectiveViewerTree.setLinesVisible(false);
		
		unresolvedDirectiveViewerTree.addListener(SWT.SetData, new Listener() {
			public void handleEvent(Event event) {
				onUnresolvedDirectiveTableEvent(event);
			}
		});
		unresolvedDirectiveViewerTree.addListener(SWT.Expand, new Listener() {
			public void handleEvent(Event event) {
				onUnresolvedDirectiveTableEvent(event);
			}
		});

		unresolvedDirectiveViewerTree.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				updateButtonsEnablement();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				onShowInEditor1();
			}
		});

		// keyboard event listener
		unresolvedDirectiveViewerTree.addListener(SWT.KeyDown, new Listener() {
			// Key-down drives the type-ahead search over group names.
			public void handleEvent(Event event) {
				onKeyDownEvent(event);
			}
		});
		
		// handle copy to clipboard event
		unresolvedDirectiveViewerTree.addListener(SWT.KeyUp, new Listener() {
			// The clipboard text is built on a separate thread that synchronises on fCalculator;
			// the clipboard itself is written later on the display thread.
			public void handleEvent(Event event) {
				if (event.stateMask == SWT.CTRL && event.keyCode == 'c') {
					new Thread() {
						@Override
						public void run() {
							onCopyUnresolvedToClipboard();
						}
					}.start();
				}
			}
		});
		
		// context menu
		MenuManager manager= new MenuManager();
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager m) {
				onContextMenuAboutToShow1(m);
			}
		});
		Menu menu = manager.createContextMenu(unresolvedDirectiveViewerTree);
		unresolvedDirectiveViewerTree.setMenu(menu);
	}

	/**
	 * Layout is left to the subclass hook, so each host can size its buttons its own way.
	 */
	private Button createPushButton(Composite parent, String buttonText) {
		Button button= new Button(parent, SWT.PUSH);
		button.setFont(parent.getFont());
		button.setText(buttonText);
		setButtonLayoutData(button);
		return button;
	}
	
	/**
	 * Called once per push button from createPushButton while the controls are built.
	 */
	protected abstract void setButtonLayoutData(Button button);

	/**
	 * The actions are created once and reused each time a context menu is rebuilt.
	 */
	private void createActions() {
		fAddFolder = new Action(Messages.common_addFolderButton_label) {
			@Override
			public void run() {
				onAddPath();
			}
		};
		fAddFolder.setDescription(Messages.SYIspCalculatorDialog_button_addFolder_description);
		fAddFolder.setToolTipText(Messages.SYIspCalculatorDialog_button_addFolder_tooltip);

		fShowInEditorAction = new ShowInEditorAction();
		fCopySearchPathsAction= new CopySearchPathsAction();
	}
	/**
	 * Shows a busy cursor while the folder dialog and the append that follows run on the UI
	 * thread.
	 */
	protected void onAddPath() {
		BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
			public void run() {
				doOnAddPath();
			}
		});
	}
	
	/**
	 * Also called from the constructor, before the subclass has finished initialising.
	 */
	protected abstract Shell getShell();

	/**
	 * Appends the given path as a new search path element inside a progress run; the argument must
	 * be a String, because of the cast.
	 */
	private class ResolveRunnableWithProgress implements IRunnableWithProgress {
		private Object fObject = null;

		ResolveRunnableWithProgress(Object arg) {
			fObject = arg;
		}

		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

			monitor.beginTask(Messages.SYIspCalculatorDialog_waitingResolveISP, IProgressMonitor.UNKNOWN);

			monitor.worked(1);
			fCalculator.appendNewElement((String)fObject, monitor);

			monitor.done();
		}
	}
	/**
	 * Opens the directory dialog at the last used folder; if the dialog returns null, nothing
	 * changes. The chosen path is normalised through File and Utils.slashify, appended in the
	 * wizard container, and remembered. The matching element is then looked up and selected.
	 * fWizardPage must be non-null.
	 */
	protected void doOnAddPath() {
		String lastUsedPath = fDialogSettings.get("Folder.lastUsedPath"); //$NON-NLS-1$
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		dialog.setMessage(Messages.common_folderDialog_message);
		dialog.setFilterPath(lastUsedPath);
		String result = dialog.open();
		if (result != null) {
			// canonicalize path
			result= Utils.slashify(new File(result).toString());
			
			// the long version of the method, enable on progress bar, and set substitution variables
			try {
				// A cancel or failure here still falls through: the folder is remembered and the
				// views are rebuilt either way.
				fWizardPage.getWizard().getContainer().run(true, true, new ResolveRunnableWithProgress(result));
			} catch (InvocationTargetException e) {
				ISPUIPlugin.getDefault().logError(Messages.SYUIPlugin_internalErrorOccurred, e);
			} catch (InterruptedException e) {
			}
			
			fDialogSettings.put("Folder.lastUsedPath", result); //$NON-NLS-1$
			updateSearchPathControl();
			
			SYIspElement[] searchPaths= getIncludeSearchPaths();
			Set<ISYIspElement> resultsToSelect= new HashSet<ISYIspElement>();
			
			for (SYIspElement searchPath : searchPaths) {
				// updateSearchPathControl has just refreshed element paths with the same
				// substitution manager, so comparing against the substituted form of the chosen
				// folder matches how elements now read.
				final String substitutedSelection= fSubstitutionsMngr.substitute(result);
				if (searchPath.getPath().equals(substitutedSelection)){
					resultsToSelect.add(searchPath);
					// Stops at the first match, so at most one element is selected.
					break;
				}
			}
			selectSearchPathResults(resultsToSelect);
			setUnresolvedDirectives();
			updateButtonsEnablement();
		}
	}
	
	/**
	 * Called from AddElementAction inside a progress run, off the UI thread; it delegates to
	 * doOnAddPath.
	 */
	protected void onAddPath(ISYIspElement element, IProgressMonitor monitor) {
		doOnAddPath(element, monitor);
	}
	
	/**
	 * Appends the element and recomputes indirect constraints on the calling thread, then queues
	 * the view rebuild on the UI thread. The element is selected only when substitution leaves its
	 * path unchanged; otherwise the selection is cleared.
	 */
	protected void doOnAddPath(final ISYIspElement element, final IProgressMonitor monitor) {
		fCalculator.appendElement(element, monitor);
		fCalculator.recomputeIndirectConstraints(monitor);
		// re-populate the tree control
		Display display= Display.getDefault();
		display.asyncExec(new Runnable() {
			public void run() {
				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					public void run() {
						updateSearchPathControl();
						Set<ISYIspElement> resultsToSelect= new HashSet<ISYIspElement>();
						final String substitutedSelection= fSubstitutionsMngr.substitute(element.getPath());
						if (element.getPath().equals(substitutedSelection)){
							resultsToSelect.add(element);
						}

						selectSearchPathResults(resultsToSelect);
						setUnresolvedDirectives();
					}
				});
			}
		});
	}

	/**
	 * d is FORWARD or BACKWARDS. Each element's position is read fresh before its move, and
	 * indirect constraints are recomputed after every move that succeeds, without a progress
	 * monitor.
	 */
	protected void handleMove(int d) {
		SYIspElement[] selectedElements= getSelectedIspElements();
		if (selectedElements != null) {
			if (selectedElements.length > 1) {
				// we need to make multi-move where the relative order is not broken
				if (d == ISYIspCalculator.BACKWARDS) {
					// Backward moves go first to last and forward moves last to first, so an
					// element never lands on a selected neighbour that has not moved yet. For
					// example, positions 3 and 4 moved forward become 4 and 5: 4 moves to 5 first,
					// then 3 moves to 4.
					for (int i = 0; i < selectedElements.length; i++) {
						if (fCalculator.moveElement(selectedElements[i].getPosition(), d, null)) {
							fCalculator.recomputeIndirectConstraints(null);
						}
					}
				} else {
					for (int i = selectedElements.length - 1; i >= 0; i--) {
						if (fCalculator.moveElement(selectedElements[i].getPosition(), d, null)) {
							fCalculator.recomputeIndirectConstraints(null);
						}
					}
				}
			} else {
				if (fCalculator.moveElement(selectedElements[0].getPosition(), d, null)) {
					fCalculator.recomputeIndirectConstraints(null);
				}
			}
			updateSearchPathControl();
			updateButtonsEnablement();
		}
	}
	
	/**
	 * Removes each selected element by its current position, recomputes indirect constraints once
	 * under progress, and then selects the element now sitting at the lowest removed position, so
	 * the selection stays close to where it was.
	 */
	protected void onRemovePath() {
		int selectionIndex= 0;
		SYIspElement[] selectedElements= getSelectedIspElements();
		if (selectedElements != null && selectedElements.length > 0) {
			selectionIndex= selectedElements[0].getPosition();
			for (SYIspElement selectedElement : selectedElements) {
				int pos= selectedElement.getPosition();
				// Tracks the lowest selected position, which becomes the index to reselect after
				// removal.
				selectionIndex= StrictMath.min(selectionIndex, pos);
				fCalculator.removeElement(pos, null);
			}
			try {
				fWizardPage.getWizard().getContainer().run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						monitor.beginTask(Messages.SYIspCalculatorDialog_waitingResolveISP, IProgressMonitor.UNKNOWN);

						monitor.worked(1);
						fCalculator.recomputeIndirectConstraints(monitor);

						monitor.done();
					}
				});
			} catch (InvocationTargetException e) {
				ISPUIPlugin.getDefault().logError(Messages.SYUIPlugin_internalErrorOccurred, e);
			} catch (InterruptedException e) {
			}
		}

		updateSearchPathControl();
		SYIspElement[] searchPaths= getIncludeSearchPaths();
		Set<ISYIspElement> resultsToSelect= new HashSet<ISYIspElement>();
		
		// If the lowest removed position is now past the end, for example when the last element
		// was removed, nothing is selected.
		if (searchPaths.length > 0 && selectionIndex < searchPaths.length) {
			resultsToSelect.add(searchPaths[selectionIndex]);
			selectSearchPathResults(resultsToSelect);
		}
		setUnresolvedDirectives();
		updateButtonsEnablement();
	}
	
	/**
	 * Keeps only path elements and drops group nodes; the result is an empty array, not null, when
	 * nothing matches.
	 */
	private SYIspElement[] getSelectedIspElements() {
		ArrayList<SYIspElement> result = new ArrayList<SYIspElement>();
		ISelection selection = fSearchPathViewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss= (IStructuredSelection)selection;
			List<?> elems= ss.toList();
			for (Object selectedObject : elems) {
				if (selectedObject instanceof SYIspElement) {
					result.add((SYIspElement) selectedObject);
				}
			}
		}
		return result.toArray(new SYIspElement[result.size()]);
	}
	
	/**
	 * The single group node selected in the unresolved tree, or null for a category node, for no
	 * selection, or when the tree is disposed or hidden.
	 */
	private GroupOfDirectives getSelectedDirectiveGroup1() {
		if (fUnresolvedDirectiveViewer != null) {
			Tree tree = fUnresolvedDirectiveViewer.getTree();
			if (!tree.isDisposed() && tree.isVisible()) {
				TreeItem[] items = tree.getSelection();
				if (items.length > 0) {
					if (items[0].getData() != null
							&& items[0].getData() instanceof GroupOfDirectives) {
						return (GroupOfDirectives) items[0].getData();
					}
				}
			}
		}
		return null;
	}

	/**
	 * A selected category node returns the category array itself, the same reference onResolve
	 * compares against; a selected group returns a one-element array; anything else returns an
	 * empty array.
	 */
	protected GroupOfDirectives[] getSelectedDirectiveGroups1() {
		// first, check top-level tree node selection
		if (fUnresolvedDirectiveViewer != null) {
			Tree tree = fUnresolvedDirectiveViewer.getTree();
			if (!tree.isDisposed() && tree.isVisible()) {
				TreeItem[] items = tree.getSelection();
				if (items.length > 0) {
					if (items[0].getData() != null) {
						if (items[0].getParentItem() == null) {
							// Top-level data is always an Integer here, because
							// onUnresolvedDirectiveTableEvent sets a category index or -1; -1
							// matches no branch and ends in the empty result.
							int idx= (Integer) items[0].getData();
							if (idx == cUnambiguouslyResolvableDirectivesIdx) {
								return fUnambiguouslyResolvableDirectives;
							}
							else if (idx == cAmbiguouslyResolvableDirectivesIdx) {
								return fAmbiguouslyResolvableDirectives;
							}
							else if (idx == cUnresolvableDirectivesIdx) {
								return fUnresolvableDirectives;
							}
						} else if (items[0].getData() instanceof GroupOfDirectives) {
								return new GroupOfDirectives[] {(GroupOfDirectives)items[0].getData()};
						}
					}
				}
			}
		}
		return new GroupOfDirectives[0];
	}

	/**
	 * First selected node of the search path tree, either an SYIspElement or a group, or null when
	 * nothing is selected.
	 */
	private Object getSelectedObject2() {
		ISelection selection = fSearchPathViewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss= (IStructuredSelection)selection;
			if (!ss.isEmpty()) {
				return ss.getFirstElement();
			}
		}
		return null;
	}

	private GroupOfDirectives getSelectedDirectiveGroup2() {
		Object selectedObject= getSelectedObject2();
		if (selectedObject instanceof GroupOfDirectives) {
			return (GroupOfDirectives) selectedObject;
		}
		return null;
	}

	/**
	 * Carries one public mutable field, used to pass a value into or out of code run on the
	 * display thread through syncExec or asyncExec.
	 */
	private abstract class ResolveRunnable implements Runnable {
		public Object fObject;

		public ResolveRunnable(Object object) {
			fObject= object;
		}
	}
	
	/**
	 * Confirms bulk resolving of ambiguous directives. While the preference key is absent, an
	 * OK/Cancel dialog with a remember toggle is shown, and OK proceeds; MessageDialogWithToggle
	 * records the choice under the key when the toggle is set. Once a value is stored, only ALWAYS
	 * proceeds, and any other stored value cancels without asking.
	 */
	private boolean checkAmbiguousResolveOK() {
		IPreferenceStore store= ISPUIPlugin.getDefault().getPreferenceStore();
		boolean hasPrefs= store.contains("ambiguous.autoresolve.dialog.popup"); //$NON-NLS-1$
		if (!hasPrefs) {
			// Open Ok/Cancel dialog with 'remember-my-response' toggle
			Dialog dialog= MessageDialogWithToggle.openOkCancelConfirm(
				getShell(), 
				Messages.SYIspCalculatorDialog_resolveconfirm_title, Messages.SYIspCalculatorDialog_resolveconfirm_message, 
				null, false, store, "ambiguous.autoresolve.dialog.popup"); //$NON-NLS-1$
			
			if (dialog.getReturnCode() == IDialogConstants.OK_ID) {
				return true;
			}
			return false;
		}
		String decision= store.getString("ambiguous.autoresolve.dialog.popup"); //$NON-NLS-1$
		if (decision.equals(MessageDialogWithToggle.ALWAYS)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Tries the group's directives in order and stops at the first one that yields candidates, so
	 * every result comes from a single directive. idxInfo is scratch space passed to the
	 * calculator and then discarded. An empty group, or one whose directives all fail, returns an
	 * empty list.
	 */
	protected List<ISYIspElement> getResolutions(final GroupOfDirectives ud, IProgressMonitor monitor) {
		final int[] idxInfo= new int[3];
		final List<ISYIspElement> resolutions= new ArrayList<ISYIspElement>();
		List<IncludeDirective> directives= ud.getDirectives();
		Iterator<IncludeDirective> iter= directives.iterator();
		while (iter.hasNext() && resolutions.isEmpty()) {
			IncludeDirective directive = iter.next();
			fCalculator.findResolutions(directive, resolutions, idxInfo, monitor);
		}
		return resolutions;
	}
	
	/**
	 * The case is chosen from the selection before any background work. Unresolvable groups open
	 * the folder dialog and then still continue to the bulk path. A whole ambiguous category needs
	 * confirmation first. A single ambiguous group opens a chooser and returns. All other
	 * selections go to the bulk path below.
	 */
	protected void onResolve() {
		final GroupOfDirectives[] gd= getSelectedDirectiveGroups1();
		if (gd.length > 0) {
			int parentGroup = gd[0].getParentGroup();
			// Every group in one array comes from a single groupDirectives call and shares its
			// parent index, so the first group stands for the whole selection.
			if (parentGroup == cUnresolvableDirectivesIdx) {
				// unresolvable group selected, open file dialog
				onAddPath();
			} else {
				/*
				 * if we are selecting from any group other than the
				 * ambiguous, or if we've selected a single item inside
				 * ambiguous group, then the "quick pick" is valid. Otherwise,
				 * give a dialog with 'remember-my-choice' toggle.
				 */
				if (gd == fAmbiguouslyResolvableDirectives) {
					// Reached only when the whole ambiguous category node is selected, because
					// only then does the selection return that same array.
					if (!checkAmbiguousResolveOK()) {
						return;
					}
				} else if (parentGroup == cAmbiguouslyResolvableDirectivesIdx) {
					// The chosen element is appended through AddElementAction.run, which starts
					// its own progress operation; cancelling the dialog or choosing nothing
					// changes nothing.
					SYIspResolverSelectionDialog dlg= new SYIspResolverSelectionDialog(getShell(), fCalculator, gd[0].getDirectives(), getLabel(gd[0]));
					int open= dlg.open();
					if (open == Window.OK) {
						SYIspElement element= dlg.getSelectedElement();
						if (element != null) {
							AddElementAction action= new AddElementAction(element);
							action.run();
						}
					}
					return;
				}
			}
		}
		
		if (fWizardPage != null) {
			try {
				// Bulk path, running forked: for each group, the first candidate is appended
				// unless this run already added it, and the loop stops early on cancel. The tree
				// rebuild is queued only if something was added.
				fWizardPage.getWizard().getContainer().run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						monitor.beginTask(Messages.SYIspCalculatorDialog_waitingResolveISP, IProgressMonitor.UNKNOWN);

						monitor.worked(1);

						ResolveRunnable runnable= new ResolveRunnable(null) {
							@Override
							public void run() {
								fObject= getSelectedDirectiveGroups1();
							}
						};
						// syncExec blocks the worker until the UI thread has read the selection,
						// so ud is set before it is used.
						Display.getDefault().syncExec(runnable);
						final GroupOfDirectives[] ud= (GroupOfDirectives[]) runnable.fObject;

						if (ud.length > 0) {
							boolean bIsGroup= false;
							if (ud != fUnambiguouslyResolvableDirectives && ud != fAmbiguouslyResolvableDirectives
									&& ud == fUnresolvableDirectives) {
								bIsGroup= true;
							}

							if (!bIsGroup) {
								final Set<ISYIspElement> newElems= new HashSet<ISYIspElement>();
								
								for (GroupOfDirectives element : ud) {
									List<ISYIspElement> resolutions= getResolutions(element, monitor);
									if (!resolutions.isEmpty()) {
										ISYIspElement newElem= resolutions.get(0);
										// newElems uses the elements' equals and hashCode, so two
										// groups proposing the same element append it only once.
										if (!newElems.contains(newElem)) {
											newElems.add(newElem);
											fCalculator.appendElement(resolutions.get(0), monitor);
										}
									}
									if (monitor.isCanceled()) {
										break;
									}
								}
								
								// re-populate the tree control
								if (newElems.size() > 0) {
									Display display= Display.getDefault();
									display.asyncExec(new Runnable() {
										public void run() {
											BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
												public void run() {
													updateSearchPathControl();
													selectSearchPathResults(newElems);
													setUnresolvedDirectives();
												}
											});
										}
									});
								}
							} else if (ud != fUnresolvableDirectives) {
								updateSearchPathControl();
								setUnresolvedDirectives();
							}
						}
						monitor.done();
					}
				});
			} catch (InvocationTargetException e) {
				ISPUIPlugin.getDefault().logError(Messages.SYUIPlugin_internalErrorOccurred, e);
			} catch (InterruptedException e) {
			}
			updateButtonsEnablement();
		} else {
			// Without a wizard page the bulk path does nothing besides this assertion, which fires
			// only when assertions are enabled.
			assert false : "Not implemented"; //$NON-NLS-1$
		}
	}
	
	/**
	 * Asks for confirmation first if the unresolved tree shows an ambiguous category. The
	 * calculator then resolves every constraint inside the container, and the new resolvers it
	 * returns are selected after both views are rebuilt. Errors are printed and the refresh still
	 * runs.
	 */
	protected void onResolveAll() {
		if (containsMultipleIncludePathsGroup()) {
			if (!checkAmbiguousResolveOK()) {
				return;
			}
		}
		final Set<ISYIspElement> newResolvers= new HashSet<ISYIspElement>();
		try {
			fWizardPage.getWizard().getContainer().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.SYIspCalculatorDialog_waitingResolveISP, IProgressMonitor.UNKNOWN);
					
					monitor.worked(1);
					
					// newResolvers is filled on the worker thread and read on the UI thread only
					// after run has returned.
					newResolvers.addAll(fCalculator.resolveAllConstraints(monitor));
					
					monitor.done();
				}
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		updateSearchPathControl();
		selectSearchPathResults(newResolvers);
		setUnresolvedDirectives();
		updateButtonsEnablement();
	}
	
	/**
	 * Scans the visible tree's top-level nodes for one carrying the ambiguous category index; a
	 * hidden or disposed tree reports false.
	 */
	private boolean containsMultipleIncludePathsGroup() {
		Tree tree = fUnresolvedDirectiveViewer.getTree();
		TreeItem[] items= null;
		if (!tree.isDisposed() && tree.isVisible()) {
			items = tree.getItems();
			for (TreeItem treeItem : items) {
				if ((Integer)treeItem.getData() == cAmbiguouslyResolvableDirectivesIdx) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Opens the next directive of the selected group using slot 0.
	 */
	protected void onShowInEditor1() {
		navigateWithInfo(getSelectedDirectiveGroup1(), 0);
		Tree tree = fUnresolvedDirectiveViewer.getTree();
		if (tree.getSelectionCount() > 0) {
			// clearAll(true) drops the virtual items' data, so SetData regenerates the labels with
			// the updated counter.
			tree.clearAll(true);
			tree.redraw();
		}
	}

	/**
	 * Repeated calls on the same group open its directives in turn and wrap around: a group of 3
	 * opens 0, 1, 2, 0 on successive calls. A different group, or null, restarts at 0 next time.
	 * Groups match by name, so a header keeps its counter after the arrays are rebuilt.
	 */
	private void navigateWithInfo(GroupOfDirectives ud, int idx) {
		if (ud != null) {
			if (ud.equals(fDoubleClickInfoObject[idx])) {
				fDoubleClickInfoIdx[idx]++;
			}
			else {
				fDoubleClickInfoIdx[idx]= 0;
			}
			List<IncludeDirective> directives = ud.getDirectives();
			int size= directives.size();
			if (size != 0) {
				// Wraps around once the end is passed, and also when the group shrank since the
				// previous call.
				if (fDoubleClickInfoIdx[idx] >=  size) {
					fDoubleClickInfoIdx[idx]= 0;
				}
				IncludeDirective directive= directives.get(fDoubleClickInfoIdx[idx]);
				SYOpenDirectiveInEditorAction nav= new SYOpenDirectiveInEditorAction(true);
				nav.setIncludeDirective(directive);
				nav.run();
			}
		}
		fDoubleClickInfoObject[idx]= ud;
	}

	/**
	 * Uses slot 1 for the search path tree, and refresh(true) redraws the labels so the new
	 * counter shows.
	 */
	protected void onShowInEditor2() {
		navigateWithInfo(getSelectedDirectiveGroup2(), 1);
		fSearchPathViewer.refresh(true);
	}
	
	protected void onShowSubstitutions() {
		fSubstitutionDialog.open();
	}

	/**
	 * Substitution listener callback; a null dialog is ignored. The calculator reapplies
	 * substitutions and then both views are rebuilt from it.
	 */
	public void onUpdateSubstitution(SubstitutionDialog dialog) {
		if (dialog == null) {
			return;
		}
		fCalculator.updateSubstitutions();
		updateSearchPathControl();
		setUnresolvedDirectives();
	}

	/**
	 * Fills a virtual item on demand. Top-level nodes exist only for non-empty categories, in the
	 * fixed order unambiguous, ambiguous, unresolvable. A child node takes its group from the
	 * array its parent's data selects. Each event also recomputes button enablement.
	 */
	protected void onUnresolvedDirectiveTableEvent(Event event) {
		Tree tree= (Tree) event.widget;
		if (!tree.isDisposed()) {
			TreeItem item= (TreeItem) event.item;
			TreeItem parentItem= item.getParentItem();
			if (parentItem == null) {
				// top-level group
				int idx= tree.indexOf(item);
				// Counts non-empty categories until the count reaches the node's index. With only
				// the ambiguous and unresolvable categories non-empty, index 0 maps to ambiguous
				// (resolvableType becomes 0 at the second check) and index 1 maps to unresolvable.
				int resolvableType= -1;
				boolean done= false;
				// Placeholder data so a node that matches no category still holds an Integer,
				// which later code unboxes.
				item.setData(cAllDirectivesIdx);
				
				// unambiguous
				if (!done) {
					int nItems= fUnambiguouslyResolvableDirectives != null
							? fUnambiguouslyResolvableDirectives.length : 0;
					if (nItems > 0) {
						resolvableType++;
					}
					// The matched node stores its category index as data and its number of groups
					// as child count; SWT then asks for each child through SetData.
					if (idx == resolvableType) {
						item.setText(0, NLS.bind(Messages.SYIspCalculatorDialog_unresolvedtree_unambiguous, nItems));
						item.setImage(0, IMAGE_unambiguous);
						item.setData(cUnambiguouslyResolvableDirectivesIdx);
						item.setItemCount(nItems);
						done= true;
					}
				}

				// ambiguous
				if (!done) {
					int nItems= fAmbiguouslyResolvableDirectives != null
							? fAmbiguouslyResolvableDirectives.length : 0;
					if (nItems > 0) {
						resolvableType++;
					}
					if (idx == resolvableType) {
						item.setText(0, NLS.bind(Messages.SYIspCalculatorDialog_unresolvedtree_ambiguous, nItems));
						item.setImage(0, IMAGE_ambiguous);
						item.setData(cAmbiguouslyResolvableDirectivesIdx);
						item.setItemCount(nItems);
						done= true;
					}
				}

				// unresolvable
				if (!done) {
					int nItems= fUnresolvableDirectives != null
							? fUnresolvableDirectives.length : 0;
					if (nItems > 0) {
						resolvableType++;
					}
					if (idx == resolvableType) {
						item.setText(0, NLS.bind(Messages.SYIspCalculatorDialog_unresolvedtree_unresolvable, nItems));
						item.setImage(0, IMAGE_unresolvable);
						item.setData(cUnresolvableDirectivesIdx);
						item.setItemCount(nItems);
						done= true;
					}
				}
			} else {
				// item under group node - get parent's array and set apropriate details
				int index= parentItem.indexOf(item);
				int parentIdx= (Integer)parentItem.getData();
				GroupOfDirectives[] directives= null;
				GroupOfDirectives ur= null;
				if (parentIdx == cUnambiguouslyResolvableDirectivesIdx) {
					directives= fUnambiguouslyResolvableDirectives;
				} else if (parentIdx == cAmbiguouslyResolvableDirectivesIdx) {
					directives= fAmbiguouslyResolvableDirectives;
				} else if (parentIdx == cUnresolvableDirectivesIdx) {
					directives= fUnresolvableDirectives;
				}
				if (directives != null && index >= 0 && index < directives.length) {
					ur= directives[index];
				}
				if (ur != null){
					item.setData(ur);
					// Children here use slot 0, so their counter reflects onShowInEditor1
					// navigation.
					item.setText(0, getLabel(ur, 0));
					item.setImage(0, ur.getImage());
				} else {
					item.setText(0, ""); //$NON-NLS-1$
					item.setImage(0, null);
					item.setData(null);
				}
			}
		}
		// Runs on every SetData and Expand event, so enablement follows the lazily filled nodes.
		updateButtonsEnablement();
	}
	
	/**
	 * Renders the group name the way it appears in an include: quoted when any directive in it is
	 * a user include, angle brackets otherwise. For example, a group a.h with only system includes
	 * shows as <a.h>.
	 */
	protected String getLabel(GroupOfDirectives gd) {
		String name= gd.getName();
		boolean userinclude= gd.isUserInclude();
		StringBuffer buf= new StringBuffer(name.length() + 9);
		buf.append(userinclude ? '\"' : '<');
		buf.append(name);
		buf.append(userinclude ? '\"' : '>');
		return buf.toString();
	}
	/**
	 * Appends the directive count in brackets. For the group last navigated in this list, it shows
	 * the position instead: a group of 4 whose second directive was opened last shows "2nd of 4"
	 * followed by the plural occurrence text. The singular text is used only when the group has
	 * exactly one directive.
	 */
	protected String getLabel(GroupOfDirectives gd, int listIdx) {
		int n= 0;        
		if (gd.equals(fDoubleClickInfoObject[listIdx])) {
			n= fDoubleClickInfoIdx[listIdx] + 1;
		}
		
		int size= gd.getDirectives().size();
		StringBuffer buf= new StringBuffer(50);
		buf.append(" ["); // separator //$NON-NLS-1$
		if (n > 0) {
	        append_nth_of_m( n, size, buf);
		} else {
			buf.append(size);
		}
		buf.append(" "); //$NON-NLS-1$
		if (size == 1) {
			buf.append(fOccurenceText);
		} else {
			buf.append(fOccurencesText);
		}
		buf.append(']');
		return getLabel(gd) + buf.toString();
	}
	
	/**
	 * Writes n with its English ordinal suffix, then " of " and m.
	 */
	private static void append_nth_of_m(int n, int m, StringBuffer buf) {
        buf.append(n);
        // Numbers whose tens digit is 1 map to case 0 and take "th"; otherwise the last digit
        // picks "st", "nd" or "rd". So 2 gives 2nd, 12 gives 12th, 112 gives 112th and 122 gives
        // 122nd.
        switch (n % 100 / 10 == 1 ? 0 : n % 10) {
        case 1: 
        	buf.append("st"); //$NON-NLS-1$ 
        	break;
        case 2: 
        	buf.append("nd"); //$NON-NLS-1$ 
        	break;
        case 3:         
        	buf.append("rd"); //$NON-NLS-1$ 
        	break;
        default:         
        	buf.append("th"); //$NON-NLS-1$ 
        	break;
        }
        buf.append(" of "); //$NON-NLS-1$ 
        buf.append(m);
    }

	/**
	 * Rebuilt at each showing: one add action per candidate element of the selected group, looked
	 * up synchronously with no monitor, then a separator, a group marker named additions, the
	 * add-folder action, and show-in-editor set to slot 0.
	 */
	protected void onContextMenuAboutToShow1(IMenuManager mm) {
		GroupOfDirectives ud= getSelectedDirectiveGroup1();
		if (ud != null) {
			List<ISYIspElement> resolutions= getResolutions(ud, null);
			for (ISYIspElement element : resolutions) {
				mm.add(new AddElementAction(element));
			}
		}
		mm.add(new Separator());
		mm.add(new GroupMarker("additions")); //$NON-NLS-1$
		mm.add(fAddFolder);
		fShowInEditorAction.setListIndex(0);
		mm.add(fShowInEditorAction);
	}
	
	/**
	 * Show-in-editor appears only when a group is selected, and is set to slot 1; the copy action
	 * is always added.
	 */
	protected void onContextMenuAboutToShow2(IMenuManager mm) {
		Object selectedObj= getSelectedObject2();
		if (selectedObj instanceof GroupOfDirectives) {
			fShowInEditorAction.setListIndex(1);
			mm.add(fShowInEditorAction);
		}
		mm.add(fCopySearchPathsAction);
	}

	/**
	 * Type-ahead. Keys with no character, or with exactly Alt or exactly Ctrl held, are ignored.
	 * On a match the key is consumed. On no match the prefix is dropped, and identifier characters
	 * are still consumed while others, such as space, reach the tree.
	 */
	protected void onKeyDownEvent(Event event) {
		if (event.character == 0 || event.stateMask == SWT.ALT
				|| event.stateMask == SWT.CTRL) {
			return;
		}
		char c= event.character;
		long now= System.currentTimeMillis();
		// For example, "s" then "t" less than 1000 ms apart searches for "st"; after a longer
		// pause, "t" starts a new prefix.
		if (now - fLastKeyPressed > 1000) {
			fSearchFor.setLength(0);
		}
		fLastKeyPressed= now;
		fSearchFor.append(c);
		if (selectNextWithPrefix(fSearchFor.toString())) {
			event.doit= false;
		}
		// do not search for unexpected characters like space or arrow keys
		else {
			fSearchFor.setLength(0);
			if (!Character.isIdentifierIgnorable(c)
					&& Character.isJavaIdentifierPart(c)) {
				event.doit= false;
			}
		}
	}

	/**
	 * Runs on the thread started by the Ctrl+C listener. It reads the category arrays while
	 * holding fCalculator's lock, which setUnresolvedDirectives also takes when it replaces them.
	 * The categories are written in tree order.
	 */
	void onCopyUnresolvedToClipboard() {
		final StringBuffer sUnresolved = new StringBuffer();
		synchronized (fCalculator) {
			GroupOfDirectives[] groupOfDirectives = fUnambiguouslyResolvableDirectives;
			int nItems= groupOfDirectives != null ? groupOfDirectives.length : 0;
			String label = NLS.bind(Messages.SYIspCalculatorDialog_unresolvedtree_unambiguous, nItems);
			evalDirectives(groupOfDirectives, label, sUnresolved);
			groupOfDirectives = fAmbiguouslyResolvableDirectives;
			nItems= groupOfDirectives != null ? groupOfDirectives.length : 0;
			label = NLS.bind(Messages.SYIspCalculatorDialog_unresolvedtree_ambiguous, nItems);
			evalDirectives(groupOfDirectives, label, sUnresolved);
			groupOfDirectives = fUnresolvableDirectives;
			nItems= groupOfDirectives != null ? groupOfDirectives.length : 0;
			label = NLS.bind(Messages.SYIspCalculatorDialog_unresolvedtree_unresolvable, nItems);
			evalDirectives(groupOfDirectives, label, sUnresolved);
		}
		
		// SWT clipboards must be created on the display thread, so the finished text is handed
		// over through asyncExec.
		getDisplay().asyncExec(new ResolveRunnable(sUnresolved) {
			@Override
			public void run() {
				Clipboard clipboard = new Clipboard(getDisplay());
				TextTransfer textTransfer = TextTransfer.getInstance();
				clipboard.setContents(new String[] {((StringBuffer)fObject).toString()},
						new Transfer[] { textTransfer });
				clipboard.dispose();
			}
		});
	}

	/**
	 * Appends one category: a heading line, then a line of ";" plus the group label for each
	 * group, then a line of ";;" plus the full name for each directive in it. A null or empty
	 * category appends nothing.
	 */
	private void evalDirectives(GroupOfDirectives[] groupOfDirectives, String label,
			final StringBuffer sUnresolved) {
		int nItems= groupOfDirectives != null ? groupOfDirectives.length : 0;
		if (nItems > 0) {
			sUnresolved.append(label);
			sUnresolved.append("\n"); //$NON-NLS-1$
			if (groupOfDirectives != null) {
				for (GroupOfDirectives groupOfDirective : groupOfDirectives) {
					sUnresolved.append(";"); //$NON-NLS-1$
					sUnresolved.append(getLabel(groupOfDirective));
					sUnresolved.append("\n"); //$NON-NLS-1$
					List<IncludeDirective> directives= groupOfDirective.getDirectives();
					for (IncludeDirective directive : directives) {
						sUnresolved.append(";;"); //$NON-NLS-1$
						sUnresolved.append(directive.getFullName());
						sUnresolved.append("\n"); //$NON-NLS-1$
					}
				}
			}
		}
	}

	/**
	 * Returns the item following the given one, moving up to the parent's
	 * next sibling when the given item is the last child.
	 */
	private TreeItem getNextInParentOf(TreeItem item) {
		// Climbs as many levels as needed through recursion; the last top-level item yields null,
		// which ends a search.
		TreeItem resultItem = null;
		TreeItem parentItem = item.getParentItem();
		if (parentItem != null) {
			int idx = parentItem.indexOf(item);
			if (idx < parentItem.getItemCount() - 1) {
				resultItem = parentItem.getItem(idx + 1);
			} else {
				resultItem = getNextInParentOf(parentItem);
			}
		} else {
			Tree tree = fUnresolvedDirectiveViewer.getTree();
			int idx = tree.indexOf(item);
			if (idx < tree.getItemCount() - 1) {
				resultItem = tree.getItem(idx + 1);
			}
		}
		return resultItem;
	}

	/**
	 * Depth-first walk starting after the last selected item, or at the first top-level item when
	 * nothing is selected. A node with children is expanded and its first child visited next;
	 * otherwise the walk moves to the next item up the chain. Only group nodes are tested, against
	 * their first directive's name, ignoring case. The first match is selected; at the end the
	 * walk returns false without wrapping.
	 */
	private boolean selectNextWithPrefix(String prefix) {
		int prefixLength= prefix.length();
		Tree tree= fUnresolvedDirectiveViewer.getTree();
		TreeItem[] items = tree.getSelection();
		TreeItem item= null;
		boolean bFound= false;
		if (items.length > 0) {
			item= items[items.length-1];
		}
		do {
			if (item != null) {
				// Expanding a virtual node raises an Expand event, which fills in its children's
				// count and data before they are tested.
				if (item.getItemCount() > 0) {
					item.setExpanded(true);
					item= item.getItem(0);
				} else {
					item = getNextInParentOf(item);
				}
			} else if (tree.getItemCount() > 0) {
				// select the first tree item
				item= tree.getItem(0);
			}
			// see if the item is correct
			if (item != null) {
				Object data = item.getData();
				if (data != null && data instanceof GroupOfDirectives){
					List<IncludeDirective> directives= ((GroupOfDirectives)data).getDirectives();
					if (!directives.isEmpty()) {
						IncludeDirective s= directives.get(0);
						String name = s.getName();
						if (name.length() >= prefixLength 
								&& name.substring(0, prefixLength).equalsIgnoreCase(prefix)) {
							bFound= true;
						}
					}
				}
			}
			// continue in depth
		} while (item != null && !bFound);
		if (item != null) {
			tree.setSelection(item);
			updateButtonsEnablement();
			return true;
		}
		return false;
	}

	/**
	 * Rebuilds the three category arrays from the calculator under its lock and updates the
	 * summary label, then resets the virtual tree. The label counts distinct names, that is
	 * groups, not raw directives; occurrencesCount is overwritten by each grouping and never read.
	 * This touches widgets, so it must run on the UI thread.
	 */
	protected void setUnresolvedDirectives() {
		synchronized (fCalculator) {
			IntContainer occurrencesCount= new IntContainer();
			fUnresolvableDirectives= groupDirectives(fCalculator.getUnresolvableDirectives(), cUnresolvableDirectivesIdx, occurrencesCount);
			int iDirectivesCount= fUnresolvableDirectives.length;
	
			fUnambiguouslyResolvableDirectives= groupDirectives(fCalculator.getUnambiguoslyResolvableDirectives(), cUnambiguouslyResolvableDirectivesIdx, occurrencesCount);
			iDirectivesCount+=fUnambiguouslyResolvableDirectives.length;
	
			fAmbiguouslyResolvableDirectives= groupDirectives(fCalculator.getAmbiguoslyResolvableDirectives(), cAmbiguouslyResolvableDirectivesIdx, occurrencesCount);
			iDirectivesCount+=fAmbiguouslyResolvableDirectives.length;
	
			// For example, 2 unresolvable names plus 1 ambiguous name give 3 and the plural label;
			// 0 and 1 have their own messages.
			if (iDirectivesCount <= 0){
				fUnresolvedLabel.setText(NLS.bind(Messages.SYIspCalculatorDialog_unresolved_label0, 0));
			} else if (iDirectivesCount == 1){
				fUnresolvedLabel.setText(NLS.bind(Messages.SYIspCalculatorDialog_unresolved_label1, String.valueOf(iDirectivesCount)));
			} else {
				fUnresolvedLabel.setText(NLS.bind(Messages.SYIspCalculatorDialog_unresolved_labeln, String.valueOf(iDirectivesCount)));
			}	
			Tree tree= fUnresolvedDirectiveViewer.getTree();
			if (!tree.isDisposed()) {
				tree.clearAll(true);
			}
			int nParentNodes= 0;
			if (fUnambiguouslyResolvableDirectives.length > 0) {
				nParentNodes++;
			}
			if (fAmbiguouslyResolvableDirectives.length > 0) {
				nParentNodes++;
			}
			if (fUnresolvableDirectives.length > 0) {
				nParentNodes++;
			}
			// Setting the count after clearAll makes SWT request fresh data for every top-level
			// node through SetData.
			tree.setItemCount(nParentNodes);
			updateButtonsEnablement();
		}
	}

	/**
	 * Buckets directives by full name, keeping input order inside each bucket; the array order
	 * follows HashMap iteration and is not sorted. The count is reset and then set to the total
	 * number grouped: input a.h, b.h, a.h gives two groups of sizes 2 and 1 and a count of 3.
	 * Empty input gives an empty array and 0.
	 */
	static GroupOfDirectives[] groupDirectives(Collection<IncludeDirective> input, int parentGroupIdx, IntContainer directivesCount) {
		Map<String, List<IncludeDirective>> namesToDirectives= new HashMap<String, List<IncludeDirective>>();
		for (IncludeDirective directive : input) {
			String name= directive.getFullName();
			List<IncludeDirective> lst= namesToDirectives.get(name);
			if (lst == null) {
				lst= new LinkedList<IncludeDirective>();
				namesToDirectives.put(name, lst);
			}
			lst.add(directive);
		}
		GroupOfDirectives[] directives= new GroupOfDirectives[namesToDirectives.size()];
		int i= 0;
		directivesCount.value= 0;
		for (Map.Entry<String, List<IncludeDirective>> entry : namesToDirectives.entrySet()) {
			directives[i++]= new GroupOfDirectives(entry.getKey(), entry.getValue(), parentGroupIdx);
			directivesCount.value += entry.getValue().size();
		}
		return directives;
	}
	
	/**
	 * Refreshes each element's displayed path through the substitution manager, then sets the
	 * array as new viewer input, which clears the content provider's cache so the children are
	 * regrouped.
	 */
	protected void updateSearchPathControl() {
		SYIspElement[] searchPath= getIncludeSearchPaths();
		for (SYIspElement element : searchPath) {
			element.updatePath(fSubstitutionsMngr);
		}
		fSearchPathViewer.setInput(searchPath);
	}

	/**
	 * An empty set clears the selection in the search path tree.
	 */
	protected void selectSearchPathResults(Set<ISYIspElement> elementsToSelect) {
		fSearchPathViewer.setSelection(new StructuredSelection(elementsToSelect.toArray(new ISYIspElement[elementsToSelect.size()])));
	}

	/**
	 * Formats each path as -I, the quoted path and a space. For example, elements /a and /b give
	 * -I"/a" -I"/b" with a trailing space.
	 */
	private void onCopySearchPathsToClipboard(SYIspElement[] elements) {
		StringBuffer sSearchPath = new StringBuffer();
		for (SYIspElement element : elements) {
			sSearchPath.append("-I\"" + element.getPath() + "\" "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Clipboard clipboard = new Clipboard(getDisplay());
		TextTransfer textTransfer = TextTransfer.getInstance();
		clipboard.setContents(new String[] { sSearchPath.toString() },
				new Transfer[] { textTransfer });
		clipboard.dispose();
	}
	
	/**
	 * Copies the whole search path in calculator order, regardless of selection.
	 */
	protected void onCopySearchPathsToClipboard() {
		onCopySearchPathsToClipboard(fCalculator.getIncludeSearchPath());
	}
	
	/**
	 * Copies only the selected path elements; selected group nodes are skipped.
	 */
	protected void onCopySelectedSearchPathsToClipboard() {
		onCopySearchPathsToClipboard(getSelectedIspElements());
	}
	
	/**
	 * Null until createIspCalculator has run; each call of that method replaces the instance.
	 */
	public SYIspCalculator getCalculator() {
		return fCalculator;
	}
	/**
	 * Must be set before createIspCalculator to matter; with null, no referenced projects are
	 * collected and the calculator receives a null project.
	 */
	public void setProjectOfInterest(IProject project) {
		fProject= project;
	}
}
