/*
 * Builds a translucent popup of action buttons, two per row under a title and an optional version
 * subtitle, and forwards each button click to the activity's onMenuItemAction. The panel keeps its
 * own copy of the action ids. refreshMatchButtons and refreshInviteButtons first rewrite ids and
 * labels through replaceAction, then enable buttons by those new ids through setItemEnabled. The
 * panel starts hidden and ignores clicks until setActive(true). One Rect serves both as scratch
 * space for placing children and as the value getBounds returns.
 */
package com.sysalin.bgnjonline;

import com.sysalin.bgnjonline.swig.bgnjJNI;

public final class MenuPanel extends android.widget.AbsoluteLayout implements android.view.View.OnClickListener {
	private com.sysalin.bgnjonline.BgMain activity;
	private int left,top,width,height;
	private android.graphics.Rect bounds;
	private int [] actionIds;
	private android.widget.Button [] buttons;
	private com.sysalin.bgnjonline.StyledTextView titleView;
	private com.sysalin.bgnjonline.StyledTextView subtitleView;
	private boolean enabled;

  	/**
  	 * Refills the shared bounds Rect with the panel's position and size, so a caller holding the
  	 * returned Rect sees it change on the next call.
  	 */
  	public final android.graphics.Rect getBounds() {
  		this.bounds.set(this.left,this.top,this.left+this.width,this.top+this.height);
  		return this.bounds;
  	}
  	
	/**
	 * Places a child at an absolute rect inside the panel; updateViewLayout works only on
	 * children, so every caller runs addView first.
	 */
	private void placeView(android.view.View inView, android.graphics.Rect insidePos) {
		android.widget.AbsoluteLayout.LayoutParams layoutParams = new android.widget.AbsoluteLayout.LayoutParams(insidePos.width(), insidePos.height(), 
				insidePos.left, insidePos.top);
		this.updateViewLayout(inView, layoutParams);
	}
	
	public MenuPanel(BgMain context, int plleft, int pltop,int plwidth, int plheight, int mnnButtonCnt, int [] mnpActionIds, int mnnGridTitleResId, boolean mnpAddSubtitle) {
		super(context);
		this.activity = context;
	    LayoutMetrics sl = activity.layoutScale;
	    int insetT;
	    
		this.left=plleft;
		this.top=pltop;
		this.width=plwidth;
		this.height=plheight;

		this.bounds = new android.graphics.Rect();
	    // Cloned so replaceAction can rewrite ids without touching the caller's array; the array
	    // must hold at least mnnButtonCnt entries, since the loop reads one per button.
	    this.actionIds = mnpActionIds.clone();
		this.buttons = new android.widget.Button[mnnButtonCnt];
		
    android.graphics.drawable.Drawable bgndDrawable = context.getResources().getDrawable(sl.popupBackgroundDrawable);
    // Alpha 0xE5 is 229 of 255, leaving the popup slightly see-through.
    bgndDrawable.setAlpha(0xE5);
    this.setBackgroundDrawable(bgndDrawable);
    this.setPadding(0, 0, 0, 0);
    android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(width, height);
    this.setLayoutParams(layoutParams);

    
    this.bounds.set (sl.trayPadX, sl.contentOffsetY, sl.trayTotalWidth-sl.trayPadX, sl.contentOffsetY+sl.headerInset);
    this.titleView = new com.sysalin.bgnjonline.StyledTextView(context, bounds, sl.headerInsetY, android.view.Gravity.CENTER_HORIZONTAL|android.view.Gravity.CENTER_VERTICAL, true, true, false); 
    this.titleView.setText(context.getString(mnnGridTitleResId));
    this.addView(this.titleView);
    this.placeView (this.titleView, bounds);
    
    if (mnpAddSubtitle) {
	    // The subtitle text comes from formatting the shiftChars result with the app version
	    // string.
	    String fullVersionMsg = String.format(GameUtil.shiftChars(bgnjJNI.BG_GetRngSeedState()), GameUtil.appVersionString(context, false));
	    insetT = sl.trayPadX/2;
	    this.bounds.set (insetT, sl.labelBottom, sl.trayTotalWidth-insetT, sl.labelBottom+sl.labelHeight);
	    this.subtitleView = new com.sysalin.bgnjonline.StyledTextView(context, bounds, sl.labelInset, android.view.Gravity.CENTER_HORIZONTAL|android.view.Gravity.CENTER_VERTICAL, false, true, false); 
    	this.subtitleView.setText(fullVersionMsg);
    	this.addView(this.subtitleView);
    	this.placeView (this.subtitleView, bounds);
    }
    
    int buttonPosX=sl.trayPadX;
    int buttonPosY=sl.trayPadY;
	for (int i = 0; i < mnnButtonCnt; i++) {
		int buttonW=sl.trayBodyWidth;
		int buttonH=sl.trayBodyHeight;
		int buttonTextSize=sl.trayNotch;
	    int grdAction = mnpActionIds[i]; 
		this.buttons [i] = new android.widget.Button(context);
		this.buttons [i].setIncludeFontPadding(false);
		this.buttons [i].setPadding(0, 0, 0, 0); 
	    this.buttons [i].setTypeface(android.graphics.Typeface.create(android.graphics.Typeface.SANS_SERIF, android.graphics.Typeface.BOLD));
		this.buttons [i].setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
		this.buttons [i].setText(this.activity.getString(grdAction));
		this.buttons [i].setOnClickListener (this);
		this.buttons [i].setBackgroundDrawable(context.getResources().getDrawable(R.drawable.menubutton));
		this.buttons [i].setTextColor(0xFF5C2400);
		// The rect is taken before the position advances, so button i uses the position left by
		// button i-1. With trayPadX 10, width 100, trayNotchWidth 8, trayPadY 20, height 40 and
		// traySpacing 6, buttons 0, 1 and 2 land at (10,20), (118,20) and (10,66).
		this.bounds.set (buttonPosX, buttonPosY, buttonW+buttonPosX, buttonH+buttonPosY);
		// buttons are laid out two per row
		if ((i&1)!=0) {
			buttonPosX=sl.trayPadX;
			buttonPosY+=buttonH+sl.traySpacing;
		} else {
			buttonPosX+=buttonW+sl.trayNotchWidth;
		}
		this.addView(this.buttons [i]);
		this.placeView (this.buttons [i], bounds);
		// Tests the caller's original ids, and replaceAction never touches backgrounds, so these
		// buttons stay gold after being relabelled.
		if ( (mnpActionIds[i] == R.string.Auto_Match) || (mnpActionIds[i] == R.string.Invite_Friend) ) {
		    this.buttons [i].setBackgroundDrawable(context.getResources().getDrawable(R.drawable.menubutton_gold));
		}
	}
    this.setVisibility(INVISIBLE);
	this.enabled = false;
	}
	
	@Override
	public final void onClick(android.view.View clickedView) {
		int i, action;
		// Clicks while inactive are dropped; the id sent is the slot's current one, which
		// replaceAction may have changed.
		if (!this.enabled) return;
		for (i=0; i < this.buttons.length; i++) {
			if (this.buttons [i] == clickedView) {
				action = this.actionIds [i];
				this.activity.onMenuItemAction (action);
				break;
			}
		}
	}

	public final void setActive(boolean isEnabled) {
		if (this.enabled == isEnabled) return;
		this.enabled = isEnabled;
		this.setVisibility(this.enabled ? VISIBLE : INVISIBLE);
		return;
	}

	/**
	 * Only the first button whose current id matches is changed; an absent id does nothing.
	 */
	private void setItemEnabled(int mnpAction, boolean enable) {
		int i;
		for (i=0; i < this.buttons.length; i++) {
			if (this.actionIds[i] != mnpAction) continue;
			this.buttons[i].setEnabled(enable);
			break;
		}
	}
	
	private void replaceAction(int curAction, int newAction) {
		int i;
		// Unlike setItemEnabled, every slot holding curAction is renamed and relabelled; an absent
		// id changes nothing.
		if (curAction == newAction) return;
		for (i=0; i < this.buttons.length; i++) {
			if (this.actionIds[i] != curAction) continue;
			this.actionIds[i] = newAction;
			this.buttons[i].setText(this.activity.getString(newAction));
		}
	}
	
	public final void refreshMatchButtons() {
		boolean hasMatch, autoMatch;
		com.sysalin.bgnjonline.swig.State bgState = com.sysalin.bgnjonline.swig.BgnjApi.getTheState();
		autoMatch = com.sysalin.bgnjonline.GameStateStore.isOnlineSettingOn();
		hasMatch = com.sysalin.bgnjonline.swig.BgnjApi.isOnlineMatch(bgState)!=0;
   		final com.sysalin.bgnjonline.MultiplayerManager mpManager = this.activity.getOnlineController();
  		if (hasMatch) {
  			com.sysalin.bgnjonline.swig.GameState gameState = bgState.getGameState();
  			// forfeitOnLoss decides whether the slot reads End_Match or Abort_Match; the id is
  			// swapped first because setItemEnabled finds buttons by their current id.
  			if ( mpManager.forfeitOnLoss) {
  				this.replaceAction (R.string.Abort_Match, R.string.End_Match);
  	  			this.setItemEnabled (R.string.End_Match, true);
  			} else {
 				this.replaceAction (R.string.End_Match, R.string.Abort_Match);
   	  			this.setItemEnabled (R.string.Abort_Match, true);
  			}
  	  		// Resign is enabled only when getWhoseTurn is 0, no resignation was rejected, and the
  	  		// game is at start of turn, mid-turn or all moves made.
  	  		this.setItemEnabled (R.string.Resign, ( bgState.getWhoseTurn() == 0 ) && 
  							( bgState.getResignRejected() == 0) &&
			  				(gameState == com.sysalin.bgnjonline.swig.GameState.START_OF_TURN 
							|| gameState == com.sysalin.bgnjonline.swig.GameState.TURN_IN_PROGRESS 
	  						|| gameState == com.sysalin.bgnjonline.swig.GameState.ALL_MOVES_MADE));
  		} else {
  			// Without a match, Resign is disabled and the slot reverts to Abort_Match, also
  			// disabled.
  			this.setItemEnabled (R.string.Resign, false);
  			this.replaceAction (R.string.End_Match, R.string.Abort_Match);
  			this.setItemEnabled (R.string.Abort_Match, false);
  		}
  		this.setItemEnabled(R.string.Match_Files, true);
  		this.setItemEnabled(R.string.Block_List, true);
  		// Leaderboards and Achievements follow the online setting.
  		this.setItemEnabled(R.string.Leaderboards, autoMatch);
  		this.setItemEnabled(R.string.Achievements, autoMatch);
	}

	public final void refreshInviteButtons() {
		boolean waitAutoMatch, matchPending, hasMatch, autoMatch;
		com.sysalin.bgnjonline.swig.State bgState = com.sysalin.bgnjonline.swig.BgnjApi.getTheState();
		autoMatch = com.sysalin.bgnjonline.GameStateStore.isOnlineSettingOn();
   		final com.sysalin.bgnjonline.MultiplayerManager mpManager = this.activity.getOnlineController();
		hasMatch = com.sysalin.bgnjonline.swig.BgnjApi.isOnlineMatch(bgState)!=0;
		// Waiting for a room counts as having a match, which keeps both start buttons off below.
		hasMatch |= mpManager.waitingForRoom;
		waitAutoMatch = autoMatch && !hasMatch && mpManager.busy;
		// Requires !waitAutoMatch, so at most one of the two flags is true.
		matchPending = autoMatch && !hasMatch && !waitAutoMatch && mpManager.isMatchReady();
		// Labels are swapped before any enabling, so the later setItemEnabled calls find the right
		// ids; when a flag is off, its label reverts.
		if (waitAutoMatch) {
  			this.replaceAction (R.string.Invite_Friend, R.string.Cancel_Invite);
		} else {
			this.replaceAction (R.string.Cancel_Invite, R.string.Invite_Friend); 
		}
		if (matchPending) {
			this.replaceAction (R.string.Auto_Match, R.string.Cancel_Match); 
		} else {
	  		this.replaceAction (R.string.Cancel_Match, R.string.Auto_Match); 
		}
		
		// Each early return leaves the other start button's enabled state unchanged.
		if (waitAutoMatch) {
			this.setItemEnabled (R.string.Auto_Match, false);
  			this.setItemEnabled (R.string.Cancel_Invite, true);
  			return;
		}
		if (matchPending) {
			this.setItemEnabled (R.string.Cancel_Match, true);
			this.setItemEnabled (R.string.Invite_Friend, false);
			return;
		}
		// With neither flag set, both start buttons are enabled only when online is on and there
		// is no match or room wait.
		boolean canStart = autoMatch && !hasMatch;
		this.setItemEnabled (R.string.Auto_Match, canStart);
		this.setItemEnabled (R.string.Invite_Friend, canStart);
	}
	
}
