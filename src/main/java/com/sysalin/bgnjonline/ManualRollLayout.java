/*
 * Dialog for entering dice by hand: two rows of six die faces, a title, two row labels and a
 * submit button over a translucent background. setRollPrompt resets the chosen dice and writes the
 * labels for the roller; selectDie turns a touch point into a row and face, stores it and decides
 * whether submitting is allowed; onDraw paints the rows and marks the chosen faces. The pair
 * reaches the activity through onBoardAction, from the submit button or at once in record speed
 * mode.
 */
package com.sysalin.bgnjonline;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import com.sysalin.bgnjonline.swig.BgnjApi;
import com.sysalin.bgnjonline.swig.Settings;
import com.sysalin.bgnjonline.swig.State;

public final class ManualRollLayout extends AbsoluteLayout implements View.OnClickListener {

    private BgMain activity;
    private Paint paint;
    private Button submitButton;
    private Rect scratchRect;
    private StyledTextView titleLabel, firstDieLabel, secondDieLabel;
    private Drawable background;
    private Bitmap[] dieFaces;
    private Bitmap highlightFace;

    /**
     * firstDie and secondDie hold 1 to 6 once chosen and 0 before; rollerSide 2 is the opening
     * roll.
     */
    private int firstDie, secondDie, rollerSide;

    private void loadImages() {
        LayoutMetrics layoutScale = activity.layoutScale;

        Resources res = activity.getResources();

        background = res.getDrawable(layoutScale.popupBackgroundDrawable);
        background.setBounds(0, 0, layoutScale.dialogWidth, layoutScale.dialogHeight);
        // Alpha 0xe5 is 229 of 255, so the background is mostly opaque.
        background.setAlpha(0xe5);
        int sx = 0;

        dieFaces = new Bitmap[6];
        Bitmap allDice = GameUtil.loadScaledBitmap(activity, layoutScale.diceDrawable);

        for (int j = 0; j < 6; j++) {
            // Faces come from the second row of the dice image, at y = markerBase, six tiles
            // markerSize apart.
            dieFaces[j] = GameUtil.cropBitmap(allDice, sx, layoutScale.markerBase * 1, layoutScale.markerSize, layoutScale.markerBase);
            sx += layoutScale.markerSize;
        }
        highlightFace = GameUtil.loadScaledBitmap(activity, layoutScale.cubeGlowDrawable);
    }

    /**
     * Fills and returns the shared scratchRect with the dialog's position and size, so the next
     * call overwrites it.
     */
    public final Rect getBoardRect() {
        LayoutMetrics ls = activity.layoutScale;
        int dialogX;
        dialogX = ls.dialogX;

        int dialogY;
        dialogY = ls.dialogY;

        scratchRect.set(dialogX, dialogY, dialogX + ls.dialogWidth, dialogY + ls.dialogHeight);
        return scratchRect;
    }

    /**
     * Uses updateViewLayout, so the view must already be a child; the constructor adds all four
     * views before placing them.
     */
    private void placeView(View v, Rect r) {
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(r.width(), r.height(), r.left, r.top);
        updateViewLayout(v, lp);
    }

    public ManualRollLayout(BgMain activity) {
        super(activity);
        this.activity = activity;
        LayoutMetrics ls = this.activity.layoutScale;
        loadImages();
        setWillNotDraw(false);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ls.dialogWidth, ls.dialogHeight);
        setLayoutParams(layoutParams);

        scratchRect = new Rect();
        paint = new Paint();

        // scratchRect is refilled for each label, and placement later uses each label's getBounds
        // rather than scratchRect.
        scratchRect.set(ls.dialogPad, ls.listTop, ls.dialogPad + ls.dialogInnerWidth, ls.listTop + ls.menuItemWidth);
        titleLabel = new StyledTextView(activity, scratchRect, ls.menuItemHeight, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, true, true, false);

        scratchRect.set(ls.listLeft, ls.listBottom, ls.listLeft + ls.listRight, ls.listBottom + ls.menuSpacing);
        firstDieLabel = new StyledTextView(activity, scratchRect, ls.menuInset, Gravity.LEFT | Gravity.CENTER_VERTICAL, false, true, false);


        scratchRect.set(ls.listLeft, ls.listLastY, ls.listLeft + ls.listRight, ls.listLastY + ls.menuSpacing);
        secondDieLabel = new StyledTextView(activity, scratchRect, ls.menuInset, Gravity.LEFT | Gravity.CENTER_VERTICAL, false, true, false);

        submitButton = new Button(activity);
        submitButton.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ls.buttonPanelHeight);

        submitButton.setText(activity.getString(R.string.SUBMIT));
        submitButton.setOnClickListener(this);

        addView(titleLabel);
        addView(firstDieLabel);
        addView(secondDieLabel);
        addView(submitButton);

        placeView(titleLabel, titleLabel.getBounds());
        placeView(firstDieLabel, firstDieLabel.getBounds());
        placeView(secondDieLabel, secondDieLabel.getBounds());

        // The submit button takes its rectangle from scratchRect directly, after the labels are
        // placed.
        scratchRect.set(ls.dialogPadRight, ls.listHeightAdj, ls.dialogPadRight + ls.dialogInnerRight, ls.listHeightAdj + ls.buttonPanelWidth);
        placeView(submitButton, scratchRect);
    }

    /**
     * Clears both dice and disables submit. Side 2 is the opening roll, where each die belongs to
     * one player. Other sides pick the first and second die of one roller, and sides other than 0
     * or 1 leave rollLabel null.
     */
    public final void setRollPrompt(int rollerSide, boolean nicePrompt) {
        State theState = BgnjApi.getTheState();
        Settings settings = theState.getSettings();
        firstDie = 0;
        secondDie = 0;
        this.rollerSide = rollerSide;

        String name1, name2;
        String rollLabel;
        if (this.rollerSide == 2) {
            rollLabel = activity.getString(R.string.Opening_Roll);
            if (nicePrompt) {
                name1 = settings.getPlayer1Name().concat("'s");
                name2 = settings.getPlayer2Name().concat("'s");
            } else {
                name1 = activity.getString(R.string.player);
                name2 = activity.getString(R.string.computer);
            }
        } else {
            name1 = activity.getString(R.string.first);
            name2 = activity.getString(R.string.second);

            // With nicePrompt the title uses the roller's name, otherwise the generic Player or
            // Computer string.
            if (nicePrompt)
                if (this.rollerSide == 0) rollLabel = settings.getPlayer1Name();
                else if (this.rollerSide == 1) rollLabel = settings.getPlayer2Name();
                else rollLabel = null;
            else if (this.rollerSide == 0) rollLabel = activity.getString(R.string.Player);
            else if (this.rollerSide == 1) rollLabel = activity.getString(R.string.Computer);
            else rollLabel = null;
        }

        titleLabel.setText(String.format(activity.getString(R.string.Manual_Roll_title_fmt), rollLabel));
        firstDieLabel.setText(String.format(activity.getString(R.string.Select_die_fmt), name1));
        secondDieLabel.setText(String.format(activity.getString(R.string.Select_die_fmt), name2));
        // Submit stays disabled until selectDie has both dice.
        submitButton.setEnabled(false);
        invalidate();
    }

    public final void selectDie(int x, int y) {
        LayoutMetrics layoutScale = activity.layoutScale;
        // dieSize is the margin between a face and its cell: buttonWidth 50 and markerSize 40 give
        // 5.
        int dieSize = (layoutScale.buttonWidth - layoutScale.markerSize) / 2;
        int touchedRow;
        int columnLeft = 0;
        // A touch counts for a row from 2 * dieSize above the row's y to buttonWidth below it; row
        // 0 is tested first, so it wins where the bands overlap.
        if (y >= layoutScale.listGroupY - dieSize * 2 && y < layoutScale.listGroupY + layoutScale.buttonWidth) {
            touchedRow = 0;
        } else if (y >= layoutScale.listEndY - dieSize * 2 && y < layoutScale.listEndY + layoutScale.buttonWidth) {
            touchedRow = 1;
        } else {
            return;
        }

        // Columns start dieSize left of the first face and are buttonWidth wide: with listOffset
        // 100, buttonWidth 50 and dieSize 5, x = 160 falls in column 1 (145 to 194), which becomes
        // face 2.
        columnLeft = layoutScale.listOffset - dieSize;
        int idxSelected = 0;
        for (idxSelected = 0; idxSelected < 6; idxSelected++) {
            if (x >= columnLeft && x < columnLeft + layoutScale.buttonWidth) {
                break;
            }
            columnLeft += layoutScale.buttonWidth;
        }

        // Reaching 6 means the touch missed every column.
        if (idxSelected == 6) return;
        idxSelected++;

        boolean changed = false;
        if (touchedRow == 0) {
            if (firstDie != idxSelected) {
                changed = true;
                firstDie = idxSelected;
            }
        } else if (touchedRow == 1) {
            if (secondDie != idxSelected) {
                changed = true;
                secondDie = idxSelected;
            }
        }
        if (changed) invalidate();

        if (firstDie != 0 && secondDie != 0) {
            // In the opening roll a matching pair keeps submit disabled.
            if (rollerSide == 2 && firstDie == secondDie) {
                submitButton.setEnabled(false);
            } else {
                State theState = BgnjApi.getTheState();
                Settings settings = theState.getSettings();

                // When both the match record mode setting and record speed mode are non-zero, the
                // pair goes to onBoardAction at once instead of enabling submit.
                if (BgnjApi.getMatchRecordModeSetting(theState) != 0
                        && settings.getRecordMatchSpeedMode() != 0) {
                    activity.onBoardAction(firstDie, secondDie);
                } else {
                    submitButton.setEnabled(true);
                }
            }
        }

    }

    @Override
    public final void onDraw(Canvas canvas) {

        LayoutMetrics layoutScale = activity.layoutScale;

        background.draw(canvas);

        // Two rows of die faces.
        int dieX, dieY;
        int dieVal, faceValue;
        for (int row = 0; row < 2; row++) {
            dieX = layoutScale.listOffset;
            if (row == 0) {
                dieVal = firstDie;
                dieY = layoutScale.listGroupY;
            } else {
                dieVal = secondDie;
                dieY = layoutScale.listEndY;
            }
            for (int col = 0; col < 6; col++) {

                faceValue = col + 1;

                if (dieVal == faceValue) {
                    // The highlight is drawn before the face, offset by menuX in both directions,
                    // so the face sits on top of it.
                    canvas.drawBitmap(highlightFace, layoutScale.menuX + dieX, layoutScale.menuX + dieY, paint);
                }
                canvas.drawBitmap(dieFaces[col], dieX, dieY, paint);
                dieX += layoutScale.buttonWidth;
            }
        }
    }

    @Override
    public final void onClick(View buttonView) {
        // Sends the current pair; within this class only selectDie enables the button, and only
        // once both dice are set.
        activity.onBoardAction(firstDie, secondDie);
    }
}
