package com.sysalin.bgnjonline;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A label placed at a fixed rect of the board layout, with its text size in pixels.
 */
public class StyledTextView extends TextView {
    // A copy: callers reuse one Rect for several labels.
    private final Rect bounds;
    // The last constructor flag set: the rect while the board is reversed, moved left by sideGap with the
    // bar, as MenuButton's altRect (null for a label that stays).
    private final Rect reversedBounds;

    public StyledTextView(Context context, Rect rect, int textSize, int gravity, boolean bold, boolean singleLine, boolean ellipsize) {
        super(context);
        bounds = new Rect(rect);
        reversedBounds = ellipsize ? new Rect(rect) : null;
        if (reversedBounds != null)
            reversedBounds.offset(-((BgMain) context).layoutScale.sideGap, 0);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setGravity(gravity);
        setPadding(0, 0, 0, 0);
        if (bold) {
            setTypeface(Typeface.DEFAULT_BOLD);
        }
        setSingleLine(singleLine);
        if (ellipsize) {
            setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * The rect this label occupies in its parent. A label that follows the board moves left by
     * sideGap while the board is reversed, as the bar and the default buttons do.
     */
    public final Rect getBounds() {
        if (reversedBounds != null && ((BgMain) getContext()).layoutScale.boardFlipped) {
            return reversedBounds;
        }
        return bounds;
    }

    public final Rect getFrame() {
        return bounds;
    }

    public final Rect getFrameRect() {
        return bounds;
    }

    public final Rect getLayoutRect() {
        return bounds;
    }

    /**
     * Colours the text as the given player colour id; 1 is the neutral cream.
     */
    public final void setStyle(int style) {
        setTextColor(GameUtil.colorForPlayer(style));
    }
}
