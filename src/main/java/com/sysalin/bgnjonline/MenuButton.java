/*
 * A styled Button whose constructor picks one of three kinds (arrow, default or small) from the
 * label, text size and default flag. The kind sets the background resource and the hit rectangle,
 * both sized from the owner's layout metrics. getBounds returns that rectangle, or a copy shifted
 * left by sideGap for default buttons on a flipped board. drawableStateChanged tints the
 * background and text for the disabled, pressed and normal states, and clicks go to the owning
 * BgMain.
 */
package com.sysalin.bgnjonline;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

public final class MenuButton extends Button {
    /**
     * normalRect moved left by sideGap; only default buttons use it, and only when the board is
     * flipped.
     */
    private Rect altRect;
    private String label;
    private Rect normalRect;
    private Boolean useAltRect;

    private BgMain main;

    public final Rect getBounds() { // Takes board layout into account if applicable.
        LayoutMetrics layout = this.main.layoutScale;
        // Non-default buttons always get normalRect.
        if (!useAltRect || !layout.boardFlipped) {
            return normalRect;
        }
        return altRect;
    }

    public MenuButton(BgMain owner, int labelID, int x, int y, int textSize, boolean isDefault) {
        super(owner);
        this.main = owner;
        setWillNotDraw(true);

        // Get label text.

        String label;
        // A labelID of 0 means the button has no text.
        if (labelID == 0) {
            label = null;
        } else {
            label = this.main.getString(labelID);
        }

        LayoutMetrics layout = this.main.layoutScale;
        // A button becomes an arrow only when it has no text size, no label and is not default.
        boolean arrow = (textSize == 0 && label == null && !isDefault);
        Bitmap bitmap = null;

        this.setOnClickListener(this.main);

        // Choose background resource and hit rectangle.

        int resource;
        if (arrow) {
            resource = layout.arrowButtonDrawable;
        } else if (isDefault) {
            resource = layout.bigButtonDrawable;
        } else {
            resource = layout.smallButtonDrawable;
        }

        this.useAltRect = isDefault;
        this.label = label;
        // Arrow buttons take the disc size, default buttons the cell size, and small buttons
        // pointWidth by cellExtent. Example: x 10, y 20, cellWidth 100 and cellHeight 40 give
        // (10,20,110,60); with sideGap 30, altRect is (-20,20,80,60).
        if (arrow) {
            this.normalRect = new Rect(x, y, x + layout.discWidth, y + layout.discHeight);
        } else if (isDefault) {
            this.normalRect = new Rect(x, y, x + layout.cellWidth, y + layout.cellHeight);
        } else {
            this.normalRect = new Rect(x, y, x + layout.pointWidth, y + layout.cellExtent);
        }
        this.altRect = new Rect(this.normalRect.left - layout.sideGap,
                this.normalRect.top,
                this.normalRect.right - layout.sideGap,
                this.normalRect.bottom);

        // Decide on font and layout.

        this.setTextColor(-1186100);
        this.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        // textSize is in raw pixels, not scaled units.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.setSingleLine();
        this.setIncludeFontPadding(false);
        // Default buttons drop padding so the centered text can use the whole rect.
        if (isDefault) {
            this.setPadding(0, 0, 0, 0);
        }
        this.setGravity(Gravity.CENTER);
        this.setText(label);

        // Decide on background.

        StateListDrawable bd = new StateListDrawable();
        Drawable background;

        // With doubleScale the drawable is rendered at the hit rect's size. Default and small
        // bitmaps are cached on boardImages and reused by later buttons at the first button's
        // size. Arrow bitmaps are never cached.
        if (layout.doubleScale) {
            if (!arrow) {
                if (isDefault) {
                    bitmap = this.main.boardImages.bigButtonBitmap;
                } else {
                    bitmap = this.main.boardImages.smallButtonBitmap;
                }
            } else {
                bitmap = null;
            }
            // Arrow bitmaps and the first default or small button are rendered at this button's
            // rect size. Only non-arrow results are stored for reuse.
            if (bitmap == null) {
                bitmap = GameUtil.drawableToBitmap(this.main,
                        this.main.getResources().getDrawable(resource),
                        normalRect.right - normalRect.left, normalRect.bottom - normalRect.top);
                if (!arrow) {
                    if (isDefault) {
                        this.main.boardImages.bigButtonBitmap = bitmap;
                    } else {
                        this.main.boardImages.smallButtonBitmap = bitmap;
                    }
                }
            }
            background = new BitmapDrawable(this.main.getResources(), bitmap);
        } else {
            background = this.main.getResources().getDrawable(resource);
        }

        // An empty state set matches every state, so the background never swaps; state feedback
        // comes from the colour filters in drawableStateChanged.
        bd.addState(new int[]{}, background);
        this.setBackgroundDrawable(bd);
        this.setLongClickable(false);
    }

    @Override
    public final void drawableStateChanged() {
        Drawable background = this.getBackground();
        super.drawableStateChanged();

        if (background != null) {
            if (!this.isEnabled()) {
                background.setColorFilter(Integer.MIN_VALUE,
                        PorterDuff.Mode.DST_IN);
                this.setTextColor(1626203852);
                this.invalidate();
            } else if (this.isPressed()) {
                background.setColorFilter(-4144960,
                        PorterDuff.Mode.MULTIPLY);
                this.setTextColor(-1186100);
                this.invalidate();
            } else {
                background.setColorFilter(null);
                this.setTextColor(-1186100);
                this.invalidate();
            }
        }
    }

}
