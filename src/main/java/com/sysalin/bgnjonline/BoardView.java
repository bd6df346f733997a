/*
 * Draws glow bitmaps over the board for whatever is set in an int bitmask. setDisplayFlags stores
 * the mask, switches visibility and invalidates, and onDraw reads the mask, asks the activity for
 * each target's rectangle (points, bar trays, buttons, cube) and draws the matching bitmap there.
 * Every bitmap is built once in the constructor from the activity's layoutScale, so those metrics
 * must be ready before this view is made.
 */
package com.sysalin.bgnjonline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.sysalin.bgnjonline.swig.BgnjApi;
import com.sysalin.bgnjonline.swig.State;

/**
 * Overlay that draws highlights from a bitmask. Bits 1 to 24 are points, and the high bits are the
 * bear-off trays, cube, buttons and hint.
 */
public final class BoardView extends View {
    private BgMain activity;
    private Paint paint;
    private int state;

    private Bitmap highlightBitmap;
    private Bitmap hintGlowBitmap;
    private Bitmap topBitmap, flippedTopBitmap;
    private Bitmap activeTopBitmap, activeFlippedBitmap;
    private Bitmap cubeGlowBitmap;
    private Bitmap bearoffGlowBitmap;

    /**
     * When set, onDraw takes the active point bitmaps; refresh clears it and redraws, and does
     * nothing while it is clear.
     */
    private boolean flash;

    public final void refresh() {
        if (!flash) {
            return;
        }

        flash = false;
        invalidate();
    }

    /**
     * An equal mask returns at once, so repeating a mask costs no redraw.
     */
    public final void setDisplayFlags(int state) {
        if (this.state == state) {
            return;
        }

        // Visibility only changes when switching between a blank and a non-blank state.
        boolean wasBlank = (this.state == 0) ? true : false;
        boolean isBlank = (state == 0) ? true : false;
        if (wasBlank != isBlank) {
            setVisibility((state == 0) ? INVISIBLE : VISIBLE);
        }

        this.state = state;
        invalidate();
    }

    public BoardView(BgMain activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);

        LayoutMetrics layoutScale = this.activity.layoutScale;

        Matrix flip = new Matrix();

        topBitmap = GameUtil.loadScaledBitmap(this.activity, layoutScale.pointGlowDrawable);
        bearoffGlowBitmap = GameUtil.loadScaledBitmap(this.activity, layoutScale.bearoffGlowDrawable);
        cubeGlowBitmap = GameUtil.loadScaledBitmap(this.activity, layoutScale.cubeGlowDrawable);

        Drawable cellHighlight = this.activity.getResources().getDrawable(layoutScale.buttonGlowDrawable);
        // Both glows come from one drawable: the button glow is the cell size plus sliderOffset on
        // each side, and the hint glow is the point size plus sliderInset on each side, so each is
        // later drawn offset up and left by that margin to surround its rectangle.
        highlightBitmap = GameUtil.drawableToBitmap(this.activity, cellHighlight, layoutScale.cellWidth + layoutScale.sliderOffset * 2, layoutScale.cellHeight + layoutScale.sliderOffset * 2);
        hintGlowBitmap = GameUtil.drawableToBitmap(this.activity, cellHighlight, layoutScale.pointWidth + layoutScale.sliderInset * 2, layoutScale.pointHeight + layoutScale.sliderInset * 2);

        // Vertical mirror. The flipped copy is used for the top-row points.
        flip.setScale(1, -1);
        flippedTopBitmap = Bitmap.createBitmap(topBitmap, 0, 0, topBitmap.getWidth(), topBitmap.getHeight(), flip, false);
        activeTopBitmap = topBitmap;
        activeFlippedBitmap = flippedTopBitmap;

        paint = new Paint();
    }

    @Override
    public final void onDraw(Canvas canvas) {

        LayoutMetrics layoutScale = activity.layoutScale;
        State theState = BgnjApi.getTheState();

        // A zero mask draws nothing; setDisplayFlags has also made the view invisible then.
        if (state == 0) {
            return;
        }

        Rect cellRect;

        // Bits 1..24 mark the points to highlight.
        for (int p = 1; p < 25; p++) {
            // Bit p stands for point p; for example, point 5 is 0x20. Points 13 to 24 are on the
            // bottom row.
            int place = 1 << p;
            if ((state & place) == 0) {
                continue;
            }
            cellRect = activity.getPointRect(p);
            boolean bottomRow = p >= 13;
            Bitmap arrowBitmap;
            int left;
            int top;
            // Bottom-row arrows sit bottomSlide down the cell, while top-row arrows sit sliderY
            // down.
            int bottomSlide = layoutScale.dieAreaWidth - layoutScale.sliderLength - layoutScale.sliderY;

            if (bottomRow) {
                arrowBitmap = flash ? activeTopBitmap : topBitmap;
                left = cellRect.left + layoutScale.sliderX;
                top = cellRect.top + bottomSlide;
            } else {
                arrowBitmap = flash ? activeFlippedBitmap : flippedTopBitmap;
                left = cellRect.left + layoutScale.sliderX;
                top = cellRect.top + layoutScale.sliderY;
            }
            canvas.drawBitmap(arrowBitmap, left, top, paint);
        }

        Rect barRect;
        // Draw the bear-off tray glow
        if ((state & 0xc000000) != 0) {
            // 0xc000000 covers bits 26 and 27; bit 26 picks bar rectangle 0, otherwise bar 1 is
            // used, so with both bits set only bar 0 glows.
            if ((state & 0x4000000) != 0) {
                barRect = activity.getBarRect(0);
            } else {
                barRect = activity.getBarRect(1);
            }

            // Centers the glow in the bar rectangle: a 40-wide bar and a 30-wide bitmap give left
            // = bar.left + 5, and a bitmap wider than the bar gives a negative offset.
            int left = barRect.left + (barRect.right - barRect.left - bearoffGlowBitmap.getWidth()) / 2;
            int top = barRect.top + (barRect.bottom - barRect.top - bearoffGlowBitmap.getHeight()) / 2;
            canvas.drawBitmap(bearoffGlowBitmap, left, top, paint);
        }
        // Bit 29 wins when bits 29 and 30 are both set. The cube highlight at bit 28 is drawn only
        // when neither button bit is set.
        if ((state & 0x60000000) != 0) {
            if ((state & 0x20000000) != 0) {
                // getButtonRect takes the button's own bit as its key.
                barRect = activity.getButtonRect(0x20000000);
                canvas.drawBitmap(highlightBitmap, barRect.left - layoutScale.sliderOffset, barRect.top - layoutScale.sliderOffset, paint);

            } else if ((state & 0x40000000) != 0) {
                barRect = activity.getButtonRect(0x40000000);
                canvas.drawBitmap(highlightBitmap, barRect.left - layoutScale.sliderOffset, barRect.top - layoutScale.sliderOffset, paint);
            }
        } else {
            if ((state & 0x10000000) != 0) {
                // The cube glow sits sliderCenter right of and below the cube rectangle's corner.
                barRect = activity.getCubeRect();
                canvas.drawBitmap(cubeGlowBitmap, barRect.left + layoutScale.sliderCenter, barRect.top + layoutScale.sliderCenter, paint);
            }
        }

        // Bit 31 is the sign bit, so 0x80000000 and Integer.MIN_VALUE are the same value; the hint
        // glow also needs the display-hint-button setting to be non-zero.
        if ((state & 0x80000000) != 0 && BgnjApi.getDisplayHintButtonSetting(theState) != 0) {
            barRect = activity.getButtonRect(Integer.MIN_VALUE);
            // Moves the Rect down by cellMargin plus half the space left under it after
            // pointHeight, centering the point-sized glow vertically in the cell; the returned
            // Rect is edited in place.
            barRect.top += layoutScale.cellMargin + (layoutScale.cellExtent - layoutScale.cellMargin - layoutScale.pointHeight) / 2;
            canvas.drawBitmap(hintGlowBitmap, barRect.left - layoutScale.sliderInset, barRect.top - layoutScale.sliderInset, paint);
        }
    }
}
