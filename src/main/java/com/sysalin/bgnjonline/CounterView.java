/*
 * Draws a vertical stack of checker bitmaps for a signed count, plus an optional label showing the
 * count's magnitude. The sign of the count picks the bitmap and the stacking direction. Every
 * method re-reads LayoutMetrics and BoardImages from the owning BgMain, so geometry follows the
 * owner's current layout. setCount and setLabelVisible store state and then call updateLabel,
 * which keeps the label's text and visibility in step. getBounds and getCheckerPosition return one
 * shared Rect and one shared Point that are overwritten on each call. The constructor builds and
 * places the label once, and a position argument of 1 selects the mirrored geometry.
 */
package com.sysalin.bgnjonline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.AbsoluteLayout;

public final class CounterView extends AbsoluteLayout {
    /**
     * True only when constructed with position 1. It chooses the vertical anchor in getBounds,
     * getCheckerPosition and the label placement, and picks the overlay tag parked in onDraw.
     */
    private boolean mirrored;
    /**
     * A signed count. Positive stacks upward from the bottom with pointBitmaps[0], negative stacks
     * downward from the top with pointBitmaps[1], and zero hides the view.
     */
    private int level;
    private Paint paint;
    private boolean labelVisible;
    private StyledTextView label;
    /**
     * The single Rect handed out by getBounds, so a caller's copy changes on the next call.
     */
    private Rect bounds;

    /**
     * Returns 2 when tileStep exceeds cellInset by at least 4 pixels, else 1. For example,
     * tileStep 30 and cellInset 24 differ by 6, giving 2. onDraw uses it as the shadow's downward
     * offset and the constructor doubles it as the label gap.
     */
    private int getStep() {
        LayoutMetrics layout = this.main.layoutScale;
        if (layout.tileStep - layout.cellInset >= 4) return 2;
        else return 1;
    }

    /**
     * The left edge is borderGap, mirrored across designWidth when the board is flipped. For
     * example, designWidth 800, borderGap 10 and innerWidth 60 give a flipped left of 730. The top
     * is boardHeight when mirrored, else boardWidth.
     */
    public final Rect getBounds() {
        LayoutMetrics layout = this.main.layoutScale;
        int top, left = layout.borderGap;
        if (mirrored) top = layout.boardHeight;
        else top = layout.boardWidth;
        if (layout.boardFlipped) {
            left = layout.designWidth - left - layout.innerWidth;
        }
        bounds.set(left, top, left + layout.innerWidth, top + layout.innerHeight);
        return bounds;
    }

    /**
     * An unchanged count returns before any invalidation. Visibility changes only when the count
     * crosses zero: 3 to -2 leaves it alone, while 0 to -2 makes the view visible.
     */
    public final void setCount(int currentLevel) {
        if (level == currentLevel) return;
        if ((level == 0) != (currentLevel == 0)) {
            int visibility = currentLevel == 0 ? INVISIBLE : VISIBLE;
            setVisibility(visibility);
        }
        level = currentLevel;
        // Must follow the assignment, because updateLabel reads level.
        updateLabel();
        invalidate();
    }

    public final void setLabelVisible(boolean showLabeled) {
        if (labelVisible == showLabeled) return;
        labelVisible = showLabeled;
        updateLabel();
    }

    private void updateLabel() {
        // Shows the magnitude, so a level of -5 displays "5". The label stays hidden while labels
        // are off or the count is zero.
        if (labelVisible && level != 0) {
            int displayValue = level > 0 ? level : -level;
            label.setText(Integer.toString(displayValue));
            label.setVisibility(VISIBLE);
        } else {
            label.setVisibility(INVISIBLE);
        }
    }

    /**
     * The single Point returned by getCheckerPosition, reused across calls.
     */
    private Point offset;
    private BgMain main;

    /**
     * The non-mirrored start matches onDraw's baseY for positive counts, so subtracting
     * tileStep*level gives the slot just past the top checker. Example: innerPadding 20,
     * footerHeight 300, cellInset 24, tileStep 30, level 3 and headerHeight 40 give 296 - 90 =
     * 206, then 206 - 8 = 198. When mirrored with a negative level, innerPadding +
     * tileStep*|level| is likewise the slot after onDraw's downward stack.
     */
    public final Point getCheckerPosition() {
        LayoutMetrics layout = this.main.layoutScale;
        int top;

        if (mirrored) {
            top = layout.innerPadding - layout.tileStep * level;
        } else {
            top = layout.innerPadding + layout.footerHeight - layout.cellInset;
            top -= layout.tileStep * level;
        }

        // Shifts up by half the headerHeight/cellInset difference, with integer division rounding
        // toward zero.
        int tileInset = (layout.headerHeight - layout.cellInset) / 2;
        top -= tileInset;
        offset.set(layout.padding, top);
        return offset;
    }

    public CounterView(BgMain owner, int position) {
        super(owner);
        main = owner;
        setWillNotDraw(false);
        mirrored = (position == 1);
        paint = new Paint();
        offset = new Point();
        bounds = new Rect();

        // Both locals refer to the same LayoutMetrics object.
        LayoutMetrics layout = this.main.layoutScale;
        LayoutMetrics layout2 = this.main.layoutScale;

        // With a step of 2 and rowHeight 50, labelGap is 4, labelOffset 3, and labelWidth 50 - 4 -
        // 4 = 42.
        int labelGap = getStep() * 2;
        int labelOffset = labelGap - 1;
        int labelX = layout2.padding + labelGap;
        int labelTop;
        int labelWidth = layout2.rowHeight - labelGap;

        labelWidth -= labelGap;
        int labelHeight;

        // Compute label rectangle.
        labelHeight = (int) (layout2.rowHeight * 0.65f);
        // The label is at least 1.1 times labelSize, rounded to nearest. For example, rowHeight 50
        // gives 32, but labelSize 36 gives 40, so 40 is used.
        if (labelHeight < (int) (layout2.labelSize * 1.1f + 0.5f)) {
            labelHeight = (int) (layout2.labelSize * 1.1f + 0.5f);
        }

        // A mirrored view puts the label at the bottom of the footer area, inset by labelOffset;
        // otherwise it sits near the top.
        if (mirrored) {
            labelTop = layout2.innerPadding + layout2.footerHeight - labelHeight - labelOffset;
        } else {
            labelTop = layout2.innerPadding + labelOffset;
        }

        Rect lr = new Rect(labelX, labelTop, labelX + labelWidth, labelTop + labelHeight);

        // Allocate label.
        int size = layout.labelSize;

        label = new StyledTextView(this.main, lr, size,
                Gravity.CENTER, true, true, false);
        label.setTextColor(GameUtil.colorForPlayer(0));
        label.setBackgroundColor(-1276254516);
        // Starts hidden to match labelVisible being false; setLabelVisible(true) with a non-zero
        // count shows it later.
        label.setVisibility(INVISIBLE);
        labelVisible = false;
        addView(label);

        // Locate label.
        Rect br = label.getFrameRect();
        // Places the label in this AbsoluteLayout using the frame rect the label reports after
        // construction.
        int w = br.width();
        int h = br.height();
        updateViewLayout(label,
                new AbsoluteLayout.LayoutParams(w, h, br.left, br.top));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        LayoutMetrics layout = this.main.layoutScale;
        BoardImages boardImages = this.main.boardImages;
        // Runs before the zero-count return, so overlays tagged 0 (mirrored) or 27 are parked even
        // when nothing is drawn.
        main.parkOverlaysWithTag(mirrored ? 0 : 27);

        // position blots on point
        Bitmap checker;
        int blotCount;
        int baseY;
        int ySpacing;
        int highlightedBlot;

        if (level == 0) {
            return;
        } else if (level > 0) {
            checker = boardImages.pointBitmaps[0];
            blotCount = level;
            baseY = layout.innerPadding + layout.footerHeight - layout.cellInset;
            ySpacing = -layout.tileStep;
            highlightedBlot = 0;
        } else {
            checker = boardImages.pointBitmaps[1];
            blotCount = -level;
            baseY = layout.innerPadding;
            ySpacing = +layout.tileStep;
            // The checker at this index gets no shadow. For a negative count that only happens
            // when there are at least 15 checkers.
            highlightedBlot = 14;
        }

        int baseX = layout.padding;
        Paint p = paint;
        Bitmap shadow = boardImages.dimmedCheckerBitmap;
        int shadowDelta = getStep();
        // Each shadow is drawn getStep() pixels lower and before its checker, so the checker
        // covers all of it except the offset strip.
        for (int i = 0; i < blotCount; i += 1, baseY += ySpacing) {
            if (i != highlightedBlot) {
                canvas.drawBitmap(shadow, baseX, baseY + shadowDelta, p);
            }
            canvas.drawBitmap(checker, baseX, baseY, p);
        }
    }

}
