/*
 * Runs the main game screen for a backgammon-style board that is driven by a native engine reached
 * through generated wrapper classes. The engine reports events through handleCallback. Move and
 * cube events start overlay animations that chain from advanceAnimation to animationStart and
 * animationEnd, while other events open dialogs, play sounds or refresh the board. Touches,
 * gestures, buttons, menu items and dialog answers funnel into dispatchAction, which either opens
 * a local screen or passes the action code to the engine and redraws with refreshBoard. Input that
 * arrives during an animation is queued in pendingAction and replayed by runPendingAction once
 * animationFlags is zero. Every view sits in an AbsoluteLayout at fixed design coordinates, and
 * placeView offsets and scales these onto the screen.
 */
package com.sysalin.bgnjonline;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysalin.bgnjonline.swig.bgnjJNI;

/**
 * Implements the listener interfaces for its own AlertDialogs (cancel and button clicks), for
 * dismissing and cancelling the reusable dialogs, and for view clicks and touches. The two onClick
 * overloads and onCancel therefore tell callers apart by argument type and by object identity.
 */
public class BgMain extends Activity implements
        DialogInterface.OnCancelListener, DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener, View.OnClickListener,
        View.OnTouchListener {
    /**
     * Both sizes equal the lengths of MAIN_MENU_LABELS and ADVANCED_MENU_LABELS below, and
     * initViews passes those array lengths to the panels as their item counts.
     */
    public static final int MAIN_MENU_SIZE = 6;
    public static final int ADVANCED_MENU_SIZE = 6;

    /**
     * Dialog types held in dialogId while showDialog's AlertDialog is up, with DIALOG_NONE meaning
     * none is shown. onClick(DialogInterface, int) switches on the type, and dialogPriority ranks
     * the types so that a higher-ranked request can replace the dialog on screen.
     */
    private static final int DIALOG_NONE = 0;
    private static final int DIALOG_NEW_MATCH = 1;
    private static final int DIALOG_PASS = 2;
    private static final int DIALOG_TAKE = 3;
    private static final int DIALOG_RATE = 4;
    private static final int DIALOG_NEW_GAME = 5;
    private static final int DIALOG_MESSAGE = 6;
    private static final int DIALOG_AUTO_PLAY = 7;
    private static final int DIALOG_DOUBLE = 8;
    private static final int DIALOG_SETTINGS_RESTART = 9;
    private static final int DIALOG_ERROR = 10;
    private static final int DIALOG_EXIT = 11;
    private static final int DIALOG_CUBE_TUTOR = 12;
    private static final int DIALOG_ONLINE_INFO = 13;
    private static final int DIALOG_AUTO_MATCH_INFO = 14;
    private static final int DIALOG_SERVICES_UPDATE = 15;
    private static final int DIALOG_ABORT = 16;
    private static final int DIALOG_END_MATCH = 17;
    private static final int DIALOG_CREDIT_CONFIRM = 18;
    private static final int DIALOG_INVITATION = 19;
    private static final int DIALOG_OUT_OF_CREDITS = 20;

    /**
     * Action codes for dispatchAction; codes without a local case go to the engine through
     * performAction. The code also uses the unnamed codes 113, 123, 129 and 130, so a new constant
     * with one of those values would change how that code is handled.
     */
    private static final int ACTION_ROLL = 100;
    private static final int ACTION_UNDO = 101;
    private static final int ACTION_MAIN_MENU = 103;
    private static final int ACTION_DOUBLE = 104;
    private static final int ACTION_ACCEPT = 105;
    private static final int ACTION_RESIGN = 106;
    private static final int ACTION_START = 107;
    private static final int ACTION_ADVANCED_MENU = 108;
    private static final int ACTION_AUTO_PLAY = 109;
    private static final int ACTION_MATCH_FILES = 110;
    private static final int ACTION_ABORT = 115;
    private static final int ACTION_DECLINE_OFFER = 116;
    private static final int ACTION_EXIT = 117;
    private static final int ACTION_STATS = 118;
    private static final int ACTION_NEXT = 125;
    private static final int ACTION_BACK = 126;
    private static final int ACTION_END_MATCH = 127;
    private static final int ACTION_STORE = 128;

    /**
     * The single dialog opened by showDialog, its type and whether Back may close it. The three
     * fields are reset together in onClick, onCancel and dismissDialogsOnBack, and when showDialog
     * replaces the dialog.
     */
    private int dialogId;
    private AlertDialog dialog;
    private boolean dialogCancelable;
    /**
     * Set just before the preferences activity starts. onStop then clears it and skips releasing
     * sounds and the online disconnect, so a visit to settings keeps audio and the connection
     * alive.
     */
    private boolean launchingSettings;
    /**
     * Limits maybeShowOnlineStart to opening the main menu once. onStop resets it unless settings
     * were being launched, and onAbortAcknowledged sets it to suppress the automatic menu.
     */
    private boolean onlineStartShown;
    /**
     * False only until the first onStart finishes. onStart uses it to show the one-time online
     * info dialog on the first start and to sign in without asking on later starts.
     */
    private boolean startedBefore;

    /**
     * Screen size in pixels, swapped in onCreate so that width is at least height; initViews
     * builds LayoutMetrics from these before the real view size is known.
     */
    private int screenWidth;
    private int screenHeight;
    private int densityDpi;
    /**
     * True when the reported display size falls into a different size class than the real one. The
     * screen then runs in immersive mode, and dispatchTouchEvent restores it on the first touch
     * after the bars come back.
     */
    private boolean needsImmersive;

    /**
     * Records which checker overlay is stacked on top: true means overlay 0, false means overlay
     * 1. addViewsToLayout sets it to match the initial Z values or child order, and
     * advanceAnimation restacks only when the moving side differs from it.
     */
    private boolean useZOrder;
    /**
     * 0 for no menu, 1 for the main panel and 2 for the advanced panel. refreshBoard activates the
     * matching panel, and most input handlers treat a non-zero value as a modal state.
     */
    private int menuState;
    /**
     * Item labels for the main panel. onMenuItemAction switches on these same string ids, so each
     * label also serves as its item's action key.
     */
    private static final int[] MAIN_MENU_LABELS = new int[] {
            R.string.Auto_Match,
            R.string.Invite_Friend,
            R.string.Settings,
            R.string.Statistics,
            R.string.How_to_Play,
            R.string.Store
    };
    /**
     * Labels for the advanced panel, handled by the same onMenuItemAction switch.
     */
    private static final int[] ADVANCED_MENU_LABELS = new int[] {
            R.string.Resign,
            R.string.Abort_Match,
            R.string.Leaderboards,
            R.string.Achievements,
            R.string.Block_List,
            R.string.Match_Files
    };

    /**
     * Screen pixel offset of the design area's origin. layoutViews computes it, and placeView adds
     * it to every position it sets.
     */
    private int layoutOffsetX;
    private int layoutOffsetY;

    private MultiplayerManager multiplayer;
    AbsoluteLayout rootLayout;
    private BitmapFrameView bitmapFrame;
    private ManualRollLayout manualDicePanel;
    private MatchButtonsLayout confirmView;
    private OptionPicker optionPicker;
    private MenuPanel mainMenu;
    private MenuPanel advancedMenu;

    private ChatDialog chatDialog;
    private MatchAnalysisDialog analysisDialog;
    private StoreDialog storeDialog;
    private DecelerateInterpolator decelerator;
    private GestureDetector gestureDetector;
    private GestureDetector.SimpleOnGestureListener gestureListener;
    /**
     * Broadcast armed by releaseAudioAndScheduleAlarm. It is non-null only while an alarm is
     * pending, so cancelAlarm can cancel it and onAlarmFired can clear it.
     */
    private PendingIntent alarmIntent;

    /**
     * True between onStart and onStop. handleCallback starts checker and cube animations only
     * while this is set, and onBackgroundedCheck and onAlarmFired check it before releasing
     * resources.
     */
    public boolean started;
    private StoreManager storeManager;

    /**
     * Design-space geometry for every view. viewWidth and viewHeight stay 0 until the first window
     * focus, and layoutViews falls back to the screen size until then.
     */
    public LayoutMetrics layoutScale;
    public BoardImages boardImages;
    /**
     * Reusable rectangles: tempRect snaps a finished animation, tempRectResult is getButtonRect's
     * return value, previousRect holds the cube's start bounds, scaledRect is used inside
     * placeView and hiddenRect is the off-screen parking spot. All are created in onCreate before
     * initViews, which already fills hiddenRect.
     */
    private Rect tempRect;
    private Rect tempRectResult;
    private Rect previousRect;
    private Rect scaledRect;
    private Rect hiddenRect;
    /**
     * Set when an end-of-match callback arrives while animations run; runPendingAction then
     * replays handleEndOfMatch. While it is set, cancelAnimationTimers leaves the posted
     * delayedAction in place.
     */
    boolean pendingEndOfMatch;
    private SoundPool soundPool;
    /**
     * Sound ids loaded in onStart in the order roll, move, hit, auto-match, cube, so playSound
     * indices 0 to 4 pick them in that order and indices of 5 or more are ignored.
     */
    private int[] soundIds;
    // Bit 1: checker move running, bit 2: hit checker running, bit 4: cube animation running
    int animationFlags;
    /**
     * Position in animatingMove of the single move whose animation is running; it is reset to 0
     * when a batch starts or finishes.
     */
    private int animationIndex;
    /**
     * Action queued by dispatchAction during an animation, or -1 when none is queued;
     * runPendingAction dispatches it after the animations and any engine-requested delay.
     */
    int pendingAction;
    /**
     * Action held while the cube tutor dialog asks for confirmation; the dialog's positive button
     * executes it.
     */
    private int pendingCubeAction;
    /**
     * Set when the roll sound is requested during a cube animation. The cube's animationEnd then
     * plays it once instead of the cube sound.
     */
    private boolean pendingRollSound;
    /**
     * Whether the point labels currently read 1 to 24 instead of 24 to 1; updatePipLabels rewrites
     * the 24 labels only when the wanted order differs from this.
     */
    private boolean pipLabelsReversed;

    private ImageView boardBackground;
    private BoardView boardView;
    /**
     * Index k shows native board slot k + 1, so the 26 views cover slots 1 to 26; refreshBoard
     * fills them in that order.
     */
    private StoneCounterView[] pointViews;
    /**
     * View 0 shows native slot 27 and view 1 shows slot 0, both in refreshBoard and as move
     * destinations in advanceAnimation.
     */
    private CounterView[] barViews;
    /**
     * Two floating checkers that animate moves. Overlay 0 carries a checker from a slot with a
     * non-negative count, overlay 1 one from a negative slot, and the other overlay carries any
     * hit checker.
     */
    private AnimatedImageView[] checkerOverlays;
    private StyledTextView[] pointLabels;
    private DiceView diceView;
    private StatusTextView statusView;
    private DoublingCubeView cubeHolder;
    private MeterView meterView;
    private AnimatedImageView splashView;
    private MenuButton startButton;
    private MenuButton rollButton;
    private MenuButton acceptButton;
    private MenuButton resignButton;
    private MenuButton backButton;
    private MenuButton nextButton;
    private StyledTextView equityLabel;
    private StyledTextView matchInfoLabel;
    private StyledTextView scoreLabel;
    private StyledTextView onlineStatusLabel;
    private StyledTextView opponentLabel;
    private StyledTextView pipLabel;
    private StyledTextView scoreLabelLeft;
    private StyledTextView scoreLabelRight;
    private MenuButton chatButton;
    private MenuButton undoButton;
    private MenuButton menuButton;
    private MenuButton hiddenButton;
    /**
     * A 1 by 1 invisible view registered for the context menu, so openContextMenuForRate can show
     * the rating menu without a visible trigger.
     */
    private View anchor;
    /**
     * One tag per overlay in checkerOverlays. While a move is in flight the tag is destination
     * point + 100. After the move lands the 100 is removed, and -1 means the overlay is parked
     * off-screen.
     */
    private int[] overlayTags;

    /**
     * Live engine state. animatingState is a second engine state that the board shows while moves
     * animate, animatingMove holds the move list being played and tempMove is a one-move scratch
     * list.
     */
    com.sysalin.bgnjonline.swig.State gameState;
    private com.sysalin.bgnjonline.swig.Settings settings;
    private com.sysalin.bgnjonline.swig.State animatingState;
    private com.sysalin.bgnjonline.swig.Move animatingMove;
    private com.sysalin.bgnjonline.swig.Move tempMove;

    /**
     * Sub-objects of gameState and, in the Alt fields, of animatingState, fetched once in
     * onCreate. refreshBoard picks a set by comparing the passed state with gameState by identity,
     * so any other state object gets the Alt set.
     */
    private com.sysalin.bgnjonline.swig.Board board;
    private com.sysalin.bgnjonline.swig.Board boardAlt;
    private com.sysalin.bgnjonline.swig.Dice dice;
    private com.sysalin.bgnjonline.swig.Dice diceAlt;
    private com.sysalin.bgnjonline.swig.DiceValues dicePair;
    private com.sysalin.bgnjonline.swig.DiceValues dicePairAlt;
    private com.sysalin.bgnjonline.swig.MatchState matchState;
    private com.sysalin.bgnjonline.swig.MatchState matchStateAlt;
    private com.sysalin.bgnjonline.swig.Evaluation evaluation;
    private com.sysalin.bgnjonline.swig.Evaluation evaluationAlt;
    private com.sysalin.bgnjonline.swig.Chances chances;
    private com.sysalin.bgnjonline.swig.Chances chancesAlt;

    /**
     * Main-thread handler for the runnables below. onStop removes all four, dropping any posted
     * follow-up.
     */
    private Handler handler;
    /**
     * Posted with the hit checker's start delay in advanceAnimation when that delay is positive;
     * with a zero delay playSound(2) is called directly instead.
     */
    private Runnable deferredRunnable;
    /**
     * Posted by scheduleFollowUp and removed by cancelPendingInput when auto-play stops.
     */
    private Runnable postActionRunnable;
    /**
     * Posted when animations end and for engine delay callbacks; cancelAnimationTimers removes it
     * unless an end of match is pending.
     */
    private Runnable delayedAction;
    private Runnable pendingCallback;
    /**
     * Delay kind from engine callback 13, or 0 when there is none. getAnimationDelay converts it
     * to milliseconds, and runPendingAction acts on kinds 1 to 4.
     */
    int pendingAnimationDelay;
    /**
     * While true, refreshControls skips redrawing the board and the confirm view.
     */
    private boolean inputLocked;

    /**
     * Cube action reported with the running cube animation. ACTION_ACCEPT makes animationEnd run a
     * second cube move before finishing.
     */
    private int pendingEvent;
    /**
     * Lead-in kind for the first move of a batch. advanceAnimation reads it once and resets it to
     * 0, so later moves in the batch start without a lead-in.
     */
    private int pendingDelayType;

    /**
     * Last values written to the labels; refreshBoard rewrites a label only when its value
     * changed. initViews seeds them with -1 and -99999 so the first refresh normally finds a
     * change and writes every label, and lastBoardDirection is compared with the state's flip
     * flag.
     */
    private float lastEquity;
    private int lastMatchLength;
    private int lastSkillLevel;
    private int lastOPoints;
    private int lastXPoints;
    private int lastPipO;
    private int lastPipX;
    private int lastBoardDirection;

    static {
        // Loads the native library when the class is initialized, before onCreate calls
        // initNativeCallbacks or any wrapper.
        System.loadLibrary("bgnj-jni");
    }

    /**
     * Returns the design-space box for point label index, which sits on pointViews[index + 1].
     * Indices 12 to 23 use one vertical offset from the point's top and indices 0 to 11 another.
     */
    private Rect getPipCellRect(int index) {
        Rect pointRect = pointViews[index + 1].getBounds();
        // Centres a die-wide box in the point. For example, pointStep 60 and dieSize 40 give left
        // = point left + 10.
        int left = (int) (pointRect.left + (layoutScale.pointStep - layoutScale.dieSize) / 2.0f);
        int top = pointRect.top;
        int labelTop;

        if (index >= 12) {
            labelTop = top + (layoutScale.dieAreaWidth - layoutScale.dieInset - 10) + layoutScale.fileSpacing2;
        } else {
            labelTop = top + (layoutScale.dieInset - layoutScale.fileRankSpan2 - 10);
        }
        // The box is fileRankSpan2 + 20 tall, which adds 10 px on each side of the label band (the
        // -10 in labelTop above).
        return new Rect(left, labelTop, layoutScale.dieSize + left, layoutScale.fileRankSpan2 + labelTop + 20);
    }

    /**
     * Moves view to rect, given in design coordinates. With fitToScreen the position is scaled,
     * while the layout size stays in design units and the view itself is scaled about its top-left
     * corner. For example, fitScale 0.5 and rect (100, 40, 300, 140) give position (50, 20) plus
     * the offset, a layout size of 200 by 100 and a drawn size of 100 by 50. The view must already
     * be a child of rootLayout, because updateViewLayout only changes an existing child.
     */
    private void placeView(View view, Rect rect) {
        if (layoutScale.fitToScreen) {
            scaledRect.set( rect);
            scaledRect.left = (int)(scaledRect.left * layoutScale.fitScale);
            scaledRect.right = (int)(scaledRect.right * layoutScale.fitScale);
            scaledRect.top = (int)(scaledRect.top * layoutScale.fitScale);
            scaledRect.bottom = (int)(scaledRect.bottom * layoutScale.fitScale);
            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), layoutOffsetX + scaledRect.left, layoutOffsetY + scaledRect.top);
            rootLayout.updateViewLayout(view, layoutParams);
            view.setScaleX(layoutScale.fitScale);
            view.setScaleY(layoutScale.fitScale);
            view.setPivotX(0.0f);
            view.setPivotY(0.0f);
        } else {
            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), layoutOffsetX + rect.left, layoutOffsetY + rect.top);
            rootLayout.updateViewLayout(view, layoutParams);
        }
    }

    /**
     * Places every view at its design bounds. The offset comes from LayoutMetrics when fitting to
     * the screen; otherwise it centres the design area in the measured view, so a 1280-wide view
     * and a 1024-wide design give an X offset of 128. It is called on first focus and from
     * updateBoardForState, and each call made while the splash still exists sets up a new splash
     * fade.
     */
    private void layoutViews() {
        int dw = layoutScale.viewWidth != 0 ? layoutScale.viewWidth : screenWidth;
        int dh = layoutScale.viewHeight != 0 ? layoutScale.viewHeight : screenHeight;
        
        if (layoutScale.fitToScreen) {
            layoutOffsetX = layoutScale.offsetX;
            layoutOffsetY = layoutScale.offsetY;
        } else {
            layoutOffsetX = (dw - layoutScale.designWidth) / 2;
            layoutOffsetY = (dh - layoutScale.designHeight) / 2;
        }
        
        Rect rect = new Rect(0, 0, layoutScale.designWidth, layoutScale.designHeight);

        placeView(boardBackground, rect);
        placeView(boardView, rect);
        
        if (splashView != null)
            placeView(splashView, rect);
        
        for (int i = 0; i < 26; i++) {
            placeView(pointViews[i], pointViews[i].getBounds());
        }
        
        for (int i = 0; i < 24; i++) {
            placeView(pointLabels[i], getPipCellRect(i));
        }
        
        for (int i = 0; i < 2; i++) {
            placeView(barViews[i], barViews[i].getBounds());
        }
        
        placeView(diceView, diceView.getBounds());
        placeView(statusView, statusView.getBounds());
        cubeHolder.layoutRect();
        placeView(cubeHolder, cubeHolder.getBounds());
        placeView(meterView, meterView.getBounds());
        placeView(equityLabel, equityLabel.getBounds());
        placeView(matchInfoLabel, matchInfoLabel.getBounds());
        placeView(scoreLabel, scoreLabel.getBounds());
        placeView(onlineStatusLabel, onlineStatusLabel.getBounds());
        placeView(opponentLabel, opponentLabel.getBounds());
        placeView(pipLabel, pipLabel.getBounds());
        placeView(scoreLabelLeft, scoreLabelLeft.getBounds());
        placeView(scoreLabelRight, scoreLabelRight.getBounds());
        placeView(bitmapFrame, bitmapFrame.computeBounds());
        placeView(manualDicePanel, manualDicePanel.getBoardRect());
        placeView(mainMenu, mainMenu.getBounds());
        placeView(advancedMenu, advancedMenu.getBounds());
        placeView(chatButton, chatButton.getBounds());
        placeView(undoButton, undoButton.getBounds());
        placeView(menuButton, menuButton.getBounds());
        placeView(hiddenButton, hiddenButton.getBounds());
        placeView(startButton, startButton.getBounds());
        placeView(rollButton, rollButton.getBounds());
        placeView(acceptButton, acceptButton.getBounds());
        placeView(resignButton, resignButton.getBounds());
        placeView(backButton, backButton.getBounds());
        placeView(nextButton, nextButton.getBounds());
        
        // Both overlays go back to the off-screen spot on every layout, so a relayout moves any
        // in-flight checker out of sight; their visibility and tags stay unchanged.
        for (int i = 0; i < 2; i++) {
            placeView(checkerOverlays[i], hiddenRect);
        }
        
        // Reuses rect for the anchor: a 1 by 1 box at the design origin.
        rect.left = rect.top = 0;
        rect.bottom = rect.right = 1;
        placeView(anchor, rect);

        if (splashView != null) {
            // Fades the splash from opaque to clear over 750 ms, starting 1500 ms from now. Its
            // animationEnd removes the splash and unblocks input.
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);

            // enabled set to false marks this as the splash animation, which animationEnd handles
            // separately from checker and cube moves.
            splashView.getAnimationValues().enabled = false;
            animation.setDuration(750);
            animation.setStartTime(AnimationUtils.currentAnimationTimeMillis() + 1500L);
            splashView.setAnimation(animation);
            splashView.invalidate();
        }
    }

    /**
     * Maps three single-bit codes to button bounds: 0x40000000 to resign, 0x20000000 to accept and
     * 0x80000000 (Integer.MIN_VALUE) to chat; any other value gives an empty rect. The codes lie
     * within the bits computeDisplayFlags keeps for tutor hints (0x70000000) and for unread chat.
     * The result is the shared tempRectResult, which the next call overwrites.
     */
    public final Rect getButtonRect(int value) {
        MenuButton button;

        if (value == 1073741824) {
            button = resignButton;
        } else if (value == Integer.MIN_VALUE) {
            button = chatButton;
        } else if (value == 0x20000000) {
            button = acceptButton;
        } else {
            tempRectResult.set(0, 0, 0, 0);

            return tempRectResult;
        }
        tempRectResult.set(button.getBounds());

        return tempRectResult;
    }

    public final Rect getCubeRect() {
        return cubeHolder.getBounds();
    }

    /**
     * Adds views in drawing order, with later children drawn on top: board art first, then points,
     * labels, buttons and the cube, then the overlays, and finally the anchor, manual dice panel,
     * menus and splash. The overlays are parked before any layout happens.
     */
    private void addViewsToLayout() {
        rootLayout.addView(boardBackground);
        rootLayout.addView(bitmapFrame);
        rootLayout.addView(boardView);
        
        for (int i = 0; i < 26; i++) {
            rootLayout.addView(pointViews[i]);
        }
        
        for (int i = 0; i < 24; i++) {
            rootLayout.addView(pointLabels[i]);
        }
        
        for (int j = 0; j < 2; j++) {
            rootLayout.addView(barViews[j]);
        }
        
        rootLayout.addView(diceView);
        rootLayout.addView(statusView);
        rootLayout.addView(meterView);
        rootLayout.addView(chatButton);
        rootLayout.addView(undoButton);
        rootLayout.addView(menuButton);
        rootLayout.addView(hiddenButton);
        rootLayout.addView(startButton);
        rootLayout.addView(rollButton);
        rootLayout.addView(acceptButton);
        rootLayout.addView(resignButton);
        rootLayout.addView(backButton);
        rootLayout.addView(nextButton);
        rootLayout.addView(equityLabel);
        rootLayout.addView(matchInfoLabel);
        rootLayout.addView(scoreLabel);
        rootLayout.addView(onlineStatusLabel);
        rootLayout.addView(opponentLabel);
        rootLayout.addView(pipLabel);
        rootLayout.addView(scoreLabelLeft);
        rootLayout.addView(scoreLabelRight);
        rootLayout.addView(cubeHolder);
        
        for (int k = 0; k < 2; k++) {
            rootLayout.addView(checkerOverlays[k]);
            parkOverlay(checkerOverlays[k]);
            // On Lollipop and later, elevation decides how the overlays stack: overlay 0 gets Z 2
            // and overlay 1 gets Z 1, so overlay 0 draws above. Earlier versions rely on child
            // order, in which overlay 1 was added later and draws above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                checkerOverlays[k].setZ(2 - k);
            }
        }
        
        // true matches overlay 0 on top through Z values; false matches overlay 1 on top through
        // child order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            useZOrder = true;
        } else {
            useZOrder = false;
        }
        rootLayout.addView(anchor);
        anchor.setVisibility(View.INVISIBLE);
        rootLayout.addView(manualDicePanel);
        rootLayout.addView(mainMenu);
        rootLayout.addView(advancedMenu);

        if (splashView != null) {
            rootLayout.addView(splashView);
        }
    }

    /**
     * Builds every view from a fresh LayoutMetrics and resets the animation, queue and label-cache
     * state. It needs gameState, settings, rootLayout and hiddenRect from onCreate. Views are
     * added to the layout here but are placed only when layoutViews runs.
     */
    private void initViews() {
        layoutScale = new LayoutMetrics(screenWidth, screenHeight, densityDpi);
        pointViews = new StoneCounterView[26];
        barViews = new CounterView[2];
        checkerOverlays = new AnimatedImageView[2];
        pointLabels = new StyledTextView[24];
        overlayTags = new int[2];
        animationFlags = 0;
        animationIndex = 0;
        pendingAction = -1;
        pendingCubeAction = -1;
        inputLocked = false;
        pendingDelayType = 0;
        pendingEvent = 0;
        pendingEndOfMatch = false;
        pendingRollSound = false;
        lastEquity = -99999.0f;
        lastMatchLength = -1;
        lastSkillLevel = -1;
        lastOPoints = -1;
        lastXPoints = -1;
        lastPipO = -1;
        lastPipX = -1;
        lastBoardDirection = -1;
        overlayTags[0] = -1;
        overlayTags[1] = -1;
        boardImages = new BoardImages(this);
        
        boardBackground = new ImageView(this);
        boardBackground.setOnTouchListener(this);
        if (layoutScale.doubleScale) {
            boardBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        
        boardView = new BoardView(this);
        
        for (int k = 0; k < 26; k++) {
            pointViews[k] = new StoneCounterView(this, k);
        }
        
        for (int i = 0; i < 24; i++) {
            // Labels start in normal order: index 0 reads "24" and index 23 reads "1".
            // updatePipLabels flips them for the second player in two-player mode.
            pointLabels[i] = new StyledTextView(this, getPipCellRect(i), layoutScale.fileThickness2, Gravity.CENTER, true, true, false);
            pointLabels[i].setStyle(1);
            pointLabels[i].setText(Integer.toString(24 - i));
        }
        pipLabelsReversed = false;
        
        for (int j = 0; j < 2; j++) {
            barViews[j] = new CounterView(this, j);
        }
        
        diceView = new DiceView(this);
        statusView = new StatusTextView(this);
        cubeHolder = new DoublingCubeView(this);
        meterView = new MeterView(this);
        
        Rect rect = new Rect(layoutScale.barOffset, layoutScale.topPadding, layoutScale.barOffset + layoutScale.barLength, layoutScale.topPadding + layoutScale.bottomPadding);
        equityLabel = new StyledTextView(this, rect, layoutScale.barThickness, Gravity.RIGHT | Gravity.CENTER_VERTICAL, true, false, false);
        equityLabel.setStyle(1);
        
        Rect onlineRect = new Rect(layoutScale.barCenter, layoutScale.labelX, layoutScale.barCenter + layoutScale.barRemain, layoutScale.labelX + layoutScale.labelY);
        onlineStatusLabel = new StyledTextView(this, onlineRect, layoutScale.labelSize, Gravity.CENTER, false, true, false);
        
        rect = new Rect(layoutScale.secondBarCenter, layoutScale.topPadding, layoutScale.secondBarCenter + layoutScale.secondBarRemain, layoutScale.topPadding + layoutScale.bottomPadding);
        opponentLabel = new StyledTextView(this, rect, layoutScale.barThickness, Gravity.CENTER, true, true, false);
        
        rect.set(layoutScale.contentX, layoutScale.sliderTrack, layoutScale.contentX + layoutScale.contentWidth, layoutScale.sliderTrack + layoutScale.buttonSize);
        matchInfoLabel = new StyledTextView(this, rect, layoutScale.buttonInset, Gravity.CENTER, true, true, true);
        matchInfoLabel.setStyle(1);
        
        rect.set(layoutScale.contentOriginX, layoutScale.panelHeight, layoutScale.contentOriginX + layoutScale.contentSpan, layoutScale.panelHeight + layoutScale.iconSize);
        scoreLabel = new StyledTextView(this, rect, layoutScale.iconPad, Gravity.CENTER, true, true, true);
        scoreLabel.setStyle(1);
        
        rect.set(layoutScale.trackLength, layoutScale.innerTop, layoutScale.trackLength + layoutScale.trackThickness, layoutScale.innerTop + layoutScale.innerBottom);
        pipLabel = new StyledTextView(this, rect, layoutScale.stripTotal, Gravity.RIGHT | Gravity.CENTER_VERTICAL, true, false, false);
        pipLabel.setText(getString(R.string.Pip) + ":");
        pipLabel.setStyle(1);
        
        rect.set(layoutScale.stripOffset, layoutScale.innerStart, layoutScale.stripOffset + layoutScale.edgeInset, layoutScale.innerStart + layoutScale.innerHalf);
        scoreLabelLeft = new StyledTextView(this, rect, layoutScale.edgeStep, Gravity.CENTER, true, false, false);
        scoreLabelLeft.setStyle(1);
        
        rect.set(layoutScale.stripOffset, layoutScale.innerMid, layoutScale.stripOffset + layoutScale.edgeInset, layoutScale.innerMid + layoutScale.innerHalf);
        scoreLabelRight = new StyledTextView(this, rect, layoutScale.edgeStep, Gravity.CENTER, true, false, false);
        scoreLabelRight.setStyle(1);
        
        bitmapFrame = new BitmapFrameView(this);
        manualDicePanel = new ManualRollLayout(this);
        // Needs manualDicePanel, which is created on the line above.
        updateRollPrompt();
        
        // Each panel gets its label array's length as the item count.
        mainMenu = new MenuPanel(this, layoutScale.panelOffsetX, layoutScale.panelOffsetY, layoutScale.trayTotalWidth, layoutScale.totalHeight, MAIN_MENU_LABELS.length, MAIN_MENU_LABELS, R.string.Menu, true);
        advancedMenu = new MenuPanel(this, layoutScale.panelOffsetX, layoutScale.panelOffsetY2, layoutScale.trayTotalWidth, layoutScale.totalHeightAlt, ADVANCED_MENU_LABELS.length, ADVANCED_MENU_LABELS, R.string.Advanced_Options, false);

        chatButton = new MenuButton(this, R.string.Chat, layoutScale.mirrorX, layoutScale.zeroOffset, layoutScale.pointGap, false);
        undoButton = new MenuButton(this, R.string.Undo, layoutScale.centerLeft, layoutScale.zeroOffset, layoutScale.pointGap, false);
        menuButton = new MenuButton(this, R.string.Menu, layoutScale.rightEdge, layoutScale.zeroOffset, layoutScale.pointGap, false);
        chatButton.setPadding(0, layoutScale.cellMargin, 0, 0);
        undoButton.setPadding(0, layoutScale.cellMargin, 0, 0);
        menuButton.setPadding(0, layoutScale.cellMargin, 0, 0);
        // A button built with all-zero arguments; clicking it dispatches ACTION_ADVANCED_MENU
        // through onClick.
        hiddenButton = new MenuButton(this, 0, 0, 0, 0, false);
        // Start and Roll share one position. refreshBoard shows Start only in START and Roll only
        // in ROLL, so at most one of them is visible at a time.
        startButton = new MenuButton(this, R.string.Start, layoutScale.leftPanel, layoutScale.centerY, layoutScale.stripWidth, true);
        rollButton = new MenuButton(this, R.string.Roll, layoutScale.leftPanel, layoutScale.centerY, layoutScale.stripWidth, true);
        acceptButton = new MenuButton(this, R.string.Accept, layoutScale.arrowLeftX, layoutScale.centerY, layoutScale.stripHeight, true);
        resignButton = new MenuButton(this, R.string.Resign, layoutScale.arrowRightX, layoutScale.centerY, layoutScale.stripHeight, true);
        backButton = new MenuButton(this, R.string.Back, layoutScale.arrowLeftInner, layoutScale.centerY, layoutScale.stripHeight, true);
        nextButton = new MenuButton(this, R.string.Next, layoutScale.arrowRightInner, layoutScale.centerY, layoutScale.stripHeight, true);
        
        // Overlay bitmaps come from boardImages and are reloaded in updatePlayerColors when the
        // colors change.
        for (int j = 0; j < 2; j++) {
            checkerOverlays[j] = new AnimatedImageView(this);
            checkerOverlays[j].setImageBitmap(boardImages.getCheckerBitmap(j));
        }
        
        // A die-sized square at (-2000, -2000); with dieSize 60 it spans (-2000, -2000) to (-1940,
        // -1940), which is off any screen.
        hiddenRect.left = hiddenRect.top = -2000;
        hiddenRect.right = layoutScale.dieSize - 2000;
        hiddenRect.bottom = layoutScale.dieSize - 2000;
        decelerator = new DecelerateInterpolator();
        anchor = new View(this);
        // Lets openContextMenu(anchor) build the rating menu in onCreateContextMenu.
        registerForContextMenu(anchor);
        
        Drawable splashDrawable = GameUtil.loadDrawable(this, layoutScale.splashDrawable);

        // The splash exists from here until its fade ends. While it is non-null, touches, actions
        // and menu requests are ignored.
        splashView = new AnimatedImageView(this);
        splashDrawable.setFilterBitmap(false);
        splashView.setScaleType(ImageView.ScaleType.FIT_XY);
        splashView.setImageDrawable(splashDrawable);
        // Runs last so that every view above, including the splash, exists when it is added.
        addViewsToLayout();
        gestureListener = new GestureHandler(this);
        gestureDetector = new GestureDetector(this, gestureListener);
    }

    /**
     * Plays sample value unless sounds are off. Index 3 follows the match-sound setting and the
     * others follow the general sound setting. Indices of 5 or more and any sound during auto-play
     * are dropped, a roll sound (0) during a cube animation is deferred to the cube's end, and
     * nothing plays while the pool is released between onStop and onStart.
     */
    public final void playSound(int value) {
        if ((value == 3 && settings.getMatchSound() == 0) || (value != 3 && settings.getSoundEnabled() == 0)) {
            return;
        } else if ((value >= 5) || (gameState.getAutoPlay() != 0)) {
            return;
        }

        if ((animationFlags & 4) != 0 && value == 0) {
            pendingRollSound = true;
            return;
        }

        if (soundPool != null) {
            soundPool.play(soundIds[value], 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }

    /**
     * Reapplies the immersive flags when the navigation bar has come back, returning true only in
     * that case so that dispatchTouchEvent can consume the touch that arrived while the bar was
     * shown.
     */
    final boolean updateSystemUiVisibility() {
        if (needsImmersive && (rootLayout.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            return true;
        }
        return false;
    }

    /**
     * Redraws all point views for 1 or both bar views for 2; other values do nothing.
     */
    public final void invalidateViews(int value) {
        switch (value) {
        case 1:
            for (int i = 0; i < 26; i++)
                pointViews[i].invalidate();
            break;

        case 2:
            for (int k = 0; k < 2; k++)
                barViews[k].invalidate();
            break;
        }
    }

    /**
     * The index runs from 0 to 25, matching pointViews.
     */
    public final Rect getPointRect(int value) {
        return pointViews[value].getBounds();
    }

    public final Rect getBarRect(int value) {
        return barViews[value].getBounds();
    }

    public final Rect getDiceRect() {
        return diceView.getBounds();
    }

    public final Rect getStatusRect() {
        return statusView.getBounds();
    }

    /**
     * The left half's counterpart of the dice area, hit when left-side dice taps are on: the
     * status line sits there.
     */
    public final Rect getLeftDiceRect() {
        return statusView.getBounds();
    }

    /**
     * Hides an overlay and moves it to the off-screen square; callers reset its tag separately.
     */
    private void parkOverlay(AnimatedImageView view) {
        view.setVisibility(View.INVISIBLE);
        placeView(view, hiddenRect);
    }

    /**
     * Parks every overlay whose tag equals value and marks it free. A landed overlay's tag is its
     * destination slot and an in-flight one's is that slot plus 100, so a checker that landed on
     * slot 8 has tag 8 and parkOverlaysWithTag(8) hides it.
     */
    public final void parkOverlaysWithTag(int value) {
        for (int i = 0; i < 2; i++) {
            if (overlayTags[i] == value) {
                parkOverlay(checkerOverlays[i]);
                overlayTags[i] = -1;
            }
        }
    }

    /**
     * Sets up in a fixed order. The app back-reference, engine state, handler and native callbacks
     * come first. The display is measured and turned to landscape before rootLayout and
     * LayoutMetrics use it. The scratch rectangles and engine sub-objects are fetched before
     * initViews, which reads hiddenRect and gameState, and the runnables are created last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BgApp app = (BgApp)getApplication();

        app.mainActivity = this;
        gameState = com.sysalin.bgnjonline.swig.BgnjApi.getState();
        settings = gameState.getSettings();
        handler = new Handler();
        initNativeCallbacks();
        multiplayer = new MultiplayerManager(this);
        com.sysalin.bgnjonline.swig.BgnjApi.initOnlineBgState(com.sysalin.bgnjonline.swig.BgnjApi.getState());
        // Clears the engine's confirm-window flag. showConfirmView sets it for confirm modes 0 to
        // 2, and handleConfirmChoice clears it again.
        bgnjJNI.rtIsInConfirmWindow_set(0);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        bgnjJNI.BG_SetVersionString(GameUtil.appVersionString(this, true));
        GameUtil.loadPreferences(this);
        GameUtil.applyWindowSettings(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display d = getWindowManager().getDefaultDisplay();
        int swap;

        screenWidth = d.getWidth();
        screenHeight = d.getHeight();
        d.getMetrics(displayMetrics);
        densityDpi = displayMetrics.densityDpi;
        needsImmersive = false;

        // On KitKat and later, when the reported size does not fit its size class, the real size
        // including the system bars is read. If that lands in another class, the real size is used
        // and needsImmersive makes the app hide the bars to gain that space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int sizeClass = LayoutMetrics.classifyScreen(screenWidth, screenHeight);

            if (!LayoutMetrics.fitsScreen(sizeClass, screenWidth, screenHeight)) {
                d.getRealMetrics(displayMetrics);
                if (LayoutMetrics.classifyScreen(displayMetrics.widthPixels, displayMetrics.heightPixels) != sizeClass) {
                    screenWidth = displayMetrics.widthPixels;
                    screenHeight = displayMetrics.heightPixels;
                    needsImmersive = true;
                }
            }
        }
        // Turns a portrait measurement into landscape, so 720 by 1280 becomes 1280 by 720; the
        // layout assumes width is at least height.
        if (screenWidth < screenHeight) {
            swap = screenWidth;
            screenWidth = screenHeight;
            screenHeight = swap;
        }
        rootLayout = new BoardLayout(this, this);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setBackgroundColor(Color.BLACK);
        // Applies the immersive flags before setContentView; the visibility listener is registered
        // only when immersive mode is needed.
        updateSystemUiVisibility();
        if (needsImmersive) {
            rootLayout.setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(this, this));
        }

        setContentView(rootLayout);
        GameUtil.init();
        tempRect = new Rect();
        tempRectResult = new Rect();
        previousRect = new Rect();
        scaledRect = new Rect();
        hiddenRect = new Rect();
        storeManager = new StoreManager(this);
        // Five slots for the samples loaded in onStart.
        soundIds = new int[5];
        animatingState = com.sysalin.bgnjonline.swig.BgnjApi.getAnimationState();
        animatingMove = com.sysalin.bgnjonline.swig.BgnjApi.getAnimationMoves();
        tempMove = com.sysalin.bgnjonline.swig.BgnjApi.getScratchMoves();
        board = gameState.getBoard();
        dice = gameState.getDice();
        dicePair = dice.getValues();
        matchState = gameState.getMatch();
        evaluation = gameState.getEvaluation();
        chances = evaluation.getChances();
        boardAlt = animatingState.getBoard();
        diceAlt = animatingState.getDice();
        dicePairAlt = diceAlt.getValues();
        matchStateAlt = animatingState.getMatch();
        evaluationAlt = animatingState.getEvaluation();
        chancesAlt = evaluationAlt.getChances();
        initViews();
        deferredRunnable = new HitSoundTask(this);
        postActionRunnable = new AutoPlayStepTask(this);
        delayedAction = new PendingActionTask(this);
        // Passes 1 for size class 3 or more and 0 otherwise.
        bgnjJNI.Chat_InitSize(layoutScale.sizeClass >= 3 ? 1 : 0);
        System.gc();
    }

    /**
     * Rebuilds the sound pool if onStop released it, loading the 48 kHz samples only when the
     * output rate reads exactly 48000 and the standard samples otherwise. It then redraws from
     * gameState, cancels any disconnect alarm set in onStop and runs the online checks. The
     * what's-new page is shown once, guarded by one-time flag 8.
     */
    @Override
    public void onStart() {
        super.onStart();
        started = true;
        if (soundPool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes attr = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                soundPool = new SoundPool.Builder()
                        .setAudioAttributes(attr)
                        .setMaxStreams(6)
                        .build();
            } else {
                soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
            }
            // Stays 0 before JELLY_BEAN_MR1, and also when the property is null or not a number,
            // since Integer.parseInt throws NumberFormatException in both cases.
            int samplingRate = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                String property = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);

                try {
                    samplingRate = Integer.parseInt(property);
                } catch (NumberFormatException e) {
                    samplingRate = 0;
                }
            }
            if (samplingRate == 48000) {
                soundIds[0] = soundPool.load(this, R.raw.roll_48k, 1);
                soundIds[1] = soundPool.load(this, R.raw.move_48k, 1);
                soundIds[2] = soundPool.load(this, R.raw.hit_48k, 1);
                soundIds[3] = soundPool.load(this, R.raw.automatch_48k, 1);
                soundIds[4] = soundPool.load(this, R.raw.doublecube_48k, 1);
            } else {
                soundIds[0] = soundPool.load(this, R.raw.roll, 1);
                soundIds[1] = soundPool.load(this, R.raw.move, 1);
                soundIds[2] = soundPool.load(this, R.raw.hit, 1);
                soundIds[3] = soundPool.load(this, R.raw.automatch, 1);
                soundIds[4] = soundPool.load(this, R.raw.doublecube, 1);
            }
        }
        applyVisibility(gameState);
        updatePlayerColors();
        updateBoardForState(gameState);
        cancelAlarm();
        pendingEndOfMatch = false;
        refreshControls();
        GameUtil.purgeOldCacheFiles(this);
        multiplayer.checkConnection();
        // When services are available, the first start offers the online info dialog if online
        // play is off, and any later start without a stored account enables online play and signs
        // in.
        if (multiplayer.servicesAvailable) {
            if (!startedBefore && gameState.getOnlineSettings().getOnlineEnabled() == 0) {
                showDialog(DIALOG_ONLINE_INFO, false, getString(R.string.one_time_online_play), R.string.OK, R.string.Exit);
            }
            if (startedBefore && !GameStateStore.hasOnlineAccount()) {
                gameState.getOnlineSettings().setOnlineEnabled(1);
                multiplayer.signIn();
            }
        } else if (multiplayer.servicesUpdatable && (gameState.getOneTimeFlags() & 4) == 0) {
            gameState.setOneTimeFlags(4 | gameState.getOneTimeFlags());
            showDialog(DIALOG_SERVICES_UPDATE, true, getString(R.string.one_time_gmsvc_error), R.string.Update, R.string.Cancel);
        } else {
            showMessageById(R.string.one_time_gmsvc_error);
        }
        storeManager.start();
        if ((gameState.getOneTimeFlags() & 8) == 0) {
            new HelpDialog(this, R.string.Whats_New, "file:///android_asset/whats_new.html").show();
            gameState.setOneTimeFlags(gameState.getOneTimeFlags() | 8);
        }
        maybeShowOnlineStart();
        startedBefore = true;
    }

    /**
     * On return from the Settings menu item, compares the pending settings with the current ones.
     * Change bit 0x10 asks for confirmation through DIALOG_SETTINGS_RESTART, whose OK then applies
     * them, unless settingsNoRestart cleared the bit; without it the settings apply at once. Both
     * app flags are cleared, so this runs once per visit.
     */
    @Override
    public void onResume() {
        BgApp app = (BgApp)getApplication();

        super.onResume();
        if (app.settingsOpened) {
            com.sysalin.bgnjonline.swig.Settings newSettings = com.sysalin.bgnjonline.swig.BgnjApi.getPendingSettings();
            int settingsChanged = com.sysalin.bgnjonline.swig.BgnjApi.getSettingsChangeMask(gameState, newSettings);

            if (app.settingsNoRestart) {
                settingsChanged &= ~0x10;
            }
            app.settingsOpened = false;
            app.settingsNoRestart = false;
            if ((settingsChanged & 0x10) != 0) {
                showDialog(DIALOG_SETTINGS_RESTART, false, getString(com.sysalin.bgnjonline.swig.BgnjApi.reviewMode(gameState) != 0 ? R.string.settings_restart_confirm_analyze : R.string.settings_restart_confirm), R.string.OK, 0);
            } else {
                applySettings(newSettings);
            }
        }
    }

    /**
     * Stops auto-play and drops any engine-requested delay and queued action, then saves the
     * state.
     */
    @Override
    public void onPause() {
        cancelPendingInput();
        cancelAnimationTimers();
        GameUtil.saveState(this);
        super.onPause();
    }

    /**
     * After a settings launch only the flag is cleared. Otherwise sounds are released, a real-time
     * match gets a delayed disconnect, and the online menu may show again on the next start. All
     * four runnables are removed, so a follow-up posted before the stop does not run.
     */
    @Override
    public void onStop() {
        super.onStop();
        started = false;
        if (this.launchingSettings) {
            this.launchingSettings = false;
        } else {
            releaseAudioAndScheduleAlarm();
            onlineStartShown = false;
        }
        handler.removeCallbacks(deferredRunnable);
        handler.removeCallbacks(postActionRunnable);
        handler.removeCallbacks(delayedAction);
        handler.removeCallbacks(pendingCallback);
    }

    /**
     * Does the same release as onStop, but only while the activity is stopped.
     */
    public final void onBackgroundedCheck() {
        if (!started) {
            releaseAudioAndScheduleAlarm();
        }
    }

    public final void refreshOnlineState() {
        multiplayer.checkConnection();
    }

    /**
     * Releases the sound pool. In a real-time match it arms a wake-up alarm 30 s of elapsed time
     * ahead, after cancelling any older one, instead of disconnecting at once. Stopping at elapsed
     * time 100000 ms gives an alarm at 130000 ms, which onStart cancels if the user returns first
     * and onAlarmFired acts on otherwise. In any other state it disconnects immediately.
     */
    private void releaseAudioAndScheduleAlarm() {
        if (this.soundPool != null) {
            this.soundPool.release();
            this.soundPool = null;
        }
        if (com.sysalin.bgnjonline.swig.BgnjApi.isRealTimeMatch(gameState) != 0) {
            AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            Intent staticIntent = new Intent(this, AlarmReceiver.class);

            cancelAlarm();
            alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, staticIntent, 0);
            alarmMgr.set(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + 1000 * 30,
                    alarmIntent);
        } else {
            this.multiplayer.disconnect();
        }
    }

    private void cancelAlarm() {
        if (alarmIntent != null) {
            AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            am.cancel(alarmIntent);
            alarmIntent = null;
        }
    }

    /**
     * Clears the stored intent because the alarm has fired, then disconnects only if the activity
     * is still stopped.
     */
    public final void onAlarmFired() {
        alarmIntent = null;
        if (started) {
            return;
        }
        multiplayer.disconnect();
    }

    /**
     * Cancels the alarm and disconnects, and unregisters this activity from the app only if it is
     * still the registered one. It then removes the splash, releases sounds and the analysis
     * dialog, and drops its references to views, engine objects and runnables.
     */
    @Override
    public void onDestroy() {
        BgApp app = (BgApp)getApplication();

        cancelAlarm();
        multiplayer.disconnect();
        storeManager.dispose();
        storeManager = null;
        if (app.mainActivity == this)
            app.mainActivity = null;
        super.onDestroy();
        if (splashView != null) {
            splashView.clearAnimation();
            rootLayout.removeView(splashView);
            splashView = null;
        }
        GameUtil.release();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (analysisDialog != null) {
            analysisDialog.dismiss();
            analysisDialog = null;
        }
        chatDialog = null;
        storeDialog = null;
        for (int i = 0; i < 26; i++) {
            pointViews[i] = null;
        }
        for (int i = 0; i < 2; i++) {
            barViews[i] = null;
        }
        for (int i = 0; i < 2; i++) {
            checkerOverlays[i] = null;
        }
        boardBackground = null;
        boardView = null;
        diceView = null;
        statusView = null;
        cubeHolder = null;
        meterView = null;
        chatButton = null;
        undoButton = null;
        menuButton = null;
        hiddenButton = null;
        startButton = null;
        rollButton = null;
        acceptButton = null;
        resignButton = null;
        backButton = null;
        nextButton = null;
        equityLabel = null;
        matchInfoLabel = null;
        scoreLabel = null;
        onlineStatusLabel = null;
        opponentLabel = null;
        pipLabel = null;
        scoreLabelLeft = null;
        scoreLabelRight = null;
        bitmapFrame = null;
        manualDicePanel = null;
        confirmView = null;
        optionPicker = null;
        mainMenu = null;
        advancedMenu = null;
        anchor = null;
        splashView = null;
        rootLayout.removeAllViews();
        rootLayout = null;
        boardImages = null;
        layoutScale = null;
        gameState = null;
        settings = null;
        animatingState = null;
        animatingMove = null;
        tempMove = null;
        decelerator = null;
        overlayTags = null;
        soundPool = null;
        soundIds = null;
        handler = null;
        deferredRunnable = null;
        postActionRunnable = null;
        delayedAction = null;
        pendingCallback = null;
        gestureDetector = null;
        gestureListener = null;
        dialog = null;
    }

    /**
     * On the first focus, records the root view's real size, turned to landscape, and relays out.
     * Later focus changes skip this because viewWidth is then non-zero. For one device model that
     * reports exactly 1024 by 600, the height is taken as 580.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            return;
        } else if (layoutScale.viewWidth == 0) {
            layoutScale.viewWidth = rootLayout.getWidth();
            layoutScale.viewHeight = rootLayout.getHeight();
            if (layoutScale.viewWidth < layoutScale.viewHeight) {
                layoutScale.viewWidth = layoutScale.viewHeight;
                layoutScale.viewHeight = rootLayout.getWidth();
            }
            if (layoutScale.viewWidth == 1024 && layoutScale.viewHeight == 600 && Build.MANUFACTURER.contentEquals("Amazon") && Build.MODEL.contentEquals("Kindle Fire")) {
                layoutScale.viewHeight = 580;
            }
            layoutViews();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Opens menu 1 (main) or 2 (advanced). It first stops auto-play and pending timers, does
     * nothing while the splash or the manual dice panel is up, and during animations queues the
     * matching menu action instead. The panel itself becomes active in refreshBoard, which reads
     * menuState.
     */
    private void showMenuForState(int value) {
        cancelPendingInput();
        cancelAnimationTimers();
        if (this.splashView != null) {
            return;
        }
        if (this.animationFlags == 0) {
            if (this.manualDicePanel.getVisibility() == View.VISIBLE) {
                return;
            }
            this.menuState = value;
            if (this.menuState == 2) {
                showAdvancedMenu();
            } else {
                showMainMenu();
            }
            refreshBoard(gameState);
        } else if (value == 2) {
            pendingAction = ACTION_ADVANCED_MENU;
        } else {
            pendingAction = ACTION_MAIN_MENU;
        }
    }

    /**
     * Only refreshes the panel's match buttons. refreshControls also calls this, so the null check
     * covers calls made before initViews or after onDestroy.
     */
    public final void showAdvancedMenu() {
        if (this.advancedMenu != null) {
            this.advancedMenu.refreshMatchButtons();
        }
    }

    public final void showMainMenu() {
        if (this.mainMenu != null) {
            this.mainMenu.refreshInviteButtons();
        }
    }

    /**
     * Deactivates whichever panel is open and recomputes clickability, from animatingState while
     * an animation runs because that is the state the board then shows.
     */
    private void hideMenus() {
        if (menuState == 1) {
            mainMenu.setActive(false);
        } else if (menuState == 2) {
            advancedMenu.setActive(false);
        }
        menuState = 0;
        updateClickableState(animationFlags != 0 ? animatingState : gameState);
    }

    /**
     * Shows or hides optional parts according to settings and review mode. In review mode the
     * equity label stays visible but the meter is hidden, Undo reads List, and Back reads Back or
     * Undo depending on whether review undo is possible. settingsValue holds three unrelated
     * values in turn.
     */
    private void applyVisibility(com.sysalin.bgnjonline.swig.State state) {
        int mode = com.sysalin.bgnjonline.swig.BgnjApi.reviewMode(state) != 0 ? 1 : 0;
        int settingsValue = settings.getPipCountMode();
        int scoreVis = settingsValue != 0 ? View.VISIBLE : View.INVISIBLE;
        pipLabel.setVisibility(scoreVis);
        scoreLabelLeft.setVisibility(scoreVis);
        scoreLabelRight.setVisibility(scoreVis);
        int boardScoresVis = settings.getShowPointNumbers() != 0 ? View.VISIBLE : View.INVISIBLE;

        for (int i = 0; i < 24; i++) {
            pointLabels[i].setVisibility(boardScoresVis);
        }
        if (boardScoresVis == View.VISIBLE) {
            updatePipLabels(state);
        }
        if (mode != 0) {
            equityLabel.setVisibility(View.VISIBLE);
            meterView.setVisibility(View.INVISIBLE);
        } else {
            boolean showEquity = com.sysalin.bgnjonline.swig.BgnjApi.showEquity(state) != 0;
            int equityVis = showEquity ? View.VISIBLE : View.INVISIBLE;

            equityLabel.setVisibility(equityVis);
            meterView.setVisibility(equityVis);
        }
        boolean showChat = com.sysalin.bgnjonline.swig.BgnjApi.getDisplayHintButtonSetting(state) != 0;
        int chatVisibility = showChat ? View.VISIBLE : View.INVISIBLE;
        chatButton.setVisibility(chatVisibility);
        int navVisibility = (mode != 0) ? View.VISIBLE : View.INVISIBLE;
        backButton.setVisibility(navVisibility);
        nextButton.setVisibility(navVisibility);
        opponentLabel.setVisibility(navVisibility);
        if (mode != 0) {
            settingsValue = R.string.List;
        } else {
            settingsValue = R.string.Undo;
        }
        setButtonText(undoButton, settingsValue);
        int boardSettingsValue;
        if (mode != 0) {
            if (com.sysalin.bgnjonline.swig.BgnjApi.reviewCanUndo(state) == 0) {
                boardSettingsValue = R.string.Back;
            } else {
                boardSettingsValue = R.string.Undo;
            }
            setButtonText(backButton, boardSettingsValue);
        }
        settingsValue = settings.getDisplayCheckerCounts();
        boolean boardVisible = settingsValue != 0;

        for (int i2 = 0; i2 < 26; i2++) {
            pointViews[i2].setVisibleFlag(boardVisible);
        }
        for (int i2 = 0; i2 < 2; i2++) {
            barViews[i2].setLabelVisible(boardVisible);
        }
    }

    /**
     * Calls setText only when the string differs, so repeated refreshes leave unchanged buttons
     * untouched.
     */
    private void setButtonText(MenuButton button, int newText) {
        CharSequence current = button.getText();
        String newString = getString(newText);

        if (newString.contentEquals(current) == false) {
            button.setText(newString);
        }
    }

    /**
     * Pushes both player colors into every component that draws in them and reloads the overlay
     * bitmaps. With pip-count mode 2 the two pip labels use style 1, like most labels, rather than
     * the player colors.
     */
    private void updatePlayerColors() {
        com.sysalin.bgnjonline.swig.Colors settingsColors = settings.getColors();
        int lVal = com.sysalin.bgnjonline.swig.BgnjApi.getColor(settingsColors, 0);
        int rVal = com.sysalin.bgnjonline.swig.BgnjApi.getColor(settings.getColors(), 1);

        boardImages.setPlayerColors(lVal, rVal);
        meterView.setPlayerColors(lVal, rVal);
        diceView.setPlayerColors(lVal, rVal);
        statusView.setPlayerColors(lVal, rVal);
        bitmapFrame.setPlayerColors(lVal, rVal);
        checkerOverlays[0].setImageBitmap(boardImages.getCheckerBitmap(0));
        checkerOverlays[1].setImageBitmap(boardImages.getCheckerBitmap(1));
        if (settings.getPipCountMode() == 2) {
            scoreLabelLeft.setStyle(1);
            scoreLabelRight.setStyle(1);
        } else {
            scoreLabelLeft.setStyle(lVal);
            scoreLabelRight.setStyle(rVal);
        }
        for (int i = 0; i < 26; i++) {
            pointViews[i].updateColors();
        }
    }

    /**
     * Loads the plain or reversed board art from the flip flag and records it in
     * lastBoardDirection, so refreshBoard calls this only when the flag changes. It then relays
     * out and redraws the board, dice and status.
     */
    private void updateBoardForState(com.sysalin.bgnjonline.swig.State state) {
        boolean orientation = state.getBoardFlipped() != 0;

        layoutScale.boardFlipped = orientation;
        lastBoardDirection = orientation ? 1 : 0;
        settings.getBoardDesign();
        int ivId = orientation ? layoutScale.boardWoodRDrawable : layoutScale.boardWoodDrawable;
        Drawable boardDrawable = GameUtil.loadDrawable(this, ivId);

        boardBackground.setImageDrawable(boardDrawable);
        layoutViews();
        boardView.invalidate();
        statusView.clearHighlight();
        diceView.refresh();
        boardView.refresh();
        boardImages.markRedrawn();
    }

    /**
     * Redraws every board view from state, which is gameState or animatingState. It updates point
     * and bar counts, button visibility and enablement, dice, cube, status, meter, frame, labels,
     * online text and menus. Labels are written only when their values changed, and it ends by
     * recomputing clickability.
     */
    private void refreshBoard(com.sysalin.bgnjonline.swig.State state) {
        int selectedPoint = state.getSelectedPoint();
        int rollValue = state.getOpeningRoll();
        com.sysalin.bgnjonline.swig.Board currentBoard = (state == gameState) ? board : boardAlt;
        com.sysalin.bgnjonline.swig.Dice currentDice = (state == gameState) ? dice : diceAlt;
        com.sysalin.bgnjonline.swig.DiceValues currentDicePair = (state == gameState) ? dicePair : dicePairAlt;
        short d1 = com.sysalin.bgnjonline.swig.BgnjApi.getDiceValue(currentDicePair, 0);
        short d2 = com.sysalin.bgnjonline.swig.BgnjApi.getDiceValue(currentDicePair, 1);
        int currentPlayer = state.getWhoseTurn();
        com.sysalin.bgnjonline.swig.GameState gameStateValue = state.getGameState();
        com.sysalin.bgnjonline.swig.MatchState matchState = (state == gameState) ? this.matchState : matchStateAlt;
        com.sysalin.bgnjonline.swig.Evaluation evaluation = (state == gameState) ? this.evaluation : evaluationAlt;
        com.sysalin.bgnjonline.swig.Chances chances = (state == gameState) ? this.chances : chancesAlt;
        int oPoints = matchState.getPlayerScore();
        int xPoints = matchState.getOpponentScore();

        if (com.sysalin.bgnjonline.swig.BgnjApi.reviewMode(state) == 0) {
            closeAnalysisAndPicker();
        }
        applyVisibility(state);
        if (this.lastBoardDirection != state.getBoardFlipped()) {
            updateBoardForState(state);
        }
        // Native slots 1 to 26 go to views 0 to 25. selectedPoint is compared with the view index,
        // so a selection value of 0 marks slot 1.
        for (int i = 1; i <= 26; i++) {
            int idx = i - 1;
            boolean selected = (selectedPoint == idx);
            pointViews[idx].setCount(com.sysalin.bgnjonline.swig.BgnjApi.getPoint(currentBoard, i), selected);
        }
        int barValue;
        boardView.setDisplayFlags(computeDisplayFlags(state));
        for (int i = 0; i < 2; i++) {
            // Bar view 0 shows slot 27 and bar view 1 shows slot 0.
            barValue = (i == 0) ? com.sysalin.bgnjonline.swig.BgnjApi.getPoint(currentBoard, 27) : com.sysalin.bgnjonline.swig.BgnjApi.getPoint(currentBoard, 0);
            barViews[i].setCount(barValue);
        }
        if ((gameStateValue == com.sysalin.bgnjonline.swig.GameState.START) && com.sysalin.bgnjonline.swig.BgnjApi.shouldHideStartButton(state) == 0 && com.sysalin.bgnjonline.swig.BgnjApi.reviewMode(state) == 0 && com.sysalin.bgnjonline.swig.BgnjApi.isOnline(state) != 0) {
            startButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.INVISIBLE);
        }
        // Roll shows only with zero dice in ROLL, outside review mode, and either offline or when
        // player 1 is not the current player.
        if (currentDice.getNumDice() == 0 && gameStateValue == com.sysalin.bgnjonline.swig.GameState.ROLL && (com.sysalin.bgnjonline.swig.BgnjApi.isOnline(state) == 0 || currentPlayer != 1) && com.sysalin.bgnjonline.swig.BgnjApi.reviewMode(state) == 0) {
            rollButton.setVisibility(View.VISIBLE);
        } else {
            rollButton.setVisibility(View.INVISIBLE);
        }
        if (com.sysalin.bgnjonline.swig.BgnjApi.reviewMode(state) != 0) {
            chatButton.setEnabled(state.getHintEnabled() != 0);
            undoButton.setEnabled(true);
            backButton.setEnabled(com.sysalin.bgnjonline.swig.BgnjApi.canStep(state, 0) != 0);
            nextButton.setEnabled(com.sysalin.bgnjonline.swig.BgnjApi.canStep(state, 1) != 0);
        } else {
            if (com.sysalin.bgnjonline.swig.BgnjApi.isOnline(state) != 0) {
                chatButton.setEnabled(com.sysalin.bgnjonline.swig.BgnjApi.onlineChatEnabled(state) != 0);
            } else {
                chatButton.setEnabled(state.getHintEnabled() != 0);
            }
            undoButton.setEnabled(state.getCanUndo() != 0);
        }
        // Accept and Resign show for DOUBLE_OFFERED outside review mode. When the game is online
        // or opponent-controlled they stay hidden while player 0 is current.
        if (gameStateValue == com.sysalin.bgnjonline.swig.GameState.DOUBLE_OFFERED && (com.sysalin.bgnjonline.swig.BgnjApi.isOnline(state) == 0 || currentPlayer != 0) && (com.sysalin.bgnjonline.swig.BgnjApi.opponentControlled(state) == 0 || currentPlayer != 0) && com.sysalin.bgnjonline.swig.BgnjApi.reviewMode(state) == 0) {
            int visibility = View.VISIBLE;
            acceptButton.setVisibility(visibility);
            resignButton.setVisibility(visibility);
        } else {
            acceptButton.setVisibility(View.INVISIBLE);
            resignButton.setVisibility(View.INVISIBLE);
        }
        // Chooses whose color the dice take. During an opening roll (rollValue non-zero),
        // rollValue 1 picks player 1 when d1 <= d2 and other values pick player 1 when d1 > d2;
        // then 1 maps to 3 and 0 maps to 2. So rollValue 1 with d1 3 and d2 5 gives 3. In ROLL the
        // dice take the other player's side, and otherwise the current player's.
        int player = 0;
        if (rollValue != 0) {
            if (rollValue == 1) {
                player = (d1 <= d2) ? 1 : 0;
            } else {
                player = (d1 > d2) ? 1 : 0;
            }
            player = player == 1 ? 3 : 2;
        } else if (gameStateValue == com.sysalin.bgnjonline.swig.GameState.ROLL) {
            player = currentPlayer == 1 ? 0 : 1;
        } else {
            player = currentPlayer;
        }
        diceView.setDice(currentDice.getNumDice(), d1, d2, player, state.getUsedDice());
        // A non-null rect is placed at once without animation; animateCube is the animated path.
        Rect newRect = cubeHolder.setState(state.getCubeOwner(), state.getCubeValue());
        if (newRect != null) {
            placeView(cubeHolder, newRect);
        }
        // Review mode shows a blank status.
        if (com.sysalin.bgnjonline.swig.BgnjApi.reviewMode(state) != 0) {
            statusView.setStatus(false, 0, 0, 0, 0, false);
        } else {
            int cubeOwner = state.getCubeOwner();
            int flags = state.getCubeAction();
            boolean crawfordGame = cubeOwner == 2;
            // A no-move result shows when no move was possible and the state is ROLL or MOVE, or in an
            // online game during the opponent's turn with player 1 current.
            boolean noMoves = state.getNumPossibleMoves() == 0 && ((gameStateValue == com.sysalin.bgnjonline.swig.GameState.ROLL) || (gameStateValue == com.sysalin.bgnjonline.swig.GameState.MOVE) || (com.sysalin.bgnjonline.swig.BgnjApi.isOnline(state) != 0 && gameStateValue == com.sysalin.bgnjonline.swig.GameState.OPPONENT_TURN && currentPlayer == 1));
            int status = 0;
            if (noMoves) {
                // Status 2 marks a dance (trapped on the bar) and 1 plain no moves. It is checked
                // for the other player in ROLL and for the current player otherwise.
                if (com.sysalin.bgnjonline.swig.BgnjApi.isTrappedOnBar(state, gameStateValue == com.sysalin.bgnjonline.swig.GameState.ROLL ? (currentPlayer == 1 ? 0 : 1) : currentPlayer) != 0) {
                    status = 2;
                } else {
                    status = 1;
                }
            }
            // The end flag needs the result shown and a cube owner other than 3.
            boolean matchEnded = com.sysalin.bgnjonline.swig.BgnjApi.isResultShown(state) != 0 && cubeOwner != 3;
            int doubleAdvice = 0;
            // The double advice is always 0 in tutor mode 1 and outside ROLL. In ROLL it depends
            // only on tutor flag 2 and hint flags 4 and 2.
            if (com.sysalin.bgnjonline.swig.BgnjApi.getTutorMode(state) == 1) {
                doubleAdvice = 0;
            } else if (gameStateValue == com.sysalin.bgnjonline.swig.GameState.ROLL) {
                if ((state.getTutorFlags() & 2) != 0) {
                    if ((flags & 4) != 0) {
                        doubleAdvice = 2;
                    } else if ((flags & 2) != 0) {
                        doubleAdvice = 0;
                    } else {
                        doubleAdvice = 1;
                    }
                }
            }
            statusView.setStatus(crawfordGame, status, state.getOpeningRoll(), doubleAdvice, state.getAutoMoveUsed(), matchEnded);
        }
        // The meter's chances update only while equity display is on; otherwise the meter keeps
        // its last value.
        if (com.sysalin.bgnjonline.swig.BgnjApi.showEquity(state) != 0) {
            meterView.setWinChances(com.sysalin.bgnjonline.swig.BgnjApi.getWinChances(chances));
        }
        // In two-player mode the frame marks the current player once the game has left START; -1
        // clears it.
        if (com.sysalin.bgnjonline.swig.BgnjApi.getTwoPlayerModeSetting(state) != 0 && gameStateValue != com.sysalin.bgnjonline.swig.GameState.START) {
            bitmapFrame.setCurrentFrame(currentPlayer);
        } else {
            bitmapFrame.setCurrentFrame(-1);
        }
        updatePipLabels(state);
        // Pip counts appear only with a non-zero pip-count mode and are rewritten only when they
        // change.
        if (settings.getPipCountMode() != 0) {
            int pipO = com.sysalin.bgnjonline.swig.BgnjApi.getPipCount(currentBoard);
            if (pipO != lastPipO) {
                lastPipO = pipO;
                scoreLabelLeft.setText(String.format("%d", pipO));
            }
            int pipX = com.sysalin.bgnjonline.swig.BgnjApi.getOpponentPipCount(currentBoard);
            if (pipX != lastPipX) {
                lastPipX = pipX;
                scoreLabelRight.setText(String.format("%d", pipX));
            }
        }
        // The match info text changes only when match length or skill level changes.
        int matchLength = matchState.getMatchLength();
        int skillLevel = com.sysalin.bgnjonline.swig.BgnjApi.getSkillLevel(state);
        if (matchLength != lastMatchLength || skillLevel != lastSkillLevel) {
            matchInfoLabel.setText(GameUtil.formatMatchInfo(matchLength, skillLevel));
            lastMatchLength = matchLength;
            lastSkillLevel = skillLevel;
        }
        if (oPoints != lastOPoints || xPoints != lastXPoints) {
            lastOPoints = oPoints;
            lastXPoints = xPoints;
            scoreLabel.setText(String.format("%d:%d", oPoints, xPoints));
        }
        // A non-negative equity gets an explicit sign, so 0.25 reads "+0.25". A negative one is
        // printed from its magnitude after a minus, so -0.3 reads "-0.30".
        if (com.sysalin.bgnjonline.swig.BgnjApi.showEquity(state) != 0) {
            float equity = evaluation.getEquity();
            if (equity != lastEquity) {
                lastEquity = equity;
                if (equity >= 0.0f) {
                    equityLabel.setText(String.format("%+4.2f", equity));
                } else {
                    equityLabel.setText(String.format("-%4.2f", -equity));
                }
            }
        }
        // Online, the label names both players, with an ended or waiting variant. Offline it shows
        // search or invite progress, or nothing.
        if (com.sysalin.bgnjonline.swig.BgnjApi.isOnline(state) != 0) {
            String myNick = state.getOnlineSettings().getGcNickname();
            String opponentNick = state.getOnlineSettings().getOpponentName();
            String onlineText;
            if (com.sysalin.bgnjonline.swig.BgnjApi.isTurnBasedMatch(state) != 0 && com.sysalin.bgnjonline.swig.BgnjApi.isResultShown(state) != 0) {
                onlineText = String.format(getString(R.string.onlineLabelVsEndedFormat), opponentNick, myNick);
            } else if (com.sysalin.bgnjonline.swig.BgnjApi.isWaiting(state) != 0) {
                onlineText = String.format(getString(R.string.onlineLabelWaitingFormat), myNick);
            } else {
                onlineText = String.format(getString(R.string.onlineLabelVsFormat), opponentNick, myNick);
            }
            onlineStatusLabel.setText(onlineText);
        } else {
            if (multiplayer.isSearching()) {
                onlineStatusLabel.setText(getString(R.string.Searching_for_a_match));
            } else if (multiplayer.inviting && !multiplayer.inviteAnswered) {
                onlineStatusLabel.setText(getString(R.string.Invite_sent));
            } else {
                onlineStatusLabel.setText("");
            }
        }
        // In review mode the error text and its color come from the analysis of the current
        // position.
        if (com.sysalin.bgnjonline.swig.BgnjApi.reviewMode(state) != 0) {
            opponentLabel.setText(state.getAnalysis().getErrorStr());
            opponentLabel.setTextColor(GameUtil.getPlayerColor(state.getAnalysis().getErrorAmount()));
        }
        // The manual dice panel shows only in MANUAL_DICE with no menu open.
        if (menuState != 0 || gameStateValue != com.sysalin.bgnjonline.swig.GameState.MANUAL_DICE) {
            manualDicePanel.setVisibility(View.INVISIBLE);
        } else {
            manualDicePanel.setVisibility(View.VISIBLE);
        }
        mainMenu.setActive(menuState == 1);
        advancedMenu.setActive(menuState == 2);
        updateClickableState(state);
    }

    private void closeAnalysisAndPicker() {
        if (analysisDialog != null) {
            analysisDialog.dismiss();
            analysisDialog = null;
        }
        if (optionPicker != null) {
            dismissOptionPicker(-1);
        }
    }

    /**
     * Builds the board's highlight flags from the state's highlighted points. The low 28 bits pass
     * only with hints on. Bits 0x70000000 pass in tutor mode 1, or in ROLL or DOUBLE_OFFERED when
     * tutor flag 2 is set. Bit 0x80000000 passes with the move tutor setting and is also set by
     * unread chat online. For instance, 0xF0000005 with hints on, tutor mode 1 and nothing else
     * gives 0x70000005.
     */
    private int computeDisplayFlags(com.sysalin.bgnjonline.swig.State state) {
        com.sysalin.bgnjonline.swig.GameState gameStateValue = state.getGameState();
        int flags = state.getHighlightedPoints();
        int result = 0;

        if (settings.getShowHints() != 0) {
            result = 0 | (flags & 0x0FFFFFFF);
        }
        if (com.sysalin.bgnjonline.swig.BgnjApi.getTutorMode(state) == 1 || (com.sysalin.bgnjonline.swig.BgnjApi.getTutorMode(state) != 1 && (gameStateValue == com.sysalin.bgnjonline.swig.GameState.ROLL || gameStateValue == com.sysalin.bgnjonline.swig.GameState.DOUBLE_OFFERED) && (state.getTutorFlags() & 2) != 0)) {
            result |= flags & 0x70000000;
        }
        if (com.sysalin.bgnjonline.swig.BgnjApi.getMoveTutorSetting(state) != 0) {
            result |= flags & 0x80000000;
        }
        if (com.sysalin.bgnjonline.swig.BgnjApi.isOnline(state) != 0 && com.sysalin.bgnjonline.swig.BgnjApi.onlineChatEnabled(state) != 0) {
            result |= state.getUnreadChat() != 0 ? Integer.MIN_VALUE : 0;
        }
        return result;
    }

    /**
     * Makes every button unclickable while a menu, manual dice, a confirm view or the option
     * picker is up, so taps on them are not handled as button clicks.
     */
    private void updateClickableState(com.sysalin.bgnjonline.swig.State state) {
        com.sysalin.bgnjonline.swig.GameState gameStateValue = state.getGameState();
        boolean suspend = menuState != 0 || gameStateValue == com.sysalin.bgnjonline.swig.GameState.MANUAL_DICE || confirmView != null || optionPicker != null;

        chatButton.setClickable(!suspend);
        undoButton.setClickable(!suspend);
        menuButton.setClickable(!suspend);
        hiddenButton.setClickable(!suspend);
        startButton.setClickable(!suspend);
        rollButton.setClickable(!suspend);
        acceptButton.setClickable(!suspend);
        resignButton.setClickable(!suspend);
        backButton.setClickable(!suspend);
        nextButton.setClickable(!suspend);
    }

    /**
     * Animates the cube from its old bounds to its new ones over 500 ms, starting after startDelay
     * ms.
     */
    private void animateCube(int cubeOwner, int cubeValue, long startDelay) {
        Rect holderRect;
        int translationX;
        int translationY;

        // Saves the cube's current bounds before setState changes them. The translation is the
        // difference, scaled the same way as placeView's positions, so a move from left 100 to 160
        // with fitScale 0.75 gives 45 px. Code 4 tells animationEnd that this is a cube animation.
        previousRect.set(cubeHolder.getBounds());
        holderRect = cubeHolder.setState(cubeOwner, cubeValue);
        if (holderRect == null) {
            holderRect = cubeHolder.getBounds();
        }
        translationX = holderRect.left - previousRect.left;
        translationY = holderRect.top - previousRect.top;
        if (layoutScale.fitToScreen) {
            translationX = (int) (translationX * layoutScale.fitScale);
            translationY = (int) (translationY * layoutScale.fitScale);
        }
        new DelayedTranslateAnimation(cubeHolder, translationX, translationY, holderRect.left, holderRect.top, startDelay, 500L, 4, true, decelerator);
    }

    /**
     * Starts the animation of animatingMove[animationIndex] on the overlays; animationEnd calls it
     * again for each further move. The move's distance dims the used die: a move from slot 20 to
     * 27 gives 26 - 20 = 6, and 8 to 3 gives 5.
     */
    private void advanceAnimation() {
        com.sysalin.bgnjonline.swig.SingleMove aMove = com.sysalin.bgnjonline.swig.BgnjApi.getMove(animatingMove, animationIndex);
        int speed = settings.getCheckerSpeed();
        short cSrc = aMove.getFrom();
        short cDest = aMove.getTo();
        int dMove = 0;

        if (cDest == 27) {
            dMove = 26 - cSrc;
        } else if (cDest == 0) {
            dMove = 1 - cSrc;
        } else {
            dMove = cDest - cSrc;
        }
        if (dMove < 0) {
            dMove = -dMove;
        }
        com.sysalin.bgnjonline.swig.BgnjApi.dimDice(animatingState, dMove);

        // Lead-in before the first move: kind 1 gives 500 ms, and kind 2 gives 1000 ms on an
        // opening roll and 500 ms otherwise. Checker speeds 4, 3, 2 and 1 scale it by 2, 4/3, 0.6
        // and 0.8, so kind 2 with no opening roll at speed 3 gives 500 * 4 / 3 = 666 ms. A running
        // cube animation adds 1000 ms.
        long leadIn = 0;
        
        if (pendingDelayType != 0) {
            switch (pendingDelayType) {
            case 1:
                leadIn = 500;
                break;
                
            case 2:
                if (animatingState.getOpeningRoll() != 0) {
                    leadIn = 1000;
                } else {
                    leadIn = 500;
                }
                break;
            }
        }
        
        switch (speed) {
        case 4:
            leadIn *= 2;
            break;
        case 3:
            leadIn = leadIn * 4 / 3;
            break;
        case 2:
            leadIn = leadIn * 6 / 10;
            break;
        case 1:
            leadIn = leadIn * 8 / 10;
            break;
        }
        pendingDelayType = 0;
        if ((animationFlags & 4) != 0) {
            leadIn += 1000;
        }
        int checkerSize = layoutScale.dieSize;
        
        // Endpoints outside the animatable range skip the animation: a source outside 1 to 26, a
        // destination outside 0 to 27, or a destination of 1 or 26. The move and hit bits are
        // cleared and the board is redrawn from gameState, while the cube bit is left as it was.
        if (cSrc <= 0 || cSrc >= 27 || cDest < 0 || cDest > 27 || cDest == 1 || cDest == 26) {
            animationFlags &= ~3;
            refreshBoard(gameState);
            return;
        }
        animationFlags &= ~2;

        Rect rFrom;
        Rect rTo;
        Rect rHit;
        Point pFrom;
        Point pTo;
        // The side comes from the sign of the source count; a count of 0 counts as the
        // non-negative side.
        boolean isWhiteFrom = (com.sysalin.bgnjonline.swig.BgnjApi.getPoint(boardAlt, cSrc) >= 0);
        Point pHit = null;

        rHit = null;
        pFrom = pointViews[cSrc - 1].getCheckerPosition(true, isWhiteFrom);
        rFrom = pointViews[cSrc - 1].getBounds();
        pFrom.x += rFrom.left;
        pFrom.y += rFrom.top;
        if (cDest == 27) {
            pTo = barViews[0].getCheckerPosition();
            rTo = barViews[0].getBounds();
        } else if (cDest == 0) {
            pTo = barViews[1].getCheckerPosition();
            rTo = barViews[1].getBounds();
        } else {
            pTo = pointViews[cDest - 1].getCheckerPosition(false, isWhiteFrom);
            rTo = pointViews[cDest - 1].getBounds();
            // A hit is a destination holding exactly one opposing checker: -1 for the non-negative
            // side, 1 for the other. The hit checker flies to slot 26 (view 25) or slot 1 (view
            // 0), and rHit becomes a checker-sized box there.
            if (isWhiteFrom && com.sysalin.bgnjonline.swig.BgnjApi.getPoint(boardAlt, cDest) == -1 || !isWhiteFrom && com.sysalin.bgnjonline.swig.BgnjApi.getPoint(boardAlt, cDest) == 1) {
                animationFlags |= 2;
                if (isWhiteFrom) {
                    pHit = pointViews[25].getCheckerPosition(false, false);
                    rHit = pointViews[25].getBounds();
                } else {
                    pHit = pointViews[0].getCheckerPosition(false, true);
                    rHit = pointViews[0].getBounds();
                }
                pHit.x += rHit.left;
                pHit.y += rHit.top;
                rHit.left = pHit.x;
                rHit.top = pHit.y;
                rHit.right = pHit.x + checkerSize;
                rHit.bottom = pHit.y + checkerSize;
            }
        }
        // Turns each position into a checker-sized box in design coordinates.
        pTo.x += rTo.left;
        pTo.y += rTo.top;
        rFrom.left = pFrom.x;
        rFrom.top = pFrom.y;
        rFrom.right = pFrom.x + checkerSize;
        rFrom.bottom = pFrom.y + checkerSize;
        rTo.left = pTo.x;
        rTo.top = pTo.y;
        rTo.right = pTo.x + checkerSize;
        rTo.bottom = pTo.y + checkerSize;

        AnimatedImageView primaryMove;
        AnimatedImageView hitMove;

        // The moving overlay's tag becomes destination + 100 while in flight. On a hit the other
        // overlay gets the hit slot + 100, which is 126 or 101. Without a hit, on the first move
        // of a batch, the other overlay is parked if it still rests on a landed spot. For example,
        // a non-negative move to slot 8 with a hit gives tags 108 and 126.
        if (isWhiteFrom) {
            primaryMove = checkerOverlays[0];
            hitMove = checkerOverlays[1];
            overlayTags[0] = cDest + 100;

            if ((animationFlags & 2) != 0) {
                overlayTags[1] = 126;
            } else if (animationIndex == 0) {
                if (overlayTags[1] != -1 && overlayTags[1] < 100) {
                    parkOverlay(checkerOverlays[1]);
                }
                overlayTags[1] = -1;
            }
        } else {
            primaryMove = checkerOverlays[1];
            hitMove = checkerOverlays[0];
            overlayTags[1] = cDest + 100;
            if ((animationFlags & 2) != 0) {
                overlayTags[0] = 101;
            } else if (animationIndex == 0) {
                if (overlayTags[0] != -1 && overlayTags[0] < 100) {
                    parkOverlay(checkerOverlays[0]);
                }
                overlayTags[0] = -1;
            }
        }
        // Puts the moving checker above the hit checker when the moving side differs from the one
        // on top, using Z values on Lollipop and later and child order before.
        if (isWhiteFrom != useZOrder) {
            useZOrder = isWhiteFrom;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rootLayout.bringChildToFront(hitMove);
                primaryMove.setZ(2.0f);
                hitMove.setZ(1.0f);
            } else {
                rootLayout.bringChildToFront(primaryMove);
            }
        }
        placeView(primaryMove, rFrom);
        primaryMove.setVisibility(View.VISIBLE);
        if ((animationFlags & 2) != 0) {
            placeView(hitMove, rTo);
            hitMove.setVisibility(View.VISIBLE);
        }
        // The hit checker starts 200 ms before the moving checker ends, but never before 0. leadIn
        // 0 and pTween 150 give -50, which is clamped to 0, so the hit sound plays now; a positive
        // start posts the sound task for that delay instead.
        long pTween = GameUtil.getMoveDuration(gameState, pFrom, pTo, layoutScale);
        int rDX = rTo.left - rFrom.left;
        int rDY = rTo.top - rFrom.top;

        if (layoutScale.fitToScreen) {
            rDX = (int)(rDX * layoutScale.fitScale);
            rDY = (int)(rDY * layoutScale.fitScale);
        }
        new DelayedTranslateAnimation(primaryMove, rDX, rDY, rTo.left, rTo.top, leadIn, pTween, 1, animationIndex == 0, decelerator);
        if ((animationFlags & 2) != 0) {
            long movement2Start = leadIn + (pTween - 200L);
            long movement2Duration;

            if (movement2Start < 0) {
                movement2Start = 0;
            }
            movement2Duration = GameUtil.getMoveDuration(gameState, pTo, pHit, layoutScale);
            rDX = rHit.left - rTo.left;
            rDY = rHit.top - rTo.top;
            if (layoutScale.fitToScreen) {
                rDX = (int)(rDX * layoutScale.fitScale);
                rDY = (int)(rDY * layoutScale.fitScale);
            }
            new DelayedTranslateAnimation(hitMove, rDX, rDY, rHit.left, rHit.top, movement2Start, movement2Duration, 2, false, decelerator);
            if (movement2Start == 0) {
                playSound(2);
            } else {
                handler.postDelayed(deferredRunnable, movement2Start);
            }
        }
    }

    /**
     * Reacts to the end of a game or match. End reason 3 outside turn-based play opens confirm
     * mode 1 at once; otherwise any running animation defers the work to runPendingAction. A
     * real-time match whose length is 0 or whose score has reached the length opens confirm mode 0
     * and reports the end, for example length 5 with scores 5:3. Other real-time games report a
     * game end, and each remaining path saves and calls onGameFinished.
     */
    final void handleEndOfMatch() {
        int matchLength = matchState.getMatchLength();

        // End type 3 outside a turn-based match shows confirm mode 1 at once, even during an
        // animation.
        if (com.sysalin.bgnjonline.swig.BgnjApi.isTurnBasedMatch(gameState) == 0 && gameState.getGameEndReason() == 3) {
            showConfirmView(1);
            RoomController.updateStatsAfterGame(multiplayer, gameState);
            AchievementReporter.report(multiplayer);
            GameUtil.saveState(this);
            return;
        } else if (animationFlags != 0) {
            pendingEndOfMatch = true;
            return;
        }
        pendingEndOfMatch = false;
        if (com.sysalin.bgnjonline.swig.BgnjApi.isTurnBasedMatch(gameState) != 0 && com.sysalin.bgnjonline.swig.BgnjApi.isResultShown(gameState) != 0) {
            return;
        } else if (com.sysalin.bgnjonline.swig.BgnjApi.isRealTimeMatch(gameState) != 0 && (matchLength == 0 || matchState.getPlayerScore() >= matchLength || matchState.getOpponentScore() >= matchLength)) {
            showConfirmView(0);
            bgnjJNI.Online_EndOfMatch();
            multiplayer.onMatchEnd();
            RoomController.updateStatsAfterGame(multiplayer, gameState);
            AchievementReporter.report(multiplayer);
            GameUtil.saveState(this);
            return;
        }
        if (com.sysalin.bgnjonline.swig.BgnjApi.isRealTimeMatch(gameState) != 0) {
            multiplayer.onGameEnd();
        }
        GameUtil.saveState(this);
        GameUtil.onGameFinished(this);
    }

    /**
     * Shows a confirm view in the given mode, replacing any previous one and closing the option
     * picker. Modes 0 to 2 mark the engine's confirm window and mode 5 does not. Buttons stay
     * locked until the view is gone.
     */
    private void showConfirmView(int value) {
        if (confirmView != null) {
            rootLayout.removeView(confirmView);
            confirmView = null;
        }
        if (optionPicker != null) {
            dismissOptionPicker(-1);
        }
        if (value == 0 || value == 1 || value == 2) {
            bgnjJNI.rtIsInConfirmWindow_set(1);
        }
        confirmView = new MatchButtonsLayout(this, value);
        rootLayout.addView(confirmView);
        placeView(confirmView, confirmView.getBounds());
        updateClickableState(gameState);
    }

    /**
     * Applies choice value, 1 to 4, from the confirm view. The confirm-window flag is cleared
     * first and is set again only when the view stays.
     */
    public final void handleConfirmChoice(int value) {
        int localValue;
        boolean onlineRematch;

        bgnjJNI.rtIsInConfirmWindow_set(0);
        if (confirmView == null) {
            return;
        }
        localValue = confirmView.mode;
        // Modes 0 and 1 keep the view when value 1 or 2 would need credits the player lacks: the
        // match request is cleared and the out-of-credits dialog opens. Every other case removes
        // the view.
        if (localValue != 0 && localValue != 1 || value != 1 && value != 2 || !GameStateStore.isOutOfCredits(multiplayer)) {
            rootLayout.removeView(confirmView);
            confirmView = null;
            updateClickableState(gameState);
            // Value 4 only closes the view.
            if (value == 4) {
                return;
            }
            // Modes other than 0, 1, 3 and 4 stop here. Mode 2 answers an incoming match with
            // accept (1), decline code 2 (2) or decline code 0 (3), and mode 5 only closes.
            if (localValue != 0 && localValue != 3 && localValue != 1 && localValue != 4) {
                if (localValue == 2) {
                    if (value == 1) {
                        dismissDialogsOnBack();
                        bgnjJNI.Online_AcceptOnlineMatch();
                    } else if (value == 2) {
                        bgnjJNI.Online_DeclineOnlineMatch(2);
                    } else if (value == 3) {
                        bgnjJNI.Online_DeclineOnlineMatch(0);
                    }
                }
                return;
            }
            // True for mode 0 with value 2 or 3 when a rating prompt is due. It then selects
            // decline code 2 for value 2 and opens the rating menu at the end.
            if (localValue == 0 && (value == 2 || value == 3) && GameUtil.shouldAskForRating(true)) {
                onlineRematch = true;
            } else {
                onlineRematch = false;
            }
            if (value != 1) {
                GameStateStore.clearRematch();
            }
            // Modes 3 and 4 only clear the rematch store for values other than 1 and may show the
            // rating prompt. Value 1 asks the engine for a rematch. For mode 1, value 2 requests a
            // new match and retries with code 2 after abort reason 6 or with code 0 otherwise, and
            // value 3 clears the match request.
            if (localValue != 3 && localValue != 4) {
                if (value == 1) {
                    bgnjJNI.Online_Rematch();
                } else if (value == 2) {
                    if (localValue == 0) {
                        bgnjJNI.Online_DeclineOnlineMatch(onlineRematch ? 2 : 1);
                    } else {
                        gameState.getOnlineSettings().setMatchRequest(1);
                        if (gameState.getOnlineSettings().getAbortReason() == 6) {
                            RoomController.onRetryRequested(multiplayer, 2);
                        } else {
                            RoomController.onRetryRequested(multiplayer, 0);
                        }
                    }
                } else if (value == 3) {
                    if (localValue == 0) {
                        bgnjJNI.Online_DeclineOnlineMatch(0);
                    } else {
                        gameState.getOnlineSettings().setMatchRequest(0);
                    }
                }
            }
            if (onlineRematch) {
                openContextMenuForRate();
            }
        } else {
            // The view stays up, so the confirm-window flag is set again.
            com.sysalin.bgnjonline.swig.OnlineSettings localOnlineSettings = gameState.getOnlineSettings();

            bgnjJNI.rtIsInConfirmWindow_set(1);
            localOnlineSettings.setMatchRequest(0);
            showOutOfCreditsDialog();
        }
    }

    /**
     * Posts the next auto-play step so that steps are spaced by the speed's interval: 800 ms for
     * speed 0, 200 ms for speed 2 and 500 ms otherwise, minus the time the last step took. Speed 1
     * with 120 ms elapsed gives 380 ms, and a negative remainder becomes 1 ms.
     */
    private void scheduleFollowUp(long elapsed) {
        int speed = settings.getAutoPlaySpeed();
        long interval = speed == 0 ? 800L : (speed == 2 ? 200L : 500L);
        long remainder = interval - elapsed;

        if (remainder < 0) {
            remainder = 1L;
        }
        handler.postDelayed(postActionRunnable, remainder);
    }

    /**
     * If auto-play is running, stops it in the engine, removes the next posted step and redraws.
     */
    private void cancelPendingInput() {
        if (gameState.getAutoPlay() != 0) {
            gameState.setAutoPlay(0);
            gameState.stopAutoPlay();
            handler.removeCallbacks(postActionRunnable);
            refreshBoard(gameState);
        }
    }

    /**
     * Drops an engine-requested delay and the queued action. The posted delayedAction is kept
     * while an end of match is pending, so the deferred handleEndOfMatch still runs.
     */
    private void cancelAnimationTimers() {
        if (pendingAnimationDelay != 0) {
            pendingAnimationDelay = 0;
            if (!pendingEndOfMatch) {
                handler.removeCallbacks(delayedAction);
            }
            pendingAction = -1;
        }
    }

    /**
     * The engine gives the delay in seconds, so 0.75 becomes 750 ms.
     */
    private long getAnimationDelay() {
        return (long)(com.sysalin.bgnjonline.swig.BgnjApi.getActionDelay(gameState, pendingAnimationDelay) * 1000.0f);
    }

    /**
     * Routes one action code. While auto-play runs, any action only stops it. -1, the splash and
     * the rating dialog make it a no-op, and during animations the action is queued unless the
     * engine says it cancels the queued one. A direct action also drops a pending engine delay.
     * Local screens are opened here, and other codes go to the engine.
     */
    final void dispatchAction(int action) {
        if (gameState.getAutoPlay() != 0) {
            cancelPendingInput();
            return;
        } else if (action == -1) {
            return;
        } else if (splashView != null) {
            return;
        } else if (this.dialogId == DIALOG_RATE) {
            return;
        } else if (this.animationFlags != 0) {
            if (com.sysalin.bgnjonline.swig.BgnjApi.cancelsPending(gameState, action) != 0) {
                pendingAction = -1;
            } else {
                pendingAction = action;
            }
            return;
        } else if (pendingAnimationDelay != 0) {
            cancelAnimationTimers();
        }
        // Action 123 closes the analysis dialog and option picker before it is handled.
        if (action == 123) {
            closeAnalysisAndPicker();
        }
        switch (action) {
        case ACTION_MAIN_MENU:
            if (menuState != 0) {
                hideMenus();
            } else {
                showMenuForState(1);
            }
            break;
            
        case ACTION_ADVANCED_MENU:
            if (menuState != 0) {
                hideMenus();
            } else {
                showMenuForState(2);
            }
            break;
            
        // Auto-play starts with an elapsed time of 0, so the first step waits the full interval.
        case ACTION_AUTO_PLAY:
            gameState.setAutoPlay(1);
            scheduleFollowUp(0);
            break;
            
        case ACTION_MATCH_FILES:
            new SavedMatchDialog(this).show();
            break;
            
        // 113 and 129 have no local handling and do not reach the engine.
        case 113:
            break;
            
        case ACTION_EXIT:
            showDialog(DIALOG_EXIT, true, getString(R.string.confirm_exit_app), R.string.OK, R.string.Cancel);
            break;
            
        case ACTION_STATS:
            new StatsDialog(this).show();
            break;
            
        case ACTION_STORE:
            if (storeDialog == null) {
                storeDialog = new StoreDialog(this);
            }
            storeDialog.show();
            break;
            
        case 129:
            break;
            
        default:
            // Tutor mode 2 asks first when the engine flags this action. The prompt names the
            // chosen action and its alternative: ACTION_RESIGN gives Resign against Accept, and
            // ACTION_ROLL counts as No Double.
            if (com.sysalin.bgnjonline.swig.BgnjApi.getTutorMode(gameState) == 2 && com.sysalin.bgnjonline.swig.BgnjApi.needsTutorConfirm(gameState, action) != 0) {
                String text1 = null;
                String text2 = null;
                
                pendingCubeAction = action;
                if (action == ACTION_DOUBLE) {
                    text1 = getString(R.string.Double);
                    text2 = getString(R.string.No_Double);
                } else if (action == ACTION_ROLL) {
                    text1 = getString(R.string.No_Double);
                    text2 = getString(R.string.Double);
                } else if (action == ACTION_ACCEPT) {
                    text1 = getString(R.string.Accept);
                    text2 = getString(R.string.Resign);
                } else if (action == ACTION_RESIGN) {
                    text1 = getString(R.string.Resign);
                    text2 = getString(R.string.Accept);
                }
                showDialog(DIALOG_CUBE_TUTOR, true, String.format(getString(R.string.cubeTutorPromptFormat), text1, text2), R.string.Proceed, R.string.Undo);
            } else {
                // If performAction started an animation, animationFlags is set and the redraw is
                // left to the animation's end.
                com.sysalin.bgnjonline.swig.BgnjApi.performAction(gameState, action);
                if (animationFlags == 0) {
                    refreshBoard(gameState);
                }
            }
            break;
        }
    }

    /**
     * The prompt kind is the player to move, or 2 during the opening roll.
     */
    private void updateRollPrompt() {
        int rollType = gameState.getOpeningRoll() == 0 ? gameState.getWhoseTurn() : 2;
        manualDicePanel.setRollPrompt(rollType, com.sysalin.bgnjonline.swig.BgnjApi.getTwoPlayerModeSetting(gameState) != 0);
    }

    /**
     * Stores the two die values into the engine's dice, then rolls through the normal action path,
     * which queues the roll during animations.
     */
    public final void onBoardAction(int die1, int die2) {
        com.sysalin.bgnjonline.swig.BgnjApi.setDice(gameState.getDice(), die1, die2);
        dispatchAction(ACTION_ROLL);
    }

    @Override
    public void onBackPressed() {
        // Back first closes overlays such as a menu, the option picker or a confirm view.
        // Otherwise it asks before exiting when confirm-exit is set, or leaves through the default
        // behaviour.
        if (menuState != 0 || optionPicker != null || confirmView != null) {
            dismissDialogsOnBack();
        } else if (this.settings.getConfirmExit() != 0) {
            dispatchAction(ACTION_EXIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the main menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            dispatchAction(ACTION_MAIN_MENU);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // When immersive mode is needed, a touch-down that had to hide the system bars again is
        // consumed and goes no further.
        if (needsImmersive && e.getAction() == MotionEvent.ACTION_DOWN && updateSystemUiVisibility()) {
            return true;
        }
        return super.dispatchTouchEvent(e);
    }

    /**
     * Consumes every touch. A touch stops auto-play, the splash blocks input, and gestures are
     * tried first. On touch-down, an open manual dice panel receives taps inside it in panel-local
     * coordinates, an open menu closes on a tap outside its panel, and a confirm view or picker
     * swallows the tap. Otherwise the hit test's action is dispatched.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (gameState.getAutoPlay() != 0) {
            cancelPendingInput();
            return true;
        } else if (splashView != null) {
            return true;
        } else if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int touchX = (int)event.getX();
            int touchY = (int)event.getY();
            
            if (manualDicePanel.getVisibility() == View.VISIBLE) {
                Rect manualRect = manualDicePanel.getBoardRect();

                if (touchX >= manualRect.left && touchX < manualRect.right && touchY >= manualRect.top && touchY < manualRect.bottom) {
                    manualDicePanel.selectDie(touchX - manualRect.left, touchY - manualRect.top);
                }
                return true;
            } else if (menuState != 0) {
                Rect menuPanel;
                
                if (menuState == 1) {
                    menuPanel = mainMenu.getBounds();
                } else {
                    menuPanel = advancedMenu.getBounds();
                }
                
                if (!(touchX >= menuPanel.left && touchX < menuPanel.right && touchY >= menuPanel.top && touchY < menuPanel.bottom)) {
                    hideMenus();
                }
                return true;
            } else if (confirmView != null || optionPicker != null) {
                return true;
            } else {
                int action = GameUtil.hitTest(this, event.getX(), event.getY());
                
                dispatchAction(action);
            }
        }
        return true;
    }

    /**
     * Runs the tap-action setting for a double tap inside the meter area; false leaves the gesture
     * unhandled.
     */
    public final boolean handleDoubleTap(MotionEvent event) {
        if (event == null) {
            return false;
        }
        
        int actions = settings.getTapAction();

        if (isBoardInputBlocked(actions, (int)event.getX(), (int)event.getY(), false)) {
            return false;
        }
        return dispatchGestureAction(actions);
    }

    /**
     * Runs the fling-action setting only for a right-to-left fling that starts in the allowed area
     * and whose horizontal speed is at least twice the vertical one. Velocities (-900, 300) pass
     * because 900 >= 600, while (-500, 300) and any positive x velocity fail.
     */
    public final boolean handleFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY) {
        if (motionEvent1 == null || motionEvent2 == null) {
            return false;
        }
        
        int actions = settings.getFlingAction();

        if (isBoardInputBlocked(actions, (int)motionEvent1.getX(), (int)motionEvent1.getY(), true)) {
            return false;
        }
        if (velocityX >= 0.0f || -velocityX < (velocityY < 0.0f ? -velocityY : velocityY) * 2.0f) {
            return false;
        }
        return dispatchGestureAction(actions);
    }

    /**
     * Blocks input while the manual dice panel, a confirm view, the option picker or a menu is up,
     * during auto-play, or when the setting is 0. The area checks below use design-space bounds
     * and set no upper limit on y.
     */
    private boolean isBoardInputBlocked(int actions, int x, int y, boolean checkRightLabel) {
        if (manualDicePanel.getVisibility() == View.VISIBLE || confirmView != null || optionPicker != null) {
            return true;
        } else if (menuState != 0 || gameState.getAutoPlay() != 0 || actions == 0) {
            return true;
        }
        
        Rect boardRect = meterView.getBounds();
        Rect viewRect = equityLabel.getBounds();

        // A fling may start further right, up to the right edge of scoreLabelLeft. A tap must fall
        // within meterView. Both must be no lower than the equity label's bottom.
        if (checkRightLabel) {
            Rect rightLabel = scoreLabelLeft.getBounds();
            
            if (x < boardRect.left || x >= rightLabel.right || y > viewRect.bottom) {
                return true;
            }
        } else if (x < boardRect.left || x >= boardRect.right || y > viewRect.bottom) {
            return true;
        }
        return false;
    }

    /**
     * Settings 1, 2, 5 and 6 map to action 113, statistics, match files and action 130. Any other
     * value returns false, leaving the gesture unhandled.
     */
    private boolean dispatchGestureAction(int setting) {
        switch (setting) {
        case 1:
            dispatchAction(113);
            return true;
        case 2:
            dispatchAction(ACTION_STATS);
            return true;
        case 5:
            dispatchAction(ACTION_MATCH_FILES);
            return true;
        case 6:
            dispatchAction(130);
            return true;
        }
        return false;
    }

    /**
     * Handles button clicks. During auto-play a click only stops it; otherwise pending engine
     * delays are dropped first. Chat works only online, Undo opens the move list in review mode,
     * and Back and Next work only in review mode. Resign asks through the pass dialog unless tutor
     * mode 2 will ask through its own dialog.
     */
    @Override
    public void onClick(View view) {
        if (gameState.getAutoPlay() != 0) {
            cancelPendingInput();
            return;
        }
        cancelAnimationTimers();
        if (view == chatButton) {
            if (com.sysalin.bgnjonline.swig.BgnjApi.isOnline(gameState) != 0) {
                showChatDialog();
            }
        } else if (view == undoButton) {
            if (com.sysalin.bgnjonline.swig.BgnjApi.reviewMode(gameState) != 0) {
                com.sysalin.bgnjonline.swig.AnalyzedMatch analyzedMatch = gameState.getAnalysis();

                if (com.sysalin.bgnjonline.swig.BgnjApi.reviewMode(gameState) != 0) {
                    String movesLog = analyzedMatch.getMoveList();

                    if (movesLog != null) {
                        // The analysis dialog is reused until it is dismissed; a null move list
                        // opens nothing.
                        if (analysisDialog == null) {
                            analysisDialog = new MatchAnalysisDialog(this, movesLog);
                        }
                        analysisDialog.show();
                    }
                }
            } else {
                dispatchAction(ACTION_UNDO);
            }
        } else if (view == menuButton) {
            dispatchAction(ACTION_MAIN_MENU);
        } else if (view == hiddenButton) {
            dispatchAction(ACTION_ADVANCED_MENU);
        } else if (view == startButton) {
            dispatchAction(ACTION_START);
        } else if (view == rollButton) {
            dispatchAction(ACTION_ROLL);
        } else if (view == acceptButton) {
            dispatchAction(ACTION_ACCEPT);
        } else if (view == resignButton) {
            if (com.sysalin.bgnjonline.swig.BgnjApi.getTutorMode(gameState) == 2 && com.sysalin.bgnjonline.swig.BgnjApi.needsTutorConfirm(gameState, ACTION_RESIGN) != 0) {
                dispatchAction(ACTION_RESIGN);
            }  else {
                showDialog(DIALOG_PASS, true, getString(R.string.pass_confirm), R.string.OK, R.string.Cancel);
            }
        } else if (view == backButton) {
            if (com.sysalin.bgnjonline.swig.BgnjApi.reviewMode(gameState) != 0) {
                dispatchAction(ACTION_BACK);
            }
        } else if (view == nextButton) {
            if (com.sysalin.bgnjonline.swig.BgnjApi.reviewMode(gameState) != 0) {
                dispatchAction(ACTION_NEXT);
            }
        }
    }

    /**
     * Clears the unread marker and redraws before opening, so the chat bit disappears from the
     * board flags. The dialog object is reused until it is dismissed or cancelled.
     */
    public final void showChatDialog() {
        setUnreadChat(0, true);
        if (chatDialog == null) {
            chatDialog = new ChatDialog(this);
        }
        chatDialog.show();
    }

    /**
     * At the start of a checker move, takes one checker off the source count toward zero before
     * the overlay leaves, so 3 becomes 2 and -2 becomes -1. On a hit the destination shows empty
     * while both overlays fly, and the dice view marks the used dice.
     */
    public void animationStart(View view) {
        if (!(view instanceof AnimationTarget)) {
            return;
        }
        AnimationValues values = ((AnimationTarget)view).getAnimationValues();

        if (values.enabled && values.animationCode == 1) {
            com.sysalin.bgnjonline.swig.SingleMove currentMove = com.sysalin.bgnjonline.swig.BgnjApi.getMove(animatingMove, animationIndex);
            short moveSource = currentMove.getFrom();
            short moveDest = currentMove.getTo();
            int srcValue = com.sysalin.bgnjonline.swig.BgnjApi.getPoint(boardAlt, moveSource);
            int numLeft = srcValue;

            if (srcValue >= 0) {
                numLeft--;
            } else {
                numLeft++;
            }
            if ((animationFlags & 2) != 0) {
                pointViews[moveDest - 1].setCount(0, false);
            }
            pointViews[moveSource - 1].setCount(numLeft, false);
            diceView.setUsedDice(animatingState.getUsedDice());
        }
    }

    /**
     * Finishes an animation and continues the chain. Checker animations (codes 1 and 2) wait for
     * both halves, then apply the finished move to the animating board and either start the next
     * move or end the batch. Cube animations (code 4) may run a second cube move or start a
     * checker batch that waited for the cube. At the end the board redraws from gameState and
     * delayedAction is posted.
     */
    public void animationEnd(View view) {
        if (!(view instanceof AnimationTarget)) {
            return;
        }
        
        AnimationValues values = ((AnimationTarget)view).getAnimationValues();

        // The splash fade ends here: the splash is removed, a game over that happened meanwhile is
        // shown, and the online start menu may open.
        if (!values.enabled) {
            rootLayout.removeView(splashView);
            splashView = null;
            // An aborted online game (end type 3, see handleEndOfMatch) had its result view instead.
            if (gameState.getGameState() == com.sysalin.bgnjonline.swig.GameState.GAME_OVER && gameState.getGameEndReason() != 3) {
                GameUtil.showGameOver(this);
            }
            maybeShowOnlineStart();
            return;
        }
        
        int kind = values.animationCode;
        long endDelayMs;
        
        // A translate animation moves only the drawing, so the view's layout position is moved to
        // the animation's end point here.
        tempRect.left = values.endLeft;
        tempRect.top = values.endTop;
        tempRect.right = tempRect.left + view.getWidth();
        tempRect.bottom = tempRect.top + view.getHeight();
        placeView(view, tempRect);
        
        // Code 1 is the moving checker, which plays the move sound only when it hit nothing, and
        // code 2 is the hit checker. The chain continues only after both bits are clear.
        if (kind == 1 || kind == 2) {
            com.sysalin.bgnjonline.swig.SingleMove currentMove = com.sysalin.bgnjonline.swig.BgnjApi.getMove(animatingMove, animationIndex);

            if (kind == 1) {
                animationFlags &= ~1;
                if (currentMove.getHit() == 0) {
                    playSound(1);
                }
            } else {
                animationFlags &= ~2;
            }
            if ((animationFlags & 3) != 0)
                return;
            
            animationIndex++;
            
            // When more moves remain, the finished move is copied into the one-move scratch list
            // and applied to boardAlt, and the counts it changed are redrawn.
            if (animationIndex < animatingMove.getCount()) {
                com.sysalin.bgnjonline.swig.SingleMove scratchMove = com.sysalin.bgnjonline.swig.BgnjApi.getMove(tempMove, 0);
                com.sysalin.bgnjonline.swig.SingleMove lastMove = com.sysalin.bgnjonline.swig.BgnjApi.getMove(animatingMove, animationIndex - 1);
                com.sysalin.bgnjonline.swig.SingleMove nextMove = com.sysalin.bgnjonline.swig.BgnjApi.getMove(animatingMove, animationIndex);
                short lastSource = lastMove.getFrom();
                short lastDest = lastMove.getTo();
                int numLeft = com.sysalin.bgnjonline.swig.BgnjApi.getPoint(boardAlt, lastDest);
                short nextSource = nextMove.getFrom();
                boolean isWhiteFrom = com.sysalin.bgnjonline.swig.BgnjApi.getPoint(boardAlt, lastSource) >= 0;
                // wasHit is true when the finished move landed on a single opposing checker, so
                // the hit checker's destination count must be updated too.
                boolean wasHit = numLeft == (isWhiteFrom ? -1 : 1);

                tempMove.setNumMoves(1);
                com.sysalin.bgnjonline.swig.BgnjApi.copySingleMove(scratchMove, lastMove);
                com.sysalin.bgnjonline.swig.BgnjApi.applyMoves(boardAlt, tempMove);
                numLeft = com.sysalin.bgnjonline.swig.BgnjApi.getPoint(boardAlt, lastDest);
                // When the next move starts where this one landed, updateCount is used rather than
                // setCount; bar destinations update the bar views.
                if (lastDest == nextSource) {
                    pointViews[lastDest - 1].updateCount(numLeft);
                } else if (lastDest == 27) {
                    barViews[0].setCount(numLeft);
                } else if (lastDest == 0) {
                    barViews[1].setCount(numLeft);
                } else {
                    pointViews[lastDest - 1].setCount(numLeft, false);
                }
                if (wasHit) {
                    if (isWhiteFrom) {
                        pointViews[25].setCount(com.sysalin.bgnjonline.swig.BgnjApi.getPoint(boardAlt, 26), false);
                    } else {
                        pointViews[0].setCount(com.sysalin.bgnjonline.swig.BgnjApi.getPoint(boardAlt, 1), false);
                    }
                }
                // Landed overlays keep resting on their destination with the tag reduced by 100,
                // and the others are parked. A tag of exactly 100 (destination 0) is not above
                // 100, so that overlay is parked instead.
                for (int i = 0; i < 2; i++) {
                    if (overlayTags[i] > 100) {
                        overlayTags[i] -= 100;
                    } else {
                        parkOverlay(checkerOverlays[i]);
                        overlayTags[i] = -1;
                    }
                }
                animationFlags |= 1;
                advanceAnimation(); 
                return;
            }
            
            // Resets the index and empties animatingMove so the next batch starts from move 0.
            animationIndex = 0;
            animatingMove.setNumMoves(0);
            for (int i = 0; i < 2; i++) {
                if (overlayTags[i] > 100) {
                    overlayTags[i] -= 100;
                } else {
                    parkOverlay(checkerOverlays[i]);
                    overlayTags[i] = -1;
                }
            }
            // A cube bit that is still set leaves the redraw and follow-up to the end of the cube
            // animation.
            if (animationFlags != 0) {
                return;
            }
        } else {
            // Only code 4 (cube) continues; other codes stop here.
            if (kind != 4) {
                return;
            }
            // After an accepted double the cube makes a second move, 500 ms later, to owner 1 at
            // the current value, with the cube bit still set.
            if (pendingEvent == ACTION_ACCEPT) {
                playSound(4);
                pendingEvent = 0;
                animateCube(1, gameState.getCubeValue(), 500L);
                return;
            }
            animationFlags &= ~4;
            // A deferred roll sound replaces the cube sound, which otherwise plays only in
            // DOUBLE_OFFERED or START.
            if (pendingRollSound) {
                playSound(0);
                pendingRollSound = false;
            } else if ((gameState.getGameState() == com.sysalin.bgnjonline.swig.GameState.DOUBLE_OFFERED) || (gameState.getGameState() == com.sysalin.bgnjonline.swig.GameState.START)) {
                playSound(4);
            }
            // A checker batch that arrived during the cube animation starts now, because
            // handleCallback held it back while bit 4 was set.
            if (animationFlags != 0) {
                refreshBoard(animatingState);
                advanceAnimation();
                return;
            }
        }
        refreshBoard(gameState);
        // The follow-up waits for the engine-requested delay, unless an end of match is pending,
        // in which case delayedAction is posted with no delay.
        endDelayMs = 0;
        if (pendingAnimationDelay != 0) {
            if (!pendingEndOfMatch) {
                endDelayMs = getAnimationDelay();
            }
        }
        handler.postDelayed(delayedAction, endDelayMs);
    }

    public final void showMessageById(int resId) {
        showMessageDialog(null, getString(resId));
    }

    /**
     * A message dialog has only OK and priority 0, so it is dropped while a take, invitation or
     * error dialog is shown.
     */
    public final void showMessageDialog(String title, String message) {
        showDialog(DIALOG_MESSAGE, true, message, R.string.OK, 0, title);
    }

    public final void showDialog(int type, boolean cancellable, String message, int okId, int cancelId) {
        showDialog(type, cancellable, message, okId, cancelId, null);
    }

    /**
     * Shows the single AlertDialog. A request for the type already shown is ignored, and one
     * ranked lower than the shown dialog is dropped. An equal or higher rank replaces it, so an
     * error (9) replaces anything while a message (0) cannot replace an invitation (2). A button
     * id of 0 omits that button, the message is centred, and touches outside do not cancel.
     */
    private void showDialog(int type, boolean cancellable, String message, int okId, int cancelId, String title) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        AlertDialog dlg;
        int existingPriority;
        
        if (dialogId != DIALOG_NONE) {
            if (type == dialogId) {
                return;
            }
            
            existingPriority = dialogPriority(dialogId);
            if (dialogPriority(type) < existingPriority) {
                return;
            }
            
            dialog.dismiss();
            dialogId = DIALOG_NONE;
            dialog = null;
            dialogCancelable = false;
        }
        
        dialogId = type;
        alertBuilder.setCancelable(cancellable);
        alertBuilder.setOnCancelListener(this);
        alertBuilder.setMessage(message);
        if (title != null) {
            alertBuilder.setTitle(title);
        }
        if (okId != 0) {
            alertBuilder.setPositiveButton(okId, this);
        }
        if (cancelId != 0) {
            alertBuilder.setNegativeButton(cancelId, this);
        }
        // Error dialogs get a fixed title and alert icon, overriding any title passed in.
        if (type == DIALOG_ERROR) {
            alertBuilder.setTitle(R.string.ERROR);
            alertBuilder.setIcon(R.drawable.ic_dialog_alert);
        }
        dlg = alertBuilder.show();
        ((TextView)dlg.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        dlg.setCanceledOnTouchOutside(false);
        dialog = dlg;
        dialogCancelable = cancellable;
    }

    /**
     * Runs a menu item chosen by its label id. result stays true for items that should close the
     * menu afterwards; starting a match, cancelling an invite, the out-of-credits cases and
     * unknown ids set it false, so the menu stays open.
     */
    public final void onMenuItemAction(int value) {
        boolean result = true;
        
        switch (value) {
        case R.string.Abort_Match:
            showDialog(DIALOG_ABORT, true, getString(R.string.abort_match_confirm), R.string.OK, R.string.Cancel);
            break;
        case R.string.Achievements:
            multiplayer.showAchievements();
            break;
        case R.string.Settings:
            // Copies the current settings into the engine's pending settings for the preferences
            // screen and sets the app flags that onResume checks on return.
            Intent intent = new Intent(this, BgPreferences.class);
            com.sysalin.bgnjonline.swig.Settings newSettings;
            BgApp app;

            newSettings = com.sysalin.bgnjonline.swig.BgnjApi.getPendingSettings();
            app = (BgApp)getApplication();
            bgnjJNI.BG_UpdateSeedAndRollnum();
            com.sysalin.bgnjonline.swig.BgnjApi.copySettings(newSettings, settings, null);
            app.settingsOpened = true;
            app.settingsNoRestart = false;
            launchingSettings = true;
            startActivity(intent);
            break;
        case R.string.Statistics:
            dispatchAction(ACTION_STATS);
            break;
        case R.string.How_to_Play:
            new HelpDialog(this).show();
            break;
        case R.string.Store:
            dispatchAction(ACTION_STORE);
            break;
        case R.string.Resign:
            dispatchAction(ACTION_RESIGN);
            break;
        // Both labels share one case, and direction is true for starting an auto-match. Starting
        // without credits clears the request and shows the out-of-credits dialog; otherwise the
        // current room is left and a new auto-match either starts or the search stops.
        case R.string.Auto_Match:
        case R.string.Cancel_Match:
            com.sysalin.bgnjonline.swig.OnlineSettings onlineSettings;
            boolean direction;

            onlineSettings = gameState.getOnlineSettings();
            direction = value == R.string.Auto_Match;
            if ((direction == true) && (GameStateStore.isOutOfCredits(multiplayer))) {
                onlineSettings.setMatchRequest(0);
                showOutOfCreditsDialog();
                result = false;
            } else {
                onlineSettings.setMatchRequest(direction ? 1 : 0);
                if (!direction) {
                    RoomController.leaveCurrentRoom(multiplayer, false);
                } else {
                    RoomController.leaveCurrentRoom(multiplayer, false);
                    RoomController.startAutoMatch(multiplayer, true);
                }
                refreshControls();
                result = false;
            }
            break;
        // Refused during a match or while a room is active. inviting toggles the action: with no
        // invitation out it invites, otherwise it cancels and keeps the menu open. Both paths set
        // match request 2 and leave the current room.
        case R.string.Invite_Friend:
        case R.string.Cancel_Invite:
            com.sysalin.bgnjonline.swig.OnlineSettings onlineSettings1 = gameState.getOnlineSettings();

            if (multiplayer.isMatchInProgress() || multiplayer.activeMatchRoom != null) {
                showMessageById(R.string.cant_invite_msg);
                break;
            }
            boolean invite = multiplayer.inviting == false;

            if (invite && GameStateStore.isOutOfCredits(multiplayer)) {
                onlineSettings1.setMatchRequest(0);
                showOutOfCreditsDialog();
                result = false;
            } else {
                onlineSettings1.setMatchRequest(2);
                RoomController.leaveCurrentRoom(multiplayer, false);
                if (invite) {
                    RoomController.inviteOpponents(multiplayer);
                } else {
                    refreshControls();
                    result = false;
                }
            }
            break;
        case R.string.Leaderboards:
            multiplayer.showLeaderboards();
            break;
        case R.string.Block_List:
            multiplayer.showBlockList();
            break;
        case R.string.Match_Files:
            dispatchAction(ACTION_MATCH_FILES);
            break;
        case R.string.End_Match:
            showDialog(DIALOG_END_MATCH, true, getString(R.string.end_match_confirm), R.string.OK, R.string.Cancel);
            break;
        default:
            result = false;
            break;
        }
        if (result) {
            hideMenus(); 
        }
    }

    /**
     * Opens the preferences screen without setting the app's settings flags, so onResume does not
     * compare or apply settings on return.
     */
    public final void openSettings() {
        Intent settingsIntent = new Intent(this, BgPreferences.class);

        launchingSettings = true;
        startActivity(settingsIntent);
    }

    /**
     * Clears the cached reference when one of the three reusable dialogs is dismissed, so the next
     * open builds a new one.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog == chatDialog) {
            chatDialog = null;
        } else if (dialog == analysisDialog) {
            analysisDialog = null;
        } else if (dialog == storeDialog) {
            storeDialog = null;
        }
    }

    /**
     * Any other cancelled dialog is the one from showDialog, so its tracked state is reset.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (dialog == chatDialog) {
            chatDialog = null;
        } else if (dialog == analysisDialog) {
            analysisDialog = null;
        } else if (dialog == storeDialog) {
            storeDialog = null;
        } else {
            dialogId = DIALOG_NONE;
            this.dialog = null;
            dialogCancelable = false;
        }
    }

    /**
     * Reads and clears the tracked dialog first, so a handler can open a new dialog without being
     * stopped by showDialog's same-type or priority checks, and without dispatchAction seeing
     * DIALOG_RATE.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        int type = dialogId;

        dialogId = DIALOG_NONE;
        this.dialog = null;
        dialogCancelable = false;
        
        switch (type) {
        case DIALOG_NEW_MATCH:
            if (which == DialogInterface.BUTTON_POSITIVE) {
                com.sysalin.bgnjonline.swig.BgnjApi.resetMatch(gameState);
                refreshControls();
            }
            break;
        case DIALOG_PASS:
            if (which == DialogInterface.BUTTON_POSITIVE) {
                dispatchAction(ACTION_RESIGN);
            }
            break;
        case DIALOG_TAKE:
            // Offline and not opponent-controlled, OK confirms a resignation; otherwise the answer
            // accepts or declines the offer through dispatchAction.
            if (com.sysalin.bgnjonline.swig.BgnjApi.opponentControlled(gameState) == 0 && com.sysalin.bgnjonline.swig.BgnjApi.isOnline(gameState) == 0) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    com.sysalin.bgnjonline.swig.BgnjApi.doConfirmedResign(gameState);
                    refreshControls();
                }
                break;
            }
            if (which == DialogInterface.BUTTON_POSITIVE) {
                dispatchAction(ACTION_ACCEPT);
            } else {
                dispatchAction(ACTION_DECLINE_OFFER);
            }
            return;
        case DIALOG_RATE:
            // Offline no Start button shows: closing the game-over dialog starts the next game.
            if (com.sysalin.bgnjonline.swig.BgnjApi.isOnline(gameState) == 0) {
                dispatchAction(ACTION_START);
            }
            // The negative button opens statistics, and the rating menu follows when a prompt is
            // due.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                dispatchAction(ACTION_STATS);
            }
            if (GameUtil.shouldAskForRating(false)) {
                openContextMenuForRate();
            }
            break;
        case DIALOG_NEW_GAME:
            if (which == DialogInterface.BUTTON_POSITIVE) {
                com.sysalin.bgnjonline.swig.BgnjApi.doConfirmedResign(gameState);
                refreshControls();
            }
            break;
        case DIALOG_MESSAGE:
            return;
        case DIALOG_AUTO_PLAY:
            if (which == DialogInterface.BUTTON_POSITIVE) {
                dispatchAction(ACTION_AUTO_PLAY);
            }
            break;
        case DIALOG_DOUBLE:
            if (which == DialogInterface.BUTTON_POSITIVE) {
                com.sysalin.bgnjonline.swig.BgnjApi.offerDouble(gameState);
            }
            break;
        case DIALOG_SETTINGS_RESTART:
            com.sysalin.bgnjonline.swig.Settings newSettings = com.sysalin.bgnjonline.swig.BgnjApi.getPendingSettings();

            if (which == DialogInterface.BUTTON_POSITIVE) {
                applySettings(newSettings);
            }
            break;
        // Any button on an error dialog closes the activity.
        case DIALOG_ERROR:
            finish();
            return;
        case DIALOG_EXIT:
            if (which == DialogInterface.BUTTON_POSITIVE) {
                finish();
            }
            break;
        case DIALOG_CUBE_TUTOR:
            // Proceed runs the held action, sending a double straight to offerDouble and any other
            // action to performAction.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (pendingCubeAction == ACTION_DOUBLE) {
                    com.sysalin.bgnjonline.swig.BgnjApi.offerDouble(gameState);
                } else {
                    com.sysalin.bgnjonline.swig.BgnjApi.performAction(gameState, pendingCubeAction);
                }
                pendingCubeAction = -1;
                refreshControls();
            }
            break;
        // Declining the one-time online info closes the app; accepting enables online play and
        // signs in.
        case DIALOG_ONLINE_INFO:
            if (which == DialogInterface.BUTTON_POSITIVE) {
                gameState.getOnlineSettings().setOnlineEnabled(1);
                multiplayer.signIn();
            } else {
                finish();
            }
            break;
        case DIALOG_AUTO_MATCH_INFO:
            return;
        case DIALOG_SERVICES_UPDATE:
            if (which == DialogInterface.BUTTON_POSITIVE) {
                multiplayer.updatePlayServices();
            }
            break;
        case DIALOG_ABORT:
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (com.sysalin.bgnjonline.swig.BgnjApi.isOnline(gameState) != 0) {
                    dispatchAction(ACTION_ABORT);
                }
            }
            break;
        case DIALOG_END_MATCH:
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (com.sysalin.bgnjonline.swig.BgnjApi.isOnline(gameState) != 0) {
                    dispatchAction(ACTION_END_MATCH);
                }
            }
            break;
        // Accepting the credit offer also updates an open confirm view.
        case DIALOG_CREDIT_CONFIRM:
            if (which == DialogInterface.BUTTON_POSITIVE) {
                GameStateStore.acceptCreditOffer(this);
                if (confirmView != null) {
                    confirmView.onOpponentBlocked();
                }
            }
            break;
        case DIALOG_INVITATION:
            if (which == DialogInterface.BUTTON_POSITIVE) {
                multiplayer.acceptInvitation();
            } else {
                multiplayer.declineInvitation();
            }
            break;
        case DIALOG_OUT_OF_CREDITS:
            if (which == DialogInterface.BUTTON_POSITIVE) {
                dispatchAction(ACTION_STORE);
            }
            break;
        }
    }

    /**
     * Applies new settings and refreshes only what the change mask names: 0x200 the window, 0x80
     * visibility, 8 colors, 0x40 board direction, 0x400 a board redraw, 0x800 saved-match names
     * and 4 a full refresh. The mask is computed before GameUtil.applySettings runs, so it
     * compares the old settings with the new ones.
     */
    private void applySettings(com.sysalin.bgnjonline.swig.Settings newSettings) {
        int changed = com.sysalin.bgnjonline.swig.BgnjApi.getSettingsChangeMask(gameState, newSettings);

        GameUtil.applySettings(newSettings, changed);
        if ((changed & 0x200) != 0) {
            GameUtil.applyWindowSettings(this);
        }
        if ((changed & 0x80) != 0) {
            applyVisibility(gameState);
        }
        if ((changed & 8) != 0) {
            updatePlayerColors();
        }
        if ((changed & 0x40) != 0) {
            com.sysalin.bgnjonline.swig.BgnjApi.updateBoardDirection(gameState);
            updateBoardForState(gameState);
        }
        if ((changed & 0x400) != 0) {
            boardView.invalidate();
        }
        if ((changed & 0x800) != 0) {
            com.sysalin.bgnjonline.swig.SavedMatch savedMatch = gameState.getSavedMatch();

            if (savedMatch != null) {
                com.sysalin.bgnjonline.swig.BgnjApi.updateSavedMatchPlayerNames(gameState, savedMatch);
            }
        }
        if ((changed & 4) != 0) {
            refreshControls();
        }
        GameUtil.saveState(this);
    }

    /**
     * Stores value as the unread-chat value. It redraws only when the value changed and refresh
     * is true.
     */
    public final void setUnreadChat(int value, boolean refresh) {
        if (value != gameState.getUnreadChat()) {
            gameState.setUnreadChat(value);
            if (refresh) {
                refreshControls();
            }
        }
    }

    /**
     * Redraws from gameState unless an animation is running or input is locked, since animationEnd
     * redraws when the animation finishes. The menu buttons refresh in every case.
     */
    public final void refreshControls() {
        if (animationFlags == 0 && (!this.inputLocked)) {
            refreshBoard(gameState);
            if (confirmView != null) {
                confirmView.updateButtons();
            }
        }
        showAdvancedMenu();
        showMainMenu();
    }

    /**
     * Reloads the store dialog's content when it is open.
     */
    public final void refreshQuitDialog() {
        if (this.storeDialog != null) {
            this.storeDialog.loadStore();
        }
    }

    /**
     * Sets one-time flag 2 and, unless the main menu is open, dispatches the main-menu action
     * before showing the auto-match info dialog.
     */
    public final void showAutoMatchInfo() {
        gameState.setOneTimeFlags(gameState.getOneTimeFlags() | 2);
        if (menuState != 1) {
            dispatchAction(ACTION_MAIN_MENU);
        }
        showDialog(DIALOG_AUTO_MATCH_INFO, true, getString(R.string.one_time_auto_match), R.string.OK, 0);
    }

    public final void showOutOfCreditsDialog() {
        showDialog(DIALOG_OUT_OF_CREDITS, true, getString(R.string.out_of_credits_msg), R.string.More_Info, R.string.Cancel);
    }

    /**
     * Forwards to the store manager, as setLayerValues below also does.
     */
    public final void refreshMessages() {
        this.storeManager.refresh();
    }

    public final void setLayerValues(int what, int[] scores) {
        this.storeManager.onPurchaseUpdate(what, scores);
    }

    // Invoked from native code through the callbacks registered in initNativeCallbacks()
    private void handleCallback() {
        // Reads the engine's pending callback record, where type 0 means nothing is pending. The
        // record is cleared before the switch, which reads its other fields afterwards.
        com.sysalin.bgnjonline.swig.CallbackInfo info = com.sysalin.bgnjonline.swig.BgnjApi.getCallbackInfo();
        int type = info.getType();

        if (type == 0) {
            return;
        }
        info.clear();
        switch (type) {
        // Move batch: only while started, copies the moves into animatingMove, clears the queued
        // action and highlights, stores the lead-in kind, and starts at once unless the cube is
        // animating, in which case the cube's end starts it. A stopped activity skips the
        // animation.
        case 1: {
            com.sysalin.bgnjonline.swig.Move moves = info.getMoves();
            int delayType = info.getDelayType();

            if (started) {
                if (moves != null && moves.getCount() != 0) {
                    animationFlags |= 1;
                    animationIndex = 0;
                    com.sysalin.bgnjonline.swig.BgnjApi.copyMoves(animatingMove, moves);
                    pendingAction = -1;
                    animatingState.resetHighlightedPoints();
                    animatingState.resetHighlightedStart();
                    pendingDelayType = delayType;
                    if ((animationFlags & 4) == 0) {
                        refreshBoard(animatingState);
                        advanceAnimation();
                    }
                }
                return;
            }
            break;
        }
        // Cube move, run only while started and when no cube animation is running. Cube action 0
        // hides Accept and Resign, the mask 0x8fffffff strips tutor bits 0x70000000 from the
        // flags, the status clears and the queued action is dropped.
        case 2:
            if (started) {
                int cubeAction = info.getCubeAction();
                int cubeOwner = info.getCubeOwner();
                int cubeValue = info.getCubeValue();

                if ((animationFlags & 4) == 0) {
                    animationFlags |= 4;
                    pendingEvent = cubeAction;
                    if (pendingEvent == 0) {
                        acceptButton.setVisibility(View.INVISIBLE);
                        resignButton.setVisibility(View.INVISIBLE);
                    }
                    boardView.setDisplayFlags(computeDisplayFlags(animatingState) & 0x8fffffff);
                    statusView.setStatus(false, 0, 0, 0, 0, false);
                    pendingAction = -1;
                    animateCube(cubeOwner, cubeValue, 0L);
                }
                return;
            }
            break;
        case 3:
            handleEndOfMatch();
            return;
        case 4:
            playSound(info.getSound());
            return;
        case 5:
            showDialog(DIALOG_DOUBLE, true, getString(R.string.double_confirm), R.string.OK, R.string.Cancel);
            return;
        case 6:
            GameUtil.showGameOver(this);
            return;
        case 7:
            showMessageById(R.string.dead_cube_message);
            return;
        case 8:
            GameUtil.confirmResign(this);
            return;
        case 9:
            GameUtil.saveMatch(this, info.getMatchToSave(), info.getSaveMatchFileNum());
            return;
        case 10:
            info.setMatchToSave(GameUtil.loadMatch(this, info.getSaveMatchFileNum()));
            return;
        case 11:
            updateRollPrompt();
            return;
        case 12:
            return;
        // Stores the engine's delay kind unless an end of match is pending, and posts
        // delayedAction at once when idle; during animations animationEnd posts it.
        case 13: {
            int delayAction = info.getDelayAction();

            if (!pendingEndOfMatch) {
                pendingAnimationDelay = delayAction;
                if (animationFlags == 0) {
                    handler.postDelayed(delayedAction, getAnimationDelay());
                }
            }
            return;
        }
        case 14:
            // Drops the engine delay and queued action and stops auto-play.
            cancelAnimationTimers();
            cancelPendingInput();
            return;
        case 15:
            refreshControls();
            return;
        case 16:
            bgnjJNI.BG_SetDateString(GameUtil.formatDate(this, info.getDate()));
            return;
        case 17:
            GameUtil.getPlayerId();
            GameUtil.refreshPlayer();
            return;
        case 20:
            RoomController.handleOpponentId(this.multiplayer, GameUtil.getPlayerId());
            return;
        // Incoming online match: auto-play stops, and the opponent's name is recorded and the
        // state saved before the prompt or acceptance.
        case 21: {
            MultiplayerManager manager = this.multiplayer;
            com.sysalin.bgnjonline.swig.OnlineSettings onlineSettings = manager.getOnlineSettings();
            BgMain main = manager.getActivity();

            main.cancelPendingInput();
            bgnjJNI.lastOpponentNickname_set(onlineSettings.getOpponentName());
            GameUtil.saveState(main);
            // Match kind 0 asks the user: mode 5 in a turn-based match, otherwise the auto-match
            // sound and mode 2. Other kinds accept at once.
            if (onlineSettings.getRtMatchType() == 0) {
                if (com.sysalin.bgnjonline.swig.BgnjApi.isTurnBasedMatch(main.gameState) != 0) {
                    main.showConfirmView(5);
                    return;
                }
                main.playSound(3);
                main.showConfirmView(2);
                return;
            }
            bgnjJNI.Online_AcceptOnlineMatch();
            return;
        }
        case 22:
            RoomController.sendPacket(this.multiplayer);
            return;
        case 23:
            RoomController.onRetryRequested(this.multiplayer, info.getCode());
            return;
        // Abort codes: 1 shows a decline message only to the inviter, with a rematch variant for
        // match type 2. Codes 2, 3, 6, 9, 10 and 11 go through handleEndOfMatch, 5 and 7 are
        // silent, and anything else shows the unexpected-abort message.
        case 24: {
            MultiplayerManager manager = this.multiplayer;
            int reason = info.getCode();
            com.sysalin.bgnjonline.swig.OnlineSettings onlineSettings = manager.getOnlineSettings();
            BgMain main = manager.getActivity();
            int messageId;

            switch (reason) {
            case 1:
                if (MultiplayerManager.getMatchRole() == com.sysalin.bgnjonline.swig.MatchRole.INVITER) {
                    messageId = onlineSettings.getRtMatchType() == 2 ? R.string.abort_opp_declined_rematch : R.string.abort_opp_declined_match;
                    break;
                }
                return;
            case 2:
            case 3:
            case 6:
            case 9:
            case 10:
            case 11:
                main.handleEndOfMatch();
                return;
            case 5:
            case 7:
                return;
            default:
                messageId = R.string.abort_unexpected;
                break;
            }
            manager.showAbortMessage(messageId);
            return;
        }
        case 25:
            RoomController.sendPacket(this.multiplayer);
            return;
        case 26:
            showMessageById(R.string.resign_declined);
            return;
        // Sends a packet and schedules the manager's reconnect runnable for 3 s later.
        case 27: {
            MultiplayerManager manager = this.multiplayer;

            RoomController.sendPacket(manager);
            manager.handler.postDelayed(manager.reconnectRunnable, 3000L);
            return;
        }
        case 28:
            RoomController.sendPacket(this.multiplayer);
            return;
        // Loads the stored stats for the last opponent, adds 1 to two counters, saves them back
        // and marks the match as recorded.
        case 29: {
            MultiplayerManager manager = this.multiplayer;
            com.sysalin.bgnjonline.swig.OnlineSettings onlineSettings = manager.getOnlineSettings();
            BgMain main = manager.getActivity();
            String opponentId = bgnjJNI.lastOpponentPlayerID_get();
            com.sysalin.bgnjonline.swig.LocalOnlineStats stats = com.sysalin.bgnjonline.swig.BgnjApi.getStats();

            GameStateStore.loadStats(main, stats, opponentId);
            stats.setRtmt(stats.getRtmt() + 1L);
            stats.setRtmc(stats.getRtmc() + 1L);
            GameStateStore.saveStats(main, stats, opponentId);
            manager.statsRecorded = true;
            return;
        }
        case 30:
            ChatDialog.addMessage(this, info.getCode(), info.getRtCauseGlow() != 0, GameUtil.getPlayerId());
            return;
        case 31:
            ChatDialog.onConnectionChanged(this);
            break;
        default:
            break;
        }
    }

    /**
     * Request code 6 goes to the store first. A result the store does not handle, and every other
     * request code, goes to the multiplayer manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase results go to the store first
        if (requestCode == 6 && this.storeManager.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        multiplayer.onActivityResult(requestCode, resultCode, data);
    }

    public final MultiplayerManager getOnlineController() {
        return multiplayer;
    }

    public final ChatDialog getChatDialog() {
        return chatDialog;
    }

    /**
     * Ranks dialog types for showDialog: error 9, invitation 2, take 1 and all others 0.
     */
    private static int dialogPriority(int type) {
        switch (type) {
        case DIALOG_TAKE:
            return 1;

        case DIALOG_INVITATION:
            return 2;

        case DIALOG_ERROR:
            return 9;

        default:
            return 0;
        }
    }

    /**
     * Closes what Back may close: a cancellable dialog, an open menu, a confirm view in modes 0 to
     * 2 (by answering 3) and the option picker. When handleConfirmChoice calls it while accepting
     * a match, the confirm view is already gone.
     */
    private void dismissDialogsOnBack()
    {
        if (dialog != null && dialogCancelable)
        {
            dialog.dismiss();
            dialogId = DIALOG_NONE;
            dialog = null;
            dialogCancelable = false;
        }
        if (menuState != 0)
            hideMenus();
        if (confirmView != null)
        {
            int mode = confirmView.mode;
            if (mode == 0 || mode == 1 || mode == 2)
                handleConfirmChoice(3);
        }
        if (optionPicker != null)
            dismissOptionPicker(-1);
    }

    /**
     * Removes the picker and restores clickability. -1 closes without choosing; any other value
     * selects that option in the engine and saves.
     */
    public final void dismissOptionPicker(int option) {
        if (optionPicker == null) {
            return;
        }
        rootLayout.removeView(optionPicker);
        optionPicker = null;
        updateClickableState(gameState);
        if (option == -1) {
            return;
        }
        com.sysalin.bgnjonline.swig.BgnjApi.selectOption(gameState, option);
        GameUtil.saveState(this);
    }

    /**
     * In review mode, jumps to the position and hides the analysis dialog without dismissing it,
     * so the Undo button shows it again with its content.
     */
    public final void showAnalysisPosition(String position) {
        if (com.sysalin.bgnjonline.swig.BgnjApi.reviewMode(gameState) != 0) {
            com.sysalin.bgnjonline.swig.BgnjApi.showAnalysisPosition(gameState, position);
            analysisDialog.hide();
        }
    }

    /**
     * Picks the label order. Labels are reversed, with index i reading i + 1, only offline in
     * two-player mode with player 1 to move; otherwise index i reads 24 - i, so index 0 reads 1 or
     * 24. The labels are rewritten only when the order changes.
     */
    private void updatePipLabels(com.sysalin.bgnjonline.swig.State state) {
        if (settings.getShowPointNumbers() == 0) {
            return;
        }
        boolean reversed = com.sysalin.bgnjonline.swig.BgnjApi.getTwoPlayerModeSetting(state) != 0
                && com.sysalin.bgnjonline.swig.BgnjApi.isOnline(state) == 0
                && state.getWhoseTurn() == 1;

        if (reversed == pipLabelsReversed) {
            return;
        }
        pipLabelsReversed = reversed;
        for (int i = 0; i < 24; i++) {
            pointLabels[i].setText(Integer.toString(reversed ? i + 1 : 24 - i));
        }
    }

    /**
     * Opens the main menu once while online play is on, no online game or room is active and the
     * splash is gone. An open advanced menu is hidden first, because the main-menu action only
     * hides a menu when one is open.
     */
    private void maybeShowOnlineStart() {
        if (splashView == null && com.sysalin.bgnjonline.swig.BgnjApi.isOnline(gameState) == 0 && multiplayer.activeMatchRoom == null && gameState.getOnlineSettings().getOnlineEnabled() != 0 && !onlineStartShown) {
            if (menuState != 1) {
                if (menuState != 0) {
                    hideMenus();
                }
                dispatchAction(ACTION_MAIN_MENU);
            }
            onlineStartShown = true;
        }
    }

    /**
     * Hides an open main menu and marks the online start as shown, so it does not open again
     * automatically.
     */
    public final void onAbortAcknowledged() {
        if (menuState == 1) {
            hideMenus();
        }
        onlineStartShown = true;
    }

    private void openContextMenuForRate() {
        openContextMenu(anchor);
    }

    /**
     * Sets the immersive flags on the root view and hides the navigation and status bars on the
     * decor view; it takes the activity as an argument.
     */
    static void reapplyImmersiveMode(BgMain main) {
        main.rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        main.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Runs one auto-play step while auto-play is on. An engine result of 0 ends auto-play, the
     * board redraws, and the next step is scheduled with this step's duration subtracted.
     */
    static void runAutoPlayStep(BgMain main) {
        if (main.gameState.getAutoPlay() != 0) {
            long startMillis = System.currentTimeMillis();

            if (com.sysalin.bgnjonline.swig.BgnjApi.playNextStep(main.gameState) == 0) {
                main.gameState.setAutoPlay(0);
                main.gameState.stopAutoPlay();
            }
            main.refreshBoard(main.gameState);
            long endMillis = System.currentTimeMillis();

            if (main.gameState.getAutoPlay() != 0) {
                main.scheduleFollowUp(endMillis - startMillis);
            }
        }
    }

    /**
     * Handles the posted follow-up and does nothing while any animation bit is set. A pending end
     * of match is handled first. Delay kinds 1 and 2 roll automatically when the game is in MOVE
     * and not opponent-controlled, and kinds 3 and 4 do so when it is in ROLL; otherwise the
     * queued action, if any, is dispatched.
     */
    static void runPendingAction(BgMain main) {
        if (main.animationFlags == 0) {
            if (main.pendingEndOfMatch) {
                main.pendingAnimationDelay = 0;
                main.handleEndOfMatch();
                main.pendingAction = -1;
                return;
            }

            if (main.pendingAnimationDelay != 2 && main.pendingAnimationDelay != 1) {
                if (main.pendingAnimationDelay == 4 || main.pendingAnimationDelay == 3) {
                    com.sysalin.bgnjonline.swig.GameState state = main.gameState.getGameState();
                    boolean autoRoll = com.sysalin.bgnjonline.swig.BgnjApi.opponentControlled(main.gameState) == 0;

                    main.pendingAnimationDelay = 0;
                    if (autoRoll && state == com.sysalin.bgnjonline.swig.GameState.ROLL) {
                        main.pendingAction = -1;
                        main.dispatchAction(ACTION_ROLL);
                        return;
                    }
                }
            } else {
                com.sysalin.bgnjonline.swig.GameState state = main.gameState.getGameState();
                boolean autoRoll = com.sysalin.bgnjonline.swig.BgnjApi.opponentControlled(main.gameState) == 0;

                main.pendingAnimationDelay = 0;
                if (autoRoll && state == com.sysalin.bgnjonline.swig.GameState.MOVE) {
                    main.pendingAction = -1;
                    main.dispatchAction(ACTION_ROLL);
                    return;
                }
            }
            main.pendingAnimationDelay = 0;
            if (main.pendingAction != -1) {
                int action = main.pendingAction;

                main.pendingAction = -1;
                main.dispatchAction(action);
            }
        }
    }

    /**
     * onCreate calls this right after creating the handler.
     */
    private native void initNativeCallbacks();

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(menu, view, contextMenuInfo);
        // The title is the first-time prompt while no review version is recorded, else the update
        // prompt. The prompt date is recorded every time the menu is built.
        menu.setHeaderTitle(this.gameState.getDeclinedReviewVersion() == 0 ? this.getString(R.string.rate_app) : this.getString(R.string.rate_update));
        menu.add(0, R.string.Sure, 0, this.getString(R.string.Sure));
        menu.add(0, R.string.No_thanks, 0, this.getString(R.string.No_thanks));
        menu.add(0, R.string.Remind_me_later, 0, this.getString(R.string.Remind_me_later));
        this.gameState.setRatingPromptDate(bgnjJNI.BG_GetDateSince1970());
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Sure marks the app as rated and opens its store page, and No thanks only marks it rated.
        // Remind me later records nothing beyond the prompt date set when the menu was built.
        int itemId = menuItem.getItemId();

        if (itemId != R.string.No_thanks) {
            if (itemId == R.string.Sure) {
                this.gameState.markRated();
                GameUtil.openStorePage(this);
            }
        } else {
            this.gameState.markRated();
        }
        return true;
    }
}
