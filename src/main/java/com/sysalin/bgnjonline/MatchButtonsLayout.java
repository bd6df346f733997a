/*
 * Builds a semi-transparent popup panel that reports a finished or aborted online match, or offers
 * a new one, from the engine state returned by BgnjApi.getState(). buildLayout first fills
 * parallel arrays (row, column and text for each text cell; label, id and width for each button)
 * according to mode. It then sizes the panel, centres it in the design area and places
 * StyledTextView cells and Buttons at absolute positions. updateButtons later enables or disables
 * Rematch, Chat and Block from the current state. onClick sends each button's id to the host, and
 * onOpponentBlocked reacts after a block.
 */
package com.sysalin.bgnjonline;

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
import com.sysalin.bgnjonline.swig.GameStats;
import com.sysalin.bgnjonline.swig.MatchState;
import com.sysalin.bgnjonline.swig.OnlineSettings;
import com.sysalin.bgnjonline.swig.State;
import com.sysalin.bgnjonline.swig.bgnjJNI;

public final class MatchButtonsLayout extends AbsoluteLayout implements View.OnClickListener {
	/**
	 * Selects the panel: 0 and 3 show a game result, 1 and 4 a match that ended early, 2 and 5 an
	 * offer. Any other value makes buildLayout return with no cells or buttons and bounds left
	 * null.
	 */
	public int mode;

	private BgMain host;
	/**
	 * Number of leading entries used in the button arrays, capped at 5 to match their size.
	 */
	int buttonCount;
	/**
	 * Set while the real-time offer's buttons are locked. It makes updateButtons return at once,
	 * so that method cannot re-enable a locked button.
	 */
	boolean buttonsDisabled;
	/**
	 * Panel rectangle in design coordinates, centred by buildLayout.
	 */
	private Rect bounds;
	/**
	 * Number of leading entries used in rowIndex, columnIndex, texts and cells, capped at 32.
	 */
	private int cellCount;
	/**
	 * Logical row of each cell. Skipped row numbers become blank rows, because the row count is
	 * taken from the largest index.
	 */
	private int[] rowIndex;
	/**
	 * Column kind of each cell: 2 is a label in the left half and 3 its value in the right half.
	 * Any other value is a centred full-width line, and 1 also makes it bold.
	 */
	private int[] columnIndex;
	private String[] texts;
	private int buttonTextSize;
	/**
	 * String resource ids of the buttons; findButton locates a button by these, not by its view
	 * id.
	 */
	private int[] buttonLabels;
	/**
	 * View ids given to the buttons; onClick chooses its action from these.
	 */
	private int[] buttonIds;
	private int[] buttonWidths;
	private StyledTextView[] cells;
	Button[] buttons;

	/**
	 * Bounds are relative to this panel, because children of an AbsoluteLayout are positioned
	 * inside their parent.
	 */
	private void layoutChild(final View child, final Rect bounds)
		{
		updateViewLayout(
			child,
			new AbsoluteLayout.LayoutParams(bounds.width(), bounds.height(), bounds.left, bounds.top));
		}

	public final Rect getBounds()
		{
		// Returns the stored Rect itself rather than a copy, so changes by a caller move the
		// recorded bounds.
		return bounds;
		}

	/**
	 * Each call allocates fresh arrays, so unused button slots hold 0. Content is filled per mode
	 * first, and geometry is computed afterwards from whatever the mode branch wrote.
	 */
	private void buildLayout(final int mode)
		{
		final LayoutMetrics layout = host.layoutScale;
		final Rect cellRect = new Rect();
		rowIndex = new int[32];
		columnIndex = new int[32];
		texts = new String[32];
		buttonLabels = new int[5];
		buttonIds = new int[5];
		buttonWidths = new int[5];
		cells = new StyledTextView[32];
		buttons = new Button[5];

		this.mode = mode;
		switch (mode)
			{
			case 0: // game result
			case 3: // game result, turn-based
				{
				final boolean isTurnBased = (mode == 3);
				final LayoutMetrics layout0 = host.layoutScale;
				final State state = BgnjApi.getState();
				String reason = null;
	
				// Did the players resign?
				final int res = state.getResignAction();
				if ((res == 1) || (res == 2))
					{
					final boolean playerWon = (state.getGameResult() > 0);
					reason = String.format(host.getString(R.string.mov_format_resigned), GameUtil
							.playerName(host, playerWon ? 1 : 0));
					}
	
				// Extract info from engine.
				int row = 0;
				int cell = 0;
	
				// Did anyone resign?
				if (reason != null)
					{
					rowIndex[cell] = row;
					columnIndex[cell] = 0;
					texts[cell++] = reason;
					row += 1;
					}
	
				// Who got the points?
				final int points = state.getGameResult();
				final MatchState match = state.getMatch();
				final int matchLen = match.getMatchLength();
				// A positive result makes player 0 the winner. A result of zero or below counts as
				// player 1 winning.
				final int winner = (points > 0) ? 0 : 1;
	
				// Did that player win a game or the match?
				String matchGame;
				// Says "match" once either score has reached a non-zero match length; a match
				// length of 0 always reads as "game".
				if ((matchLen != 0) && (match.getPlayerScore() >= matchLen || match.getOpponentScore() >= matchLen))
					matchGame = host.getString(R.string.match);
				else
					matchGame = host.getString(R.string.game);
				// Ends with "." when we lost, or on a forfeit win (the match ended by an abort).
				// Otherwise it ends with "!".
				final String exclamation =
					((BgnjApi.getTurnBasedEndReason(state) != 0) || (points <= 0))
						? "."
						: "!";
	
				// They won a game or the match.
				String text = String.format(
					host.getString(R.string.mov_format_won_the),
					GameUtil.playerName(host, winner),
					matchGame,
					exclamation);
				rowIndex[cell] = row;
				columnIndex[cell] = 0;
				texts[cell++] = text;
				// Advancing by 2 leaves a blank row between the headline and the result block.
				row += 2;
	
				// Did they win a gammon or a backgammon?
				final int cube = BgnjApi.getDoublingCubeValue(state);
				int displayPoints = points;
				// Integer division by the cube gives the multiple won. For example, points -4 with
				// cube 2 gives -2; the signs are flipped to 2 and 4, so the line reads Gammon with
				// 4 points.
				int amtWon = displayPoints / cube;
				if (amtWon < 0)
					{
					amtWon = -amtWon;
					displayPoints = -displayPoints;
					}
				String gammon = "";
				if (amtWon == 2)
					gammon = host.getString(R.string.Gammon_comma);
				else if (amtWon == 3)
					gammon = host.getString(R.string.Backgammon_comma);
	
				// Did they win 1 point or N points?
				final String plural = (displayPoints == 1) ? host.getString(R.string.point) : host.getString(R.string.points);
	
				// Write the result.
				text = String.format(host.getString(R.string.mov_format_result), gammon, displayPoints, plural);
				rowIndex[cell] = row;
				columnIndex[cell] = 2;
				texts[cell++] = host.getString(R.string.mov_Result);
				rowIndex[cell] = row;
				columnIndex[cell] = 3;
				texts[cell++] = text;
				row += 1;
	
				// Write the score.
				text = formatScore(state);
				rowIndex[cell] = row;
				columnIndex[cell] = 2;
				texts[cell++] = host.getString(R.string.mov_Score);
				rowIndex[cell] = row;
				columnIndex[cell] = 3;
				texts[cell++] = text;
				row += 2;
	
				// Write the Elos.
				String head = host.getString(R.string.mov_Your_Elo);
				text = formatElo(state, false);
				rowIndex[cell] = row;
				columnIndex[cell] = 2;
				texts[cell++] = head;
				rowIndex[cell] = row;
				columnIndex[cell] = 3;
				texts[cell++] = text;
				row += 1;
				head = host.getString(R.string.mov_Opponent_Elo);
				text = formatOpponentElo(state, false);
				rowIndex[cell] = row;
				columnIndex[cell] = 2;
				texts[cell++] = head;
				rowIndex[cell] = row;
				columnIndex[cell] = 3;
				texts[cell++] = text;
				row += 2;
	
				// Write the skills.
				GameStats playerStats = null;
				GameStats opponentStats = null;
				// Skill statistics are fetched only for real-time matches; turn-based matches pass
				// null into formatSkill.
				if (BgnjApi.isTurnBasedMatch(state) == 0)
					{
					playerStats = BgnjApi.getPlayerStats(state, 0);
					opponentStats = BgnjApi.getPlayerStats(state, 1);
					}
				head = host.getString(R.string.mov_Your_Skill);
				text = formatSkill(playerStats);
				rowIndex[cell] = row;
				columnIndex[cell] = 2;
				texts[cell++] = head;
				rowIndex[cell] = row;
				columnIndex[cell] = 3;
				texts[cell++] = text;
				row += 1;
				head = host.getString(R.string.mov_Opponent_Skill);
				text = formatSkill(opponentStats);
				rowIndex[cell] = row;
				columnIndex[cell] = 2;
				texts[cell++] = head;
				rowIndex[cell] = row;
				columnIndex[cell] = 3;
				texts[cell++] = text;
				cellCount = cell;
	
				// Prepare the buttons.
				buttonTextSize = layout0.buttonTextSize;
				// In onClick each button's id, not its label, chooses the action; ids 1 to 3 go
				// straight to host.handleConfirmChoice.
				if (isTurnBased)
					{
					// Turn-based results have no Auto Match button, so four buttons all share the
					// base width.
					final int w = layout0.baseSize;
					buttonCount = 4;
					buttonLabels[0] = R.string.Rematch;
					buttonIds[0] = 1;
					buttonWidths[0] = w;
					buttonLabels[1] = R.string.Turn_Based;
					buttonIds[1] = 3;
					buttonWidths[1] = w;
					buttonLabels[2] = R.string.Chat;
					buttonIds[2] = 5;
					buttonWidths[2] = w;
					buttonLabels[3] = R.string.Block;
					buttonIds[3] = 6;
					buttonWidths[3] = w;
					}
				else
					{
					// Real-time results show five buttons: three of resultButtonWidth and two of
					// resultExtraButtonWidth.
					buttonCount = 5;
					buttonLabels[0] = R.string.Rematch;
					buttonIds[0] = 1;
					buttonWidths[0] = layout0.resultButtonWidth;
					buttonLabels[1] = R.string.Auto_Match;
					buttonIds[1] = 2;
					buttonWidths[1] = layout0.resultButtonWidth;
					buttonLabels[2] = R.string.Go_Offline;
					buttonIds[2] = 3;
					buttonWidths[2] = layout0.resultButtonWidth;
					buttonLabels[3] = R.string.Chat;
					buttonIds[3] = 5;
					buttonWidths[3] = layout0.resultExtraButtonWidth;
					buttonLabels[4] = R.string.Block;
					buttonIds[4] = 6;
					buttonWidths[4] = layout0.resultExtraButtonWidth;
					}
				}
				break;
			case 1: // match ended early
			case 4: // match ended early, turn-based
				{
				final boolean isTurnBased = (mode == 4);
				final LayoutMetrics layout0 = host.layoutScale;
				final State state = BgnjApi.getState();
				String line1 = null, line2 = null;
	
				// Why ended game?
				int res = 0;
				// Turn-based matches take the reason from the turn-based end code, and real-time
				// ones from the online abort reason; both feed the same switch.
				if (BgnjApi.isTurnBasedMatch(state) != 0)
					res = BgnjApi.getTurnBasedEndReason(state);
				else
					res = state.getOnlineSettings().getAbortReason();
				// Codes 3 and 10 name player 1. Codes 2, 10 and 11 produce a second line, and
				// every unlisted code falls back to the generic aborted text.
				switch (res)
					{
					case 3:
						line1 = String.format(host.getString(R.string.mov_format_aborted_the_match), GameUtil
								.playerName(host, 1));
						break;
					case 6:
						line1 = host.getString(R.string.You_aborted_the_match);
						break;
					case 9:
						line1 = host.getString(R.string.You_ended_the_match);
						break;
					case 2:
						line1 = host.getString(R.string.The_match_connection_was);
						line2 = host.getString(R.string.terminated_unexpectedly);
						break;
					case 10:
						line1 = String.format(host.getString(R.string.mov_format_ended_the_match), GameUtil
								.playerName(host, 1));
						line2 = host.getString(R.string.mov_rt_didnt_move);
						break;
					case 11:
						line1 = host.getString(R.string.The_match_ended_due_to);
						line2 = host.getString(R.string.an_unrecoverable_error);
						break;
					case 0:
					case 1:
					case 4:
					case 5:
					case 7:
					case 8:
					default:
						line1 = host.getString(R.string.The_match_was_aborted);
						break;
					}
	
				// Extract info from engine.
				int row = 0;
				int cell = 0;
	
				rowIndex[cell] = row;
				columnIndex[cell] = 0;
				texts[cell++] = line1;
				row += 1;
	
				if (line2 != null)
					{
					rowIndex[cell] = row;
					columnIndex[cell] = 0;
					texts[cell++] = line2;
					row += 1;
					}
				// Extra blank row between the reason lines and the score.
				row += 1;
	
				// Write the score.
				line1 = host.getString(R.string.mov_Score);
				line2 = formatScore(state);
				rowIndex[cell] = row;
				columnIndex[cell] = 2;
				texts[cell++] = line1;
				rowIndex[cell] = row;
				columnIndex[cell] = 3;
				texts[cell++] = line2;
				row += 2;
	
				// Write the Elos.
				line1 = host.getString(R.string.mov_Your_Elo);
				// Passing true appends the partial marker to each Elo change, because the match
				// ended early.
				line2 = formatElo(state, true);
				rowIndex[cell] = row;
				columnIndex[cell] = 2;
				texts[cell++] = line1;
				rowIndex[cell] = row;
				columnIndex[cell] = 3;
				texts[cell++] = line2;
				row += 1;
				line1 = host.getString(R.string.mov_Opponent_Elo);
				line2 = formatOpponentElo(state, true);
				rowIndex[cell] = row;
				columnIndex[cell] = 2;
				texts[cell++] = line1;
				rowIndex[cell] = row;
				columnIndex[cell] = 3;
				texts[cell++] = line2;
				row += 2;
	
				// Write the skills.
				GameStats playerStats = null;
				GameStats opponentStats = null;
				if (BgnjApi.isTurnBasedMatch(state) == 0)
					{
					playerStats = BgnjApi.getPlayerStats(state, 0);
					opponentStats = BgnjApi.getPlayerStats(state, 1);
					}
				line1 = host.getString(R.string.mov_Your_Skill);
				line2 = formatSkill(playerStats);
				rowIndex[cell] = row;
				columnIndex[cell] = 2;
				texts[cell++] = line1;
				rowIndex[cell] = row;
				columnIndex[cell] = 3;
				texts[cell++] = line2;
				row += 1;
				line1 = host.getString(R.string.mov_Opponent_Skill);
				line2 = formatSkill(opponentStats);
				rowIndex[cell] = row;
				columnIndex[cell] = 2;
				texts[cell++] = line1;
				rowIndex[cell] = row;
				columnIndex[cell] = 3;
				texts[cell++] = line2;
				cellCount = cell;
	
				// Prepare the buttons.
				int wButtons;
				buttonTextSize = layout0.buttonTextSize;
				int j = 0;
				if (isTurnBased)
					{
					// The turn-based variant has only three buttons, each five quarters of the
					// base size; for example, baseSize 200 gives 250.
					wButtons = layout0.baseSize * 5 / 4;
					buttonCount = 3;
					buttonLabels[j] = R.string.Turn_Based;
					buttonIds[j] = 3;
					buttonWidths[j++] = wButtons;
					}
				else
					{
					wButtons = layout0.baseSize;
					buttonCount = 4;
					buttonLabels[j] = R.string.Auto_Match;
					buttonIds[j] = 2;
					buttonWidths[j++] = wButtons;
					buttonLabels[j] = R.string.Go_Offline;
					buttonIds[j] = 3;
					buttonWidths[j++] = wButtons;
					}
	
				// Chat and Block continue at whatever index the branch stopped at, giving 3 or 4
				// buttons in total, matching buttonCount.
				buttonLabels[j] = R.string.Chat;
				buttonIds[j] = 5;
				buttonWidths[j++] = wButtons;
	
				buttonLabels[j] = R.string.Block;
				buttonIds[j] = 6;
				buttonWidths[j++] = wButtons;
				}
				break;
			case 2: // real-time auto-match offer
			case 5: // turn-based auto-match or rematch offer
				{
				final boolean rematch = (mode == 5);
				// Starts at -1 so that each ++j writes the next slot beginning at 0. The last
				// write lands in slot 10, so cellCount becomes 11.
				int j = -1;
	
				final LayoutMetrics layout0 = host.layoutScale;
				final State state = BgnjApi.getState();
				final OnlineSettings onl = state.getOnlineSettings();
	
				// Describe the desired match.
				rowIndex[++j] = 0;
				columnIndex[j] = 1;
				String head;
				if (rematch)
					{
					// Auto-match type 2 selects the rematch heading; every other value gets the
					// auto-match heading.
					if (BgnjApi.getAutoMatchType(state) == 2)
						head = host.getString(R.string.mov_Turn_based_Rematch);
					else
						head = host.getString(R.string.mov_Turn_based_Auto_Match);
					}
				else
					head = host.getString(R.string.mov_Real_time_Auto_Match);
				texts[j] = head;
	
				String matchTo;
				// A match length of 0 is described as a single game, otherwise as an N-point
				// match.
				if (onl.getMatchLength() == 0)
					matchTo = host.getString(R.string.mov_match_single_game);
				else
					matchTo = String.format(host.getString(R.string.mov_format_pt_match), onl.getMatchLength());
	
				head = String.format(host.getString(R.string.mov_format_start_an_online), matchTo);
				rowIndex[++j] = 2;
				columnIndex[j] = 0;
				texts[j] = head;
	
				// Summarize the opponent(s).
				rowIndex[++j] = 4;
				columnIndex[j] = 2;
				texts[j] = host.getString(R.string.mov_Opponent_Info);
				head = host.getString(R.string.mov_Name);
				final String opponent = onl.getOpponentName();
				rowIndex[++j] = 6;
				columnIndex[j] = 2;
				texts[j] = head;
				rowIndex[++j] = 6;
				columnIndex[j] = 3;
				texts[j] = opponent;
				head = host.getString(R.string.mov_Elo);
				// Pads to at least six characters with one decimal; for example, 1500 becomes
				// "1500.0".
				String elo = String.format("%6.1f", state.getOnlineSettings().getOpponentElo());
				rowIndex[++j] = 7;
				columnIndex[j] = 2;
				texts[j] = head;
				rowIndex[++j] = 7;
				columnIndex[j] = 3;
				texts[j] = elo;
				head = host.getString(R.string.mov_Completed_Matches);
				String matches = formatMatchCount(onl.getOppMatchesCompleted(), onl.getOppTotalMatches());
				rowIndex[++j] = 8;
				columnIndex[j] = 2;
				texts[j] = head;
				rowIndex[++j] = 8;
				columnIndex[j] = 3;
				texts[j] = matches;
				head = host.getString(R.string.mov_Aborted_Matches);
				matches = formatMatchCount(onl.getOppMatchesAborted(), onl.getOppTotalMatches());
				rowIndex[++j] = 9;
				columnIndex[j] = 2;
				texts[j] = head;
				rowIndex[++j] = 9;
				columnIndex[j] = 3;
				texts[j] = matches;
				cellCount = (j + 1);
	
				// Prepare the buttons.
				int j2 = 0;
				int w = 0;
				if (rematch)
					{
					// The rematch offer has three buttons, each a third wider than the base size;
					// for example, baseSize 150 gives 200.
					w = layout0.baseSize * 4 / 3;
					buttonLabels[j2] = R.string.Yes;
					buttonIds[j2] = 1;
					buttonWidths[j2++] = w;
					buttonCount = 3;
					}
				else
					{
					w = layout0.baseSize;
					buttonLabels[j2] = R.string.Yes;
					buttonIds[j2] = 1;
					buttonWidths[j2++] = w;
					buttonCount = 4;
					}
	
				if (rematch)
					{
					buttonLabels[j2] = R.string.No;
					// The turn-based "No" uses id 3, while the real-time "No" uses id 2.
					// onOpponentBlocked sends the same ids.
					buttonIds[j2] = 3;
					buttonWidths[j2++] = w;
					buttonLabels[j2] = R.string.Block;
					buttonIds[j2] = 6;
					buttonWidths[j2++] = w;
					buttonTextSize = layout0.buttonTextSize;
					}
				else
					{
					buttonLabels[j2] = R.string.No;
					buttonIds[j2] = 2;
					buttonWidths[j2++] = w;
					buttonLabels[j2] = R.string.Go_Offline;
					buttonIds[j2] = 3;
					buttonWidths[j2++] = w;
					buttonLabels[j2] = R.string.Block;
					buttonIds[j2] = 6;
					buttonWidths[j2++] = w;
					buttonTextSize = layout0.buttonTextSize;
					}
				}
				break;
			default:
				return;
			}
		// Clamps the counts to the array sizes, so the placement loops never index past 32 cells
		// or 5 buttons.
		if (cellCount > 32)
			cellCount = 32;
		if (buttonCount > 5)
			buttonCount = 5;

		// Calculate position/size of each layout element.
		int rows = 0;
		for (int i = 0; i < cellCount; i++)
			if (rowIndex[i] > rows)
				rows = rowIndex[i];
		// Gaps count as rows. In the offer panel the largest index is 9, so 10 rows of height are
		// reserved even though rows 1, 3 and 5 are empty.
		rows += 1; // row-max -> row-count
		// The rows start below marginV plus the header. The buttons sit marginV above the bottom
		// edge, so panelFooterHeight ends up as the gap between the last row and the buttons.
		final int height = layout.panelHeaderHeight + rows * layout.panelRowHeight + layout.buttonHeight + 2 * layout.marginV + layout.panelFooterHeight;
		// Starts with one gap removed, so n buttons get n - 1 gaps. For example, 4 buttons of
		// width w give 2*marginH + 4w + 3*panelButtonGap.
		int width = 2 * layout.marginH - layout.panelButtonGap;
		for (int i = 0; i < buttonCount; i++)
			width += buttonWidths[i] + layout.panelButtonGap;
		// Centres the panel in the design area; integer division drops an odd leftover pixel.
		final int x = (layout.designWidth - width) / 2;
		final int y = (layout.designHeight - height) / 2;
		bounds = new Rect(x, y, x + width, y + height);
		setLayoutParams(new ViewGroup.LayoutParams(width, height));

		// Place the match parameters.
		for (int i = 0; i < cellCount; i++)
			{
			// Cells start below the top margin and the header, one panelRowHeight per logical row.
			final int top = layout.marginV + layout.panelHeaderHeight + rowIndex[i] * layout.panelRowHeight;
			final int h = layout.panelRowHeight;
			int left = 0;
			int w = 0;
			boolean bold = false;
			int alignFlag = Gravity.LEFT;
			switch (columnIndex[i])
				{
				case 2:
					if (mode == 0 || mode == 3)
						{
						w = layout.resultLabelWidth;
						// The label's right edge sits at width/2 + inset, which is where the value
						// column starts, so label and value meet at one line.
						left = width / 2 - layout.resultLabelWidth + layout.resultColumnInset;
						}
					else if (mode == 1 || mode == 4)
						{
						w = layout.resultLabelWidth;
						left = width / 2 - layout.resultLabelWidth + layout.abortColumnInset;
						}
					else
						{
						w = layout.offerLabelWidth;
						left = width / 2 - layout.offerLabelWidth + layout.offerColumnInset;
						}
					alignFlag = Gravity.LEFT;
					break;
				case 3:
					int inset = layout.offerColumnInset;
					if (mode == 0 || mode == 3)
						inset = layout.resultColumnInset;
					else if (mode == 1 || mode == 4)
						inset = layout.abortColumnInset;
					// For example, width 600, marginH 20 and inset 10 give left 310 and w 270. The
					// value therefore ends at 580, one margin from the right edge.
					left = layout.marginH + (width - 2 * layout.marginH) / 2 + inset;
					w = (width - 2 * layout.marginH) / 2 - inset;
					alignFlag = Gravity.LEFT;
					break;
				default:
					// Full-width line, centered; column 1 is the bold heading.
					left = layout.marginH;
					w = width - 2 * layout.marginH;
					bold = (columnIndex[i] == 1);
					alignFlag = Gravity.CENTER;
					break;
				}

			cellRect.set(left, top, left + w, top + h);
			// The cell's frame, taken from the rectangle given here, is used for its layout
			// params, so cellRect can be reused for the next cell.
			cells[i] = new StyledTextView(
				host,
				cellRect,
				layout.rowTextSize,
				alignFlag,
				bold,
				true,
				false);
			cells[i].setText(texts[i]);
			addView(cells[i]);
			layoutChild(cells[i], cells[i].getFrame());
			}

		// Place the buttons.
		int buttonLeft = layout.marginH;
		// Buttons share one row whose bottom is marginV above the panel's bottom edge.
		int buttonTop = height - layout.buttonHeight - layout.marginV;
		for (int i = 0; i < buttonCount; i++)
			{
			cellRect.set(buttonLeft, buttonTop, buttonLeft + buttonWidths[i], buttonTop + layout.buttonHeight);
			buttons[i] = MakeButton(host, buttonTextSize, buttonLabels[i], buttonIds[i]);
			addView(buttons[i]);
			layoutChild(buttons[i], cellRect);
			// Advances by the button width plus one gap. Because the panel width was summed the
			// same way, the last button ends exactly one marginH from the right edge.
			buttonLeft += buttonWidths[i] + layout.panelButtonGap;
			}

		// Only the real-time offer is locked; the turn-based offer (mode 5) gets its buttons at
		// once.
		if (mode == 2) // automatch
			{
			for (int i = 0; i < buttonCount; i++)
				buttons[i].setEnabled(false);
			buttonsDisabled = true;
			// Posts a NestedRunnable, built from this panel, to run after 750 ms.
			postDelayed(new NestedRunnable(this, this), 750L);
			}
		// Has no effect while the buttons are locked, because updateButtons returns early when
		// buttonsDisabled is set.
		updateButtons();
		}

	/**
	 * Ends the 750 ms lock of the real-time offer's buttons.
	 */
	final void unlockButtons()
		{
		// Enables every button first; updateButtons then narrows that per mode and opponent state.
		for (int i = 0; i < buttonCount; i++)
			buttons[i].setEnabled(true);
		buttonsDisabled = false;
		updateButtons();
		}

	/**
	 * The view id is the action id read by onClick; the label is only the visible text. The text
	 * colour set here is the same one updateButtons restores for Chat with no unread messages.
	 */
	private Button MakeButton(final BgMain host, final int textSize, final int labelId, final int id)
		{
		final Button button = new Button(host);
		button.setIncludeFontPadding(false);
		button.setPadding(0, 0, 0, 0);
		button.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		button.setText(host.getString(labelId));
		button.setOnClickListener(this);
		button.setBackgroundDrawable(host.getResources().getDrawable(R.drawable.menubutton));
		button.setTextColor(-10738688);
		button.setId(id);
		return button;
		}

	private String formatScore(final State state)
		{
		final MatchState match = state.getMatch();
		final int matchLen = match.getMatchLength();
		String len = "";
		// Adds the "out of N" part only while neither score has reached the match length. For
		// example, with length 5, a score of 3–2 shows it and 5–2 does not.
		if ((matchLen != 0) && (match.getPlayerScore() < matchLen) && (match.getOpponentScore() < matchLen))
			len = String.format(host.getString(R.string.mov_format_out_of), matchLen);
		return String.format(
			host.getString(R.string.mov_format_score_to_score),
			match.getPlayerScore(),
			match.getOpponentScore(),
			len);
		}

	/**
	 * Real-time matches show the rating plus its delta, with the change in parentheses. Turn-based
	 * matches show zeros, which format as "   0.0 (+0.0)".
	 */
	private String formatElo(final State state, final boolean aborted)
		{
		float change;
		float elo;
		if (BgnjApi.isTurnBasedMatch(state) != 0)
			{
			elo = 0;
			change = 0;
			}
		else
			{
			final OnlineSettings onl = state.getOnlineSettings();
			elo = onl.getElo() + onl.getEloDelta();
			change = onl.getEloChange();
			}
		return formatEloChange(elo, change, aborted);
		}

	private String formatEloChange(final float elo, final float change, final boolean aborted)
		{
		// The %+ flag always prints a sign, so a change of 7.5 on 1507.5 gives "1507.5 (+7.5)".
		// When aborted is true, the partial text goes inside the parentheses.
		return String.format("%6.1f (%+3.1f%s)", elo, change, aborted ? host
				.getString(R.string.mov_partial) : "");
		}

	private String formatOpponentElo(final State state, final boolean aborted)
		{
		float change;
		float elo;
		if (BgnjApi.isTurnBasedMatch(state) != 0)
			{
			elo = 0;
			change = 0;
			}
		else
			{
			final OnlineSettings onl = state.getOnlineSettings();
			// Adds the opponent's change to their rating, and shows that same change in the
			// parentheses.
			elo = onl.getOpponentElo() + onl.getOpponentEloChange();
			change = onl.getOpponentEloChange();
			}
		return formatEloChange(elo, change, aborted);
		}

	private String formatSkill(final GameStats gs)
		{
		// Only the last two outputs are used; the others share one scratch slot.
		final float[] ignored = new float[1];
		final float[] errorRate = new float[1];
		final float[] skill = new float[1];
		BgnjApi.getStatistics(gs, ignored, ignored, ignored, ignored, errorRate, skill);
		final float err = errorRate[0];
		final float skl = skill[0];

		// An error rate of -1 makes the whole cell N/A. Otherwise skill is a fraction shown as a
		// percentage, so err 5.0 and skill 0.5 give "5.0 ER, 50.0%", and a skill of -1 shows N/A
		// after the error rate.
		if (err == -1)
			return host.getString(R.string.N_A);
		else
			{
			return String.format(
				"%s, %s",
				String.format("%.1f ER", err),
				(skl == -1) ? host.getString(R.string.N_A) : String.format("%.1f%%", skl * 100));
			}
		}

	private String formatMatchCount(final long numerator, final long denominator)
		{
		// A numerator above the denominator is clamped to it; the recursion runs once because the
		// second call has equal values.
		if (numerator > denominator)
			return formatMatchCount(denominator, denominator);
		// A zero denominator shows No data before any division. The percentage is rounded by
		// adding 0.5, so 7 of 9 gives 77.8 + 0.5, truncated to 78.
		return ((denominator == 0) ? host.getString(R.string.No_data) : String.format(
			"%d/%d (%d%%)",
			(int) numerator,
			(int) denominator,
			(int) (100.0f * numerator / denominator + 0.5f)));
		}

	public MatchButtonsLayout(final BgMain host, final int mode)
		{
		super(host);
		this.host = host;
		final LayoutMetrics layout = this.host.layoutScale;
		Drawable bg = host.getResources().getDrawable(layout.popupBackgroundDrawable);
		// Alpha 229 of 255 makes the background about 90 % opaque.
		bg.setAlpha(229);
		setBackgroundDrawable(bg);
		// The layout is built once here; mode only changes through a new panel.
		buildLayout(mode);
		}

	public final void updateButtons()
		{
		final State state = BgnjApi.getState();
		final String opponentId = bgnjJNI.lastOpponentPlayerID_get();
		// The opponent counts as listed only when the last opponent id is non-empty and
		// GameStateStore contains it. Listing disables Rematch, Chat and, outside turn-based
		// modes, Block.
		final boolean isOpponentListed = (opponentId != null) && (opponentId.length() != 0)
				&& GameStateStore.containsOpponent(host, opponentId);
		if (buttonsDisabled)
			return;

		if ((mode == 0) || (mode == 3)) // rematch
			{
			final int whichButton = findButton(R.string.Rematch);
			// Only real-time results tie Rematch to the listing; the turn-based Rematch in mode 3
			// is left as created.
			if (whichButton != -1 && mode == 0)
				buttons[whichButton].setEnabled(!isOpponentListed);
			}

		if ((mode == 0) || (mode == 1) || (mode == 3) || (mode == 4)) // chat
			{
			final int whichButton = findButton(R.string.Chat);
			if (whichButton != -1)
				{
				final boolean enable = (BgnjApi.onlineChatEnabled(state) != 0) && !isOpponentListed;
				buttons[whichButton].setEnabled(enable);
				// Unread chat switches the label to a second colour only while Chat is enabled;
				// otherwise the default colour returns.
				if (state.getUnreadChat() == 0 || !enable)
					buttons[whichButton].setTextColor(-10738688);
				else
					buttons[whichButton].setTextColor(-15035987);
				}
			}

		{ // block
			final int whichButton = findButton(R.string.Block);
			if (whichButton != -1)
				{
				// Turn-based modes ask the engine whether blocking is allowed. The other modes
				// allow it unless the opponent is already listed.
				if ((mode == 3) || (mode == 4) || (mode == 5))
					buttons[whichButton].setEnabled(BgnjApi.canBlockOpponent(state) != 0);
				else
					buttons[whichButton].setEnabled(!isOpponentListed);
				}
			}
		}

	private int findButton(final int resourceId)
		{
		// Scans all five slots, and unused slots hold 0, so they cannot match a real resource id.
		// The first slot with the label wins, and -1 means the current mode has no such button.
		for (int i = 0; i < buttons.length; i++)
			{
			if (buttonLabels[i] == resourceId)
				return i;
			}
		return -1;
		}

	public final void onOpponentBlocked()
		{
		// Called once a Block is confirmed. A result screen only refreshes the buttons; an offer
		// sends the same menu id as that offer's "No" button.
		if (mode == 0 || mode == 1 || mode == 3 || mode == 4)
			updateButtons();
		else if (mode == 2)
			host.handleConfirmChoice(2);
		else if (mode == 5)
			host.handleConfirmChoice(3);
		}

	@Override
	public final void onClick(final View v)
		{
		switch (v.getId())
			{
			// No button is created with id 4, so this case does nothing.
			case 4:
				break;
			case 1:
			case 2:
			case 3:
				host.handleConfirmChoice(v.getId());
				break;
			case 5: // chat
				host.showChatDialog();
				break;
			case 6: // block
				{
				final State state = BgnjApi.getState();
				final OnlineSettings onl = state.getOnlineSettings();
				final String opponent = onl.getOpponentName();
				// Block only opens confirmation dialog 18, with the opponent's name in the
				// message.
				host.showDialog(
					18,
					true,
					String.format(host.getString(R.string.block_msg_format), opponent),
					R.string.OK,
					R.string.Cancel);
				break;
				}
			}
		}
	}
