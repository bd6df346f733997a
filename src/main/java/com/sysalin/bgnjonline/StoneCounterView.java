/*
 * Shows the checkers on one board slot: points 1-24 or the bar stacks 0 and 25. getBounds places
 * the view, and onDraw paints either a prebuilt stack image or individual stones through
 * drawStones. A label shows the number for stacks above five. The sign of count picks the side:
 * positive uses sides[0], negative uses sides[1]. getCheckerPosition uses the same spacing rule as
 * drawStones. The returned Rect and Point are reused across calls.
 */
package com.sysalin.bgnjonline;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public final class StoneCounterView extends android.widget.AbsoluteLayout {
	private com.sysalin.bgnjonline.BgMain activity;
	private Paint paint;
	private Point point;
	private int index;
	private boolean visible; 
	/**
	 * Signed stone count; 0 means empty.
	 */
	private int count;
	private boolean highlight;
	private boolean bottomSide;
	private Rect bounds;
	private com.sysalin.bgnjonline.StyledTextView label;

	
	/**
	 * Indexes 0 and 25 are bar stacks. 1-6 and 7-12 run left to right on the top row, 13-18 and
	 * 19-24 right to left on the bottom; index 20 sits at leftBoundary+4*pointStep.
	 */
	public final Rect getBounds() {
	int posX,posY,area,depth;
    LayoutMetrics lt = activity.layoutScale;
    area=lt.pointStep;
    depth=lt.dieAreaWidth;
    boolean mirrored = lt.boardFlipped;
    // Indexes 0 and 25 sit on midLine, pushed zeroRemainder into the board (and sideways when
    // mirrored); index 3, for example, lands at leftBoundary+2*pointStep on the top row.
    if (this.index == 0) {
    	posX = lt.midLine + (mirrored ? lt.zeroRemainder : 0);
    	posY = lt.topRowY + lt.zeroRemainder;
    } else if (this.index < 7) {
    	posX = lt.leftBoundary + (this.index-1)*lt.pointStep;
    	posY = lt.topRowY;
    } else if (this.index < 13) {
    	posX = lt.rightBoundary + (this.index-7)*lt.pointStep;
    	posY = lt.topRowY;
    } else if (this.index < 19) {
    	posX = lt.rightBoundary + (18-this.index)*lt.pointStep;
    	posY = lt.bottomRowY;
    } else if (this.index < 25) {
    	posX = lt.leftBoundary + (24-this.index)*lt.pointStep;
    	posY = lt.bottomRowY;
    } else {
    	posX = lt.midLine + (mirrored ? lt.zeroRemainder : 0);
    	posY = lt.bottomRowY - lt.zeroRemainder;
    }
    // a mirrored board flips the horizontal position
    if (mirrored) posX = lt.designWidth + lt.oddRemainder - posX - area;
    this.bounds.set (posX, posY, area+posX, depth+posY);
 	return this.bounds;
 	}

	 public final void setCount(int count, boolean highlight)
	  {
	    // Skipped when nothing changed; visibility flips only when the count crosses zero, which
	    // hides empty slots.
	    if ((this.count == count) && (this.highlight == highlight)) return;
	    if ((this.count == 0) != (count == 0)) {
	    	this.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
	    }
	    this.count = count;
	    this.highlight = highlight;
	    this.updateLabel();
	    invalidate();
	  }

	  public final void updateCount(int count)
	  {
	    // Stores the count only; no label update, visibility change or redraw follows.
	    this.count = count;
	  }

	  public final void updateColors()
	  {
	    if (this.visible) this.updateLabel();
	  }
	  
	  public final void setVisibleFlag(boolean visible)
	  {
	    if (this.visible == visible) return;
	    this.visible = visible;
	    this.updateLabel();
	    this.label.setVisibility(this.visible ? View.VISIBLE : View.INVISIBLE);
	  }
   
 	  private void updateLabel()
 	   {
 	    BoardImages bt = this.activity.boardImages;
 	    // Stacks of five or fewer get an empty label; a count of 0 takes sides[1] and also ends
 	    // here.
 	    if (!this.visible) return;
 	   int items, player;
 	   if (count>0) {
	 	   items = count;
	 	   player = bt.sides[0];
 	   } else {
 	 	   items = -count;
 	 	   player = bt.sides[1];
 	   }
  	    if (items <= 5) {
 	      this.label.setText("");
 	      return;
 	    }
 	    this.label.setText(Integer.toString(items));
 	    // Players 1, 4 and 6 get colorForPlayer(0) text, and every other player gets
 	    // colorForPlayer(1).
 	    if ( (player==1) || (player==4) || (player==6) ) {
 	    	this.label.setTextColor(GameUtil.colorForPlayer (0));
 	    } else {
 	    	this.label.setTextColor(GameUtil.colorForPlayer (1));
 	    }
  	   }

  	  public final Point getCheckerPosition(boolean full, boolean forOff)
  	   {
     LayoutMetrics lt = this.activity.layoutScale;
     int gap = lt.dieAreaWidth - lt.dieInset - lt.dieSize - lt.dieSize/2;
     int remain;
     // When not full and a single stone of the tested sign is present, the first slot is used.
     // Otherwise the slot is the stone count, plus one when not full, and never below 1.
     if (!full && ((forOff && this.count == -1) || (!forOff && this.count == 1))) {
     	remain = 1;
     } else {
    	 if (this.count >= 0) {
    		 remain = this.count;
    	 } else {
    		 remain = -this.count;
    	 }
    	 if (!full) remain++;
    	 if (remain==0) remain = 1;
     }
    	   float gapSize;
    	   // Stones overlap once remain stones exceed dieSize+gap. With dieSize 20 and gap 60,
    	   // remain 5 gives 100 >= 80 and spacing 60/4 = 15; remain 3 keeps 20.
    	   if ((lt.dieSize * remain) >= (lt.dieSize+gap)) {
     		gapSize = (float)gap/(remain-1);
     	 if ((lt.screenCategory==3) && remain==4) gapSize -= 4.0f;
     } else {
   		gapSize = lt.dieSize;
     }
     float positionV;
     if (this.bottomSide == true) {
    	 positionV = lt.dieAreaWidth - lt.dieInset - lt.dieSize;
    	 gapSize = -gapSize;
     } else {
    	 positionV = lt.dieInset;
     }
     float positionH = (lt.pointStep-lt.dieSize)/2;
    this.point.set((int)positionH, (int)(positionV + gapSize * (remain-1)));
    return this.point;
  		  }

  	public StoneCounterView(com.sysalin.bgnjonline.BgMain context, int index)
  	  {
  		super (context);
  	    this.activity = context;
  	    this.setWillNotDraw(false);
        this.index = index;
        // Points 13-24 stack from the bottom, and the bar stacks invert this, so index 0 stacks
        // from the bottom and 25 from the top.
        this.bottomSide = index >= 13;
        if ((index == 0) || (index == 25)) this.bottomSide = !this.bottomSide;
        this.paint = new Paint();
        this.point = new Point();
        this.bounds = new Rect();
 		LayoutMetrics lt = this.activity.layoutScale;
  	    int sizeX =(int)((lt.pointStep-lt.dieSize)/2.0f);
  	    int sizeY=0;
  	    // The label goes at the end opposite the stack's base.
  	    if (this.bottomSide) {
  	    	sizeY=lt.dieSize/2;
  	    } else {
  	    	sizeY=lt.dieAreaWidth-lt.dieSize-lt.dieSize/2;
  	    }
  	    
   		Rect labelPosition = new Rect(sizeX, sizeY, sizeX+lt.dieSize, sizeY+lt.dieSize);
 	    int labelSize = lt.labelSize;

 	    this.label = new com.sysalin.bgnjonline.StyledTextView(context, labelPosition, labelSize, android.view.Gravity.CENTER_HORIZONTAL|android.view.Gravity.CENTER_VERTICAL, true, true, false); 
 	    this.label.setVisibility(View.INVISIBLE);
 	    this.visible=false;
 	    this.addView(this.label);
  	    
  	    Rect staticPosition  = label.getLayoutRect();
  	    
  	   LayoutParams params = new LayoutParams(staticPosition.width(), staticPosition.height(), staticPosition.left, staticPosition.top );
  	   this.updateViewLayout(this.label, params);
  	  	 	
  	  }
  	

  	  /**
  	   * Draws |count| stones, with the sign picking the checker images and side. A height
  	   * equal to dieAreaWidth uses point geometry with dieInset; otherwise the stack starts at 0,
  	   * or at dieSize*(n-1) when bottom.
  	   */
  	  public final static void drawStones(BgMain mActivity, android.graphics.Canvas canvas, Paint paint, int count,  int pointStep, int height, boolean bottom, boolean highlight) {
	    LayoutMetrics lt = mActivity.layoutScale;
	    BoardImages bt = mActivity.boardImages;
    float dieSpacing =  (lt.markerWidth - lt.dieSize)/2.0f;
    int gap = lt.dieAreaWidth - lt.dieInset - lt.dieSize - lt.dieSize/2;
     if (count == 0) return;
     boolean compressed = true;
     Bitmap chipImage, dimmedImage;
     int player;
     float positionV, positionH;
		   float gapSize;
     if (count > 0) {
   	   chipImage = bt.checkerBitmaps[0];
   	   dimmedImage = bt.dimmedBitmaps[0];
   	   player = bt.sides[0];
     } else {
  	   chipImage = bt.checkerBitmaps[1];
  	   dimmedImage = bt.dimmedBitmaps[1];
 	   count = -count;
  	   player = bt.sides[1];
     }
	   // stones overlap when the stack does not fit the point
	   if ((lt.dieSize * count) >= (lt.dieSize+gap)) {
    		gapSize = (float)gap/(count-1);
    		// Compressed drawing puts a dimmed image behind each stone after the first; it applies
    		// only to overlapping stacks of players 0, 2 and 3.
    		switch (player) {
	    		case 0:
	    		case 2:
	    		case 3:
	        		break;
	    		default:
	    			compressed=false;
	    			break;
    		}
	    	// On screenCategory 3, exactly four stones get a further 4 pixels of overlap, matching
	    	// getCheckerPosition.
	    	if ((lt.screenCategory==3) && count==4) gapSize -= 4.0f;
    	} else {
    		gapSize = lt.dieSize;
    		compressed = false;
    	}
    	// Other heights start at 0, or at dieSize*(count-1) when bottom; with count 3 and dieSize
    	// 20, a bottom stack starts at 40.
    	if (height == lt.dieAreaWidth) {
		   if (bottom == true) {
			   positionV = lt.dieAreaWidth - lt.dieInset - lt.dieSize;
			   gapSize = -gapSize;
		   } else {
			   positionV = lt.dieInset;
		   }
    	} else {
 		   if (bottom == true) {
 			   positionV = lt.dieSize*(count-1);
			   gapSize = -gapSize;
		   } else {
			   positionV = 0;
		   }
    		
    	}
	    positionH = (pointStep-lt.dieSize)/2;
	    for (int i = 0; i < count; i++)
	    {
	      if ((i > 0) && compressed) {
	    	  int v = bottom ? -1 : -2;
	    	  canvas.drawBitmap(dimmedImage, positionH-1, positionV+v, paint); 
	      }
	      // The glow is drawn only under the last stone, offset by dieSpacing so it surrounds it.
	      if ((highlight) && (i == count-1)) {
	       canvas.drawBitmap(bt.pieceGlowBitmap, positionH-dieSpacing, positionV-dieSpacing, paint);
	      }
	      canvas.drawBitmap(chipImage, positionH, positionV, paint);
	       positionV += gapSize;
	    }
    }

	  @Override
	  public final void onDraw(android.graphics.Canvas canvas)
	  {
	    LayoutMetrics lt = this.activity.layoutScale;
	    BoardImages bt = this.activity.boardImages;
	    int side = 1;
 		// Runs on every draw, before the empty check, with the tag index+1.
 		this.activity.parkOverlaysWithTag(this.index+1);

	    if (this.count == 0) return;
	    // small stacks without highlight use pre-rendered stack images
	    if (!this.highlight && (this.count != 1) && (this.count != -1) && (this.count <= 7) && (this.count >= -7)) {
	      if (this.count > 0) side = 0;
	      int items;
	      if (this.count > 0) {
	        items = this.count;
	      } else {
	        items = -this.count;
	      }
	      // Two or three stones use stackBitmaps[side][0] or [1], set dieInset from the top, or
	      // ending dieInset above the bottom.
	      if (items <= 3) {
	        int posX = (lt.pointStep - lt.dieSize)/2;
	        int top = this.bottomSide ? lt.dieAreaWidth - lt.dieInset - items*lt.dieSize : lt.dieInset;
	        canvas.drawBitmap(bt.stackBitmaps[side][items-2], posX, top, this.paint);
	        return;
	      }
	      items -= 4;
	      // Four to seven stones use slots 2-3, 4-5, 6-7 or 8-9; bottom stacks use the odd slot,
	      // and all are drawn at y 0.
	      int posA = items*2+2;
	      if (this.bottomSide) posA++;
	      int posB = (lt.pointStep - lt.dieSize-4)/2;
	      canvas.drawBitmap(bt.stackBitmaps[side][posA], posB, 0.0F, this.paint);
	      return;
	    }
	    // Single stones, highlighted stacks and stacks above seven are drawn stone by stone.
	    drawStones(this.activity, canvas, this.paint, this.count, lt.pointStep, lt.dieAreaWidth, this.bottomSide, this.highlight);
	  }

}
