/*
 * Shows the doubling cube as one face tile at a spot that depends on its state, value and whether
 * the board is flipped. setState stores a new state and value and calls layoutRect, which picks
 * the slot rectangle, sets visibility and returns the new rectangle only when the top-left corner
 * moved, otherwise null; lastRect keeps the last returned position. onDraw draws a highlight and
 * the face tile chosen by getFaceBitmap, and animation start and end are forwarded to the
 * activity.
 */
package com.sysalin.bgnjonline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Draws one face cut from a strip of seven tiles. The tile is chosen from state and value. Hidden
 * and Crawford states draw nothing.
 */
public final class DoublingCubeView extends View implements AnimationTarget {

    static final int STATE_HIDDEN = 0;
    static final int STATE_IN_PLAY = 1;
    static final int STATE_CRAWFORD = 2;
    static final int STATE_OFFERED = 3;

    private AnimationValues animationValues;

    private BgMain activity;
    private Bitmap[] faceBitmaps;
    private Paint paint;

    private int state, value;

    private Rect offeredRect, centerRect, lowerRect, upperRect, drawRect;

    /**
     * Cuts the strip left to right into seven tiles markerSize wide and markerBase tall; with
     * markerSize 40, tile i starts at x = 40 * i.
     */
    private void loadFaces() {
        LayoutMetrics layoutScale = activity.layoutScale;

        Bitmap stripBitmap = GameUtil.loadScaledBitmap(activity, layoutScale.doublingCubeDrawable);

        int sx = 0;
        for (int i = 0; i < 7; i++) {
            faceBitmaps[i] = GameUtil.cropBitmap(stripBitmap, sx, 0, layoutScale.markerSize, layoutScale.markerBase);
            sx += layoutScale.markerSize;
        }
    }

    @Override
    public final AnimationValues getAnimationValues() {
        return animationValues;
    }

    /*
     * We store the currently displayed position in lastRect so we can avoid unnecessary motion animations.
     */
    private Rect lastRect;

    /**
     * Returns lastRect itself, so a caller sees later moves made by layoutRect.
     */
    public final Rect getBounds() {
        return lastRect;
    }

    public final Rect layoutRect() {
        LayoutMetrics ls = activity.layoutScale;

        boolean flipped = ls.boardFlipped;

        // In the offered state the cube takes the dice slot; on a flipped board it moves left by
        // sideGap.
        if (state == STATE_OFFERED) {
            drawRect.set(offeredRect);
            if (flipped) {
                drawRect.left -= ls.sideGap;
                drawRect.right = drawRect.left + ls.pipSize;
            }
            setVisibility(VISIBLE);
        } else if (state == STATE_IN_PLAY) {
            // Value 1 goes to the center slot, other positive values to the lower one, and zero or
            // negative values to the upper one.
            if (value == 1) {
                drawRect.set(centerRect);
            } else if (value > 0) {
                drawRect.set(lowerRect);
            } else {
                drawRect.set(upperRect);
            }

            // Mirrors across the design width: designWidth 480, left 20 and pipSize 30 give left
            // 430.
            if (flipped) {
                drawRect.left = ls.designWidth - drawRect.left - ls.pipSize;
                drawRect.right = drawRect.left + ls.pipSize;
            }
            setVisibility(VISIBLE);
        } else {
            setVisibility(INVISIBLE);
            return null;
        }

        // Only left and top are compared, so a change that keeps the corner returns null and no
        // new rectangle.
        if (drawRect.left == lastRect.left && drawRect.top == lastRect.top) {
            return null;
        }
        lastRect.left = drawRect.left;
        lastRect.top = drawRect.top;
        lastRect.right = lastRect.left + ls.pipSize;
        lastRect.bottom = lastRect.top + ls.pipHeight;

        return drawRect;
    }

    /**
     * Returns null when nothing changed, otherwise what layoutRect returns, which is also null
     * when the cube is hidden, Crawford or not moved.
     */
    public final Rect setState(int state, int value) {
        // Only update state if it changed.
        if (this.state == state && this.value == value) {
            return null;
        }
        this.state = state;
        this.value = value;
        return layoutRect();
    }

    public DoublingCubeView(BgMain activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        LayoutMetrics ls = this.activity.layoutScale;
        // Initialize the cube at value 1, the default value.
        state = STATE_HIDDEN;
        value = 1;

        // The array must exist before loadFaces fills it.
        faceBitmaps = new Bitmap[7];

        // The four slot rectangles are computed once here from layoutScale and afterwards only
        // copied into drawRect.
        offeredRect = new Rect(ls.diceX, ls.diceY, ls.diceX + ls.pipSize, ls.diceY + ls.pipHeight);
        centerRect = new Rect(ls.pipX, ls.cubeCenterY, ls.pipX + ls.pipSize, ls.cubeCenterY + ls.pipHeight);
        lowerRect = new Rect(ls.pipX, ls.cubeLowerY, ls.pipX + ls.pipSize, ls.cubeLowerY + ls.pipHeight);
        upperRect = new Rect(ls.pipX, ls.cubeUpperY, ls.pipX + ls.pipSize, ls.cubeUpperY + ls.pipHeight);

        paint = new Paint();
        drawRect = new Rect();
        animationValues = new AnimationValues();
        loadFaces();
        // lastRect must exist before layoutRect runs; the hidden start state makes this first call
        // hide the view and return null.
        lastRect = new Rect(0, 0, 0, 0);
        layoutRect();
    }

    private Bitmap getFaceBitmap(int val) {
        // The sign is ignored, then 1, 2, 4, 8, 16 and 32 map to tiles 0 to 5; any other value,
        // such as 64 or 0, uses tile 6.
        if (val < 0) val = -val;

        switch (val) {

            case 1:
                return faceBitmaps[0];
            case 2:
                return faceBitmaps[1];
            case 4:
                return faceBitmaps[2];
            case 8:
                return faceBitmaps[3];
            case 16:
                return faceBitmaps[4];
            case 32:
                return faceBitmaps[5];
        }
        return faceBitmaps[6];
    }

    @Override
    public final void onDraw(Canvas canvas) {

        LayoutMetrics layoutScale = activity.layoutScale;

        BoardImages board = activity.boardImages;
        Bitmap faceBitmap;

        // pad centers the tile in the view: pipSize 50 and markerSize 40 give 5 on each side.
        final int pad = (layoutScale.pipSize - layoutScale.markerSize) / 2;

        if (state == STATE_OFFERED) {
            // The offered state shows double the value, so a value of 16 shows the tile used for
            // 32.
            faceBitmap = getFaceBitmap(value * 2);
        } else if (state == STATE_CRAWFORD) {
            return;
        } else if (state == STATE_HIDDEN) {
            return;
        } else {
            faceBitmap = getFaceBitmap(value);
        }

        // The highlight goes 3 pixels up and left of the face and is drawn first, so the face sits
        // on top.
        canvas.drawBitmap(board.highlightBitmap, pad - 3, pad - 3, paint);

        canvas.drawBitmap(faceBitmap, pad, pad, paint);
    }

    @Override
    public final void onAnimationStart() {
        super.onAnimationStart();
        activity.animationStart(this);
    }

    @Override
    public final void onAnimationEnd() {
        super.onAnimationEnd();
        activity.animationEnd(this);
    }
}
