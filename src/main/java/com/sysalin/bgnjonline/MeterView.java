/*
 * Draws a horizontal meter split between two colour tiles. setPlayerColors picks which row of the
 * meter image each side uses and recrops the tiles, setWinChances moves the split, and onDraw
 * clips each tile to its side of the split. renderedValues records what was last cropped, so only
 * changed tiles are rebuilt.
 */
package com.sysalin.bgnjonline;

public final class MeterView extends android.view.View {
	private com.sysalin.bgnjonline.BgMain activity;
	private int[] values;
	private int[] renderedValues;
	private android.graphics.Bitmap [] tiles;
	private android.graphics.Rect bounds;
	private android.graphics.Paint paint;
	private android.graphics.RectF clipRect;
	
	private float offset;
   		
   private void renderTiles() {
   	   LayoutMetrics lt = this.activity.layoutScale;
	   android.graphics.drawable.Drawable drawable = null;
	   android.graphics.Bitmap img = null;
	   int i,tileY;
       for (i=0; i < 2; i++) {
    	   if (this.renderedValues[i]==this.values[i]) continue;
    	   // The meter image is built only once a tile actually needs recropping, and at most once
    	   // per call.
    	   if (img == null) {
   			drawable = this.activity.getResources().getDrawable(lt.meterDrawable);
   			img = com.sysalin.bgnjonline.GameUtil.drawableToBitmap (this.activity, drawable, lt.tableHeight, 5*lt.tableGap);
    	   }
		   // The image holds five rows, each tableGap tall; value 1 crops starting at y =
		   // tableGap.
		   tileY = lt.tableGap * this.values[i];
		   this.tiles[i] = com.sysalin.bgnjonline.GameUtil.cropBitmap (img, 0, tileY, lt.tableHeight, lt.tableGap);
		   this.renderedValues[i] = this.values[i];
       }
   }

   /**
    * Refills and returns the shared bounds Rect: tableHeight wide and tableGap tall, at
    * (tableWidth, tableY).
    */
   public final android.graphics.Rect getBounds() {
	    com.sysalin.bgnjonline.LayoutMetrics lt = this.activity.layoutScale;
	    
	    int posX = lt.tableWidth; 
	    int posY=lt.tableY;
 		this.bounds.set (posX, posY, posX+lt.tableHeight, posY+lt.tableGap);
  		return this.bounds;
  	  }
	
	public final void setPlayerColors(int val1, int val2) {
		if ((this.values[0] == val1) && (this.values[1] == val2)) return;
		this.values[0] = val1;
		this.values[1] = val2;
		this.renderTiles();
		this.invalidate();
	}
	
    public final void setWinChances(float percent)
    {
    	// The split sits at 1 - percent; percent 0.3 gives offset 0.7, so tile 0 spans 70% of
    	// tableInnerHeight.
    	float newOffset = 1.0F - percent;
    	if (this.offset == newOffset) return;
        this.offset = newOffset;
        invalidate();
    }
    
    public MeterView(com.sysalin.bgnjonline.BgMain context)
    {
      super(context);
      this.activity = context;
      this.setWillNotDraw(false);
      this.values = new int[2];
      this.renderedValues = new int[2];
      this.tiles = new android.graphics.Bitmap[2];
      this.bounds = new android.graphics.Rect();
      this.paint = new android.graphics.Paint();
      this.clipRect = new android.graphics.RectF();
      this.values[0] = 0;
      this.values[1] = 1;  
      // 5 differs from both starting values, which forces the next line to crop both tiles.
      this.renderedValues[0] = 5;
      this.renderedValues[1] = 5;
      this.renderTiles();
      this.offset = 0.5F;
    }
    
    @Override
	public final void onDraw(android.graphics.Canvas canvas)
    {
      LayoutMetrics lt = this.activity.layoutScale;
      // With tableInnerHeight 200, tableBorder 4 and offset 0.5, tile 0 shows over x 0–104 and
      // tile 1 from 104 to tableHeight. Both bitmaps are drawn at the origin; only the clipping
      // divides them.
      float fillWidth = this.offset * lt.tableInnerHeight;
      this.clipRect.set(0.0F, 0.0F, fillWidth +lt.tableBorder, lt.tableGap);
      canvas.save();
      canvas.clipRect(this.clipRect);
      canvas.drawBitmap(this.tiles[0], 0.0F, 0.0F, this.paint);
      canvas.restore();
      
      this.clipRect.left = fillWidth+lt.tableBorder;
      this.clipRect.right = lt.tableHeight;
      canvas.save();
      canvas.clipRect(this.clipRect);
      canvas.drawBitmap(this.tiles[1], 0.0F, 0.0F, this.paint);
      canvas.restore();
    }
}
