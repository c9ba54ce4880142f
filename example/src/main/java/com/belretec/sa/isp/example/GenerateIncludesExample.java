/*
 * Runs the include search path wizard outside a workbench. It checks the arguments, points the
 * workspace at the given folder and finds the named project, then starts an OSGi framework and the
 * core and UI plug-ins by hand. It gathers the project's translation units and builds a
 * substitution manager, then builds the wizard from the command-line options and opens it modally.
 * On OK it prints the chosen build specs, replace or merge, and each include option; otherwise it
 * prints Cancelled. Shutdown stops the plug-ins and framework in reverse order of starting, then
 * disposes the display.
 */
package com.belretec.sa.isp.example;

import com.belretec.resources.core.substitution.SubstitutionManager;
import com.belretec.sa.isp.core.activator.SAISPCorePlugin;
import com.belretec.sa.isp.ui.activator.ISPUIPlugin;
import com.belretec.sa.isp.ui.api.WRGenerateIncludesWizard;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.CoreModelUtil;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Does the part of a calling plug-in: opens the include search path wizard on a project of a
 * workspace folder and prints what the wizard hands back.
 *
 * <pre>
 * GenerateIncludesExample WORKSPACE PROJECT [--builtin PATH] [--preconfigured PATH] [--hint PATH]
 *                         [--spec NAME] [--checked NAME]
 * </pre>
 *
 * Each option may be given more than once.
 */
public class GenerateIncludesExample {

	public static void main(String[] args) throws Exception {
		// Two positional arguments plus option/value pairs, so the count must be even and at least
		// 2; "ws prj --hint" (3 arguments) prints the usage and exits with 2, while a missing
		// project below exits with 1.
		if (args.length < 2 || args.length % 2 != 0) {
			System.err.println("usage: GenerateIncludesExample WORKSPACE PROJECT [--builtin PATH] [--preconfigured PATH]" //$NON-NLS-1$
					+ " [--hint PATH] [--spec NAME] [--checked NAME]"); //$NON-NLS-1$
			System.exit(2);
		}
		File workspace= new File(args[0]).getAbsoluteFile();
		Map<String, List<String>> options= new HashMap<String, List<String>>();
		// Walks the pairs from index 2, so a repeated option keeps every value in order: "--hint a
		// --hint b" gives {--hint=[a, b]}. Options other than the five that get() asks for are
		// stored but never read.
		for (int i= 2; i < args.length; i+= 2) {
			options.computeIfAbsent(args[i], k -> new ArrayList<String>()).add(args[i + 1]);
		}

		// Must be set before the CoreModel lookup below, which finds the workspace through this
		// property.
		System.setProperty("osgi.instance.area", workspace.getPath()); //$NON-NLS-1$
		ICProject cProject= CoreModel.getDefault().getCModel().getCProject(args[1]);
		if (cProject == null) {
			System.err.println("No project " + args[1] + " in the workspace folder " + workspace); //$NON-NLS-1$ //$NON-NLS-2$
			System.exit(1);
		}
		Map<String, String> config= new HashMap<String, String>();
		// A new temporary storage folder each run, cleaned on first init, so no bundle state
		// carries over between runs.
		config.put("org.osgi.framework.storage", Files.createTempDirectory("isp-osgi").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		config.put("org.osgi.framework.storage.clean", "onFirstInit"); //$NON-NLS-1$ //$NON-NLS-2$
		// Uses the first FrameworkFactory the ServiceLoader finds; with none on the class path,
		// next() throws NoSuchElementException.
		Framework framework= ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context= framework.getBundleContext();
		// Core is started before UI, and they are stopped in the opposite order below.
		SAISPCorePlugin core= new SAISPCorePlugin();
		core.start(context);
		ISPUIPlugin ui= new ISPUIPlugin();
		ui.start(context);

		IProject project= cProject.getProject();
		// Both variables are set before the manager is handed to the wizard.
		SubstitutionManager substitutions= new SubstitutionManager();
		substitutions.setVariable("PRJ_ROOT_DIR", project.getLocation().toString()); //$NON-NLS-1$
		substitutions.setVariable("WS_ROOT_DIR", workspace.getPath()); //$NON-NLS-1$
		List<IFile> files= new ArrayList<IFile>();
		// Depth-first, in the order members() yields them; the list is passed to the wizard
		// constructor.
		collectTranslationUnits(project, files);

		Display display= Display.getDefault();
		WRGenerateIncludesWizard wizard= new WRGenerateIncludesWizard(project, files, get(options, "--spec"), //$NON-NLS-1$
				get(options, "--checked"), project.getLocation().toString(), substitutions); //$NON-NLS-1$
		wizard.setIncludePaths(get(options, "--preconfigured"), get(options, "--builtin"), get(options, "--hint"), null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// A null parent gives a top-level dialog; open() blocks until it closes, and only OK reads
		// results back from the wizard.
		if (new WizardDialog(null, wizard).open() == Window.OK) {
			System.out.println("Build specs to apply: " + wizard.getBuildSpecsToApply()); //$NON-NLS-1$
			System.out.println(wizard.replace() ? "Replace" : "Merge"); //$NON-NLS-1$ //$NON-NLS-2$
			for (String option : wizard.getIncludeOptions()) {
				System.out.println(option);
			}
		} else {
			System.out.println("Cancelled"); //$NON-NLS-1$
		}

		ui.stop(context);
		core.stop(context);
		framework.stop();
		// Disposed last, after everything that may still use widgets has stopped.
		display.dispose();
	}

	/**
	 * An option that was never given yields a zero-length array rather than null, so the wizard
	 * always receives arrays.
	 */
	private static String[] get(Map<String, List<String>> options, String name) {
		List<String> values= options.getOrDefault(name, new ArrayList<String>());
		return values.toArray(new String[values.size()]);
	}

	/**
	 * Recurses into every container and keeps a file only when findTranslationUnit returns
	 * non-null; any exception from members() propagates out of main.
	 */
	private static void collectTranslationUnits(IContainer container, List<IFile> files) throws Exception {
		for (IResource member : container.members()) {
			if (member instanceof IContainer) {
				collectTranslationUnits((IContainer) member, files);
			} else if (member instanceof IFile && CoreModelUtil.findTranslationUnit((IFile) member) != null) {
				files.add((IFile) member);
			}
		}
	}
}
