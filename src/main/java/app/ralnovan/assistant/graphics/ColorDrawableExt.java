/*
 * A solid-color drawable that, unlike the plain ColorDrawable, reports a width and height set
 * through the constructor or setters, so a layout can size it with no explicit bounds.
 */
package app.ralnovan.assistant.graphics;

import android.graphics.drawable.ColorDrawable;

public class ColorDrawableExt extends ColorDrawable {
	/**
	 * -1 is the Drawable convention for having no intrinsic size, and it stays in effect when the
	 * one-argument constructor is used.
	 */
	private int mIntrinsicWidth = -1;
	private int mIntrinsicHeight = -1;
	
	public ColorDrawableExt(int color) {
		super(color);
	}
	
	public ColorDrawableExt(int color, int intrinsicWidth, int intrinsicHeight) {
		super(color);
		mIntrinsicWidth = intrinsicWidth;
		mIntrinsicHeight = intrinsicHeight;
	}

	@Override
	public int getIntrinsicWidth() {
		return mIntrinsicWidth;
	}
	
	public void setIntrinsicWidth(int intrinsicWidth) {
		mIntrinsicWidth = intrinsicWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return mIntrinsicHeight;
	}
	
	public void setIntrinsicHeight(int intrinsicHeight) {
		mIntrinsicHeight = intrinsicHeight;
	}
}
