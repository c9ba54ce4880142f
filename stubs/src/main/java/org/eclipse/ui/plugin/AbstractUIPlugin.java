/*
 * Stand-in for Eclipse's org.eclipse.ui.plugin.AbstractUIPlugin: a plug-in with an
 * image registry, dialog settings and a preference store, all kept in memory.
 */
package org.eclipse.ui.plugin;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.ImageRegistry;

public abstract class AbstractUIPlugin extends Plugin {

	private ImageRegistry fImageRegistry;
	private IDialogSettings fDialogSettings;
	private IPreferenceStore fPreferenceStore;

	public ImageRegistry getImageRegistry() {
		if (fImageRegistry == null) {
			fImageRegistry= createImageRegistry();
			initializeImageRegistry(fImageRegistry);
		}
		return fImageRegistry;
	}

	protected ImageRegistry createImageRegistry() {
		return new ImageRegistry();
	}

	protected void initializeImageRegistry(ImageRegistry registry) {
	}

	/**
	 * Starts empty and is never saved, unlike Eclipse, which loads and saves dialog settings in
	 * the plug-in's state area.
	 */
	public IDialogSettings getDialogSettings() {
		if (fDialogSettings == null) {
			fDialogSettings= new DialogSettings("Workbench"); //$NON-NLS-1$
		}
		return fDialogSettings;
	}

	/**
	 * Kept only in memory, unlike Eclipse, whose store is saved to the instance preference scope.
	 */
	public IPreferenceStore getPreferenceStore() {
		if (fPreferenceStore == null) {
			fPreferenceStore= new PreferenceStore();
		}
		return fPreferenceStore;
	}
}
