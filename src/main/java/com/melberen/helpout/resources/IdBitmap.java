/*
 * Pairs an int id with a Bitmap; recycle frees the pixels and swallows any exception, including a
 * null bitmap.
 */
package com.melberen.helpout.resources;

import android.graphics.Bitmap;

public class IdBitmap
{
	public int id;
	public Bitmap bitmap;
	
	public IdBitmap(int id, Bitmap bitmap)
	{
		this.id = id;
		this.bitmap = bitmap;
	}
	
	public void recycle()
	{
		try
		{
			bitmap.recycle();
		}
		catch (Exception ignore) { }
	}
}
