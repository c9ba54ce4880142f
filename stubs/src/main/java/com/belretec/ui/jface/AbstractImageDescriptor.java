/*
 * Replacement for the maker's com.belretec.ui.jface library: a composite image that
 * draws a base image with overlays that are looked up by key in an image registry.
 */
package com.belretec.ui.jface;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

public abstract class AbstractImageDescriptor extends CompositeImageDescriptor {

	private final ImageRegistry fRegistry;
	private String fKey;

	protected AbstractImageDescriptor(ImageRegistry registry) {
		fRegistry= registry;
	}

	/**
	 * Returns the key that names this combination of base image and overlays.
	 */
	public String getKey() {
		return fKey;
	}

	protected void setKey(String key) {
		fKey= key;
	}

	protected abstract Image getBaseImage();

	protected void drawCentered(Image image, int width, int height) {
		CachedImageDataProvider provider= createCachedImageDataProvider(image);
		drawImage(provider, (width - provider.getWidth()) / 2, (height - provider.getHeight()) / 2);
	}

	protected void drawTopRight(String key, int width, int height) {
		CachedImageDataProvider provider= createCachedImageDataProvider(fRegistry.getDescriptor(key));
		drawImage(provider, width - provider.getWidth(), 0);
	}

	protected void drawBottomRight(String key, int width, int height) {
		CachedImageDataProvider provider= createCachedImageDataProvider(fRegistry.getDescriptor(key));
		drawImage(provider, width - provider.getWidth(), height - provider.getHeight());
	}
}
