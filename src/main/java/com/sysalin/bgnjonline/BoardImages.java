/*
 * Builds and caches the bitmaps the board draws for the two players' colour indices, cutting each
 * player's part out of shared drawables sized by owner.layoutScale. The constructor builds
 * everything, and setPlayerColors rebuilds only when an index changes. Both build methods compare
 * sides, the wanted indices, against shownSides, the indices the current bitmaps were built for,
 * and act only where the two differ.
 */
package com.sysalin.bgnjonline;

import android.graphics.Bitmap;

public final class BoardImages {
	public int[] sides;
	/**
	 * Set only after both build methods have run, because they compare against it.
	 */
	private int[] shownSides;
	public boolean dirty;
	public Bitmap pieceGlowBitmap;
	public Bitmap smallButtonBitmap;
	public Bitmap[] pointBitmaps;
	public Bitmap[] checkerBitmaps;
	public Bitmap[][] stackBitmaps;
	private BgMain owner;
	public Bitmap[] dimmedBitmaps;
	public Bitmap dimmedCheckerBitmap;
	public Bitmap bigButtonBitmap;
	public Bitmap highlightBitmap;

	/**
	 * Any index outside 0..1 falls back to player 0, so 2 returns the first player's checker.
	 */
	public final Bitmap getCheckerBitmap(int p) {
		if (p < 0 || p > 1) {
			p = 0;
		}
		return checkerBitmaps[p];
	}

	private void buildPointBitmaps() {
		LayoutMetrics b = owner.layoutScale;
		Bitmap bitmap = GameUtil.loadScaledBitmap(owner,
				b.bearoffDrawable);
		for (int i = 0; i < 2; i++) {
			if (shownSides[i] != sides[i]) {
				// The region is offset by sides[i] * cellInset, so with cellInset 30 a player on
				// index 2 gets the region at offset 60.
				pointBitmaps[i] = GameUtil.cropBitmap(bitmap, 0,
						sides[i] * b.cellInset, b.rowHeight, b.cellInset);
			}
		}
	}

	private void buildCheckerBitmaps() {
		LayoutMetrics b = owner.layoutScale;
		Bitmap bitmap = GameUtil.loadScaledBitmap(owner,
				b.checkerDrawable);

		for (int i = 0; i < 2; i++) {
			if (shownSides[i] != sides[i]) {
				checkerBitmaps[i] = GameUtil.cropBitmap(bitmap, 0, sides[i]
						* b.dieSize, b.dieSize, b.dieSize);
				// Index 0 gets a 0.2 white shadow, and every other index gets a 0.25 black one.
				if (sides[i] != 0) {
					dimmedBitmaps[i] = GameUtil.createShadowBitmap(
							checkerBitmaps[i], 0.25f, 0x000000, 1.0f);
				} else {
					dimmedBitmaps[i] = GameUtil.createShadowBitmap(
							checkerBitmaps[i], 0.2f, 0xFFFFFF, 1.0f);
				}
				{
					android.graphics.Paint p = new android.graphics.Paint();

					for (int j = 2; j <= 3; j++) {
						// Player 0 passes positive counts and player 1 negative counts to
						// drawStones as the slot.
						int slot = (i == 0) ? j : -j;
						int w = b.dieSize;
						int h = b.dieSize * j;
						stackBitmaps[i][j - 2] = Bitmap.createBitmap(w, h,
								Bitmap.Config.ARGB_8888);
						android.graphics.Canvas c = new android.graphics.Canvas(
								stackBitmaps[i][j - 2]);
						StoneCounterView.drawStones(owner, c, p, slot, w, h,
								false, false);
					}

					// Counts 4..7 fill two entries each, at (j-4)*2+2 and +3, and the second is
					// drawn with the flag set. For j = 5 these are entries 4 and 5, and with
					// entries 0 and 1 from counts 2 and 3, all ten are filled.
					for (int j = 4; j <= 7; j++) {
						int slot = (i == 0) ? j : -j;
						int w = b.dieSize + 4;
						int h = b.dieAreaWidth;
						stackBitmaps[i][(j - 4) * 2 + 2] = Bitmap
								.createBitmap(w, h, Bitmap.Config.ARGB_8888);
						stackBitmaps[i][(j - 4) * 2 + 3] = Bitmap
								.createBitmap(w, h, Bitmap.Config.ARGB_8888);
						android.graphics.Canvas c = new android.graphics.Canvas(
								stackBitmaps[i][(j - 4) * 2 + 2]);
						StoneCounterView.drawStones(owner, c, p, slot, w, h,
								false, false);
						c = new android.graphics.Canvas(
								stackBitmaps[i][(j - 4) * 2 + 3]);
						StoneCounterView.drawStones(owner, c, p, slot, w, h,
								true, false);
					}
				}
			}
		}
	}

	public final void setPlayerColors(int p1, int p2) {
		// Unchanged colours return before any rebuild or redraw.
		if (sides[0] != p1 || sides[1] != p2) {
			sides[0] = p1;
			sides[1] = p2;
		} else {
			return;
		}
		buildPointBitmaps();
		buildCheckerBitmaps();
		// The builds above still needed the old values to tell which player changed.
		shownSides[0] = p1;
		shownSides[1] = p2;
		owner.invalidateViews(2);
		owner.invalidateViews(1);
	}

	public final void markRedrawn() {
		if (!dirty)
			return;
		dirty = false;
		owner.invalidateViews(1);
	}

	public final void setHighlightSource(Bitmap b) {
		highlightBitmap = GameUtil.createShadowBitmap(b, 0.4f, 0x000000,
				owner.layoutScale.markerSize > 42 ? 5 : 4);
	}

	public BoardImages(BgMain app) {
		LayoutMetrics b = app.layoutScale;
		sides = new int[2];
		shownSides = new int[2];
		pointBitmaps = new Bitmap[2];
		checkerBitmaps = new Bitmap[2];
		stackBitmaps = new Bitmap[2][10];
		dimmedBitmaps = new Bitmap[2];

		owner = app;
		// Registered before building, because the build methods reach the app through owner.
		owner.boardImages = this;
		sides[0] = 0;
		sides[1] = 1;
		pieceGlowBitmap = GameUtil.loadScaledBitmap(owner,
				b.pieceGlowDrawable);
		b.markerWidth = pieceGlowBitmap.getWidth();
		// Differs from every side so that all bitmaps get built.
		shownSides[0] = 5;
		shownSides[1] = 5;
		buildPointBitmaps();
		buildCheckerBitmaps();

		// Must follow buildPointBitmaps, which fills pointBitmaps[0].
		dimmedCheckerBitmap = GameUtil.createShadowBitmap(pointBitmaps[0],
				0.25f, 0x000000, 0.0f);
	}
}
