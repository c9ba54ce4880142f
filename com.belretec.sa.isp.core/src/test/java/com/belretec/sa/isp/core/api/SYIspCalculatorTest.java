/*
 * Writes a workspace of C sources and headers into a temporary folder and drives SYIspCalculator
 * the way the wizard does. populate creates, configures and scans a calculator for the given
 * sources. Each test then reads how the include directives are sorted, adds, moves or removes
 * search-path elements, and checks the rendered folder paths. Tests that need referenced projects
 * or linked folders write their own .project file before calling populate.
 */
package com.belretec.sa.isp.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belretec.resources.core.substitution.SubstitutionManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the calculator the way the wizard does, on a workspace folder written by each test.
 */
public class SYIspCalculatorTest {

	@Rule
	public TemporaryFolder fTemp= new TemporaryFolder();

	private File fWorkspace;
	private File fProject;
	private final SubstitutionManager fSubstitutions= new SubstitutionManager();

	@Before
	public void setUp() throws IOException {
		fWorkspace= fTemp.newFolder("ws");
		fProject= new File(fWorkspace, "proj");
		// The instance area decides where the workspace root lies, so projects looked up by name
		// resolve to the folders written under this temporary one.
		System.setProperty("osgi.instance.area", fWorkspace.getPath());
		// These variables let the calculator write project folders as $(PRJ_ROOT_DIR)/... and
		// other workspace folders as $(WS_ROOT_DIR)/..., as the assertions expect.
		fSubstitutions.setVariable("PRJ_ROOT_DIR", fProject.getPath());
		fSubstitutions.setVariable("WS_ROOT_DIR", fWorkspace.getPath());
		// main.c hides commented.h in a block comment and string.h in a string literal continued
		// by a backslash-newline. commented.h exists under inc3, so finding it would change the
		// results. beside.h lies next to main.c.
		write("proj/src/main.c",
				"#include \"one.h\"\n"
				+ "#include \"two.h\"\n"
				+ "#include \"missing.h\"\n"
				+ "#include \"beside.h\"\n"
				+ "/* #include \"commented.h\" */\n"
				+ "const char *s= \"\\\n#include <string.h>\";\n"
				+ "#include <sys.h>\n");
		write("proj/src/beside.h", "");
		// one.h includes nested.h, which only inc3 holds, so nested.h is seen only once inc1 is on
		// the search path. two.h lies in both inc1 and inc2.
		write("proj/inc1/one.h", "#include \"nested.h\"\n");
		write("proj/inc1/two.h", "");
		write("proj/inc2/two.h", "");
		write("proj/inc3/nested.h", "");
		write("proj/inc3/commented.h", "");
	}

	private void write(String path, String content) throws IOException {
		File file= new File(fWorkspace, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The references argument is inserted verbatim as <project> elements naming referenced
	 * projects, and the links argument as <link> elements for linked resources.
	 */
	private void writeProject(String name, String references, String links) throws IOException {
		write(name + "/.project", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<projectDescription>\n\t<name>" + name
				+ "</name>\n\t<projects>" + references + "</projects>\n\t<linkedResources>" + links
				+ "</linkedResources>\n</projectDescription>\n");
	}

	private IProject project(String name) {
		return CoreModel.getDefault().getCModel().getCProject(name).getProject();
	}

	/**
	 * Creates and populates the calculator as SYIspCalculatorGUI.createIspCalculator does.
	 */
	private SYIspCalculator populate(boolean ignoreSystem, boolean followExternal, String[] builtins, String[] hints,
			String... files) throws Exception {
		// A default description is written only when none exists, so a test that wrote its own
		// with references or links keeps it.
		if (!new File(fProject, ".project").exists()) {
			writeProject("proj", "", "");
		}
		IProject project= project("proj");
		Set<IProject> related= new HashSet<IProject>();
		related.add(project);
		// The set passed as related projects holds the project itself plus every project it
		// references.
		related.addAll(Arrays.asList(project.getReferencedProjects()));
		List<IFile> resources= new ArrayList<IFile>();
		for (String file : files) {
			// Each file-system path is mapped to the workspace files at that location; a path
			// outside the workspace adds nothing.
			resources.addAll(Arrays.asList(ResourcesPlugin.getWorkspace().getRoot()
					.findFilesForLocationURI(new File(fWorkspace, file).toURI())));
		}
		SYIspCalculator calc= new SYIspCalculator(project, related, fSubstitutions,
				CCorePlugin.getIndexManager().getIndex(CoreModel.getDefault().getCModel().getCProject("proj")),
				resources.toArray(new IFile[resources.size()]), fProject.getPath());
		// ignoreSystem sets both system-include switches together. Inactive includes are always
		// ignored here.
		calc.setIgnoreInactiveSystemIncludes(ignoreSystem);
		calc.setIgnoreAllInactiveIncludes(true);
		calc.setIgnoreAllSystemIncludes(ignoreSystem);
		calc.setFollowWorkspaceExternalIncludes(followExternal);
		// Built-in folders end up behind the added folders in the search path. Hints are extra
		// folders searched for candidates, as the editing and candidate-sorting tests show.
		calc.setInitialPaths(null, builtins, hints, null);
		calc.populate(null);
		return calc;
	}

	private SYIspCalculator populate(String... files) throws Exception {
		return populate(false, false, null, null, files);
	}

	private static Set<String> names(Collection<IncludeDirective> directives) {
		Set<String> result= new TreeSet<String>();
		for (IncludeDirective directive : directives) {
			result.add(directive.getName());
		}
		return result;
	}

	private static Set<String> set(String... names) {
		return new TreeSet<String>(Arrays.asList(names));
	}

	/**
	 * Returns the first resolution of the unresolved directive with the given name; the sorting
	 * test shows this is the best-ranked candidate. The three-element int array is passed in as
	 * findResolutions takes it. An unknown name fails the test with AssertionError.
	 */
	private ISYIspElement candidate(SYIspCalculator calc, String name) {
		for (IncludeDirective directive : calc.getUnresolvedDirectives()) {
			if (directive.getName().equals(name)) {
				List<ISYIspElement> resolutions= new ArrayList<ISYIspElement>();
				calc.findResolutions(directive, resolutions, new int[3], null);
				return resolutions.get(0);
			}
		}
		throw new AssertionError(name + " is not unresolved");
	}

	private List<String> searchPath(SYIspCalculator calc) {
		List<String> result= new ArrayList<String>();
		for (ISYIspElement element : calc.getIncludeSearchPath()) {
			result.add(element.getPath());
		}
		return result;
	}

	@Test
	public void sortsTheDirectivesOfTheScannedSources() throws Exception {
		// With system includes kept, sys.h is unresolvable alongside missing.h. beside.h, next to
		// main.c, lands in no group, and the commented and quoted includes are not found at all.
		SYIspCalculator calc= populate("proj/src/main.c");
		assertEquals(set("one.h"), names(calc.getUnambiguoslyResolvableDirectives()));
		assertEquals(set("two.h"), names(calc.getAmbiguoslyResolvableDirectives()));
		assertEquals(set("missing.h", "sys.h"), names(calc.getUnresolvableDirectives()));
		assertTrue(calc.hasUnresolvableDirectives());

		// With ignoreSystem true, sys.h is dropped, leaving missing.h as the only unresolvable
		// directive.
		calc= populate(true, false, null, null, "proj/src/main.c");
		assertEquals(set("missing.h"), names(calc.getUnresolvableDirectives()));
	}

	@Test
	public void followsTheIncludesOfHeadersOnTheSearchPath() throws Exception {
		SYIspCalculator calc= populate("proj/src/main.c");
		// nested.h is not known yet because one.h has not been scanned.
		assertFalse(names(calc.getUnresolvedDirectives()).contains("nested.h"));
		// Appending one.h's candidate, inc1, makes nested.h appear, resolvable only through inc3.
		calc.appendElement(candidate(calc, "one.h"), null);
		assertEquals(set("nested.h"), names(calc.getUnambiguoslyResolvableDirectives()));
	}

	@Test
	public void followsWorkspaceExternalHeadersOnlyWhenAsked() throws Exception {
		// external is a sibling of ws in the temporary folder, so ../external/ext/ext.h lands in
		// it, outside the workspace. It reaches the calculator only as a hint.
		File external= fTemp.newFolder("external");
		write("../external/ext/ext.h", "#include \"extnested.h\"\n");
		write("proj/inc3/extnested.h", "");
		write("proj/src/ext.c", "#include \"ext.h\"\n");
		String hint= external.getPath();
		SYIspCalculator calc= populate(false, false, null, new String[] {hint}, "proj/src/ext.c");
		calc.appendElement(candidate(calc, "ext.h"), null);
		// Without followExternal, the includes inside the external ext.h are not taken up, so
		// nothing stays unresolved.
		assertEquals(set(), names(calc.getUnresolvedDirectives()));

		calc= populate(false, true, null, new String[] {hint}, "proj/src/ext.c");
		calc.appendElement(candidate(calc, "ext.h"), null);
		// With followExternal, extnested.h from ext.h shows up as unresolved, even though inc3
		// holds it, because inc3 is not on the path yet.
		assertEquals(set("extnested.h"), names(calc.getUnresolvedDirectives()));
	}

	@Test
	public void resolvesAllThatCanBeResolved() throws Exception {
		SYIspCalculator calc= populate("proj/src/main.c");
		Set<String> added= new TreeSet<String>();
		for (ISYIspElement element : calc.resolveAllConstraints(null)) {
			added.add(element.getPath());
		}
		// Resolving adds inc1 for one.h and inc3 for nested.h. inc2 is not added although two.h
		// lies there too, no resolvable directive is left, and only missing.h and sys.h remain.
		assertEquals(set("$(PRJ_ROOT_DIR)/inc1", "$(PRJ_ROOT_DIR)/inc3"), added);
		assertFalse(calc.hasUnambiguouslyResolvableDirectives());
		assertFalse(calc.hasAmbiguouslyResolvableDirectives());
		assertEquals(set("missing.h", "sys.h"), names(calc.getUnresolvedDirectives()));
	}

	@Test
	public void resolvingPrefersTheShorterPathAndTheProjectsOwnFolders() throws Exception {
		// proj now references other, so own.h is found both in the project and in a referenced
		// project. tie.h lies in a and aa, which differ only in name length.
		writeProject("proj", "<project>other</project>", "");
		writeProject("other", "", "");
		write("proj/a/tie.h", "");
		write("proj/aa/tie.h", "");
		write("other/r/own.h", "");
		write("proj/r/own.h", "");
		write("proj/src/rules.c", "#include \"tie.h\"\n#include \"own.h\"\n");
		SYIspCalculator calc= populate("proj/src/rules.c");
		calc.resolveAllConstraints(null);
		// a wins over aa, and proj/r wins over other/r. Sorting removes the order in which they
		// were added.
		assertEquals(Arrays.asList("$(PRJ_ROOT_DIR)/a", "$(PRJ_ROOT_DIR)/r"), sorted(searchPath(calc)));
	}

	private static List<String> sorted(List<String> list) {
		List<String> result= new ArrayList<String>(list);
		result.sort(null);
		return result;
	}

	@Test
	public void editsTheSearchPath() throws Exception {
		File builtin= fTemp.newFolder("builtin");
		SYIspCalculator calc= populate(false, false, new String[] {builtin.getPath()}, null, "proj/src/main.c");
		calc.appendNewElement(new File(fProject, "inc1").getPath(), null);
		calc.appendNewElement(new File(fProject, "inc2").getPath(), null);
		// The builtin folder stays behind the two appended folders, at the end of the path.
		assertEquals(Arrays.asList("$(PRJ_ROOT_DIR)/inc1", "$(PRJ_ROOT_DIR)/inc2", builtin.getPath()), searchPath(calc));

		// BACKWARDS moves index 1 to index 0 and returns true. At index 0 there is nowhere to go,
		// so the call returns false and leaves the order as it is.
		assertTrue(calc.moveElement(1, ISYIspCalculator.BACKWARDS, null));
		assertEquals(Arrays.asList("$(PRJ_ROOT_DIR)/inc2", "$(PRJ_ROOT_DIR)/inc1", builtin.getPath()), searchPath(calc));
		assertFalse(calc.moveElement(0, ISYIspCalculator.BACKWARDS, null));

		// Index 1 is now inc1. Removing it makes one.h unambiguously resolvable again, while
		// two.h, which inc2 still provides, is no longer reported as ambiguous.
		calc.removeElement(1, null);
		assertEquals(Arrays.asList("$(PRJ_ROOT_DIR)/inc2", builtin.getPath()), searchPath(calc));
		assertEquals(set("one.h"), names(calc.getUnambiguoslyResolvableDirectives()));
		assertEquals(set(), names(calc.getAmbiguoslyResolvableDirectives()));
	}

	@Test
	public void writesHeadersOfLinkedFoldersWithTheProjectVariable() throws Exception {
		// The link named shared points one level above the project folder, to ws/shared. Its
		// header's candidate is therefore written from $(PRJ_ROOT_DIR) with a .. step.
		writeProject("proj", "", "<link><name>shared</name><type>2</type>"
				+ "<locationURI>PARENT-1-PROJECT_LOC/shared</locationURI></link>");
		write("shared/include/lib.h", "");
		write("proj/src/lib.c", "#include \"lib.h\"\n");
		SYIspCalculator calc= populate("proj/src/lib.c");
		assertEquals("$(PRJ_ROOT_DIR)/../shared/include", candidate(calc, "lib.h").getPath());
	}

	@Test
	public void rewritesGeneratedPathsWhenTheVariablesChange() throws Exception {
		SYIspCalculator calc= populate("proj/src/main.c");
		calc.appendElement(candidate(calc, "one.h"), null);
		// INC is defined after inc1 was added. updateSubstitutions rewrites the stored element, so
		// it reads $(INC) instead of $(PRJ_ROOT_DIR)/inc1.
		fSubstitutions.setVariable("INC", new File(fProject, "inc1").getPath());
		calc.updateSubstitutions();
		assertEquals(Arrays.asList("$(INC)"), searchPath(calc));
	}

	@Test
	public void sortsTheCandidatesOfADirective() throws Exception {
		writeProject("proj", "<project>other</project>", "");
		writeProject("other", "", "");
		writeProject("unrelated", "", "");
		File external= fTemp.newFolder("external");
		write("../external/c8.h", "");
		write("unrelated/u/c8.h", "");
		write("other/o/c8.h", "");
		write("proj/p/c8.h", "");
		write("proj/src/c8.c", "#include \"c8.h\"\n");
		// c8.h exists in the project, in the referenced project other, in the external hint folder
		// and in the unrelated project. The expected candidates follow exactly that order, with
		// the external folder given as its plain path.
		SYIspCalculator calc= populate(false, false, null, new String[] {external.getPath()}, "proj/src/c8.c");
		List<ISYIspElement> resolutions= new ArrayList<ISYIspElement>();
		// c8.h is the only unresolved directive of c8.c, so the first one is taken.
		calc.findResolutions(calc.getUnresolvedDirectives().iterator().next(), resolutions, new int[3], null);
		List<String> paths= new ArrayList<String>();
		for (ISYIspElement element : resolutions) {
			paths.add(element.getPath());
		}
		assertEquals(Arrays.asList("$(PRJ_ROOT_DIR)/p", "$(WS_ROOT_DIR)/other/o", external.getPath(),
				"$(WS_ROOT_DIR)/unrelated/u"), paths);
	}
}
