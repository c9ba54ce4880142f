/*
 * Builds the icon for an include search path element: the workbench folder image with overlays
 * chosen from three flags read from the element. Which overlays get drawn depends on those flags
 * alone, and defineKey encodes them into the descriptor's key.
 */
package com.belretec.sa.isp.ui;

import com.belretec.sa.isp.core.api.SYIspElement;
import com.belretec.sa.isp.ui.activator.SAImageDescriptor;
import com.belretec.sa.isp.ui.activator.SAImageRegistry;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.PlatformUI;

/**
 * Uses the shared folder image of the workbench as base and decorates it with
 * overlays for compiler builtin and modified include search path elements.
 */
public class SAIspFolderImageDescriptor extends SAImageDescriptor {

	public static final Point SIZE = new Point(16, 16);
	/**
	 * Resolved once when the class loads, so the workbench must already be running by then.
	 */
	static final Image IMAGE_folder=PlatformUI.getWorkbench().getSharedImages().getImage(org.eclipse.ui.ISharedImages.IMG_OBJ_FOLDER);
	private final boolean fBuiltinPath;
	private final boolean fModified;
	private final boolean fPredefined;

	public SAIspFolderImageDescriptor(SYIspElement elem) {
		fBuiltinPath= elem.isCompilerBuiltin();
		// Always the negation of fPredefined, so the last two key digits are always complementary.
		fModified= !elem.isPredefined();
		fPredefined= elem.isPredefined();
		
    	defineKey();
   }
	
    /**
     * For a builtin, non-predefined element the key is KEY_FolderImageDescriptor followed by
     * "_1_1_0".
     */
    private void defineKey() {
		final StringBuffer buf= new StringBuffer();
		buf.append(KEY_FolderImageDescriptor);
		buf.append('_');
		buf.append(fBuiltinPath ? '1' : '0');
		buf.append('_');
		buf.append(fModified ? '1' : '0');
		buf.append('_');
		buf.append(fPredefined ? '1' : '0');
		
		setKey(buf.toString());
	}

	protected void drawCompositeImage(int width, int height) {
    	drawCentered(IMAGE_folder, width, height);

    	if (fBuiltinPath) {
            // Builtin paths get the private overlay bottom right, and non-predefined ones get the
            // modified overlay top right; both may appear together.
            drawBottomRight(SAImageRegistry.OVERLAY_private, width, height);
        }
    	
    	if (fModified) {
            drawTopRight(SAImageRegistry.OVERLAY_modified, width, height);
        }
    }

    protected Point getSize() {
        return SIZE;
    }

    protected Image getBaseImage() {
        return IMAGE_folder;
    }
}
