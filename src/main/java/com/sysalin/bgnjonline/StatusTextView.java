/*
 * One-line status label over the board whose text is derived from game flags. setStatus and
 * setPlayerColors store their arguments and call updateText only when a value changed; updateText
 * shows the first message that applies, in the order match ended, doubling, forced move, who moves
 * first, no moves, Crawford, and hides the label when no flag is set. colors holds the ids for the
 * two sides' color names.
 */
package com.sysalin.bgnjonline;

import android.graphics.Rect;
import android.view.Gravity;

import com.sysalin.bgnjonline.swig.bgnjJNI;

public final class StatusTextView extends StyledTextView {

    private BgMain activity;

    private boolean highlighted;
    private int[] colors;  // color ids passed to BG_StringForColor
    private int turnSide, noMoveResult, doubleState, forcedState;
    private boolean crawfordGame, matchEnded;

    /**
     * Returns early when already cleared, so the color is only set on a change from highlighted.
     */
    public final void clearHighlight() {
        if (!highlighted) {
            return;
        }

        highlighted = false;
        if (highlighted) {
            setTextColor(0xFFEDE6CC);
        } else {
            setTextColor(0xFF663900);
        }
    }

    public final void setPlayerColors(int neutral, int opponent) {
        if (colors[0] == neutral && colors[1] == opponent) return;
        colors[0] = neutral;
        colors[1] = opponent;
        updateText();
    }

    /**
     * The comparison covers all six inputs, so a change to any one of them rewrites the text.
     */
    public final void setStatus(boolean crawfordGame, int noMoveResult, int turnSide, int doubleState, int forcedState, boolean matchEnded) {
        if (this.crawfordGame == crawfordGame
            && this.noMoveResult == noMoveResult && this.turnSide == turnSide && this.doubleState == doubleState
            && this.forcedState == forcedState && this.matchEnded == matchEnded)
            return;
        this.crawfordGame = crawfordGame;
        this.noMoveResult = noMoveResult;
        this.turnSide = turnSide;
        this.doubleState = doubleState;
        this.forcedState = forcedState;
        this.matchEnded = matchEnded;
        updateText();
    }

    public StatusTextView(BgMain activity) {
        super(activity, new Rect(activity.layoutScale.titleX, activity.layoutScale.titleY, activity.layoutScale.titleWidth + activity.layoutScale.titleX, activity.layoutScale.titleSpace + activity.layoutScale.titleY), activity.layoutScale.chipSize, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, true, true, true);
        this.activity = activity;
        colors = new int[2];
        colors[0] = 0;
        colors[1] = 1;
        // highlighted starts true so clearHighlight passes its early return and sets the initial
        // text color.
        highlighted = true;
        clearHighlight();
        setShadowLayer(1, 1, 1, 0x66000000);
    }

    private void updateText() {
        // Hide status when there is nothing to report.
        if (crawfordGame || noMoveResult != 0 || matchEnded
                || (turnSide != 0 && turnSide != 3)
                || doubleState != 0 || forcedState != 0) {
            // turnSide 0 and 3 count as nothing to report; 1 and 2 name the side that moves first.
            if (matchEnded) {
                setText(activity.getString(R.string.Match_Ended));
            } else if (doubleState != 0) {
                // doubleState 1 shows no double; any other non-zero value shows too good to
                // double.
                if (doubleState == 1)
                    setText(activity.getString(R.string.No_Double));
                else
                    setText(activity.getString(R.string.Too_Good_to_Double));
            } else if (forcedState != 0) {
                // forcedState values outside 1 to 5 set no text, leaving whatever the label showed
                // before.
                if (forcedState == 3)
                    setText(activity.getString(R.string.Forced_Move));
                else if (forcedState == 4)
                    setText(activity.getString(R.string.Tap_to_Stop));
                else if (forcedState == 1)
                    setText(activity.getString(R.string.Greedy_Bearoff));
                else if (forcedState == 2)
                    setText(activity.getString(R.string.Auto_Bearoff));
                else if (forcedState == 5)
                    setText(activity.getString(R.string.Partial_Forced_Move));
            } else if (turnSide != 0 && turnSide != 3) {
                // turnSide 2 uses colors[1] and other values colors[0]; the native call turns that
                // color id into its name.
                setText(String.format("%s %s", bgnjJNI.BG_StringForColor(colors[turnSide == 2 ? 1 : 0]), activity.getString(R.string.Moves_1st)));
            } else {
                if (noMoveResult != 0) {
                    if (noMoveResult == 1)
                        setText(activity.getString(R.string.No_Moves));
                    else if (noMoveResult == 2)
                        setText(activity.getString(R.string.Danced));
                } else if (crawfordGame) {
                    setText(activity.getString(R.string.Crawford_Game));
                } else {
                    setVisibility(INVISIBLE);
                }
            }
            setVisibility(VISIBLE);
        } else {
            setVisibility(INVISIBLE);
        }

    }
}
