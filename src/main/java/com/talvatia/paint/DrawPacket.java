/*
 * Holds a path together with the color and size given at construction; the three values are only
 * read back afterwards.
 */
package com.talvatia.paint;

import android.graphics.Path;

public class DrawPacket {
	private Path mPath;
	private int mColor;
	private int mSize;
	
	public DrawPacket(Path path, int color, int size) {
		mPath = path;
		mColor = color;
		mSize = size;
	}
	
	public Path getPath() {
		return mPath;
	}
	public int getColor() {
		return mColor;
	}
	public int getSize() {
		return mSize;
	}
	
}
