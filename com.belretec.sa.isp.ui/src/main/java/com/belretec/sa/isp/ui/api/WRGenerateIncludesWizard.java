/*
 * Wizard that computes an include search path for a set of project files and optionally stores the
 * resulting compiler options into chosen build specs. The first page gathers options, the
 * calculator page computes the path from the project's CDT index, and a store page is added only
 * when build specs exist. A read lock on that index is taken in the constructor and released on
 * cancel or dispose. Page changes go through trackPage, which passes data between pages according
 * to the page shown before; callers read the results afterwards through getBuildSpecsToApply,
 * replace and getIncludeOptions.
 */
package com.belretec.sa.isp.ui.api;

import com.belretec.resources.core.substitution.SubstitutionManager;
import com.belretec.sa.isp.core.api.SYIspElement;
import com.belretec.sa.isp.ui.IIspContextIDs;
import com.belretec.sa.isp.ui.SYIspCalculatorWizardPage;
import com.belretec.sa.isp.ui.WRGenerateIncludesPage;
import com.belretec.sa.isp.ui.WRStoreGeneratedIncludesPage;
import com.belretec.sa.isp.ui.activator.ISPUIPlugin;
import com.belretec.sa.isp.ui.nls.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class WRGenerateIncludesWizard extends Wizard
{
    // Initialization data
    private final IProject fProject;

    /**
     * Copied into an array once; the calculator page receives this array on each update.
     */
    private final IFile[] fResources;

    private String[] fPredefinedIncludePaths;

    private String[] fIncludePathHints;

    private String[] fCompilerBuiltins;

    private final String[] fAllBuildSpecs;

    /**
     * Starts as a fixed-size list view of the constructor array; performFinish replaces it with
     * the build specs checked on the store page.
     */
    private List<String> fBuildSpecsToApply;

    // Control stuff
    protected IWizardContainer fWizardContainer;

    protected WRGenerateIncludesPage fFirstPage;

    private SYIspCalculatorWizardPage fCalcPage;

    /**
     * The page last reported visible; doTrackPage compares it with the new page to tell which move
     * the user made.
     */
    private IWizardPage fTrackedPage;

    private WRStoreGeneratedIncludesPage fLastPage;

    // Results
    private boolean fReplace;

    // Execution data
    private IIndex fIndex;

    private final String fWorkingDir;

    private final SubstitutionManager fSubstitutionManager;

    /**
     * Maps a search path to the exact option to emit; paths not in the map get a plain -I option.
     */
    private Map<String, String> fPathToIncludeOption;

    public WRGenerateIncludesWizard(IProject project,
            List<IFile> resources,
            String[] availableBuildSpecs,
            String[] buildSpecsToApply,
            String workingDir,
            SubstitutionManager substitutionManager)
    {
        fProject    = project;
        fResources  = resources.toArray(new IFile[resources.size()]);
        fAllBuildSpecs = availableBuildSpecs.clone();
        fBuildSpecsToApply = Arrays.asList(buildSpecsToApply);
        fWorkingDir = workingDir;
        fWizardContainer = getContainer();
        fSubstitutionManager = substitutionManager;

        // init locks the index, so the read lock is held from construction onwards.
        init();
    }

    /**
     * Must be called before addPages, because initCalculatorPage copies these fields into the
     * calculator page only when pages are added.
     */
    public void setIncludePaths(String[] predefinedIncludePaths,
                                String[] compilerBuiltins,
                                String[] pathHints,
                                Map<String, String> pathToIncludeOption)
    {
        fPredefinedIncludePaths = predefinedIncludePaths;
        fIncludePathHints       = pathHints;
        fCompilerBuiltins       = compilerBuiltins;
        fPathToIncludeOption    = pathToIncludeOption;
    }

    private void init()
    {
        setWindowTitle(Messages.WRGenerateIncludesWizard_project_windowtitle);
        setNeedsProgressMonitor(true);
        setDialogSettings(ISPUIPlugin.getDefault().getDialogSettings());

        lockIndex();
    }

    @Override
    public void addPages()
    {
        fFirstPage = new WRGenerateIncludesPage("generateIncludesPage") //$NON-NLS-1$
        {
            @Override
            public void setVisible(boolean visible)
            {
                // Tracking runs before the page is shown so its data is ready when it appears.
                trackPage(this, visible);
                super.setVisible(visible);
            }
        };
        fFirstPage.setTitle(Messages.WRGenerateIncludesWizard_title);
        fFirstPage.setDescription(Messages.WRGenerateIncludesWizard_target_description);
        addPage(fFirstPage);

        fCalcPage = new SYIspCalculatorWizardPage("selectIncludesPage", fProject, fSubstitutionManager) //$NON-NLS-1$
        {
            @Override
            public void setVisible(boolean visible)
            {
                // ok is false when the page is being hidden or when the calculation for it failed.
                boolean ok = trackPage(this, visible);

                // A failed calculation keeps the calculator page from being shown.
                if (ok || !visible)
                {
                    super.setVisible(visible);
                }

                if (!ok && visible)
                {
                    // Posted asynchronously so the jump back to the first page runs after the
                    // current page change finishes; clearing the previous page leaves the first
                    // page with no Back target.
                    Display.getDefault().asyncExec(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The container is not yet known when the wizard is constructed
                            if (fWizardContainer == null)
                            {
                                fWizardContainer = WRGenerateIncludesWizard.this.getContainer();
                            }
                            fWizardContainer.showPage(fFirstPage);
                            fFirstPage.setPreviousPage(null);
                            fWizardContainer.updateButtons();
                        }
                    });
                }
            }

            @Override
            public void createControl(final Composite parent)
            {
                super.createControl(parent);
                PlatformUI.getWorkbench().getHelpSystem()
                        .setHelp(getControl(),
                                IIspContextIDs.ISP_WIZARD_PAGE2);
            }
        };
        fCalcPage.setTitle(Messages.WRGenerateIncludesWizard_calcpage_title);
        fCalcPage.setDescription(Messages.WRGenerateIncludesWizard_calcpage_description);
        // Stays incomplete until a calculation succeeds in doTrackPage.
        fCalcPage.setPageComplete(false);
        initCalculatorPage();
        addPage(fCalcPage);

        // Without build specs there is no store page, and the calculator page is the last one.
        if (fAllBuildSpecs != null && fAllBuildSpecs.length > 0)
        {
            fLastPage = new WRStoreGeneratedIncludesPage("lastPage", //$NON-NLS-1$
                                                         fAllBuildSpecs,
                                                         fBuildSpecsToApply)
            {
                @Override
                public void setVisible(boolean visible)
                {
                    trackPage(this, visible);
                    super.setVisible(visible);
                }
            };
            fLastPage.setTitle(Messages.WRGenerateIncludesWizard_storepage_title);
            fLastPage.setDescription(Messages.WRGenerateIncludesWizard_storepage_description);
            fLastPage.setPageComplete(true);
            addPage(fLastPage);
        }
    }

    /**
     * Hiding a page returns false and changes nothing; the cast requires that the page belongs to
     * a WRGenerateIncludesWizard.
     */
    static boolean trackPage(IWizardPage page, boolean visible)
    {
        if (visible)
        {
            return ((WRGenerateIncludesWizard) page.getWizard()).doTrackPage(page);
        }
        return false;
    }

    /**
     * Acts on the move from the previously tracked page to this one. First to calculator: store
     * the first page's settings and recompute, returning false on failure so the tracked page
     * stays the first page. Calculator to first: mark it incomplete and hand back the
     * non-predefined paths. Calculator to store: fill in the include options. Store back to
     * calculator: mark the store page incomplete.
     */
    public boolean doTrackPage(IWizardPage page)
    {
        if (fTrackedPage == fFirstPage)
        {
            if (page == fCalcPage)
            {
                fFirstPage.storeSettings();
                if (!updateCalculatorPage())
                {
                    return false;
                }
                else
                {
                    fCalcPage.setPageComplete(true);
                }
            }
        }
        else if (fTrackedPage == fCalcPage)
        {
            // The user-added paths are collected on any move away from the calculator page, though
            // only the move back to the first page uses them.
            SYIspElement[] paths = fCalcPage.getIncludeSearchPath();
            ArrayList<String> newlyAdded = new ArrayList<String>();
            for (SYIspElement element : paths)
            {
                if (!element.isPredefined())
                {
                    newlyAdded.add(element.getPath());
                }
            }
            if (page == fFirstPage)
            {
                fCalcPage.setPageComplete(false);
                fCalcPage.setNewlyAdded(newlyAdded.toArray(new String[newlyAdded.size()]));
            }
            else if (page == fLastPage)
            {
                fLastPage.setPageComplete(true);
                fLastPage.setIncludeOptions(getIncludeOptions());
            }
        }
        else if (fTrackedPage == fLastPage)
        {
            if (page == fCalcPage)
            {
                fLastPage.setPageComplete(false);
            }
        }

        // Reached only when the move succeeded, so a failed calculation leaves the first page
        // tracked and the same move is retried next time.
        fTrackedPage = page;
        return true;
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page)
    {
        // Linear search for the page's index; the last page, or a page not found, yields null.
        // With three pages the calculator page leads to the store page, and with two it leads to
        // null.
        IWizardPage[] pages = getPages();

        int index;
        for (index = 0; index < pages.length; index++)
        {
            if (pages[index] == page)
            {
                break;
            }
        }
        if (index >= pages.length - 1)
        {
            return null;
        }
        else
        {
            return pages[index + 1];
        }
    }

    private void initCalculatorPage()
    {
        fCalcPage.setProjectOfInterest(fProject);
        fCalcPage.setPreconfiguredPaths(fPredefinedIncludePaths);
        fCalcPage.setKnownPaths(fCompilerBuiltins, fIncludePathHints);
    }

    private void lockIndex()
    {
        // Only a CDT project whose resource equals fProject is locked; when none matches, fIndex
        // stays null and the calculator page later receives null.
        if (fIndex == null)
        {
            try
            {
                ICProject[] projects = CoreModel.getDefault().getCModel().getCProjects();

                for (ICProject project : projects)
                {
                    if (project.getProject().equals(fProject))
                    {
                        fIndex = CCorePlugin.getIndexManager().getIndex(project);

                        fIndex.acquireReadLock();

                        return;
                    }
                }
            }
            catch (Exception e)
            {
                // Reset to null so that releaseIndexLock does not release a lock that was never
                // taken.
                fIndex = null;
                ISPUIPlugin.getDefault().logError(Messages.SYUIPlugin_internalErrorOccurred, e);
            }
        }
    }

    /**
     * Nulling the field makes the release happen once even though both performCancel and dispose
     * call this.
     */
    private void releaseIndexLock()
    {
        if (fIndex != null)
        {
            fIndex.releaseReadLock();
            fIndex = null;
        }
    }

    private boolean updateCalculatorPage()
    {
        // The first page's options are copied across before each calculation, so every return to
        // the calculator page uses the latest choices.
        fCalcPage.setIgnoreInactiveCode(fFirstPage.getIgnoreInactiveCode());
        fCalcPage.setIgnoreSystemIncludes(fFirstPage.getIgnoreSystemIncludes());
        fCalcPage.setIgnoreInactiveSystemIncludes(fFirstPage.getIgnoreInactiveSystemIncludes());
        fCalcPage.setFollowWorkspaceExternalIncludes(fFirstPage.getFollowWorkspaceExternalIncludes());

        return fCalcPage.update(fIndex, fResources, fWorkingDir);
    }

    @Override
    public boolean performFinish()
    {
        // Without a store page, fBuildSpecsToApply keeps the constructor's list and fReplace stays
        // false.
        if (fLastPage != null)
        {
            fBuildSpecsToApply = fLastPage.getCheckedBuildSpecs();
            fReplace = fLastPage.getReplaceIncludes();
        }

        return true;
    }

    @Override
    public boolean performCancel()
    {
        super.performCancel();

        // Release the index read lock to let the indexer continue
        releaseIndexLock();

        return true;
    }

    @Override
    public void dispose()
    {
        super.dispose();

        releaseIndexLock();
    }

    public List<String> getBuildSpecsToApply()
    {
        return fBuildSpecsToApply;
    }

    /**
     * Paths keep the calculator page's order; compiler built-ins are dropped when the flag is
     * false.
     */
    public String[] getIncludeSearchPath(boolean includeCompilerBuiltins)
    {
        List<String> result = new ArrayList<String>();

        for (SYIspElement elem : fCalcPage.getIncludeSearchPath())
        {
            if (includeCompilerBuiltins || !elem.isCompilerBuiltin())
            {
                result.add(elem.getPath());
            }
        }

        return result.toArray(new String[result.size()]);
    }

    /**
     * Maps each non-built-in path to its option in place; for example, a path "inc" with no map
     * entry becomes "-Iinc".
     */
    public String[] getIncludeOptions()
    {
        String result[] = getIncludeSearchPath(false);

        for (int i = 0; i < result.length; i++)
        {
            String path = result[i];
            String option = null;
            if (fPathToIncludeOption != null)
            {
                option = fPathToIncludeOption.get(path);
            }
            if (option == null)
            {
                option = "-I" + path; //$NON-NLS-1$
            }

            result[i] = option;
        }

        return result;
    }

    public SubstitutionManager getSubstitutionManager()
    {
        return fSubstitutionManager;
    }

    /**
     * True only when the store page existed and Replace was selected at finish.
     */
    public boolean replace()
    {
        return fReplace;
    }

}
