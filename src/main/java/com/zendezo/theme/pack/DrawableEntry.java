/*
 * Holds one theme drawable's id and asset file name; ThemePackHandler builds the asset path
 * drawable/<name>.png from getFileName and sends the id with the image data.
 */
package com.zendezo.theme.pack;

public final class DrawableEntry {
	private int drawableId;
	private String fileName = null;
	public String label = null;
	
	private int position;
	private int density = 240;
	
	public DrawableEntry(final int drawableId, 
			final int density,
			final String filename) {
		this.drawableId = drawableId;
		this.position = -1;
		this.fileName = filename;
	}
	public DrawableEntry(final int drawableId, 
			final int density,
			final String filename,
			final byte unused) {
		this(drawableId, density, filename);
	}
	public final String getFileName() {
		return this.fileName;
	}
}
