/*
 * Shows one of two arrow frames cropped from a vertical bitmap strip, the second flipped upside
 * down, or nothing when the frame index is -1. The offsets array selects which strip row each
 * frame uses, and shownOffsets records the rows already built, so updateBitmaps reloads and crops
 * only frames whose row changed. setPlayerColors changes the rows, setCurrentFrame picks the frame
 * to draw, and computeBounds gives the on-screen box for the view.
 */
package com.sysalin.bgnjonline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public final class BitmapFrameView extends View
{
	private BgMain main;
	private Bitmap[] bitmaps;
	private Rect bounds;
	private Paint paint;
	private int[] offsets;
	private int[] shownOffsets;
	private int currentIndex;
	
	public BitmapFrameView(BgMain aController)
	{
		super(aController);
		
		main = aController;
		setWillNotDraw(false);

		offsets = new int[2];
		shownOffsets = new int[2];
		bitmaps = new Bitmap[2];
		bounds = new Rect();
		paint = new Paint();
		
		offsets[0] = 0;
		offsets[1] = 1;
		// These start unequal to offsets, so the constructor's updateBitmaps call builds both
		// frames.
		shownOffsets[0] = 5;
		shownOffsets[1] = 5;
		
		updateBitmaps();
		
		currentIndex = -1;
		setVisibility(View.INVISIBLE);
	}
	
	private void updateBitmaps()
	{
		// This method assumes bitmap strips
		// (frames are laid out vertically, one per arrowHeight)
		Bitmap srcBitmap = null;
		LayoutMetrics layout = main.layoutScale;

		// The source strip is loaded at most once per call, and only if some frame is stale.
		for (int index = 0; index < 2; index++)
			if (shownOffsets[index] != offsets[index])
			{
				if (srcBitmap == null)
					srcBitmap = GameUtil.loadScaledBitmap(main, layout.arrowDrawable);
			
				shownOffsets[index] = offsets[index];
				// Row n starts at arrowHeight * n; with arrowHeight 40 and offset 1 the crop
				// starts at y = 40.
				Bitmap subBitmap = GameUtil.cropBitmap(srcBitmap, 0, layout.arrowHeight * offsets[index], layout.arrowWidth, layout.arrowHeight);

				if (index == 0)
					bitmaps[index] = subBitmap;
				else
				{
					// Flip vertically
					// Create new matrix for transformation.
					Matrix matrix = new Matrix();
					matrix.setScale(1, -1);
					
					bitmaps[index] = Bitmap.createBitmap(subBitmap, 0, 0, subBitmap.getWidth(), subBitmap.getHeight(), matrix, false);
				}
			}
	}

	/**
	 * The same Rect is filled and returned on every call, so callers share one object.
	 */
	public final Rect computeBounds()
	{
		LayoutMetrics layout = main.layoutScale;
		int boxX = layout.arrowX, boxY = layout.arrowY;
		
		// A flipped board moves the box left by sideGap.
		if (layout.boardFlipped)
			boxX -= layout.sideGap;

		bounds.set(boxX, boxY, boxX + layout.arrowWidth, boxY + layout.arrowHeight);
		
		return bounds;
	}
	
	@Override
	public final void onDraw(Canvas canvas) {
		if (currentIndex == -1)
			return;

		canvas.drawBitmap(bitmaps[currentIndex], 0, 0, paint);
	}

	public final void setCurrentFrame(int newFrameIndex)
	{
		if (currentIndex == newFrameIndex)
			return;	// Same frame as last, no need to invalidate

		currentIndex = newFrameIndex;
		// Hiding does not invalidate; drawing is skipped anyway while the index is -1.
		if (currentIndex == -1)
			setVisibility(View.INVISIBLE);
		else
		{
			setVisibility(View.VISIBLE);
			invalidate();
		}
	}

	public final void setPlayerColors(int offset1, int offset2)
	{
		if (offsets[0] != offset1 || offsets[1] != offset2)
		{
			offsets[0] = offset1;
			offsets[1] = offset2;
			
			updateBitmaps();
			
			invalidate();
		}
	}
}
