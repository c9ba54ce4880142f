/*
 * Starts an OSGi framework and both activators once. Each test writes a workspace of two C sources
 * and a few header folders, then opens WRGenerateIncludesWizard in a non-blocking WizardDialog and
 * works it only through its widgets. Pages change through the dialog's own button handlers, and
 * widgets are found by walking the visible control tree. Input is imitated by sending SWT events
 * and then spinning the event loop so the wizard's posted work can finish. setUp resets dialog
 * settings and a preference, and tearDown disposes every shell.
 */
package com.belretec.sa.isp.ui.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belretec.resources.core.substitution.SubstitutionManager;
import com.belretec.sa.isp.core.activator.SAISPCorePlugin;
import com.belretec.sa.isp.ui.activator.ISPUIPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Opens the wizard in a WizardDialog the way a calling plug-in does and works it through its
 * controls, on a workspace folder that each test writes.
 */
public class WRGenerateIncludesWizardTest {

	/**
	 * These are the search-path entries as the wizard renders inc1 and inc3 through the
	 * PRJ_ROOT_DIR variable set in setUp.
	 */
	private static final String INC1= "$(PRJ_ROOT_DIR)/inc1";
	private static final String INC3= "$(PRJ_ROOT_DIR)/inc3";

	@Rule
	public TemporaryFolder fTemp= new TemporaryFolder();

	private final Display fDisplay= Display.getDefault();
	private File fProjectDir;
	private String fBuiltin;
	private SubstitutionManager fSubstitutions;
	private WRGenerateIncludesWizard fWizard;
	private StepDialog fDialog;

	/**
	 * Makes the protected button handlers callable. Blocking on open is turned off, so open
	 * returns at once and the test pumps events itself with spin.
	 */
	private static class StepDialog extends WizardDialog {
		StepDialog(WRGenerateIncludesWizard wizard) {
			super(null, wizard);
			setBlockOnOpen(false);
		}

		void next() {
			nextPressed();
		}

		void back() {
			backPressed();
		}

		void finish() {
			finishPressed();
		}

		void cancel() {
			cancelPressed();
		}
	}

	/**
	 * The activators need a bundle context. A framework found through ServiceLoader is started on
	 * a temporary storage folder, and both activators are started by hand on its context, which
	 * also sets the getDefault instances that setUp uses.
	 */
	@BeforeClass
	public static void startPlugins() throws Exception {
		Map<String, String> config= new HashMap<String, String>();
		config.put("org.osgi.framework.storage", Files.createTempDirectory("isp-osgi").toString());
		Framework framework= ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context= framework.getBundleContext();
		new SAISPCorePlugin().start(context);
		new ISPUIPlugin().start(context);
	}

	@Before
	public void setUp() throws IOException {
		File workspace= fTemp.newFolder("ws");
		System.setProperty("osgi.instance.area", workspace.getPath());
		fProjectDir= new File(workspace, "proj");
		fBuiltin= fTemp.newFolder("builtin").getPath();
		write("proj/.project", "<projectDescription><name>proj</name></projectDescription>");
		// main.c has five includes and util.c repeats one.h, giving one.h two occurrences. two.h
		// lies in inc1 and inc2, three.h only in inc3, and missing.h and sys.h nowhere.
		write("proj/src/main.c", "#include \"one.h\"\n#include \"two.h\"\n#include \"three.h\"\n"
				+ "#include \"missing.h\"\n#include <sys.h>\n");
		write("proj/src/util.c", "#include \"one.h\"\n");
		write("proj/inc1/one.h", "");
		write("proj/inc1/two.h", "");
		write("proj/inc2/two.h", "");
		write("proj/inc3/three.h", "");
		fSubstitutions= new SubstitutionManager();
		fSubstitutions.setVariable("PRJ_ROOT_DIR", fProjectDir.getPath());
		fSubstitutions.setVariable("WS_ROOT_DIR", workspace.getPath());

		// the options of page 1 as on a first opening, and a remembered "yes" to resolving ambiguities
		IDialogSettings settings= ISPUIPlugin.getDefault().getDialogSettings();
		IDialogSettings page1= settings.getSection("unchecked-vars");
		if (page1 == null) {
			page1= settings.addNewSection("unchecked-vars");
		}
		page1.put("hide.systemIncludes", false);
		page1.put("show.inactiveIncludes", false);
		page1.put("hide.inactiveSystemIncludes", true);
		page1.put("hide.followWorkspaceExternalIncludes", false);
		ISPUIPlugin.getDefault().getPreferenceStore().setValue("ambiguous.autoresolve.dialog.popup",
				MessageDialogWithToggle.ALWAYS);
	}

	@After
	public void tearDown() {
		// Disposing every shell, editors included, keeps one test's windows from being found by
		// the next.
		for (Shell shell : fDisplay.getShells()) {
			shell.dispose();
		}
	}

	private void write(String path, String content) throws IOException {
		File file= new File(fProjectDir.getParentFile(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Creates the wizard as a calling plug-in does and opens it on page 1.
	 */
	private void open(Map<String, String> pathToIncludeOption) {
		IProject project= CoreModel.getDefault().getCModel().getCProject("proj").getProject();
		List<IFile> files= new ArrayList<IFile>();
		for (String name : new String[] {"src/main.c", "src/util.c"}) {
			files.addAll(Arrays.asList(ResourcesPlugin.getWorkspace().getRoot()
					.findFilesForLocationURI(new File(fProjectDir, name).toURI())));
		}
		fWizard= new WRGenerateIncludesWizard(project, files, new String[] {"Debug", "Release"},
				new String[] {"Debug"}, fProjectDir.getPath(), fSubstitutions);
		// The builtin folder is the only built-in path. pathToIncludeOption maps a rendered folder
		// to the option text written for it, as the first test does for INC1.
		fWizard.setIncludePaths(null, new String[] {fBuiltin}, null, pathToIncludeOption);
		fDialog= new StepDialog(fWizard);
		// With blocking off, open only shows the shell; spin lets page 1 finish building.
		fDialog.open();
		spin();
	}

	private void openOnPage2() {
		open(null);
		fDialog.next();
		spin();
	}

	/**
	 * Runs the events and the asynchronous work that a user's action started.
	 */
	private void spin() {
		// The loop runs for a fixed 300 ms, dispatching events while there are any and sleeping 10
		// ms otherwise, so work posted in that window gets done. An interrupt ends it early.
		long end= System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end) {
			if (!fDisplay.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private <T extends Control> List<T> controls(Composite parent, Class<T> type) {
		List<T> result= new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			// Only visible controls and their children are collected, which leaves out the
			// controls of hidden pages. The tree and table indexes used below therefore refer to
			// the current page.
			if (child.isVisible()) {
				if (type.isInstance(child)) {
					result.add(type.cast(child));
				}
				if (child instanceof Composite) {
					result.addAll(controls((Composite) child, type));
				}
			}
		}
		return result;
	}

	private Button button(String text) {
		for (Button button : controls(fDialog.getShell(), Button.class)) {
			if (button.getText().equals(text)) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private void press(String text) {
		Button button= button(text);
		// A Selection event alone does not change a check box, so its state is flipped first, as a
		// click would do.
		if ((button.getStyle() & SWT.CHECK) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
		spin();
	}

	private Tree unresolvedTree() {
		// On page 2, the first visible tree lists the unresolved includes and the second lists the
		// search path.
		return controls(fDialog.getShell(), Tree.class).get(0);
	}

	private Tree searchPathTree() {
		return controls(fDialog.getShell(), Tree.class).get(1);
	}

	/**
	 * Returns the texts of the items, expanded, as the user sees them.
	 */
	private static List<String> texts(TreeItem[] items) {
		List<String> result= new ArrayList<String>();
		for (TreeItem item : items) {
			result.add(item.getText());
			// Children are read after an Expand event, so items filled in on expansion are
			// present. Child texts get two leading spaces.
			Event expand= new Event();
			expand.item= item;
			item.getParent().notifyListeners(SWT.Expand, expand);
			item.setExpanded(true);
			for (TreeItem child : item.getItems()) {
				result.add("  " + child.getText());
			}
		}
		return result;
	}

	private TreeItem unresolvedEntry(String label) {
		for (TreeItem group : unresolvedTree().getItems()) {
			group.getText();
			group.setExpanded(true);
			for (TreeItem entry : group.getItems()) {
				// Entry labels carry an occurrence count after the name, so they are matched by
				// prefix.
				if (entry.getText().startsWith(label)) {
					return entry;
				}
			}
		}
		throw new AssertionError("no entry " + label);
	}

	private void select(Tree tree, TreeItem item) {
		tree.setSelection(item);
		tree.notifyListeners(SWT.Selection, new Event());
		spin();
	}

	private void selectSearchPath(String path) {
		for (TreeItem item : searchPathTree().getItems()) {
			if (item.getText().equals(path)) {
				select(searchPathTree(), item);
				return;
			}
		}
		throw new AssertionError("no folder " + path);
	}

	private List<String> searchPath() {
		return Arrays.asList(fWizard.getIncludeSearchPath(true));
	}

	@Test
	public void goesThroughAllPagesToTheIncludeOptions() {
		// INC1 gets -isystem as its option. INC3 has no map entry and is expected with -I on page
		// 3.
		open(Collections.singletonMap(INC1, "-isystem" + INC1));
		fDialog.next();
		spin();
		List<String> labels= new ArrayList<String>();
		for (Label label : controls(fDialog.getShell(), Label.class)) {
			labels.add(label.getText());
		}
		// Five unresolved includes are counted: one.h once although it occurs twice, plus three.h,
		// two.h, missing.h and sys.h.
		assertTrue(labels.contains("5 unresolved includes:"));
		List<String> groups= texts(unresolvedTree().getItems());
		assertTrue(groups.containsAll(Arrays.asList("Unambiguously resolvable (2)", "  \"one.h\" [2 occurrences]",
				"  \"three.h\" [1 occurrence]", "Ambiguously resolvable (1)", "  \"two.h\" [1 occurrence]",
				"Unresolvable (2)", "  \"missing.h\" [1 occurrence]", "  <sys.h> [1 occurrence]")));
		// Eight lines are three group headers and five entries, so no group holds anything else.
		assertEquals(8, groups.size());

		press("&Auto-detect");
		// Auto-detect adds inc1 and inc3 ahead of the builtin folder, which stays last; inc2 is
		// not added.
		assertEquals(Arrays.asList(INC1, INC3, fBuiltin), searchPath());
		TreeItem inc1= searchPathTree().getItem(0);
		assertNotNull(inc1.getImage());
		// Expanded, a search-path folder lists the includes it resolves: one.h and two.h for inc1.
		assertEquals(new HashSet<String>(Arrays.asList(INC1, "  \"one.h\" [2 occurrences]", "  \"two.h\" [1 occurrence]")),
				new HashSet<String>(texts(new TreeItem[] {inc1})));
		// The builtin folder, at index 2, is drawn in dark gray.
		assertEquals(fDisplay.getSystemColor(SWT.COLOR_DARK_GRAY), searchPathTree().getItem(2).getForeground(0));

		fDialog.next();
		spin();
		List<String> options= new ArrayList<String>();
		for (TableItem item : controls(fDialog.getShell(), Table.class).get(0).getItems()) {
			options.add(item.getText());
		}
		// Only the added folders become options, not the builtin one.
		assertEquals(Arrays.asList("-isystem" + INC1, "-I" + INC3), options);
		// Check All selects both build specifications, which getBuildSpecsToApply then returns.
		press("Check &All");
		fDialog.finish();
		assertEquals(Arrays.asList("Debug", "Release"), fWizard.getBuildSpecsToApply());
		assertTrue(fWizard.replace());
		assertArrayEquals(new String[] {"-isystem" + INC1, "-I" + INC3}, fWizard.getIncludeOptions());
	}

	@Test
	public void remembersThePage1OptionsAndHandsThemToTheCalculator() {
		open(null);
		press("Ignore includes in &inactive code");
		Button inactiveSystem= button("Ignore system includes in inactive &code");
		assertTrue(inactiveSystem.isEnabled());
		press("Ignore &system includes <...>");
		assertTrue(inactiveSystem.getSelection());
		// Ignoring system includes checks and disables the inactive-system box.
		assertFalse(inactiveSystem.isEnabled());
		fDialog.next();
		spin();
		// With system includes ignored, only missing.h remains unresolvable on page 2.
		assertTrue(texts(unresolvedTree().getItems()).contains("Unresolvable (1)"));
		fDialog.cancel();

		// On reopening, the choices made before Cancel are shown again.
		open(null);
		assertTrue(button("Ignore &system includes <...>").getSelection());
		assertFalse(button("Ignore includes in &inactive code").getSelection());
	}

	@Test
	public void resolvesOneUnambiguousEntry() {
		openOnPage2();
		select(unresolvedTree(), unresolvedEntry("\"one.h\""));
		press("&Resolve");
		// Resolving one.h alone adds inc1 ahead of the builtin folder and removes its entry from
		// the unresolved tree.
		assertEquals(Arrays.asList(INC1, fBuiltin), searchPath());
		assertFalse(texts(unresolvedTree().getItems()).contains("  \"one.h\" [2 occurrences]"));
	}

	@Test
	public void editsTheSearchPathWithRemoveUpAndDown() {
		openOnPage2();
		press("&Auto-detect");
		selectSearchPath(INC3);
		// Down is disabled for inc3 even though the builtin folder follows it.
		assertFalse(button("&Down").isEnabled());
		press("&Up");
		assertEquals(Arrays.asList(INC3, INC1, fBuiltin), searchPath());
		press("&Down");
		assertEquals(Arrays.asList(INC1, INC3, fBuiltin), searchPath());
		selectSearchPath(INC3);
		press("&Remove");
		assertEquals(Arrays.asList(INC1, fBuiltin), searchPath());
		// Removing inc3 returns three.h to the unresolved tree.
		assertTrue(texts(unresolvedTree().getItems()).contains("  \"three.h\" [1 occurrence]"));
	}

	@Test
	public void keepsTheAddedFoldersWhenGoingBackAndOn() {
		openOnPage2();
		select(unresolvedTree(), unresolvedEntry("\"three.h\""));
		press("&Resolve");
		fDialog.back();
		spin();
		fDialog.next();
		spin();
		// Going back to page 1 and forward again keeps the folder added on page 2 and does not
		// bring three.h back.
		assertEquals(Arrays.asList(INC3, fBuiltin), searchPath());
		assertFalse(texts(unresolvedTree().getItems()).contains("  \"three.h\" [1 occurrence]"));
	}

	@Test
	public void rewritesThePathsAfterTheSubstitutionsChange() {
		openOnPage2();
		press("&Auto-detect");
		// The task is posted before the button is pressed so that it runs while the Substitutions
		// shell is open. It appends an INC definition naming inc1 to the first text field and
		// presses OK.
		fDisplay.asyncExec(() -> {
			for (Shell shell : fDisplay.getShells()) {
				if ("Substitutions".equals(shell.getText())) {
					Text text= controls(shell, Text.class).get(0);
					text.setText(text.getText() + "INC=" + new File(fProjectDir, "inc1").getPath() + "\n");
					for (Button ok : controls(shell, Button.class)) {
						if (ok.getText().equals("OK")) {
							ok.notifyListeners(SWT.Selection, new Event());
						}
					}
				}
			}
		});
		press("Su&bstitutions...");
		// Afterwards inc1 is returned and shown as $(INC), while inc3 keeps its PRJ_ROOT_DIR form.
		assertEquals(Arrays.asList("$(INC)", INC3, fBuiltin), searchPath());
		assertEquals("$(INC)", searchPathTree().getItem(0).getText());
	}

	@Test
	public void showsTheNextOccurrenceEachTime() {
		openOnPage2();
		Tree tree= unresolvedTree();
		select(tree, unresolvedEntry("\"one.h\""));
		press("Show in &Editor");
		// Each press relabels the entry with the ordinal of the occurrence shown, and the files
		// open in shells titled main.c and util.c.
		assertEquals("\"one.h\" [1st of 2 occurrences]", tree.getSelection()[0].getText());
		press("Show in &Editor");
		assertEquals("\"one.h\" [2nd of 2 occurrences]", tree.getSelection()[0].getText());
		List<String> editors= new ArrayList<String>();
		for (Shell shell : fDisplay.getShells()) {
			editors.add(shell.getText());
		}
		assertTrue(editors.containsAll(Arrays.asList("main.c", "util.c")));
	}

	@Test
	public void copiesTheSearchPathAndTheUnresolvedIncludes() {
		openOnPage2();
		select(unresolvedTree(), unresolvedEntry("\"one.h\""));
		press("&Resolve");
		press("&Copy to Clipboard");
		Clipboard clipboard= new Clipboard(fDisplay);
		// Copy to Clipboard writes each search-path folder as -I followed by the quoted path and a
		// space, the builtin folder included.
		assertEquals("-I\"" + INC1 + "\" -I\"" + fBuiltin + "\" ", clipboard.getContents(TextTransfer.getInstance()));

		Event ctrlC= new Event();
		ctrlC.stateMask= SWT.CTRL;
		ctrlC.keyCode= 'c';
		// Ctrl+C on the unresolved tree copies its groups and entries. Only the text before the
		// Unresolvable group is compared, and after resolving one.h it holds three.h alone.
		unresolvedTree().notifyListeners(SWT.KeyUp, ctrlC);
		spin();
		assertEquals("Unambiguously resolvable (1)\n;\"three.h\"\n;;three.h\n",
				((String) clipboard.getContents(TextTransfer.getInstance())).split("Unresolvable")[0]);
		clipboard.dispose();
	}

	@Test
	public void offersEachCandidateInTheContextMenu() {
		openOnPage2();
		Tree tree= unresolvedTree();
		select(tree, unresolvedEntry("\"two.h\""));
		// The Show event makes the menu build its items for the selected entry: one Add item per
		// candidate folder of two.h, plus Add Folder....
		tree.getMenu().notifyListeners(SWT.Show, new Event());
		List<String> labels= new ArrayList<String>();
		MenuItem addInc2= null;
		for (MenuItem item : tree.getMenu().getItems()) {
			labels.add(item.getText());
			if (item.getText().equals("Add $(PRJ_ROOT_DIR)/inc2")) {
				addInc2= item;
			}
		}
		assertTrue(labels.containsAll(Arrays.asList("Add " + INC1, "Add $(PRJ_ROOT_DIR)/inc2", "Add &Folder...")));
		addInc2.notifyListeners(SWT.Selection, new Event());
		spin();
		// Choosing inc2 puts it on the path even though inc1 also holds two.h.
		assertEquals(Arrays.asList("$(PRJ_ROOT_DIR)/inc2", fBuiltin), searchPath());
	}

	@Test
	public void selectsTheNextEntryStartingWithWhatIsTyped() {
		openOnPage2();
		Tree tree= unresolvedTree();
		// Every group is expanded so that the typed keys can reach the entries inside.
		texts(tree.getItems());
		select(tree, tree.getItem(0));
		for (char c : "tw".toCharArray()) {
			Event key= new Event();
			key.character= c;
			tree.notifyListeners(SWT.KeyDown, key);
		}
		// Typing t and then w selects two.h rather than three.h, which shares only the t.
		assertEquals("\"two.h\" [1 occurrence]", tree.getSelection()[0].getText());
	}

	@Test
	public void cancelReleasesTheIndexReadLock() {
		open(null);
		// Opening the wizard holds one read lock on the CDT index, and Cancel gives it back.
		assertEquals(1, CCorePlugin.getReadLockCount());
		fDialog.cancel();
		assertEquals(0, CCorePlugin.getReadLockCount());
	}
}
