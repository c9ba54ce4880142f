/*
 * Stand-in for Eclipse's workbench (org.eclipse.ui): its shared images.
 */
package org.eclipse.ui;

import org.eclipse.swt.graphics.Image;

public interface ISharedImages {

	String IMG_OBJ_FOLDER= "IMG_OBJ_FOLDER"; //$NON-NLS-1$

	Image getImage(String symbolicName);
}
