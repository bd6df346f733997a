/*
 * Draws a row of die faces whose bitmaps are cropped from one scaled strip image. setPlayerColors
 * chooses which strip row feeds each of the two tile sets, and reloadTiles re-crops only the sets
 * whose row changed. setDice and setUsedDice store the values, variant and pressed mask that
 * onDraw reads. Tiles are indexed by face value minus one, so stored face values must lie between
 * 1 and 6.
 */
package com.sysalin.bgnjonline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public final class DiceView extends View {
    private int[] slots;
    private int count;
    private int variant;
    private int pressMask;
    /**
     * tiles[0] holds upright faces and tiles[1] holds faces used for dice drawn upside down, six
     * faces each.
     */
    private Bitmap[][] tiles;
    private Paint normalPaint;
    private Paint pressedPaint;
    private boolean highlighted;
    /**
     * The strip row each tile set should use, compared against currentPos, which records the row
     * actually cropped. The constructor sets currentPos to 5 and the targets to 0 and 1, so its
     * first reloadTiles crops both sets.
     */
    private int[] targetPos;
    private int[] currentPos;
    private Rect bounds;
    private BgMain main;

    /**
     * Decodes the whole strip on every call, then crops six markerSize-wide, markerBase-tall faces
     * from row targetPos[i]. Example: markerSize 40 and targetPos 1 give dy 40 and dx 0, 40, …
     * 200.
     */
    private void reloadTiles() {
        LayoutMetrics layout = this.main.layoutScale;
        Bitmap combinedBitmap = GameUtil.loadScaledBitmap(this.main,
                layout.diceDrawable);

        for (int i = 0; i < 2; i++) {
            if (currentPos[i] != targetPos[i]) {
                int dy = layout.markerSize * targetPos[i];

                for (int j = 0; j < 6; j++) {
                    int dx = layout.markerSize * j;

                    tiles[i][j] = GameUtil.cropBitmap(combinedBitmap, dx, dy,
                            layout.markerSize, layout.markerBase);
                }

                currentPos[i] = targetPos[i];
            }
        }
    }

    /**
     * Shifts the panel left by sideGap on a flipped board. The Rect is shared between calls.
     */
    public final Rect getBounds() {
        LayoutMetrics layout = this.main.layoutScale;
        int x = layout.panelX;
        int y = layout.panelY;
        if (layout.boardFlipped) x -= layout.sideGap;
        bounds.set(x, y, x + layout.panelWidth, y + layout.panelSpace);
        return bounds;
    }

    /**
     * Does nothing unless highlighted. Otherwise it clears the flag, sets the pressed paint alpha
     * to 0x59 and redraws.
     */
    public final void refresh() {
        if (!highlighted) return;
        highlighted = false;
        pressedPaint.setAlpha(highlighted ? 0x73 : 0x59);
        invalidate();
    }

    /**
     * Crops and redraws only when either die's row actually changes.
     */
    public final void setPlayerColors(int leftDie, int rightDie) {
        if (targetPos[0] != leftDie || targetPos[1] != rightDie) {
            targetPos[0] = leftDie;
            targetPos[1] = rightDie;
            reloadTiles();
            invalidate();
        }
    }

    public final void setDice(int dieCount, int firstValue, int secondValue,
            int dieVariant, int highlightMask) {
        // Returns early only when the count, the first two slots, the variant and the mask all
        // match.
        if (count == dieCount) {
            if (slots[0] == firstValue && slots[1] == secondValue) {
                if (variant == dieVariant && pressMask == highlightMask) return;
            }
        }

        // Visibility is touched only when the count crosses zero.
        if ((count == 0) != (dieCount == 0)) {
            setVisibility(dieCount == 0 ? INVISIBLE : VISIBLE);
        }
        count = dieCount;

        // Any count other than 2 copies the first value into all four slots, so onDraw finds a
        // valid face in every slot for up to four dice.
        if (count == 2) {
            slots[0] = firstValue;
            slots[1] = secondValue;
        } else {
            slots[3] = firstValue;
            slots[2] = firstValue;
            slots[1] = firstValue;
            slots[0] = firstValue;
        }
        pressMask = highlightMask;
        variant = dieVariant;
        invalidate();
    }

    public final void setUsedDice(int pressMask) {
        if (pressMask == this.pressMask) return;
        this.pressMask = pressMask;
        invalidate();
    }

    public DiceView(BgMain owner) {
        super(owner);
        this.main = owner;
        setWillNotDraw(false);
        slots = new int[4];
        targetPos = new int[2];
        currentPos = new int[2];
        tiles = new Bitmap[2][6];
        bounds = new Rect();

        normalPaint = new Paint();
        pressedPaint = new Paint();
        pressedPaint.setAlpha(highlighted ? 0x73 : 0x59);

        targetPos[0] = 0;
        targetPos[1] = 1;
        currentPos[0] = 5;
        currentPos[1] = 5;
        reloadTiles();
        // Must follow reloadTiles, since tiles are empty until cropped. It passes face 1 of the
        // upright set to boardImages.
        this.main.boardImages.setHighlightSource(tiles[0][0]);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        LayoutMetrics layout = this.main.layoutScale;
        BoardImages boardImages = this.main.boardImages;
        // Centers a width of three markerHeight steps plus one markerSize, and two dice start one
        // step in. Example: panelWidth 300, markerHeight 50 and markerSize 40 give dx 55, so two
        // dice sit at 105 and 155.
        int dx = (layout.panelWidth - layout.markerHeight * 3 - layout.markerSize) / 2;
        int dy = (layout.panelSpace - layout.markerBase) / 2;

        int dieCount;
        if ((dieCount = count) == 0) return;
        if (dieCount == 2) dx += layout.markerHeight;

        for (int i = 0; i < dieCount; i++, dx += layout.markerHeight) {
            // Variant 0 flips no die and 1 flips all. Variant 2 flips only die 1, and 3 flips
            // every die except die 1.
            boolean upsideDown = (i == 1 ? variant != 0 && variant != 3
                    : variant != 0 && variant != 2);
            Bitmap tile = upsideDown ? tiles[1][slots[i] - 1]
                    : tiles[0][slots[i] - 1];
            // Bit i of the mask picks pressedPaint for die i. In both branches the highlight
            // bitmap is drawn 3 pixels up and left, behind the face.
            if ((pressMask & (1 << i)) != 0) {
                Paint paint = pressedPaint;
                Bitmap highlight = boardImages.highlightBitmap;
                canvas.drawBitmap(highlight, dx - 3, dy - 3, paint);
                canvas.drawBitmap(tile, dx, dy, paint);
            } else {
                Paint paint = normalPaint;
                Bitmap highlight = boardImages.highlightBitmap;
                canvas.drawBitmap(highlight, dx - 3, dy - 3, paint);
                canvas.drawBitmap(tile, dx, dy, paint);
            }
        }
    }

}
