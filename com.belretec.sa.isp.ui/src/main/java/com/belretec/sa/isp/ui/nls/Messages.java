/*
 * Holds the user-visible texts for the interface as public static strings, filled from a localized
 * properties bundle through Eclipse's NLS mechanism. The class is never instantiated. The first
 * access to any field loads the class, runs the static initializer, and populates every field
 * before the value is read. Callers then read the fields directly, so renaming a field must be
 * matched in the properties file.
 */
package com.belretec.sa.isp.ui.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	/**
	 * Base name of the bundle: NLS resolves it to Messages.properties in this package, plus
	 * locale-specific variants such as Messages_de.properties. The NON-NLS marker tells Eclipse's
	 * externalization tooling not to treat the literal itself as translatable text.
	 */
	private static final String BUNDLE_NAME = "com.belretec.sa.isp.ui.nls.Messages"; //$NON-NLS-1$
	/**
	 * Each field name must match a properties key exactly and stay public, static and non-final,
	 * because NLS assigns values by reflection. A field with no matching key gets a "missing
	 * message" placeholder text instead of failing. A key with no field is ignored apart from a
	 * logged warning.
	 */
	public static String common_addFolderButton_label;
	public static String common_removeButton_label;
	public static String common_upButton_label;
	public static String common_downButton_label;
	public static String common_folderDialog_message;
	public static String SYUIPlugin_internalErrorOccurred;
	public static String SYIspCalculatorDialog_action_add_label;
	public static String SYIspCalculatorDialog_action_add_tooltip;
	public static String SYIspCalculatorDialog_action_showInEditor_label;
	public static String SYIspCalculatorDialog_action_copyclipboard_label;
	public static String SYIspCalculatorDialog_action_copyclipboard_tooltip;
	public static String SYIspCalculatorDialog_occurrence;
	public static String SYIspCalculatorDialog_occurrences;
	public static String SYIspCalculatorDialog_searchPath_label;
	public static String SYIspCalculatorDialog_button_substitute_label;
	public static String SYIspCalculatorDialog_button_resolve_label;
	public static String SYIspCalculatorDialog_button_autodetect_label;
	public static String SYIspCalculatorDialog_button_addFolder_label;
	public static String SYIspCalculatorDialog_button_addFolder_description;
	public static String SYIspCalculatorDialog_button_addFolder_tooltip;
	public static String SYIspCalculatorDialog_button_showInEditor_label;
	public static String SYIspCalculatorDialog_waitingISP;
	public static String SYIspCalculatorDialog_waitingResolveISP;
	public static String SYIspCalculatorDialog_resolveconfirm_title;
	public static String SYIspCalculatorDialog_resolveconfirm_message;
	public static String SYIspCalculatorDialog_unresolvedtree_ambiguous;
	public static String SYIspCalculatorDialog_unresolvedtree_unambiguous;
	public static String SYIspCalculatorDialog_unresolvedtree_unresolvable;
	public static String SYIspCalculatorDialog_unresolved_label0;
	public static String SYIspCalculatorDialog_unresolved_label1;
	public static String SYIspCalculatorDialog_unresolved_labeln;
	public static String SYIspCalculatorDialog_resolvedirectivesdialog_windowtitle;
	public static String SYIspCalculatorDialog_resolvedirectivesdialog_title;
	public static String SYIspCalculatorDialog_resolvedirectivesdialog_message;
	public static String SYIspCalculatorDialog_storePage_includePaths;
	public static String ambiguous_autoresolve_dialog_popup;
	public static String WRGenerateIncludesPage_button_ignoreInactive_label;
	public static String WRGenerateIncludesPage_button_ignoreSystem_label;
	public static String WRGenerateIncludesPage_button_ignoreInactiveSystem_label;
	public static String WRGenerateIncludesPage_button_followExternal_label;
	public static String WRGenerateIncludesWizard_project_windowtitle;
	public static String WRGenerateIncludesWizard_title;
	public static String WRGenerateIncludesWizard_target_description;
	public static String WRGenerateIncludesWizard_calcpage_title;
	public static String WRGenerateIncludesWizard_calcpage_description;
	public static String WRGenerateIncludesWizard_storepage_title;
	public static String WRGenerateIncludesWizard_storepage_description;
	public static String WRStoreGeneratedIncludesPage_checkElementsList_header;
	public static String WRStoreGeneratedIncludesPage_replaceButton_label;
	public static String WRStoreGeneratedIncludesPage_mergeButton_label;
	public static String WRStoreGeneratedIncludesPage_button_checkAll_label;
	public static String WRStoreGeneratedIncludesPage_button_uncheckAll_label;

	/**
	 * Binds the bundle once, when the class is first initialized, so later reads cost only a field
	 * access.
	 */
	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
