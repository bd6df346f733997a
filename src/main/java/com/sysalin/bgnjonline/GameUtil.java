/*
 * Static helpers for a backgammon app built on a native engine reached through generated bindings.
 * Start-up loads neural-net and database resources into the engine, seeds the dice roll source,
 * and restores the shared game state and current match from private files; saveState writes them
 * back. Nearly every method reads or changes the single state object from BgnjApi.getTheState(),
 * which loadPreferences fills once per process behind a native flag. Other helpers build scaled
 * and shadow bitmaps, map touch points to board fields, compose resign and game-over dialog text,
 * apply settings and screen orientation, and format names, dates and version strings.
 */
package com.sysalin.bgnjonline;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.sysalin.bgnjonline.swig.BgnjApi;
import com.sysalin.bgnjonline.swig.Board;
import com.sysalin.bgnjonline.swig.Database;
import com.sysalin.bgnjonline.swig.DiceValues;
import com.sysalin.bgnjonline.swig.GameState;
import com.sysalin.bgnjonline.swig.MatchState;
import com.sysalin.bgnjonline.swig.SavedMatch;
import com.sysalin.bgnjonline.swig.Settings;
import com.sysalin.bgnjonline.swig.State;
import com.sysalin.bgnjonline.swig.bgnjJNI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class GameUtil
{
	public static final int sealKeys[] = new int[] { 1606016726, 1483151282 };
	public static final int sealChecks[] = new int[] { 99529703, -57038035 };

	/**
	 * Two-element flag arrays: keyFlagsOn is final, but its elements can still be changed, while
	 * keyFlagsOff can itself be reassigned.
	 */
	public static final boolean keyFlagsOn[] = new boolean[] { true, true };
	public static boolean keyFlagsOff[] = new boolean[] { false, false };

	public static void loadPreferences(BgMain main)
	{
		// The native flag is set before any loading, so a second call does nothing even if the
		// first failed part way through.
		if (bgnjJNI.alreadyInitialized_get() != 1)
		{
			bgnjJNI.alreadyInitialized_set(1);

			// The nets and the database load in order; an IOException from any read, or a null
			// database, skips the remaining loads, but start-up still goes on to seeding and state
			// restore.
			try
			{
				// Initialize neural nets
				Resources res = main.getResources();
				bgnjJNI.BG_NNInit();
				byte db1[] = readRawResource(res, R.raw.db1);
				BgnjApi.loadNeuralNetFromBinaryData(BgnjApi.getNeuralNet(0), db1);
				byte db2[] = readRawResource(res, R.raw.db2);
				BgnjApi.loadNeuralNetFromBinaryData(BgnjApi.getNeuralNet(1), db2);
				byte db3[] = readRawResource(res, R.raw.db3);
				BgnjApi.loadNeuralNetFromBinaryData(BgnjApi.getNeuralNet(2), db3);
				byte db4[] = readRawResource(res, R.raw.db4);
				Database dbH = BgnjApi.loadDatabase(db4);
				if (dbH == null) throw new IOException();
				BgnjApi.initDatabase(dbH);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// Seeding runs whether or not the nets and database loaded.
			seedRollNumber(main);


			// Set up the object that represents current state
			State g = BgnjApi.getTheState();
			Settings stg = g.getSettings();
			FileInputStream in = null;
			File filesDir = main.getFilesDir();
			File archiveDir = new File(filesDir, "smarchive");
			// The version is reset before reading; if no saved file is copied in, the check below
			// decides from this reset value.
			g.resetVersion();
			// Tells the native code where saved matches and the archive live, which loadMatch
			// below relies on.
			bgnjJNI.BG_SetSavedGameDirs(filesDir.getPath(), archiveDir.getPath());
			try
			{
				in = main.openFileInput("gamestateV1.bin");
			}
			catch (FileNotFoundException e)
			{
			}
			// The whole file is taken in one read sized by available() and handed to the native
			// state copy.
			if (in != null)
			{
				try
				{
					int size = in.available();
					byte buf[] = new byte[size];
					in.read(buf);
					BgnjApi.copyBytesToState(g, buf, size);
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			// A version of 0 or less means there is no usable saved state: the state is cleared,
			// sanitized and given a fresh match. Otherwise the state is sanitized and the current
			// match is loaded from file number -2, the same number saveState writes to.
			if (g.getVersion() <= 0)
			{
				BgnjApi.clearState(g);
				BgnjApi.sanitizeState(g);
				BgnjApi.resetMatch(g);
			}
			else
			{
				// Initialize g
				BgnjApi.sanitizeState(g);
				g.setSavedMatch(loadMatch(main, -2));
			}
			// A zero seed, or a roll number past 99999, triggers a new seed from the current time;
			// the RNG is marked changed only when manual dice are off.
			if (stg.getSaveRngSeed() == 0 || stg.getNextRollNumber() > 99999)
			{
				// The stored rng state is missing or bad, so start a new seed
				long secondsSince1970 = (int) bgnjJNI.BG_GetDateSince1970();
				stg.setRngSeed(secondsSince1970);
				stg.resetNextRollNumber();

				if (BgnjApi.getManualDiceSetting(g) == 0)
				{
					g.markRngChanged();
				}
			}
			// The generator restarts from the stored seed and roll number, so the dice sequence
			// continues where the saved state left off.
			bgnjJNI.BG_ResetRNG(stg.getRngSeed(), stg.getNextRollNumber());

			State g2 = BgnjApi.getTheState();
			int recentMatchStartIndex = g2.getFirstSavedIndex();
			int numRecentMatches = g2.getNumSavedMatches();
			// Compaction runs only when the list does not start at index 0 and does not hold 20
			// matches. For example, first index 5 with 12 matches is compacted, while first index
			// 0 is left alone. The state is saved at once so the new order persists.
			if (recentMatchStartIndex != 0 && numRecentMatches != 20)
			{
				// Compact the recent match list and save it
				BgnjApi.compactRecentMatches(g2);
				saveState(main);
			}
		}
	}

	/**
	 * Reads a raw resource in one call sized by available(); any IOException goes to the caller's
	 * handler.
	 */
	private static byte[] readRawResource(Resources res, int resID) throws IOException
	{
		InputStream in = res.openRawResource(resID);
		int size = in.available();
		byte data[] = new byte[size];
		in.read(data, 0, size);
		in.close();
		return data;
	}

	/**
	 * Deletes plain files in the app cache whose last-modified time is more than 14 days old;
	 * subdirectories are skipped, not entered.
	 */
	public static void purgeOldCacheFiles(Context ctx)
	{
		File cacheDir = ctx.getCacheDir();
		File cacheFiles[] = cacheDir.listFiles();
		File file;
		// The 14L makes the whole product long arithmetic: 14 days is 1,209,600,000 ms.
		long twoWeeksAgo = System.currentTimeMillis() - 14L * 24 * 60 * 60 * 1000;
		for (File element : cacheFiles)
		{
			file = element;
			if (file.isDirectory()) continue;
			if (file.lastModified() < twoWeeksAgo) file.delete();
		}
	}

	//-------------------------------------------------------------------------
	// Game State Saving/Loading

	public static void saveState(Context ctx)
	{
		FileOutputStream out = null;
		// The state is written first, then the current match, so both files reflect the same
		// moment.
		State g = BgnjApi.getTheState();

		// Syncs the native seed and roll number into the state before its bytes are copied, so a
		// reload resumes the same dice sequence.
		bgnjJNI.BG_UpdateSeedAndRollnum();

		// Save the game state
		try
		{
			// MODE_PRIVATE replaces any old file. If opening fails, the method returns without
			// touching the match file.
			out = ctx.openFileOutput("gamestateV1.bin", Context.MODE_PRIVATE);
		}
		catch (FileNotFoundException e)
		{
		}
		if (out == null) return;
		// The buffer is sized to the native state struct, so the file holds exactly one raw state
		// image.
		byte data[] = new byte[bgnjJNI.sizeofState_get()];
		BgnjApi.copyBytesFromState(g, data, data.length);
		// try-with-resources closes the stream even when the write throws.
		try (FileOutputStream stream = out)
		{
			stream.write(data);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// Save the current match (if none is present, this will delete the
		// existing file)
		saveMatch(ctx, g.getSavedMatch(), -2);
	}

	/**
	 * Writes one match to the file name the native code maps to id. A null name does nothing. A
	 * null match, or one of size 0 or less, deletes the file. A failed open or write also deletes
	 * it, so no partly written file is kept.
	 */
	public static void saveMatch(Context ctx, SavedMatch sm, int id)
	{
		String matchFname = bgnjJNI.savedMatchBasenameFromFileNumber(id);
		if (matchFname == null) return;

		int nwrite = (sm != null ? BgnjApi.getSavedMatchSize(sm) : 0);
		if (nwrite <= 0)
		{
			ctx.deleteFile(matchFname);
			return;
		}
		FileOutputStream out = null;
		try
		{
			out = ctx.openFileOutput(matchFname, Context.MODE_PRIVATE);
		}
		catch (FileNotFoundException e)
		{
		}
		if (out == null)
		{
			ctx.deleteFile(matchFname);
			return;
		}
		byte data[] = new byte[nwrite];
		BgnjApi.saveMatchToBuffer(sm, data);
		try (FileOutputStream stream = out)
		{
			stream.write(data);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			ctx.deleteFile(matchFname);
		}
	}

	/**
	 * Returns null when the id maps to no name, the file is absent, or reading fails; otherwise it
	 * returns whatever the native parser builds from the bytes.
	 */
	public static SavedMatch loadMatch(Context ctx, int id)
	{
		String matchFname = bgnjJNI.savedMatchBasenameFromFileNumber(id);
		return readMatchFile(ctx, matchFname);
	}

	private static SavedMatch readMatchFile(Context ctx, String matchFname)
	{
		if (matchFname == null) return null;
		FileInputStream in = null;
		SavedMatch sm = null;
		try
		{
			in = ctx.openFileInput(matchFname);
		}
		catch (FileNotFoundException e)
		{
		}
		if (in == null) return null;
		try
		{
			// The file is read in one call sized by available() before the native parser sees it.
			byte buf[] = new byte[in.available()];
			in.read(buf);
			in.close();
			sm = BgnjApi.loadSavedMatchFromBuffer(buf, buf.length);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return sm;
	}

	//-------------------------------------------------------------------------
	// Bitmap creation

	public static Bitmap createShadowBitmap(Bitmap orig, float opacity, int color, float blurRadius)
	{
		// Builds a shadow from the alpha channel of orig, optionally blurred, with alpha scaled by
		// opacity. Its RGB is either the given color or the RGB read from the extracted alpha
		// copy.
		Bitmap modBitmap;
		Bitmap bm;
		Paint paint = new Paint();
		// Maps opacity to a 0..256 multiplier; opacity 0.5 gives 128.
		int maxOpacity = (int) (256 * opacity);
		int offsets[] = new int[2];

		// With a non-zero radius, the paint carries a normal blur mask, so extractAlpha returns a
		// softened alpha image.
		if (blurRadius != 0.0f)
		{
			offsets[0] = -(int) blurRadius;
			offsets[1] = offsets[0];
			BlurMaskFilter filter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
			paint.setMaskFilter(filter);
		}
		else
		{
			offsets[0] = offsets[1] = 0;
		}
		// The alpha bits of color are dropped. A color whose RGB is zero, such as opaque black,
		// therefore takes the per-pixel branch below.
		color = color & 0x00FFFFFF;
		Bitmap alphaBitmap = orig.extractAlpha(paint, offsets);
		// The copy is in ARGB_8888 so getPixels yields full ARGB ints. Both intermediates are
		// recycled once their pixels are in the array.
		bm = alphaBitmap.copy(Bitmap.Config.ARGB_8888, false);
		int width = alphaBitmap.getWidth();
		int height = alphaBitmap.getHeight();
		int pixels[] = new int[width * height];
		modBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bm.getPixels(pixels, 0, width, 0, 0, width, height);
		alphaBitmap.recycle();
		bm.recycle();

		// Modify opacity and color of each non-transparent bit of alpha
		int elemColor, newElemColor, opac;
		for (int i = 0, len = pixels.length; i < len; ++i)
		{
			// Scales each alpha value by maxOpacity/256; alpha 200 at opacity 0.5 gives 200 * 128
			// / 256 = 100.
			opac = ((pixels[i] >> 24) & 0xFF) * maxOpacity / 256;
			newElemColor = opac << 24;
			if (color != 0)
			{
				// user supplied a base color
				elemColor = newElemColor | color;
			}
			else
			{
				// user wants color taken from the source bitmap
				elemColor = (pixels[i] & 0x00FFFFFF) | newElemColor;
			}
			pixels[i] = elemColor;
		}

		// Store the new pixels in modBitmap
		modBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return modBitmap;
	}

	/**
	 * Decodes at the resource's own pixel size, since inScaled is false, then scales by the layout
	 * factor, rounding to the nearest pixel. For example, factor 0.75 turns 101 px into
	 * (int)(75.75 + 0.5) = 76. Filtering is used only when shrinking, and the unscaled bitmap is
	 * recycled, so the caller holds just the result.
	 */
	public static Bitmap loadScaledBitmap(BgMain main, int resourceID)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap scaledBitmap = null;
		Bitmap bitmap;
		float scalingFactor = main.layoutScale.scaleFactor;

		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inDither = false;
		opts.inScaled = false;
		bitmap = BitmapFactory.decodeResource(main.getResources(), resourceID, opts);
		if (scalingFactor != 1.0f)
		{
			scaledBitmap = Bitmap.createScaledBitmap(bitmap,
				(int) (bitmap.getWidth() * scalingFactor + 0.5f),
				(int) (bitmap.getHeight() * scalingFactor + 0.5f),
				(scalingFactor < 1.0f ? true : false));
			bitmap.recycle();
			bitmap = scaledBitmap;
		}
		return bitmap;
	}

	/* The drawable is drawn at the given size divided by the scaling factor,
	   then scaled to the given size. */
	public static Bitmap drawableToBitmap(BgMain main, Drawable drawable, int scaledWidth, int scaledHeight)
	{
		Bitmap bitmap = null;
		Bitmap scaledBitmap = null;
		float scalingFactor = main.layoutScale.scaleFactor;
		// For a target of 150 px at factor 1.5, the drawable is drawn at (int)(100 + 0.5) = 100 px
		// and then scaled up to 150.
		int desiredWidth = (int) (scaledWidth / scalingFactor + 0.5f);
		int desiredHeight = (int) (scaledHeight / scalingFactor + 0.5f);

		bitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, desiredWidth, desiredHeight);
		drawable.draw(canvas);
		if (scalingFactor != 1.0f)
		{
			scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight,
				(scalingFactor < 1.0f ? true : false));
			bitmap.recycle();
			bitmap = scaledBitmap;
		}
		return bitmap;
	}

	/**
	 * Decodes without density scaling and wraps the bitmap in a drawable; bitmap filtering is on
	 * only when the layout factor is below 1.
	 */
	public static Drawable loadDrawable(BgMain main, int resourceID)
	{
		Bitmap bitmap;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		float scalingFactor = main.layoutScale.scaleFactor;

		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inDither = false;
		opts.inScaled = false;
		bitmap = BitmapFactory.decodeResource(main.getResources(), resourceID, opts);
		Drawable drawable = new BitmapDrawable(main.getResources(), bitmap);
		((BitmapDrawable) drawable).setFilterBitmap(scalingFactor < 1.0f);
		return drawable;
	}

	/**
	 * Returns the x, y, width, height region of source. When createBitmap gives back a different
	 * size, the pixels are copied by hand, so the region must lie inside source.
	 */
	public static Bitmap cropBitmap(Bitmap source, int x, int y, int width, int height)
	{
		Bitmap newImg = Bitmap.createBitmap(source, x, y, width, height);

		// If createBitmap did not return the requested size, copy the pixels
		// by hand
		if (newImg.getWidth() == width && newImg.getHeight() == height) return newImg;
		// The whole source is read into one array. If getPixels throws, the createBitmap result is
		// returned as it is.
		int pixelsIn[] = new int[source.getWidth() * source.getHeight()];
		int pixelsOut[] = new int[width * height];
		try
		{
			source.getPixels(pixelsIn, 0, source.getWidth(), 0, 0,
				source.getWidth(), source.getHeight());
		}
		catch (Exception e)
		{
			return newImg;
		}
		for (int iy = 0, tIdx = 0; iy < height; ++iy)
		{
			// fIdx starts each output row at column x of source row y + iy; with source width 100,
			// x 10 and y 5, row 0 starts at index 510.
			for (int ix = 0, fIdx = (iy + y) * source.getWidth() + x; ix < width; ++ix, ++tIdx, ++fIdx)
			{
				pixelsOut[tIdx] = pixelsIn[fIdx];
			}
		}
		return Bitmap.createBitmap(pixelsOut, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Levels 4 and 7 show only the match length: length 3 gives "(3)", length 0 gives "". Other
	 * levels add the native abbreviation, as "(3-abbr)", or just "(abbr)" when the length is 0.
	 */
	public static String formatMatchInfo(int matchLength, int skillLevel)
	{
		String label;
		if (skillLevel == 4 || skillLevel == 7)
		{
			label = (matchLength > 0 ? String.format("(%d)", matchLength) : "");
		}
		else
		{
			String levelAbbrev = bgnjJNI.BG_GetSkillLevelAbbreviation(skillLevel);
			label = (matchLength > 0 ? String.format("(%d-%s)", matchLength, levelAbbrev) :
				String.format("(%s)", levelAbbrev));
		}
		return label;
	}

	/**
	 * Delay grows with the squared move distance and reaches 0.5 s at three checker sizes:
	 * dieSize 40 and a 120 px move give 14400 / (9 * 1600) * 0.5 = 0.5 s. It is clamped to 0.3
	 * to 0.5 s before the speed factor, so the result lies between 150 ms (speed 2) and 1000 ms
	 * (speed 4).
	 */
	public static long getMoveDuration(State g, Point startPoint, Point endPoint, LayoutMetrics bl)
	{
		float delay, dist;
		dist = (startPoint.x - endPoint.x) * (startPoint.x - endPoint.x)
			+ (startPoint.y - endPoint.y) * (startPoint.y - endPoint.y);
		delay = (0.5f / (3 * bl.dieSize * 3 * bl.dieSize)) * dist;
		if (delay < 0.3f) delay = 0.3f;
		else if (delay > 0.5f) delay = 0.5f;

		// Speed values other than 1 to 4 leave the clamped delay unchanged; for example, speed 0
		// with a delay of 0.4 gives 400 ms.
		switch (g.getSettings().getCheckerSpeed())
		{
			default:
				break;
			case 1:
				delay *= 0.67f;
				break;
			case 2:
				delay *= 0.50f;
				break;
			case 3:
				delay *= 1.33f;
				break;
			case 4:
				delay *= 2.0f;
				break;
		}
		return (long) (delay * 1000.0f);
	}

	/**
	 * Maps a touch to a code. 100 is a dice area, 104 the status area, and 107 the left dice area
	 * when a game has ended. 1 to 26 is a board field plus one, 27 or 0 a highlighted bar, and -1
	 * anything else. Board tests apply only at or below boardTop.
	 */
	public static int hitTest(BgMain main, float x, float y)
	{
		State g = BgnjApi.getTheState();
		Settings stg = g.getSettings();
		GameState gState = g.getGameState();
		DiceValues roll = g.getDice().getValues();
		short d0 = BgnjApi.getDiceValue(roll, 0);
		short d1 = BgnjApi.getDiceValue(roll, 1);
		int curPlayer = g.getWhoseTurn();
		Board dBrd = g.getBoard();
		LayoutMetrics l = main.layoutScale;

		// Hit tests for the board area
		if (y >= l.boardTop)
		{
			if (gState == GameState.TURN_IN_PROGRESS)
			{
				// With one-tap moves and a non-double roll, a tap inside a dice rect returns 100
				// before any point search. The rect is shrunk by markerSpacing on each side and by
				// markerInset top and bottom.
				if (stg.getOneTapMoves() != 0 && d0 != d1)
				{
					Rect pipsRect = main.getDiceRect();
					if (x >= pipsRect.left + l.markerSpacing &&
						x < pipsRect.right - l.markerSpacing &&
						y >= pipsRect.top + l.markerInset &&
						y < pipsRect.bottom - l.markerInset)
					{
						return 100;
					}
					if (stg.getLeftSideDiceTap() != 0)
					{
						pipsRect = main.getLeftDiceRect();
						if (x >= pipsRect.left + l.markerSpacing &&
							x < pipsRect.right - l.markerSpacing &&
							y >= pipsRect.top + l.markerInset &&
							y < pipsRect.bottom - l.markerInset)
						{
							return 100;
						}
					}
				}
				// Find the nearest point that is highlighted or holds the
				// current player's checkers
				float dist;
				int field = -2;
				float cDist;

				int hP = g.getHighlightedPoints();
				// stepSquare is compared against squared distances, so it caps the squared
				// distance of any match.
				dist = l.stepSquare;
				for (int pt = 1; pt < 25; ++pt)
				{
					// A point counts if its bit is set in the highlight mask or it holds the
					// current player's checkers. The board array is offset by one, so point pt is
					// read at index pt + 1; positive counts are player 0's checkers and negative
					// counts are player 1's.
					if ((hP & (1 << pt)) != 0 ||
						curPlayer == 0 && BgnjApi.getBoardValue(dBrd, (1 + pt)) > 0 ||
						curPlayer == 1 && BgnjApi.getBoardValue(dBrd, (1 + pt)) < 0)
					{
						Rect ptRect = main.getPointRect(pt);
						cDist = distanceSquaredToRect(x, y, ptRect);
						if (cDist < dist)
						{
							field = pt;
							dist = cDist;
						}
					}
				}
				// Checkers at index 1 for player 0, or index 26 for player 1, make point 0's rect
				// a target, stretched down from boardTop. Because the test is <=, a tie with a
				// point goes to this area, giving field 0 or 25, returned as 1 or 26.
				if (curPlayer == 0 && BgnjApi.getBoardValue(dBrd, 1) != 0 ||
					curPlayer == 1 && BgnjApi.getBoardValue(dBrd, 26) != 0)
				{
					Rect ptRect = main.getPointRect(0);
					ptRect.top = l.boardTop;
					ptRect.bottom = ptRect.top + l.bottomRowY + l.dieAreaWidth - l.boardTop;
					cDist = distanceSquaredToRect(x, y, ptRect);
					if (cDist <= dist)
					{
						field = (curPlayer == 0 ? 0 : 25);
						dist = cDist;
					}
				}

				// Check the highlighted bar checkers
				if ((0x04000000 & hP) != 0)
				{
					if (distanceSquaredToRect(x, y, main.getBarRect(0)) < dist)
					{
						return 27;
					}
				}
				else if ((0x08000000 & hP) != 0 && distanceSquaredToRect(x, y, main.getBarRect(1)) < dist)
				{
					return 0;
				}
				// A field of -2 means nothing lay within stepSquare, so control falls through to
				// the status test.
				if (field != -2) return field + 1;
			}
			else if (gState == GameState.START_OF_TURN || gState == GameState.ALL_MOVES_MADE)
			{
				Rect pipsRect = main.getDiceRect();
				// Here the dice area grows vertically by markerGap rather than shrinking by
				// margins.
				if (x >= pipsRect.left && x < pipsRect.right &&
					y >= pipsRect.top - l.markerGap && y < pipsRect.bottom + l.markerGap)
				{
					return 100;
				}
				else if (stg.getLeftSideDiceTap() != 0)
				{
					pipsRect = main.getLeftDiceRect();
					if (x >= pipsRect.left && x < pipsRect.right &&
						y >= pipsRect.top - l.markerGap && y < pipsRect.bottom + l.markerGap)
					{
						return 100;
					}
				}
			}
			else if (stg.getLeftSideDiceTap() != 0 &&
				gState == GameState.END_OF_GAME &&
				BgnjApi.shouldHideStartButton(g) == 0)
			{
				Rect newGameRect = main.getLeftDiceRect();
				if (x >= newGameRect.left && x < newGameRect.right &&
					y >= newGameRect.top - l.markerGap && y < newGameRect.bottom + l.markerGap)
				{
					return 107;
				}
			}
		}

		// Hit test for the status area
		Rect statusRect = main.getStatusRect();
		// The status rect is tested for any y, including above boardTop, once no board test has
		// returned.
		if (statusRect.contains((int) x, (int) y)) return 104;

		return -1;
	}

	/**
	 * Returns 0 inside the rect and otherwise the squared gap to the nearest edge. Right and
	 * bottom are exclusive, so the last column is right - 1: for left 10, right 20 and x = 25 with
	 * y inside, the result is (25 - 19)² = 36.
	 */
	private static float distanceSquaredToRect(float x, float y, Rect rect)
	{
		float cX = 0.0f, cY = 0.0f, dist;
		if (x <= rect.left) cX = rect.left - x;
		else if (x < rect.right) cX = 0.0f;
		else cX = x - (rect.right - 1);
		if (y <= rect.top) cY = rect.top - y;
		else if (y < rect.bottom) cY = 0.0f;
		else cY = y - (rect.bottom - 1);
		dist = cX * cX + cY * cY;
		return dist;
	}

	public static void confirmResign(BgMain main)
	{
		State g = BgnjApi.getTheState();
		int dcVal = BgnjApi.getDoublingCubeValue(g);
		int actingPlayer = g.getWhoseTurn();
		String playerName = GameUtil.playerName(main, actingPlayer);
		int dlgStyle;
		boolean allowCancel;

		// A local two-player game, or a resignation by player 1, gets style 3, where the other
		// side accepts or declines and the dialog cannot be cancelled. Player 0 resigning
		// otherwise gets style 5 with OK and Cancel.
		if (BgnjApi.isOnlineMatch(g) == 0 && BgnjApi.getTwoPlayerModeSetting(g) != 0 || actingPlayer != 0)
		{
			// The other side accepts or declines the resignation
			dlgStyle = 3;
			allowCancel = false;
		}
		else
		{
			dlgStyle = 5;
			allowCancel = true;
		}

		String winType, winString;
		// Resign action 2 doubles the stake and 3 triples it, so a cube of 2 with action 2 offers
		// 4 points, worded in the plural.
		if (g.getResignAction() == 2)
		{
			winType = main.getString(R.string.gammon);
			dcVal *= 2;
		}
		else if (g.getResignAction() == 3)
		{
			winType = main.getString(R.string.backgammon);
			dcVal *= 3;
		}
		else
		{
			// resign single game
			winType = main.getString(R.string.single_game);
		}
		if (dcVal > 1) winString = main.getString(R.string.points);
		else winString = main.getString(R.string.point);

		String promptMsg;
		int posButtonResId, cancelButtonResId;
		if (dlgStyle == 3)
		{
			promptMsg = String.format(main.getString(R.string.resignConfirmationFmt1),
				playerName,
				winType,
				dcVal,
				winString);
			posButtonResId = R.string.Accept;
			cancelButtonResId = R.string.Decline;
		}
		else
		{
			promptMsg = String.format(main.getString(R.string.resignConfirmationFmt2),
				winType,
				dcVal,
				winString);
			posButtonResId = R.string.OK;
			cancelButtonResId = R.string.Cancel;
		}
		main.showDialog(dlgStyle, allowCancel, promptMsg, posButtonResId, cancelButtonResId);
	}

	/**
	 * Re-centres each tab title by replacing its RelativeLayout params with new ones of the same
	 * width and height, which also drops any other rules the old params had.
	 */
	public static void styleTabs(TabWidget tabWidget, LayoutMetrics l)
	{
		int numTabs = tabWidget.getChildCount();
		View tab;
		TextView title;
		// Used only when sizeClass is 3 or more; baseSize 200 gives a 25 px font.
		int tabFontSize = l.baseSize / 8;
		for (int i = 0; i < numTabs; ++i)
		{
			// Center the title inside the tab
			tab = tabWidget.getChildAt(i);
			title = (TextView) tab.findViewById(android.R.id.title);
			if (title == null) continue;
			ViewGroup.LayoutParams params = title.getLayoutParams();
			if (params instanceof RelativeLayout.LayoutParams)
			{
				RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) params;
				RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(rParams.width, rParams.height);
				newParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				title.setLayoutParams(newParams);
			}

			if (l.sizeClass >= 3)
			{
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabFontSize);
			}
		}
	}

	public static void applyWindowSettings(Activity activity)
	{
		State g = BgnjApi.getTheState();
		Settings stg = g.getSettings();
		int orientation = stg.getLockOrientation();
		final int lockedOrientation = stg.getLockedOrientation();
		if (orientation == 0)
		{
			// Not locked: follow the sensor in landscape
			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		}
		else
		{
			// A locked value of 2 maps to landscape, and any other locked value maps to reverse
			// landscape.
			orientation = (lockedOrientation == 2
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}
		activity.setRequestedOrientation(orientation);
	}

	public static void configureWebView(WebView wv, int themeColor)
	{
		// A transparent theme colour leaves the WebView's default background in place.
		if (themeColor != Color.TRANSPARENT)
		{
			wv.setBackgroundColor(themeColor);
		}
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.setScrollbarFadingEnabled(true);
		wv.getSettings().setSupportZoom(false);
	}

	public static String formatDate(Context ctx, long secondsSince1970)
	{
		// The stored value is in seconds, so it is multiplied by 1000 for the millisecond API.
		return DateUtils.formatDateTime(ctx, secondsSince1970 * 1000L, DateUtils.FORMAT_SHOW_YEAR |
			DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
	}

	//-------------------------------------------------------------------------
	// Settings

	public static void applySettings(Settings newSettings, int modifiedFlags)
	{
		// Copies the new settings into the live ones and sanitizes them, then acts on the flag
		// bits. 0x1 resets the match, 0x20 clears highlights, and 0x100 restarts the RNG from the
		// stored seed when dice are neither manual nor online. Flags 0x21 do both of the first
		// two.
		State g = BgnjApi.getTheState();
		Settings stg = g.getSettings();
		BgnjApi.copySettings(stg, newSettings, g);
		BgnjApi.sanitizeSettings(stg);

		// Immediately apply certain settings during game
		if ((modifiedFlags & 0x1) != 0)
		{
			g.resetCLS();
			BgnjApi.resetMatch(g);
		}
		if ((modifiedFlags & 0x20) != 0)
		{
			g.resetHighlightedPoints();
			g.resetHighlightedStart();
		}
		if ((modifiedFlags & 0x100) != 0)
		{
			if (BgnjApi.getManualDiceSetting(g) == 0 && BgnjApi.isOnlineMatch(g) == 0)
			{
				bgnjJNI.BG_ResetRNG(stg.getRngSeed(), stg.getNextRollNumber());
			}
			if (BgnjApi.getMatchRecordModeSetting(g) != 0)
			{
				g.markRngChanged();
			}
		}
	}

	public static String playerName(Context ctx, int player)
	{
		State g = BgnjApi.getTheState();
		String name;
		if (BgnjApi.isOnlineMatch(g) != 0)
		{
			if (player == 0)
			{
				name = ctx.getString(R.string.You);
			}
			else
			{
				name = g.getOnlineSettings().getOpponentName();
			}
		}
		else if (BgnjApi.getTwoPlayerModeSetting(g) != 0)
		{
			Settings stg = g.getSettings();
			com.sysalin.bgnjonline.swig.Colors playerColor = stg.getColors();
			// The colour name comes from the live settings, before the state is switched to the
			// analysis state in review mode; only the player names come from that switched state.
			String colorName = bgnjJNI.BG_StringForColor(BgnjApi.getColor(playerColor, player));
			String fmt1 = ctx.getString(R.string.playerNameFmt1);
			if (BgnjApi.reviewMode(g) != 0) g = g.getAnalysis().getState();
			stg = g.getSettings();
			name = String.format(fmt1, colorName, (player == 0 ? stg.getPlayer1Name() : stg.getPlayer2Name()));
		}
		else
		{
			if (player == 0)
			{
				name = ctx.getString(R.string.You);
			}
			else
			{
				name = ctx.getString(R.string.The_computer);
			}
		}
		return name;
	}

	public static void showGameOver(BgMain main)
	{
		State g = BgnjApi.getTheState();
		int dcVal = BgnjApi.getDoublingCubeValue(g);
		int gameResult = g.getGameResult();
		// The sign of the multiplier gives the winner and its size the game type. A result of -8
		// with cube 4 gives -2: a gammon won by player 1, shown as 8 points.
		int multiplier = gameResult / dcVal;
		int result = gameResult;
		int endReason = g.getGameEndReason();
		int dlgStyle = 4;
		MatchState match = g.getMatch();
		int ourScore = match.getPlayerScore();
		int theirScore = match.getOpponentScore();
		int mLen = match.getMatchLength();
		boolean statsButton = g.getSettings().getDisplayStatsButton() != 0;
		boolean showStats;
		int gameType;
		String gameTypeSummary = "", pointsPostfix = "", matchSummary = "", totalSummary = "",
			resigned = "";

		if (multiplier >= 0)
		{
			gameType = multiplier;
		}
		else
		{
			gameType = -multiplier;
			result = -result;
		}
		if (gameType == 2)
		{
			gameTypeSummary = String.format(main.getString(R.string.gameOverGameTypeFmt), main.getString(R.string.Gammon));
		}
		else if (gameType == 3)
		{
			gameTypeSummary = String.format(main.getString(R.string.gameOverGameTypeFmt), main.getString(R.string.Backgammon));
		}
		if (result == 1) pointsPostfix = main.getString(R.string.point);
		else pointsPostfix = main.getString(R.string.points);
		// End reasons 1 and 2 add a resignation line naming the loser, which is player 1 when the
		// multiplier is positive.
		if (endReason == 1 || endReason == 2)
		{
			resigned = String.format(main.getString(R.string.gameOverResignFmt),
				playerName(main, multiplier > 0 ? 1 : 0));
		}
		String winnerName, exclEtc;
		if (multiplier > 0)
		{
			winnerName = playerName(main, 0);
		}
		else
		{
			winnerName = playerName(main, 1);
		}
		// An exclamation is used only when player 0 wins a game that is not local two-player;
		// every other case ends with a period.
		if (BgnjApi.isOnlineMatch(g) == 0 && BgnjApi.getTwoPlayerModeSetting(g) != 0 ||
			multiplier <= 0)
		{
			// a local two-player game, or player 0 did not win
			exclEtc = main.getString(R.string.gameOverPeriod);
		}
		else
		{
			// player 0 won
			exclEtc = main.getString(R.string.gameOverExclamation);
		}
		String fmt = main.getString(R.string.gameOverWinFmt);
		String winSummary = String.format(fmt, winnerName, exclEtc, gameTypeSummary, result, pointsPostfix);
		fmt = main.getString(R.string.gameOverScoreFmt);
		String score = String.format(fmt, ourScore, theirScore);
		// A match length of 0 adds no match line. Once either score reaches the length, the
		// match-won format names the winner.
		if (mLen != 0)
		{
			if (ourScore < mLen && theirScore < mLen)
			{
				fmt = main.getString(R.string.gameOverMatchFmt2);
				matchSummary = String.format(fmt, mLen);
			}
			else
			{
				fmt = main.getString(R.string.gameOverMatchFmt1);
				matchSummary = String.format(fmt, mLen, winnerName, exclEtc);
			}
		}
		fmt = main.getString(R.string.gameOverFullFmt);
		totalSummary = String.format(fmt, resigned, winSummary, score, matchSummary);
		// The Statistics button appears only offline, outside review and practice, and when the
		// setting asks for it; 0 means no second button.
		if (BgnjApi.isOnlineMatch(g) != 0 || BgnjApi.reviewMode(g) != 0 ||
			BgnjApi.isPracticeMatch(g) != 0) showStats = false;
		else showStats = statsButton;
		main.showDialog(dlgStyle, false, totalSummary, R.string.OK,
			(showStats ? R.string.Statistics : 0));
	}

	public static String appVersionString(Context context, boolean isOnline)
	{
		try
		{
			PackageManager pm = context.getPackageManager();
			// Online builds get an "O-v" prefix. An empty string is returned if the package cannot
			// be found.
			String version = (isOnline ? "O-v" : "v");
			PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
			version += pkgInfo.versionName;
			return version;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return "";
	}

	public static String getPlayerId()
	{
		// The native length includes a terminating byte, which is left out of the decoded string;
		// any exception yields an empty result.
		int stringSize = bgnjJNI.RT_GetRtStringLength();
		byte rtStringUtf8[] = new byte[stringSize];
		bgnjJNI.RT_GetRtString(rtStringUtf8, rtStringUtf8.length);
		String rtString = "";
		try
		{
			// The last byte is the terminator
			rtString = new String(rtStringUtf8, 0, rtStringUtf8.length - 1, "UTF-8");
		}
		catch (Exception e)
		{
		}
		return rtString;
	}

	public static String shiftChars(String src)
	{
		// Each printable ASCII byte (0x20 to 0x7e) is shifted down by a running key within the 95
		// printable codes. The key starts at 45 and advances by 37 modulo 128 after each printable
		// byte; other bytes pass through and leave the key unchanged. For example, 0x41 with key
		// 45 gives 33 - 45 = -12, which wraps to 83 and then 0x73. getBytes and new String use the
		// platform default charset.
		byte rtStringUtf8[] = src.getBytes();
		int rt_seed = 45;
		for (int i = 0, len = rtStringUtf8.length; i < len; ++i)
		{
			int chr = rtStringUtf8[i];
			if (chr < 0x20 || chr > 0x7e)
			{
				rtStringUtf8[i] = (byte) chr;
				continue;
			}
			chr -= 0x20;
			chr -= rt_seed;
			while (chr < 0) chr += 0x5f;
			chr += 0x20;
			rtStringUtf8[i] = (byte) chr;
			rt_seed = (rt_seed + 0x25) & 0x7f;
		}
		return new String(rtStringUtf8);
	}

	public static String getPackageName(Context context)
	{
		return context.getPackageName();
	}

	/**
	 * Reads a whole entry from the app's own package file and the first 4 bytes of an asset, both
	 * named through shiftChars, and hands them to the native roll-number setup. Any failure to
	 * open, read or close skips the native call.
	 */
	private static void seedRollNumber(BgMain main)
	{
		AssetManager assets = main.getAssets();
		ZipFile file = null;
		ZipEntry zipEntry = null;
		InputStream assetIS = null;
		InputStream entryIS = null;
		int size;
		int entrySize = 0;
		byte entryBuf[] = null;
		byte assetBuf[] = null;
		boolean badness = false;

		// Open the entry inside the package file
		try
		{
			file = new ZipFile(main.getPackageCodePath());
			// A missing entry is turned into the same IOException as the other open failures.
			zipEntry = file.getEntry(shiftChars("1_y0Ul~^Z!8"));
			// A missing entry is an open failure like the others.
			if (zipEntry == null) throw new IOException();
			entryIS = file.getInputStream(zipEntry);

			// Open the asset
			String assetName = shiftChars("DX+0Kvy^X%.");
			assetIS = assets.open(assetName);
		}
		catch (IOException e)
		{
			badness = true;
		}

		// Read the data we'll need
		if (!badness)
		{
			// The do-while(false) lets break skip the rest of the reads after the first failure.
			do
			{
				try
				{
					entrySize = (int) zipEntry.getSize();
					entryBuf = new byte[entrySize];
					int readSoFar = 0, justRead;
					size = entrySize;
					// Reads until entrySize bytes are consumed, each call asking for available()
					// bytes at the current offset.
					while (size > 0)
					{
						justRead = entryIS.read(entryBuf, readSoFar, entryIS.available());
						size -= justRead;
						readSoFar += justRead;
					}
				}
				catch (IOException e)
				{
					badness = true;
					break;
				}
				size = 4;
				assetBuf = new byte[size];
				try
				{
					assetIS.read(assetBuf, 0, size);
				}
				catch (IOException e)
				{
					badness = true;
					break;
				}
			} while (false);
		}

		// Close everything
		try
		{
			if (entryIS != null) entryIS.close();
			if (file != null) file.close();
			if (assetIS != null) assetIS.close();
		}
		catch (IOException e)
		{
			badness = true;
		}

		// We now have everything necessary to do the seed
		if (!badness)
		{
			bgnjJNI.BG_GetNextRollNumber(entryBuf, entryBuf.length, assetBuf);
		}
	}

	/* Returns true once at least 500 games were played, the last game was not
	   lost, the rating is at least 1501 and a week has passed since the current
	   version date, unless the reminder was declined for version 50.  Online
	   matches only count when duringHosting is set. */
	public static boolean shouldAskForRating(boolean duringHosting)
	{
		State g = BgnjApi.getTheState();
		int overallGamesPlayed = (int) BgnjApi.getDiceStatsPlayer(g).getNumRolls();
		if (g.getDeclinedReviewVersion() != 50)
		{
			if (overallGamesPlayed >= 500 && g.getGameResult() >= 0)
			{
				if (BgnjApi.isOnlineMatch(g) != 0 && !duringHosting)
				{
					return false;
				}
				if (g.getEloRating() < 1501.0f)
				{
					return false;
				}
				int secondsSinceUpdated =
					(int) (bgnjJNI.BG_GetDateSince1970() - g.getCurrentVersionDate());
				// A week is 604,800 seconds; the elapsed time is cast to int before the
				// comparison.
				return secondsSinceUpdated >= 7L * 24 * 60 * 60;
			}
		}
		return false;
	}

	public static void openStorePage(Context context)
	{
		AppInfo.getStorePageLink();
		String goUrl = AppInfo.getStorePageLink();
		// Opens the store link with a view intent; if no activity can handle it, the exception is
		// swallowed and nothing happens.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(goUrl));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		try
		{
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
		}
	}

	/**
	 * Returns 0 for null, non-numeric or out-of-range input, the same as for "0".
	 */
	public static int parseIntSafe(String num)
	{
		try
		{
			return Integer.parseInt(num);
		}
		catch (NumberFormatException e)
		{
		}
		return 0;
	}

	public static String formatTime(Context context)
	{
		// Formats the current time in the device's 12- or 24-hour style.
		return DateFormat.getTimeFormat(context).format(new Date());
	}

	public static int zeroValue()
	{
		return 0;
	}

	/**
	 * Picks one of four fixed ARGB colours by band: below 0.04, below 0.08, below 0.16, or
	 * anything higher; 0.1 falls in the third band.
	 */
	public static int getPlayerColor(float ratio)
	{
		if (ratio < 0.04) return -13210;
		else if (ratio < 0.08) return -7536756;
		else if (ratio < 0.16) return -7678752;
		else return -351309;
	}

	public static int colorForPlayer(int player)
	{
		// Players 1 to 4 get fixed ARGB colours, and any other value gets black.
		switch (player)
		{
			case 1:
				return -1186100;
			case 2:
				return -32615;
			case 3:
				return -7536756;
			case 4:
				return -20415;
			default:
				return Color.BLACK;
		}
	}

	public static void init()
	{
	}

	public static void release()
	{
	}

	/**
	 * Called after an offline or real-time game has ended and the state was saved. The game-over
	 * dialog comes through callback 6, so nothing more is needed here.
	 */
	public static void onGameFinished(BgMain main)
	{
	}

	/**
	 * Called after callback 17 has read the player string; the next refresh shows it.
	 */
	public static void refreshPlayer()
	{
	}
}
