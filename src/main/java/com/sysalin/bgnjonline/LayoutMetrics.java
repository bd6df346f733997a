/*
 * Turns a screen's pixel size and density divisor into one flat set of public pixel measurements
 * and Android drawable ids, which the rest of the program reads as plain fields. The constructor
 * classifies the screen with classifyScreen. That category drives a long run of switch statements
 * holding hand-tuned base values for one reference layout. Derived positions are computed from
 * those bases, text-related sizes are rounded through scaleDimension with a per-category
 * multiplier, and categories that reuse a half-size layout have their measurements doubled in one
 * block near the end. fitsScreen tests a reference entry against a screen with a 95% margin, using
 * the same size table as classifyScreen.
 */
package com.sysalin.bgnjonline;

/**
 * Pixel measurements and drawable ids for the game screens. The values are picked from the
 * screen category returned by {@link #classifyScreen(int, int)}; some categories reuse the
 * layout of a smaller one and double every measurement.
 */
public final class LayoutMetrics {

   /**
    * Stored as passed and read only to turn width and height into the units behind sizeClass. A
    * zero divisor gives float infinity rather than an exception, so a screen at least 800 pixels
    * wide then falls into sizeClass 4.
    */
   public int densityDivisor;

   /**
    * sizeClass is 1 to 4, set from the width test and the squared diagonal below. screenCategory
    * is what classifyScreen returns, 1 to 18, and it is the key of every switch in the
    * constructor.
    */
   public int sizeClass, screenCategory;

   public int borderWidth;

   // Size of the reference layout
   public int designWidth, designHeight;

   /**
    * Per-category values from the second switch that also serve as base positions: cubeUpperY
    * starts from boardHeight and cubeLowerY from boardWidth.
    */
   public int boardWidth, boardHeight;

   /**
    * headerHeight copies rowHeight. footerHeight is cellInset plus fourteen tileSteps, so at
    * 480x320 it is 5 + 14 * 6 = 89.
    */
   public int headerHeight, footerHeight, rowHeight, cellInset, tileStep;

   /**
    * Header and footer sizes with one frameWidth added on each side: 23 + 2 * 4 = 31 and 89 + 8 =
    * 97 at 480x320.
    */
   public int innerWidth, innerHeight;

   /**
    * Both copy frameWidth of the reference layout and are doubled with it.
    */
   public int padding, innerPadding;

   /**
    * Per-category point sizes. pointWidth enters rightEdge and both centerLeft formulas, so
    * changing it also moves mirrorX.
    */
   public int pointWidth, pointHeight, pointGap;

   /**
    * cellWidth and cellHeight size a box that centerY and leftPanel center and that both left
    * arrow positions are offset by.
    */
   public int cellWidth, cellHeight;

   /**
    * Per-category constants; nothing else in the constructor is derived from them.
    */
   public int stripWidth, stripHeight;

   /**
    * Shared per group, except that categories 7 and 15 replace them with 146x103 inside the third
    * switch.
    */
   public int discWidth, discHeight;

   /**
    * Start of the first bar along the track; barCenter adds half of barThickness to it. Categories
    * 7 and 15 use 96 instead of 126.
    */
   public int barOffset;

   /**
    * Distance from the first bar's start to the second's, since secondBarCenter adds it to
    * barOffset.
    */
   public int barLength;

   /**
    * Half of it, by integer division, centers both bars, and it is copied unchanged into
    * stripTotal and labelSize.
    */
   public int barThickness;

   /**
    * trackLength bounds barRemain and secondBarRemain, and the two together give stripOffset.
    */
   public int trackLength, trackThickness;

   /**
    * Per-category constants with no derived value, doubled like the rest in doubled categories.
    */
   public int edgeInset;

   public int edgeStep;

   /**
    * sliderTrack is a per-category constant. buttonSize is the default labelHeight, and the main
    * menu panel height grows by 1.4 times that.
    */
   public int sliderTrack, buttonSize;

   /**
    * Copied into labelInset, except in category 10, which uses 35.
    */
   public int buttonInset;

   public int panelHeight, iconSize, iconPad;

   /**
    * Filled in after the third switch. mirrorX reflects rightEdge across centerLeft, so centerLeft
    * always lies midway between them before any doubling.
    */
   public int barCenter, barRemain, rightEdge, centerLeft, mirrorX, leftPanel;
   /**
    * zeroOffset is 0 and stays 0 after doubling. cellMargin and cellExtent are the top and bottom
    * of the top bar, and centerY centers a cellHeight box in the play area.
    */
   public int zeroOffset, cellMargin, cellExtent, centerY, topPadding, bottomPadding;
   /**
    * innerTop, innerBottom and the three inner values come from the top bar; stripOffset and
    * stripTotal come from the track and bar sizes.
    */
   public int innerTop, innerBottom, stripOffset, stripTotal, innerStart, innerHalf, innerMid;
   /**
    * contentX and contentWidth shrink the side column by sideInset on both sides. labelX, labelY
    * and labelSize copy topBarY, topBarHeight and barThickness.
    */
   public int contentX, contentWidth, contentOriginX, contentSpan, labelX, labelY, labelSize;
   /**
    * Second-bar positions and the table box; tableBorder comes off both ends of tableHeight to
    * give tableInnerHeight.
    */
   public int secondBarCenter, secondBarRemain, tableWidth, tableHeight, tableGap, tableBorder;
   /**
    * tableY centers a tableGap-tall band in the top bar. dieInset and dieAreaWidth also place
    * topRowY and bottomRowY.
    */
   public int tableY, tableInnerHeight, dieSize, dieMargin, dieAreaWidth, dieInset;
   /**
    * pointStep splits half the board into six steps; the two boundaries add half of the leftover
    * pixels to each half's start.
    */
   public int pointStep, leftBoundary, rightBoundary, topRowY, bottomRowY, boardTop;
   /**
    * stepSquare is pointStep squared plus one. oddRemainder is 1 when the six-step leftover is
    * odd, and zeroRemainder is 0.
    */
   public int stepSquare, midLine, oddRemainder, zeroRemainder, markerSize, markerHeight;
   /**
    * panelX and panelWidth span the right half; panelY starts where the top die area ends.
    */
   public int markerSpacing, markerInset, markerGap, panelX, panelY, panelWidth;
   /**
    * panelSpace runs from panelY down to bottomRowY, and markerBase copies markerSize. The title
    * box spans the left half less 5 pixels on each side, at the panel's height.
    */
   public int panelSpace, markerBase, chipSize, titleX, titleY, titleWidth, titleSpace;
   /**
    * diceX and diceY center one die in the left half and the play area. The cube values hang off
    * boardHeight and boardWidth.
    */
   public int pipSize, pipHeight, pipX, diceX, diceY, cubeCenterY, cubeUpperY, cubeLowerY;
   /**
    * Arrow positions on either side of the die; the Inner pair uses about three quarters of
    * arrowGap.
    */
   public int arrowLeftX, arrowRightX, arrowLeftInner, arrowRightInner;
   /**
    * arrowX and arrowY center an arrow in the side column and the play area. The slider sizes are
    * per category.
    */
   public int arrowWidth, arrowHeight, arrowX, arrowY, sliderWidth, sliderLength;
   /**
    * sliderX and sliderCenter center the slider in a point step and in a die, and either can be
    * negative.
    */
   public int sliderThickness, sliderX, sliderY, sliderInset, sliderOffset, sliderCenter;
   /**
    * menuItemWidth and menuSpacing feed the dialog height and list rows. menuItemWidth and
    * menuItemHeight also become headerInset and headerInsetY.
    */
   public int menuItemWidth, menuItemHeight, menuSpacing, menuInset;
   /**
    * buttonWidth sets the five-button row inside the dialog, and buttonGap and buttonPanelWidth
    * enter the dialog height.
    */
   public int buttonWidth, buttonGap, buttonPanelWidth, buttonPanelHeight;
   public int paddingLarge, separatorGap, separatorHeight, menuX, dialogWidth, dialogHeight;
   public int dialogX, dialogY, dialogPad, dialogInnerWidth, dialogPadRight, dialogInnerRight;
   /**
    * Rows inside the dialog, each one built on the row above, so they track dialogHeight term by
    * term.
    */
   public int listOffset, listLeft, listTop, listBottom, listGroupY, listLastY, listEndY;
   public int listHeightAdj, listRight;

   /**
    * sideGap is the side column's left margin minus its right margin. fileRankSpan2 is the height
    * left under the play area.
    */
   public int sideGap, fileWidth2, fileRankSpan2;
   /**
    * fileThickness2 is held within fileRankSpan2; fileSpacing2 is 1 or 2 before doubling.
    */
   public int fileThickness2, fileSpacing2, lineStep2;
   /**
    * marginH through rowTextSize start as 480x320 sizes, are rounded by fontMultiplier, and are
    * then doubled in doubled categories.
    */
   public int marginH, marginV, buttonHeight;
   public int panelHeaderHeight, offerColumnInset, buttonTextSize, panelRowHeight, abortColumnInset;
   public int panelButtonGap, lineOffset, resultColumnInset, offerLabelWidth, resultLabelWidth;
   public int resultButtonWidth, resultExtraButtonWidth, panelFooterHeight, baseSize, rowTextSize;
   /**
    * Tray sizes per category. trayPadY gets headerInset added only after the panel totals have
    * used it.
    */
   public int trayPadX, trayPadY, trayBodyWidth, trayBodyHeight, trayNotchWidth;
   public int traySpacing, trayNotch, headerInset, headerInsetY, trayTotalWidth;
   /**
    * totalHeight is the main menu panel height with a label band; totalHeightAlt is the advanced
    * menu height without one. labelBottom lies 15 pixels above the band.
    */
   public int totalHeight, totalHeightAlt, labelBottom, labelHeight, labelInset;
   /**
    * The offsets center the two tray panels on the design size. contentOffsetY is derived from
    * trayPadY after headerInset is added.
    */
   public int panelOffsetX, panelOffsetY, panelOffsetY2, contentOffsetY;
   /**
    * Hint values start as 480x320 sizes and pass through scaleDimension before use.
    */
   public int hintX, hintY, hintGap, hintLine, hintSpan;
   public int hintMarginTop, hintMarginBottom, margin, separator;
   /**
    * cardWidth equals trayTotalWidth. cardPad adds an unscaled 10 to margin, and cardInner is
    * cardWidth less both pads.
    */
   public int cardWidth, cardPad, cardInner;
   public int cardTitleY, cardBodyY, cardFooterGap;
   /**
    * cardX and cardY center the card on the design size.
    */
   public int cardTop, cardHeaderY, cardContentY, cardHeight, cardX, cardY;
   /**
    * contentHalf is the width of each of two columns in the card; contentRight is where the second
    * column starts.
    */
   public int contentMargin, contentHalf, contentRight, contentBottom;

   /**
    * Android drawable resource ids chosen per category in the last switch before doubling;
    * afterwards doubled categories swap only popupBackgroundDrawable.
    */
   public int arrowDrawable, arrowButtonDrawable, bearoffDrawable, bearoffGlowDrawable;
   public int bigButtonDrawable, boardWoodDrawable, boardWoodRDrawable;
   public int buttonGlowDrawable, checkerDrawable, cubeGlowDrawable, doublingCubeDrawable;
   public int diceDrawable, meterDrawable, pieceGlowDrawable, pointGlowDrawable;
   public int popupBackgroundDrawable, smallButtonDrawable, splashDrawable;

   /**
    * doubleScale is true for categories 6, 11, 12 and 14 to 18. fitToScreen is read once, at the
    * end of the constructor, to pick fitScale.
    */
   public boolean doubleScale, fitToScreen, boardFlipped;
   /**
    * 2 for doubled categories and 1 otherwise. Each doubled field is multiplied by it as a float
    * and cast back to int, which is exact for sizes this small.
    */
   public float scaleFactor;
   /**
    * borderGap is per category and shifts pipX. offsetX and offsetY center the scaled design on
    * the screen and go negative when the design is larger.
    */
   public int viewWidth, viewHeight, borderGap, offsetX, offsetY, markerWidth;
   /**
    * When fitToScreen is set, the smaller of the two screen-to-design ratios, so both sides fit; 1
    * otherwise.
    */
   public float fitScale;

   // Reference screen sizes (long side, short side), indexed by screen category
   private static final int[][] screenSizes = {
      {0, 0},
      {480,  320},
      {800,  480},
      {1024, 552},
      {1196, 720},
      {1280, 752},
      {1600, 960},
      {1794, 1080},
      {1920, 1080},
      {1920, 1128},
      {2048, 1536},
      {2392, 1440},
      {2560, 1504},
      {2560, 1688},
      {3588, 2160},
      {3840, 2160},
      {3840, 2256},
      {4096, 3072},
      {5120, 3376}
   };

   /**
    * Fills the fields in one pass: classification, per-category bases, derived values, font
    * rounding, drawables, doubling, then fit and centering. A derived value must come after the
    * switch that sets its inputs and before the doubling block; otherwise a doubled category mixes
    * doubled and base numbers. width and height may arrive in either orientation for the category,
    * but only width is tested for sizeClass.
    */
   public LayoutMetrics(final int width, final int height, final int densityDivisor) {
      this.densityDivisor = densityDivisor;
      // Reference-layout inputs kept as locals. The doubling block never touches them, so any read
      // after it would see a base-scale number.
      int boardRight, leftHalfX, areaHeight, sideX, sideWidth, frameWidth, rightHalfX;
      int rightInset, pointSlack, areaTop, halfWidth, topBarY, topBarHeight;
      int innerNudge, pointNudge, outerNudge, sideInset;
      int cubeGap, arrowGap, sliderEdge, sliderDrop;
      int mainMenuRows, advancedMenuRows;
      float squaredDiagonal, fontMultiplier;

      // Pixels divided by densityDivisor as floats, so fractions are kept.
      float widthDp  = width  / (float) densityDivisor;
      float heightDp = height / (float) densityDivisor;
      // Comparing the squared diagonal with squared limits avoids a square root. With a divisor of
      // 400, 1920x1080 gives 4.8 * 4.8 + 2.7 * 2.7 = 30.33, under 47.3344, so sizeClass is 2.
      squaredDiagonal = widthDp * widthDp + heightDp * heightDp;
      // Only width is tested, so a portrait 720x1280 screen gets sizeClass 1 whatever its
      // diagonal.
      if (width >= 800) {
         // 81 is 9 squared, the upper limit for class 3; anything larger is class 4.
         if (squaredDiagonal <= 47.3344f) // 6.88 squared
            sizeClass = 2;
         else if (squaredDiagonal <= 81f)
            sizeClass = 3;
         else
            sizeClass = 4;
      } else
         sizeClass = 1;

      // Set before any switch because every one of them keys on it. classifyScreen never returns
      // 0.
      screenCategory = classifyScreen(width, height);

      // Reference layout: design size, board edges, play-area rows and the top bar. Each doubled
      // category shares the case of the layout it reuses: 6 with 2, 11 with 4, 12 with 5, 14 with
      // 7, 15 with 8, 16 with 9, 17 with 10 and 18 with 13. These thirteen locals have no other
      // assignment and are read later, so Java's definite-assignment rule makes every case,
      // default included, set all of them.
      switch (screenCategory) {
         case 2, 6 -> { // 800x480
            designWidth  = 800;
            designHeight = 480;
            boardRight   = 786;
            leftHalfX    = 76;
            areaHeight   = 405;
            sideX        = 403;
            sideWidth    = 54;
            frameWidth   = 7;
            rightHalfX   = 465;
            rightInset   = 7;
            pointSlack   = 0;
            areaTop      = 60;
            halfWidth    = 319;
            topBarY      = 7;
            topBarHeight = 38;
         }

         // Category 3 has no doubled category sharing this case.
         case 3 -> { // 1024x552
            designWidth  = 1024;
            designHeight = 552;
            frameWidth   = 8;
            rightHalfX   = 595;
            rightInset   = 9;
            boardRight   = 1006;
            pointSlack   = 0;
            leftHalfX    = 101;
            areaTop      = 76;
            areaHeight   = 458;
            sideX        = 521;
            sideWidth    = 64;
            halfWidth    = 410;
            topBarY      = 9;
            topBarHeight = 48;
         }

         case 4, 11 -> { // 1196x720
            designWidth  = 1196;
            designHeight = 720;
            leftHalfX    = 109;
            areaTop      = 95;
            areaHeight   = 603;
            sideX        = 593;
            sideWidth    = 95;
            frameWidth   = 10;
            rightHalfX   = 700;
            rightInset   = 11;
            boardRight   = 1174;
            pointSlack   = 0;
            halfWidth    = 472;
            topBarY      = 11;
            topBarHeight = 60;
         }

         case 5, 12 -> { // 1280x752
            designWidth  = 1280;
            designHeight = 752;
            leftHalfX    = 125;
            areaTop      = 95;
            areaHeight   = 635;
            sideX        = 645;
            sideWidth    = 91;
            frameWidth   = 10;
            rightHalfX   = 748;
            rightInset   = 11;
            boardRight   = 1258;
            pointSlack   = 0;
            halfWidth    = 508;
            topBarY      = 11;
            topBarHeight = 60;
         }

         case 7, 14 -> { // 1794x1080
            designWidth  = 1794;
            designHeight = 1080;
            boardRight   = 1774;
            leftHalfX    = 136;
            areaHeight   = 923;
            sideX        = 904;
            sideWidth    = 101;
            frameWidth   = 15;
            rightHalfX   = 1011;
            rightInset   = 10;
            // pointSlack comes off halfWidth before the six-way split and comes back through the
            // leftover: (762 - 6) / 6 = 126 leaves 6 pixels, and 3 go to each half's start.
            pointSlack   = 6;
            areaTop      = 130;
            halfWidth    = 762;
            topBarY      = 12;
            topBarHeight = 91;
         }

         case 8, 15 -> { // 1920x1080
            designWidth  = 1920;
            designHeight = 1080;
            boardRight   = 1886;
            leftHalfX    = 187;
            areaHeight   = 923;
            sideX        = 967;
            sideWidth    = 137;
            frameWidth   = 15;
            rightHalfX   = 1122;
            rightInset   = 17;
            pointSlack   = 6;
            areaTop      = 130;
            halfWidth    = 762;
            topBarY      = 10;
            topBarHeight = 91;
         }

         case 9, 16 -> { // 1920x1128
            designWidth  = 1920;
            designHeight = 1128;
            boardRight   = 1886;
            leftHalfX    = 187;
            areaTop      = 142;
            areaHeight   = 953;
            sideX        = 967;
            sideWidth    = 137;
            frameWidth   = 15;
            rightHalfX   = 1122;
            rightInset   = 17;
            pointSlack   = 6;
            halfWidth    = 762;
            topBarY      = 16;
            topBarHeight = 91;
         }

         case 10, 17 ->{ // 2048x1536
            designWidth  = 2048;
            designHeight = 1536;
            boardRight   = 2004;
            leftHalfX    = 198;
            areaHeight   = 1290;
            sideX        = 1038;
            sideWidth    = 126;
            frameWidth   = 18;
            rightHalfX   = 1186;
            rightInset   = 22;
            pointSlack   = 0;
            areaTop      = 202;
            halfWidth    = 818;
            topBarY      = 22;
            topBarHeight = 136;
         }

         case 13, 18 ->{ // 2560x1688
            designWidth  = 2560;
            designHeight = 1688;
            boardRight   = 2504;
            leftHalfX    = 250;
            areaTop      = 235;
            areaHeight   = 1403;
            sideX        = 1290;
            sideWidth    = 182;
            frameWidth   = 12;
            rightHalfX   = 1496;
            rightInset   = 28;
            pointSlack   = 6;
            halfWidth    = 1016;
            topBarY      = 26;
            topBarHeight = 162;
         }

         // Only category 1 reaches this default, since classifyScreen returns 1 to 18 and every
         // other value has its own case.
         default -> { // 480x320
            designWidth  = 480;
            designHeight = 320;
            boardRight   = 470;
            leftHalfX    = 46;
            areaHeight   = 270;
            sideX        = 242;
            sideWidth    = 32;
            frameWidth   = 4;
            rightHalfX   = 279;
            rightInset   = 5;
            pointSlack   = 0;
            areaTop      = 40;
            halfWidth    = 192;
            topBarY      = 5;
            topBarHeight = 25;
         }
      }

      // Left margin of the side column minus its right margin: at 480x320, 242 - (480 - 274) = 36.
      sideGap      = sideX - (designWidth - (sideX + sideWidth));
      // Bottom of the play area in design pixels, 40 + 270 = 310 at 480x320.
      int areaBottom   = areaTop + areaHeight;
      // Height left under the play area, 320 - 310 = 10 at 480x320.
      fileRankSpan2    = designHeight - areaBottom;

      // At 1920x1080 the span is 1080 - 1053 = 27 and this gives (81 + 88) / 7 = 24, which the
      // clamp below leaves alone.
      fileThickness2   = (fileRankSpan2 * 3 + 88) / 7;

      // Keeps the thickness within the span: at 480x320 the formula gives 118 / 7 = 16, which is
      // cut to 10.
      if (fileThickness2 > fileRankSpan2)
         fileThickness2 = fileRankSpan2;
      // Reads designHeight before doubling, so categories 9, 10 and 13 and their doubled partners
      // get 2 here, and doubling then turns that into 4.
      fileSpacing2   = designHeight > 1080 ? 2 : 1;

      // Board sizes and the row and tile steps. Categories 7 and 8 and their doubled partners
      // share one case.
      switch (screenCategory) {
         case 2, 6: {
            borderGap   = 8;
            boardWidth  = 325;
            boardHeight = 53;
            rowHeight   = 36;
            cellInset   = 7;
            tileStep    = 9;
            break;
         }
         case 3: {
            borderGap   = 9;
            boardWidth  = 363;
            boardHeight = 68;
            rowHeight   = 46;
            cellInset   = 9;
            tileStep    = 11;
            break;
         }
         case 4, 11: {
            borderGap   = 12;
            boardWidth  = 480;
            boardHeight = 85;
            rowHeight   = 52;
            cellInset   = 12;
            tileStep    = 14;
            break;
         }
         case 5, 12: {
            borderGap   = 12;
            boardWidth  = 512;
            boardHeight = 85;
            rowHeight   = 58;
            cellInset   = 12;
            tileStep    = 14;
            break;
         }
         case 7, 8, 14, 15: {
            borderGap   = 18;
            boardWidth  = 726;
            boardHeight = 115;
            rowHeight   = 88;
            cellInset   = 18;
            tileStep    = 21;
            // Only 7 and 15 take 6 here, so 8 and 14 keep 18 although they share the case.
            if (screenCategory == 7 || screenCategory == 15) {
               borderGap = 6;
            }
            break;
         }
         case 9, 16: {
            borderGap   = 18;
            boardWidth  = 768;
            boardHeight = 127;
            rowHeight   = 88;
            cellInset   = 18;
            tileStep    = 21;
            break;
         }
         case 10, 17: {
            borderGap   = 22;
            boardWidth  = 1086;
            boardHeight = 184;
            rowHeight   = 98;
            cellInset   = 24;
            tileStep    = 26;
            break;
         }
         case 13, 18: {
            borderGap   = 36;
            boardWidth  = 1210;
            boardHeight = 223;
            rowHeight   = 116;
            cellInset   = 24;
            tileStep    = 28;
            break;
         }
         default: {
            borderGap   = 5;
            boardWidth  = 217;
            boardHeight = 36;
            rowHeight   = 23;
            cellInset   = 5;
            tileStep    = 6;
            break;
         }
      }
      headerHeight = rowHeight;
      footerHeight = cellInset + tileStep * 14;
      // Built only from base values. Because the sum is linear, doubling innerWidth later equals
      // building it from doubled rowHeight and frameWidth.
      innerWidth   = headerHeight  + 2 * frameWidth;
      innerHeight  = footerHeight  + 2 * frameWidth;
      padding      = frameWidth;
      innerPadding = frameWidth;

      // Sizes of points, cells, strips, discs, bars, the track, sliders, buttons and icons, plus
      // four locals used by rightEdge, contentX, the arrows and the slider offsets.
      switch (screenCategory) {
         case 2, 6: {
            pointWidth   = 81;
            pointHeight  = 34;
            pointGap     = 21;
            cellWidth    = 126;
            cellHeight   = 56;
            stripWidth   = 36;
            stripHeight  = 26;
            discWidth    = 63;
            discHeight   = 45;
            barOffset    = 47;
            barLength    = 87;
            barThickness = 24;
            trackLength  = 367;
            trackThickness = 46;
            edgeInset    = 38;
            edgeStep     = 17;
            sliderTrack  = 436;
            buttonSize   = 18;
            buttonInset  = 16;
            panelHeight  = 454;
            iconSize     = 22;
            iconPad      = 17;
            innerNudge   = 5;
            pointNudge   = 9;
            outerNudge   = 3;
            sideInset    = 1;
            break;
         }

         case 3: {
            pointWidth   = 106;
            pointHeight  = 48;
            pointGap     = 27;
            cellWidth    = 129;
            cellHeight   = 60;
            stripWidth   = 36;
            stripHeight  = 27;
            discWidth    = 88;
            discHeight   = 60;
            barOffset    = 73;
            barLength    = 106;
            barThickness = 30;
            trackLength  = 475;
            trackThickness = 57;
            edgeInset    = 46;
            edgeStep     = 23;
            sliderTrack  = 503;
            buttonSize   = 22;
            buttonInset  = 19;
            panelHeight  = 523;
            iconSize     = 25;
            iconPad      = 22;
            innerNudge   = 5;
            pointNudge   = 10;
            outerNudge   = 5;
            sideInset    = 2;
            break;
         }

         case 4, 11: {
            pointWidth   = 129;
            pointHeight  = 56;
            pointGap     = 30;
            cellWidth    = 149;
            cellHeight   = 74;
            stripWidth   = 45;
            stripHeight  = 33;
            discWidth    = 102;
            discHeight   = 71;
            barOffset    = 84;
            barLength    = 133;
            barThickness = 38;
            trackLength  = 545;
            trackThickness = 69;
            edgeInset    = 57;
            edgeStep     = 28;
            sliderTrack  = 657;
            buttonSize   = 27;
            buttonInset  = 23;
            panelHeight  = 683;
            iconSize     = 33;
            iconPad      = 26;
            innerNudge   = 5;
            pointNudge   = 12;
            outerNudge   = 5;
            sideInset    = 2;
            break;
         }

         case 5, 12: {
            pointWidth   = 129;
            pointHeight  = 56;
            pointGap     = 30;
            cellWidth    = 149;
            cellHeight   = 74;
            stripWidth   = 45;
            stripHeight  = 33;
            discWidth    = 102;
            discHeight   = 71;
            barOffset    = 84;
            barLength    = 133;
            barThickness = 38;
            trackLength  = 593;
            trackThickness = 71;
            edgeInset    = 57;
            edgeStep     = 28;
            sliderTrack  = 689;
            buttonSize   = 27;
            buttonInset  = 23;
            panelHeight  = 715;
            iconSize     = 33;
            iconPad      = 26;
            innerNudge   = 5;
            pointNudge   = 12;
            outerNudge   = 5;
            sideInset    = 2;
            break;
         }

         case 7, 8, 14, 15: {
            pointWidth   = 194;
            pointHeight  = 83;
            pointGap     = 45;
            cellWidth    = 226;
            cellHeight   = 114;
            stripWidth   = 67;
            stripHeight  = 49;
            discWidth    = 153;
            discHeight   = 101;
            barOffset    = 126;
            barLength    = 200;
            barThickness = 57;
            trackLength  = 887;
            trackThickness = 109;
            edgeInset    = 86;
            edgeStep     = 42;
            sliderTrack  = 991;
            buttonSize   = 41;
            buttonInset  = 35;
            panelHeight  = 1030;
            iconSize     = 50;
            iconPad      = 39;
            // Runs after the shared values of the case, so categories 7 and 15 overwrite the disc
            // sizes, barOffset and trackLength.
            if (screenCategory == 7 || screenCategory == 15) {
               discWidth    = 146;
               discHeight   = 103;
               barOffset    = 96;
               trackLength  = 804;
            }
            innerNudge   = 9;
            pointNudge   = 18;
            outerNudge   = 7;
            sideInset    = 3;
            break;
         }

         case 9, 16: {
            pointWidth   = 194;
            pointHeight  = 83;
            pointGap     = 45;
            cellWidth    = 226;
            cellHeight   = 114;
            stripWidth   = 67;
            stripHeight  = 49;
            discWidth    = 153;
            discHeight   = 107;
            barOffset    = 126;
            barLength    = 200;
            barThickness = 57;
            trackLength  = 892;
            trackThickness = 104;
            edgeInset    = 86;
            edgeStep     = 42;
            sliderTrack  = 1033;
            buttonSize   = 41;
            buttonInset  = 35;
            panelHeight  = 1072;
            iconSize     = 50;
            iconPad      = 39;
            innerNudge   = 9;
            pointNudge   = 18;
            outerNudge   = 7;
            sideInset    = 3;
            break;
         }

         case 10, 17: {
            pointWidth   = 238;
            pointHeight  = 110;
            pointGap     = 60;
            cellWidth    = 298;
            cellHeight   = 148;
            stripWidth   = 96;
            stripHeight  = 72;
            discWidth    = 182;
            discHeight   = 160;
            barOffset    = 146;
            barLength    = 188;
            barThickness = 52;
            barCenter    = 198;
            barRemain    = 712;
            trackLength  = 954;
            trackThickness = 94;
            edgeInset    = 108;
            edgeStep     = 52;
            sliderTrack  = 1408;
            buttonSize   = 60;
            buttonInset  = 48;
            panelHeight  = 1468;
            iconSize     = 65;
            iconPad      = 52;
            innerNudge   = 10;
            pointNudge   = 24;
            outerNudge   = 10;
            sideInset    = 12;
            break;
         }
         case 13, 18: {
            pointWidth   = 290;
            pointHeight  = 130;
            pointGap     = 68;
            cellWidth    = 320;
            cellHeight   = 148;
            stripWidth   = 90;
            stripHeight  = 72;
            discWidth    = 204;
            discHeight   = 183;
            barOffset    = 168;
            barLength    = 280;
            barThickness = 80;
            trackLength  = 1168;
            trackThickness = 150;
            edgeInset    = 130;
            edgeStep     = 60;
            sliderTrack  = 1562;
            buttonSize   = 54;
            buttonInset  = 46;
            panelHeight  = 1614;
            iconSize     = 66;
            iconPad      = 52;
            innerNudge   = 10;
            pointNudge   = 24;
            outerNudge   = 14;
            sideInset    = 4;
            break;
         }
         default: {
            pointWidth   = 53;
            pointHeight  = 23;
            pointGap     = 15;
            cellWidth    = 73;
            cellHeight   = 39;
            stripWidth   = 22;
            stripHeight  = 17;
            discWidth    = 44;
            discHeight   = 30;
            barOffset    = 32;
            barLength    = 48;
            barThickness = 15;
            trackLength  = 219;
            trackThickness = 27;
            edgeInset    = 24;
            edgeStep     = 12;
            sliderTrack  = 289;
            buttonSize   = 15;
            buttonInset  = 12;
            panelHeight  = 302;
            iconSize     = 15;
            iconPad      = 14;
            innerNudge   = 4;
            pointNudge   = 5;
            outerNudge   = 1;
            sideInset    = 0;
            break;
         }
      }

      // At 480x320 this is 5 + 470 - 53 + 1 - 5 = 418; at 800x480 it is 7 + 786 - 81 + 3 - 9 =
      // 706.
      rightEdge   = rightInset + boardRight - pointWidth + outerNudge - pointNudge;
      // Categories 1, 4, 11, 10 and 17 set centerLeft a fixed distance left of rightEdge; the rest
      // derive it from the right half. At 800x480 the default gives 465 + (2233 - 486) / 12 = 465
      // + 145 = 610.
      switch (screenCategory) {
         case 1 -> centerLeft = rightEdge - 67;

         case 4, 11 -> centerLeft = rightEdge - 160;

         case 10, 17 -> centerLeft = rightEdge - 280;

         // At 2560x1688 this is 1496 + (13208 - 3480) / 24 = 1496 + 405 = 1901.
         case 13, 18 -> centerLeft = rightHalfX + (halfWidth * 13 - pointWidth * 12) / 24;

         default -> centerLeft = rightHalfX + (halfWidth * 7 - pointWidth * 6) / 12;
      }
      // Reflects rightEdge across centerLeft: 610 - (706 - 610) = 514 at 800x480, and 351 - 67 =
      // 284 at 480x320.
      mirrorX     = centerLeft - (rightEdge - centerLeft);

      // Centers a cell-wide box in the right half: 279 + (192 - 73) / 2 = 338 at 480x320.
      leftPanel = rightHalfX + (halfWidth - cellWidth) / 2;
      zeroOffset = 0;
      // Top and bottom edges of the top bar, 5 and 30 at 480x320.
      cellMargin = topBarY;
      cellExtent = topBarY + topBarHeight;
      // Centers a cell-tall box in the play area: 40 + (270 - 39) / 2 = 155 at 480x320.
      centerY    = areaTop + (areaHeight - cellHeight) / 2;
      topPadding = topBarY;
      bottomPadding = topBarHeight;
      innerTop   = topBarY;
      innerBottom = topBarHeight;
      stripTotal = barThickness;
      // At 480x320 this is 219 + 27 - 2 = 244, and category 1 adds the 2 back below to reach 246.
      stripOffset = trackLength + trackThickness - 2;
      // Taken before the category 13 and 18 shift below, so innerMid keeps the unshifted sum.
      innerStart = innerTop;
      innerHalf  = innerBottom / 2;
      innerMid   = innerStart + innerHalf;
      // Insets by sideInset on both sides, so the box stays centered in the side column: 0 at
      // 480x320, and 12 per side for categories 10 and 17.
      contentX   = sideX + sideInset;
      contentWidth = sideWidth - sideInset * 2;
      contentOriginX = contentX;
      contentSpan = contentWidth;

      if (screenCategory == 1)
         stripOffset += 2;

      // The +10 and -10 cancel, so innerStart + innerHalf still equals innerMid.
      if (screenCategory == 13 || screenCategory == 18) {
         innerStart += 10;
         innerHalf -= 10;
      }

      // At 480x320 barCenter is 32 + 15 / 2 = 39, and barRemain is 219 - 7 - 39 = 173, the track
      // past the bar's center less half a bar.
      barCenter   = barOffset + barThickness / 2;
      labelX      = topPadding;
      barRemain   = trackLength - barThickness / 2 - barCenter;
      labelY      = bottomPadding;
      labelSize   = barThickness;
      // The second bar starts barLength after the first: 32 + 48 + 7 = 87, which leaves 219 - 7 -
      // 87 = 125 at 480x320.
      secondBarCenter  = barOffset + barLength + barThickness / 2;
      secondBarRemain = trackLength - barThickness / 2 - secondBarCenter;

      // Table box sizes. Categories 7, 8 and 9 share values, and 7 and 15 are narrowed inside.
      switch (screenCategory) {
         case 2, 6: {
            tableWidth  = 141;
            tableHeight = 208;
            tableGap    = 26;
            tableBorder = 3;
            break;
         }
         case 3: {
            tableWidth  = 185;
            tableHeight = 265;
            tableGap    = 34;
            tableBorder = 4;
            break;
         }
         case 4, 11: {
            tableWidth  = 231;
            tableHeight = 276;
            tableGap    = 36;
            tableBorder = 4;
            break;
         }
         case 5, 12: {
            tableWidth  = 231;
            tableHeight = 326;
            tableGap    = 36;
            tableBorder = 4;
            break;
         }
         case 7, 8, 9, 14, 15, 16: {
            tableWidth  = 345;
            tableHeight = 491;
            tableGap    = 56;
            tableBorder = 7;
            if (screenCategory == 7 || screenCategory == 15) {
               tableWidth  = 315;
               tableHeight = 443;
            }
            break;
         }
         case 10, 17: {
            tableWidth  = 356;
            tableHeight = 536;
            tableGap    = 72;
            tableBorder = 8;
            break;
         }
         case 13, 18: {
            tableWidth  = 476;
            tableHeight = 638;
            tableGap    = 72;
            tableBorder = 8;
            break;
         }
         default: {
            tableWidth  = 85;
            tableHeight = 122;
            tableGap    = 17;
            tableBorder = 2;
            break;
         }
      }

      // Centers a tableGap-tall band in the top bar: 5 + (25 - 17) / 2 = 9 at 480x320.
      tableY        = topBarY + (topBarHeight - tableGap) / 2;
      // Removes tableBorder from both ends: 122 - 4 = 118 at 480x320.
      tableInnerHeight = tableHeight - 2 * tableBorder;

      // Die sizes and margins. dieInset and dieAreaWidth also fix the two row positions below.
      switch (screenCategory) {
         case 2, 6: {
            dieSize      = 36;
            dieMargin    = 24;
            dieAreaWidth = 177;
            dieInset     = 6;
            break;
         }
         case 3: {
            dieSize      = 46;
            dieMargin    = 24;
            dieAreaWidth = 200;
            dieInset     = 7;
            break;
         }
         case 4, 11: {
            dieSize      = 52;
            dieMargin    = 33;
            dieAreaWidth = 261;
            dieInset     = 8;
            break;
         }
         case 5, 12: {
            dieSize      = 58;
            dieMargin    = 36;
            dieAreaWidth = 275;
            dieInset     = 8;
            break;
         }
         case 7, 8, 14, 15: {
            dieSize      = 88;
            dieMargin    = 39;
            dieAreaWidth = 419;
            dieInset     = 18;
            break;
         }
         case 9, 16: {
            dieSize      = 88;
            dieMargin    = 54;
            dieAreaWidth = 419;
            dieInset     = 18;
            break;
         }
         case 10, 17: {
            dieSize      = 98;
            dieMargin    = 86;
            dieAreaWidth = 518;
            dieInset     = 18;
            break;
         }
         case 13, 18: {
            dieSize      = 116;
            dieMargin    = 96;
            dieAreaWidth = 560;
            dieInset     = 16;
            break;
         }
         default: {
            dieSize      = 23;
            dieMargin    = 15;
            dieAreaWidth = 119;
            dieInset     = 4;
            break;
         }
      }

      // Integer split of the half width into six: at 800x480, 319 / 6 = 53, which leaves 1 pixel.
      pointStep      = (halfWidth - pointSlack) / 6;
      // Pixels left over after six points, split between both sides
      int pointRemainder = halfWidth - pointStep * 6;
      // The leftover is halved, rounding up, and given to both boundaries: 1 stays 1 at 800x480,
      // making leftBoundary 76 + 1 = 77, and 6 becomes 3 at 1920x1080.
      int halfRemainder  = (pointRemainder + 1) / 2;
      // Both halves shift by the same amount. At 480x320 the leftover is 0, so the boundaries stay
      // at 46 and 279.
      leftBoundary   = leftHalfX + halfRemainder;
      rightBoundary  = halfRemainder + rightHalfX;
      // topRowY starts dieInset before areaTop. bottomRowY ends dieInset past areaBottom, less the
      // die area. At 480x320 these are 40 - 4 = 36 and 310 + 4 - 119 = 195.
      topRowY        = areaTop - dieInset;
      bottomRowY     = areaBottom + dieInset - dieAreaWidth;
      // Copies topRowY, and both are doubled the same way.
      boardTop    = topRowY;
      // 32 * 32 + 1 = 1025 at 480x320.
      stepSquare     = pointStep * pointStep + 1;
      // Average of where the left half's six steps end and one step before the right half's start:
      // (46 + 192 + 279 - 32) / 2 = 242 at 480x320.
      midLine        = (leftBoundary + pointStep * 6 + rightBoundary - pointStep) / 2;
      // 1 at 800x480, where the leftover is 1, and 0 whenever the leftover is even.
      oddRemainder   = pointRemainder & 1;
      zeroRemainder  = 0;

      // Marker sizes. Categories 4 and 5 share values, and 10 and 13 differ only in markerHeight.
      switch (screenCategory) {
         case 2, 6: {
            markerSize     = 40;
            markerHeight   = 49;
            markerSpacing  = 30;
            markerInset    = 5;
            markerGap      = 20;
            break;
         }
         case 3: {
            markerSize     = 42;
            markerHeight   = 56;
            markerSpacing  = 60;
            markerInset    = 5;
            markerGap      = 30;
            break;
         }
         case 4, 5, 11, 12: {
            markerSize     = 53;
            markerHeight   = 70;
            markerSpacing  = 60;
            markerInset    = 8;
            markerGap      = 40;
            break;
         }
         case 7, 8, 9, 14, 15, 16: {
            markerSize     = 80;
            markerHeight   = 105;
            markerSpacing  = 90;
            markerInset    = 10;
            markerGap      = 60;
            break;
         }
         case 10, 17: {
            markerSize     = 106;
            markerHeight   = 132;
            markerSpacing  = 120;
            markerInset    = 30;
            markerGap      = 80;
            break;
         }
         case 13, 18: {
            markerSize     = 106;
            markerHeight   = 136;
            markerSpacing  = 120;
            markerInset    = 30;
            markerGap      = 80;
            break;
         }
         default: {
            markerSize     = 25;
            markerHeight   = 30;
            markerSpacing  = 30;
            markerInset    = 5;
            markerGap      = 20;
            break;
         }
      }

      panelX   = rightHalfX;
      // At 480x320, panelY is 36 + 119 = 155 and panelSpace is 195 - 155 = 40.
      panelY = topRowY + dieAreaWidth;
      panelWidth = halfWidth;
      panelSpace = bottomRowY - panelY;
      // Copied before doubling, so markerBase equals markerSize in every category.
      markerBase = markerSize;

      // chipSize is per category, and nothing in the constructor is derived from it.
      switch (screenCategory) {
         case 2, 6 -> chipSize = 30;

         case 3 -> chipSize = 36;

         case 11, 4 -> chipSize = 43;

         case 5, 12 -> chipSize = 45;
         case 7, 8, 9, 14, 15, 16 -> chipSize = 68;
         case 10, 17 -> chipSize = 92;
         case 13, 18 -> chipSize = 104;

         default -> chipSize = 22;
      }

      // titleX and titleWidth leave 5 pixels on each side of the left half: 46 + 5 = 51 and 192 -
      // 10 = 182 at 480x320.
      titleX     = leftHalfX + 5;
      titleY = panelY;
      titleWidth = halfWidth - 10;
      titleSpace = panelSpace;

      // pipSize is the die size. cubeGap and arrowGap are locals used only for the cube and arrow
      // positions below.
      switch (screenCategory) {
         case 2, 6: {
            pipSize  = 56;
            cubeGap  = 8;
            arrowGap = 13;
            break;
         }
         case 3: {
            pipSize  = 58;
            cubeGap  = 10;
            arrowGap = 24;
            break;
         }
         case 11, 4: {
            pipSize  = 73;
            cubeGap  = 15;
            arrowGap = 32;
            break;
         }
         case 5, 12: {
            pipSize  = 73;
            cubeGap  = 15;
            arrowGap = 39;
            break;
         }
         case 7, 8, 9, 14, 15, 16: {
            pipSize  = 110;
            cubeGap  = 23;
            arrowGap = 59;
            break;
         }
         case 10, 17: {
            pipSize  = 146;
            cubeGap  = 22;
            arrowGap = 40;
            break;
         }
         case 13, 18: {
            pipSize  = 146;
            cubeGap  = 30;
            arrowGap = 78;
            break;
         }
         default: {
            pipSize  = 41;
            cubeGap  = 9;
            arrowGap = 9;
            break;
         }
      }

      // Half the difference between die size and marker size: (41 - 25) / 2 = 8 at 480x320.
      int markerOffset = (pipSize - markerSize) / 2;
      pipHeight   = pipSize;
      // Centers the die in innerWidth after borderGap, and the difference can be negative. At
      // 1196x720 it is 72 - 73 = -1, which halves to 0; the odd check then adds 1, giving 12 + 0 +
      // 1 = 13.
      pipX       = borderGap + (innerWidth - pipSize) / 2;
      if (((innerWidth - pipSize) & 1) == 1)
         pipX++;
      // The +1 rounds a positive half up: 46 + (192 - 41 + 1) / 2 = 122 at 480x320.
      diceX      = leftHalfX + (halfWidth - pipSize + 1) / 2;
      // 40 + (270 - 41) / 2 = 154 at 480x320; cubeCenterY copies it.
      diceY      = areaTop + (areaHeight - pipSize) / 2;
      cubeCenterY    = diceY;
      // At 480x320, cubeUpperY is 36 + 97 + 9 - 8 = 134 and cubeLowerY is 217 - 41 + 8 - 9 = 175.
      cubeUpperY      = boardHeight + innerHeight + cubeGap - markerOffset;
      cubeLowerY      = boardWidth - pipHeight + markerOffset - cubeGap;
      // A cellWidth box left of the die, pulled in by innerNudge and markerOffset and pushed out
      // by arrowGap: 122 - 73 + 4 + 8 - 9 = 52 at 480x320.
      arrowLeftX  = diceX - cellWidth + innerNudge + markerOffset - arrowGap;
      // The same terms mirrored on the die's right side: 122 + 41 + 9 - 4 - 8 = 160 at 480x320.
      arrowRightX = diceX + pipSize + arrowGap - innerNudge - markerOffset;
      // About three quarters of arrowGap, rounded: (27 + 2) / 4 = 7 at 480x320, which gives 54 and
      // 158 for the inner pair.
      int arrowInnerGap = (arrowGap * 3 + 2) / 4;
      arrowLeftInner  = diceX - cellWidth + innerNudge + markerOffset - arrowInnerGap;
      arrowRightInner = diceX + pipSize + arrowInnerGap - innerNudge - markerOffset;

      switch (screenCategory) {
         case 2, 6: {
            arrowWidth  = 21;
            arrowHeight = 12;
            break;
         }
         case 3: {
            arrowWidth  = 21;
            arrowHeight = 12;
            break;
         }
         case 4, 5, 11, 12: {
            arrowWidth  = 27;
            arrowHeight = 18;
            break;
         }
         case 7, 8, 9, 14, 15, 16: {
            arrowWidth  = 41;
            arrowHeight = 27;
            break;
         }
         case 10, 13, 17, 18: {
            arrowWidth  = 54;
            arrowHeight = 36;
            break;
         }
         default: {
            arrowWidth  = 13;
            arrowHeight = 8;
            break;
         }
      }

      // Centers the arrow in the side column and the play area: 242 + (32 - 13) / 2 = 251 and 40 +
      // (270 - 8) / 2 = 171 at 480x320.
      arrowX = sideX + (sideWidth - arrowWidth) / 2;
      arrowY = areaTop + (areaHeight - arrowHeight) / 2;

      // Slider sizes. sliderEdge and sliderDrop are locals used only for the offsets after this
      // switch.
      switch (screenCategory) {
         case 2, 6: {
            sliderWidth     = 82;
            sliderThickness = 198;
            sliderLength    = 68;
            sliderEdge      = 14;
            sliderDrop      = 15;
            break;
         }
         case 3: {
            sliderWidth     = 106;
            sliderThickness = 227;
            sliderLength    = 74;
            sliderEdge      = 21;
            sliderDrop      = 20;
            break;
         }
         case 4, 11: {
            sliderWidth     = 122;
            sliderThickness = 292;
            sliderLength    = 93;
            sliderEdge      = 21;
            sliderDrop      = 22;
            break;
         }
         case 5, 12: {
            sliderWidth     = 126;
            sliderThickness = 306;
            sliderLength    = 93;
            sliderEdge      = 21;
            sliderDrop      = 22;
            break;
         }
         case 7, 8, 9, 14, 15, 16: {
            sliderWidth     = 188;
            sliderThickness = 456;
            sliderLength    = 138;
            sliderEdge      = 29;
            sliderDrop      = 29;
            break;
         }
         case 10, 17: {
            sliderWidth     = 262;
            sliderThickness = 600;
            sliderLength    = 186;
            sliderEdge      = 40;
            sliderDrop      = 44;
            break;
         }
         case 13, 18: {
            sliderWidth     = 262;
            sliderThickness = 658;
            sliderLength    = 186;
            sliderEdge      = 42;
            sliderDrop      = 51;
            break;
         }
         default: {
            sliderWidth     = 51;
            sliderThickness = 135;
            sliderLength    = 47;
            sliderEdge      = 9;
            sliderDrop      = 10;
            break;
         }
      }

      // These can be negative: at 480x320 sliderX is (32 - 51 - 1) / 2 = -10 and sliderY is 4 - 10
      // = -6.
      sliderX          = (pointStep - sliderWidth - 1) / 2;
      sliderY          = dieInset - sliderDrop;
      // At 480x320 sliderInset is 9 - 1 = 8, sliderOffset is 9 - 4 = 5 and sliderCenter is (41 -
      // 47) / 2 = -3.
      sliderInset      = sliderEdge - outerNudge;
      sliderOffset     = sliderEdge - innerNudge;
      sliderCenter     = (pipSize - sliderLength) / 2;

      // Menu, button and separator sizes. The dialog and list positions below are built from these
      // plus markerSize and markerBase.
      switch (screenCategory) {
         case 2, 6: {
            menuItemWidth     = 30;
            menuItemHeight     = 22;
            menuSpacing       = 24;
            menuInset = 18;
            buttonWidth       = 60;
            buttonGap         = 15;
            buttonPanelWidth  = 60;
            buttonPanelHeight = 26;
            paddingLarge      = 18;
            separatorGap      = 20;
            separatorHeight   = 3;
            break;
         }
         case 3: {
            menuItemWidth     = 34;
            menuItemHeight     = 25;
            menuSpacing       = 27;
            menuInset = 20;
            buttonWidth       = 68;
            buttonGap         = 16;
            buttonPanelWidth  = 68;
            buttonPanelHeight = 29;
            paddingLarge      = 20;
            separatorGap      = 15;
            separatorHeight   = 8;
            break;
         }
         case 4, 5, 11, 12: {
            menuItemWidth     = 45;
            menuItemHeight     = 33;
            menuSpacing       = 36;
            menuInset = 27;
            buttonWidth       = 90;
            buttonGap         = 23;
            buttonPanelWidth  = 90;
            buttonPanelHeight = 39;
            paddingLarge      = 27;
            separatorGap      = 30;
            separatorHeight   = 5;
            break;
         }
         case 7, 8, 9, 14, 15, 16: {
            menuItemWidth     = 67;
            menuItemHeight     = 49;
            menuSpacing       = 54;
            menuInset = 40;
            buttonWidth       = 135;
            buttonGap         = 34;
            buttonPanelWidth  = 135;
            buttonPanelHeight = 58;
            paddingLarge      = 40;
            separatorGap      = 45;
            separatorHeight   = 7;
            break;
         }
         case 10, 17: {
            menuItemWidth     = 80;
            menuItemHeight     = 64;
            menuSpacing       = 80;
            menuInset = 64;
            buttonWidth       = 156;
            buttonGap         = 36;
            buttonPanelWidth  = 132;
            buttonPanelHeight = 72;
            paddingLarge      = 44;
            separatorGap      = 36;
            separatorHeight   = 8;
            break;
         }
         case 13, 18: {
            menuItemWidth     = 99;
            menuItemHeight     = 72;
            menuSpacing       = 72;
            menuInset = 54;
            buttonWidth       = 180;
            buttonGap         = 30;
            buttonPanelWidth  = 180;
            buttonPanelHeight = 78;
            paddingLarge      = 54;
            separatorGap      = 60;
            separatorHeight   = 10;
            break;
         }
         default: {
            menuItemWidth     = 20;
            menuItemHeight     = 16;
            menuSpacing       = 20;
            menuInset = 16;
            buttonWidth       = 39;
            buttonGap         = 8;
            buttonPanelWidth  = 50;
            buttonPanelHeight = 20;
            paddingLarge      = 15;
            separatorGap      = 17;
            separatorHeight   = 0;
            break;
         }
      }

      // (25 - 47) / 2 = -11 at 480x320.
      menuX        = (markerSize - sliderLength) / 2;
      // One marker plus five buttons: 25 + 5 * 39 = 220 at 480x320.
      int buttonRowWidth = markerSize + buttonWidth * 5;
      // 4 * 15 + 220 = 280 at 480x320, and category 1 adds 20 more for 300.
      dialogWidth  = paddingLarge * 4 + buttonRowWidth;
      if (screenCategory == 1)
         dialogWidth += 20;
      // At 480x320 this is 30 + 20 + 8 + (17 + 20 + 8 + 25) * 2 + 0 * 2 + 17 + 8 + 50 = 273. It equals
      // listEndY plus markerBase, separatorHeight, separatorGap, buttonGap, buttonPanelWidth and
      // paddingLarge (158 + 25 + 0 + 17 + 8 + 50 + 15 = 273). A term changed here needs the same
      // change in the list positions below.
      dialogHeight = paddingLarge * 2 + menuItemWidth + buttonGap
                   + (separatorGap + menuSpacing + buttonGap + markerBase) * 2
                   + separatorHeight * 2 + separatorGap + buttonGap + buttonPanelWidth;
      // Centers the dialog: (480 - 300) / 2 = 90 and (320 - 273) / 2 = 23 at 480x320.
      dialogX      = (designWidth - dialogWidth) / 2;
      dialogY      = (designHeight - dialogHeight) / 2;
      dialogPad    = paddingLarge;
      // Width inside the padding on both sides, 300 - 30 = 270 at 480x320. The two inner widths
      // match because both pads copy paddingLarge.
      dialogInnerWidth  = dialogWidth - dialogPad * 2;
      dialogPadRight  = paddingLarge;
      dialogInnerRight = dialogWidth - dialogPadRight * 2;
      // Centers the button row in the dialog, so category 1's extra 20 splits evenly: (300 - 220)
      // / 2 = 40.
      listOffset     = (dialogWidth - buttonRowWidth) / 2;
      listLeft         = listOffset;
      // At 480x320 listTop is 15 + 8 = 23, listBottom is 23 + 20 + 17 = 60, listGroupY is 60 + 20
      // + 8 = 88 and listLastY is 88 + 25 + 17 + 0 = 130.
      listTop         = paddingLarge + buttonGap;
      listBottom        = listTop + menuItemWidth + separatorGap;
      listGroupY       = listBottom + menuSpacing + buttonGap;
      listLastY        = listGroupY + markerBase + separatorGap + separatorHeight;
      listEndY         = listLastY + menuSpacing + buttonGap;
      // 273 - 15 - 50 + 3 = 211 at 480x320.
      listHeightAdj          = dialogHeight - paddingLarge - buttonPanelWidth + 3;
      // Mirrors listLeft inside the dialog's right padding: 300 - 15 - 40 = 245 at 480x320.
      listRight         = dialogWidth - paddingLarge - listLeft;

      // These are 480x320 sizes. They are rounded by fontMultiplier below, and the doubled
      // categories double them again after that rounding. So offerColumnInset 11 in category 6 becomes 17
      // and then 34, not 33.
      marginH = 15;
      marginV = 15;
      buttonHeight  = 40;
      panelHeaderHeight  = 8;
      offerColumnInset    = 11;
      buttonTextSize = 19;
      panelRowHeight = 20;
      abortColumnInset  = 16;
      panelButtonGap  = 3;
      lineOffset = -7;
      resultColumnInset  = 13;
      offerLabelWidth = 119;
      resultLabelWidth = 158;
      resultButtonWidth = 105;
      resultExtraButtonWidth = 75;
      panelFooterHeight  = 15;
      baseSize = 110;
      rowTextSize = 17;

      // Doubled categories share their partner's multiplier, so 17 uses 3.0 like 10; after
      // doubling, its text sizes are about six times the 480x320 base.
      switch (screenCategory) {
         case 2, 3, 6 -> fontMultiplier = 1.5f;

         case 4, 5, 11, 12 -> fontMultiplier = 2.0f;

         case 7, 8, 9, 10, 14, 15, 16, 17 -> fontMultiplier = 3.0f;

         case 13, 18 -> fontMultiplier = 4.0f;

         // Category 1 and any unlisted index keep base sizes, with a shorter resultButtonWidth of 95.
         default -> {
            resultButtonWidth = 95;
            fontMultiplier = 1.0f;
         }
      }

      // Each value is rounded right after its own multiply: at 1.5, buttonTextSize 19 gives 28.5,
      // which rounds to 29.
      marginH = scaleDimension(marginH, fontMultiplier);
      marginV = scaleDimension(marginV, fontMultiplier);
      buttonHeight  = scaleDimension(buttonHeight, fontMultiplier);
      panelHeaderHeight  = scaleDimension(panelHeaderHeight, fontMultiplier);
      offerColumnInset    = scaleDimension(offerColumnInset, fontMultiplier);
      buttonTextSize = scaleDimension(buttonTextSize, fontMultiplier);
      panelRowHeight = scaleDimension(panelRowHeight, fontMultiplier);
      abortColumnInset  = scaleDimension(abortColumnInset, fontMultiplier);
      panelButtonGap  = scaleDimension(panelButtonGap, fontMultiplier);
      // lineOffset is negative, and Math.round moves negative halves toward zero: -7 at 1.5 is
      // -10.5 and becomes -10.
      lineOffset = scaleDimension(lineOffset, fontMultiplier);
      resultColumnInset  = scaleDimension(resultColumnInset, fontMultiplier);
      offerLabelWidth = scaleDimension(offerLabelWidth, fontMultiplier);
      resultLabelWidth = scaleDimension(resultLabelWidth, fontMultiplier);
      resultButtonWidth = scaleDimension(resultButtonWidth, fontMultiplier);
      resultExtraButtonWidth = scaleDimension(resultExtraButtonWidth, fontMultiplier);
      panelFooterHeight  = scaleDimension(panelFooterHeight, fontMultiplier);
      baseSize = scaleDimension(baseSize, fontMultiplier);
      rowTextSize = scaleDimension(rowTextSize, fontMultiplier);

      // Tray sizes. Categories 10 and 17 reuse the values of 7 and 8.
      switch (screenCategory) {
         case 2, 6: {
            trayPadX        = 47;
            trayPadY        = 47;
            trayBodyWidth       = 233;
            trayBodyHeight = 61;
            trayNotch       = 28;
            trayNotchWidth       = 34;
            traySpacing    = 23;
            break;
         }
         case 3: {
            trayPadX        = 50;
            trayPadY        = 50;
            trayBodyWidth       = 250;
            trayBodyHeight = 65;
            trayNotch       = 30;
            trayNotchWidth       = 36;
            traySpacing    = 25;
            break;
         }
         case 4, 5, 11, 12: {
            trayPadX        = 70;
            trayPadY        = 70;
            trayBodyWidth       = 350;
            trayBodyHeight = 91;
            trayNotch       = 42;
            trayNotchWidth       = 50;
            traySpacing    = 35;
            break;
         }
         case 7, 8, 9, 14, 15, 16: {
            trayPadX        = 105;
            trayPadY        = 105;
            trayBodyWidth       = 525;
            trayBodyHeight = 136;
            trayNotch       = 63;
            trayNotchWidth       = 74;
            traySpacing    = 52;
            break;
         }
         case 10, 17: {
            trayPadX        = 105;
            trayPadY        = 105;
            trayBodyWidth       = 525;
            trayBodyHeight = 136;
            trayNotch       = 63;
            trayNotchWidth       = 74;
            traySpacing    = 52;
            break;
         }
         case 13, 18: {
            trayPadX        = 140;
            trayPadY        = 140;
            trayBodyWidth       = 700;
            trayBodyHeight = 182;
            trayNotch       = 84;
            trayNotchWidth       = 100;
            traySpacing    = 70;
            break;
         }
         default: {
            trayPadX        = 33;
            trayPadY        = 33;
            trayBodyWidth       = 167;
            trayBodyHeight = 44;
            trayNotch       = 20;
            trayNotchWidth       = 24;
            traySpacing    = 17;
            break;
         }
      }

      // Items are laid out in two columns, so this is the number of rows
      mainMenuRows          = (BgMain.MAIN_MENU_SIZE + 1) / 2;
      // Copies of the menu item sizes. headerInset is added to both panel heights and, after them,
      // to trayPadY.
      headerInset       = menuItemWidth;
      headerInsetY       = menuItemHeight;
      // Two pads, two body columns and the notch between them: 66 + 334 + 24 = 424 at 480x320.
      trayTotalWidth          = 2 * trayPadX + 2 * trayBodyWidth + trayNotchWidth;
      // Pads, the rows, the gaps between rows and the header. With three rows at 480x320 this
      // would be 66 + 132 + 34 + 20 = 252. With zero rows the gap term subtracts one traySpacing.
      totalHeight         = 2 * trayPadY + mainMenuRows * trayBodyHeight + (mainMenuRows - 1) * traySpacing + headerInset;
      // (n + 1) / 2 rounds up like mainMenuRows, so 5 items make 3 rows.
      advancedMenuRows      = (BgMain.ADVANCED_MENU_SIZE + 1) / 2;
      // Built like totalHeight, but the label band below is added only to totalHeight.
      totalHeightAlt       = 2 * trayPadY + advancedMenuRows * trayBodyHeight + (advancedMenuRows - 1) * traySpacing + headerInset;
      // Defaults to buttonSize: 15 at 480x320 and 60 for category 17.
      labelHeight           = buttonSize;
      labelInset            = buttonInset;
      // Only category 10 overrides, so category 17 keeps 60, which becomes 120 after doubling,
      // although it shares category 10's layout.
      if (screenCategory == 10) {
         labelHeight = 41;
         labelInset  = 35;
      }

      // The label band is 1.4 times labelHeight, rounded: 18 gives 25.2, so 25, at 800x480.
      totalHeight += scaleDimension(labelHeight, 1.4f);
      // Subtracts the same rounded band, so labelBottom is the height before the band less 15.
      labelBottom     = totalHeight - scaleDimension(labelHeight, 1.4f) - 15;
      // Centers the tray panel on the design: (480 - 424) / 2 = 28 at 480x320.
      panelOffsetX      = (designWidth - trayTotalWidth) / 2;
      panelOffsetY      = (designHeight - totalHeight) / 2;
      // Uses the advanced menu height, which has no label band.
      panelOffsetY2 = (designHeight - totalHeightAlt) / 2;
      // Must stay after the totals above: they already count headerInset once, and moving this
      // earlier would count it twice. At 480x320 trayPadY becomes 33 + 20 = 53.
      trayPadY += headerInset;

      // The multiply runs before the divide: at 480x320, (53 - 14) * 9 = 351, 351 / 20 = 17, and
      // 17 + 14 - 20 / 2 = 21.
      contentOffsetY      = (trayPadY - 14) * 9 / 20 + 14 - headerInset / 2;

      // Base hint and card spacing at 480x320, scaled next by the same fontMultiplier as the panel
      // sizes.
      hintX   = 20;
      hintY  = 16;
      hintGap = 17;
      hintLine = 22;
      hintSpan = 17;
      hintMarginTop = 44;
      hintMarginBottom = 20;
      margin = 16;
      separator = 44;

      hintY       = scaleDimension(hintY, fontMultiplier);
      hintX         = scaleDimension(hintX, fontMultiplier);
      hintGap       = scaleDimension(hintGap, fontMultiplier);
      hintLine      = scaleDimension(hintLine, fontMultiplier);
      hintSpan     = scaleDimension(hintSpan, fontMultiplier);
      // Locals, so they reach the card only through cardHeaderY and cardContentY, and are doubled
      // only as part of those.
      int innerOffset    = scaleDimension(18, fontMultiplier);
      int preferredInset = scaleDimension(27, fontMultiplier);
      margin  = scaleDimension(margin, fontMultiplier);
      separator = scaleDimension(separator, fontMultiplier);
      hintMarginTop = scaleDimension(hintMarginTop, fontMultiplier);
      hintMarginBottom  = scaleDimension(hintMarginBottom, fontMultiplier);

      // Taken from trayTotalWidth before doubling, so the card and the tray panel stay the same
      // width in every category.
      cardWidth   = trayTotalWidth;
      // Only margin is scaled; the 10 is added as is, so at fontMultiplier 3 a margin of 48 gives
      // 58.
      cardPad       = margin + 10;
      // At 480x320 cardInner is 424 - 52 = 372, cardTitleY is 16 + 85 = 101, cardBodyY is 26 + 101
      // + 10 = 137 and cardFooterGap is 424 - 16 - 137 = 271.
      cardInner = cardWidth - 2 * cardPad;
      cardTitleY   = margin + scaleDimension(85, fontMultiplier);
      cardBodyY     = cardPad + cardTitleY + scaleDimension(10, fontMultiplier);
      cardFooterGap = cardWidth - margin - cardBodyY;
      cardTop        = margin + scaleDimension(5, fontMultiplier);
      // The two separator / 2 terms cancel, so this is cardTop + hintX + innerOffset: 21 + 20 + 18
      // = 59 at 480x320.
      cardHeaderY    = cardTop + hintX + innerOffset + separator / 2 - separator / 2;
      // 59 + 44 + 27 = 130 at 480x320.
      cardContentY  = cardHeaderY + separator + preferredInset;
      // 130 + 44 + 44 + 16 + 22 = 256 at 480x320, so cardY is (320 - 256) / 2 = 32.
      cardHeight   = cardContentY + hintLine * 2 + hintMarginTop + margin + scaleDimension(22, fontMultiplier);
      // Centers the card: (480 - 424) / 2 = 28 at 480x320.
      cardX      = (designWidth - cardWidth) / 2;
      cardY      = (designHeight - cardHeight) / 2;

      contentMargin     = margin;
      // Two equal columns in the card less both margins and a scaled 10-pixel gap: (424 - 32 - 10)
      // / 2 = 191 at 480x320. contentRight is then 424 - 16 - 191 = 217.
      contentHalf       = (cardWidth - 2 * contentMargin - scaleDimension(10, fontMultiplier)) / 2;
      contentRight      = cardWidth - contentMargin - contentHalf;
      // 256 - 16 - 44 = 196 at 480x320.
      contentBottom         = cardHeight - margin - hintMarginTop;

      // Layout resources
      switch (screenCategory) {
         // Each case sets all eighteen ids, so none is left at 0 whichever category is chosen.
         case 2, 6 -> {
            arrowDrawable           = R.drawable.m_arrow;
            arrowButtonDrawable           = R.drawable.m_arrow_button;
            bearoffDrawable          = R.drawable.m_bearoff;
            bearoffGlowDrawable      = R.drawable.m_bearoff_glow;
            bigButtonDrawable        = R.drawable.m_big_button;
            boardWoodDrawable        = R.drawable.m_board_wood;
            boardWoodRDrawable       = R.drawable.m_board_wood_r;
            buttonGlowDrawable        = R.drawable.m_button_glow;
            checkerDrawable          = R.drawable.m_checker;
            cubeGlowDrawable       = R.drawable.m_cube_glow;
            diceDrawable             = R.drawable.m_dice;
            doublingCubeDrawable  = R.drawable.m_doubling_cube;
            meterDrawable            = R.drawable.m_meter;
            pieceGlowDrawable    = R.drawable.m_piece_glow;
            pointGlowDrawable      = R.drawable.m_point_glow;
            popupBackgroundDrawable          = R.drawable.m_popup_background;
            smallButtonDrawable          = R.drawable.m_small_button;
            splashDrawable           = R.drawable.m_splash;
         }

         // Category 3 mixes sets: the arrow comes from the m_ set, the button glow and popup from
         // the l_ set, and the rest from l_600.
         case 3 -> {
            arrowDrawable           = R.drawable.m_arrow;
            arrowButtonDrawable           = R.drawable.l_600_arrow_button;
            bearoffDrawable          = R.drawable.l_600_bearoff;
            bearoffGlowDrawable      = R.drawable.l_600_bearoff_glow;
            bigButtonDrawable        = R.drawable.l_600_big_button;
            boardWoodDrawable        = R.drawable.l_600_board_wood;
            boardWoodRDrawable       = R.drawable.l_600_board_wood_r;
            buttonGlowDrawable        = R.drawable.l_button_glow;
            checkerDrawable          = R.drawable.l_600_checker;
            cubeGlowDrawable       = R.drawable.l_600_cube_glow;
            diceDrawable             = R.drawable.l_600_dice;
            doublingCubeDrawable  = R.drawable.l_600_doubling_cube;
            meterDrawable            = R.drawable.l_600_meter;
            pieceGlowDrawable   = R.drawable.l_600_piece_glow;
            pointGlowDrawable  = R.drawable.l_600_point_glow;
            popupBackgroundDrawable         = R.drawable.l_popup_background;
            smallButtonDrawable          = R.drawable.l_600_small_button;
            splashDrawable  = R.drawable.l_600_splash;
         }

         case 11, 4 -> {
            arrowDrawable = R.drawable.l_arrow;
            arrowButtonDrawable = R.drawable.l_arrow_button;
            bearoffDrawable = R.drawable.l_720_bearoff;
            bearoffGlowDrawable = R.drawable.l_720_bearoff_glow;
            bigButtonDrawable = R.drawable.l_big_button;
            boardWoodDrawable = R.drawable.l_720_board_wood;
            boardWoodRDrawable = R.drawable.l_720_board_wood_r;
            buttonGlowDrawable = R.drawable.l_button_glow;
            checkerDrawable = R.drawable.l_720_checker;
            cubeGlowDrawable = R.drawable.l_cube_glow;
            diceDrawable = R.drawable.l_dice;
            doublingCubeDrawable = R.drawable.l_doubling_cube;
            meterDrawable = R.drawable.l_meter;
            pieceGlowDrawable = R.drawable.l_720_piece_glow;
            pointGlowDrawable = R.drawable.l_720_point_glow;
            popupBackgroundDrawable = R.drawable.l_popup_background;
            smallButtonDrawable = R.drawable.l_small_button;
            splashDrawable = R.drawable.l_720_splash;
         }

         case 5, 12 -> {
            arrowDrawable = R.drawable.l_arrow;
            arrowButtonDrawable = R.drawable.l_arrow_button;
            bearoffDrawable = R.drawable.l_bearoff;
            bearoffGlowDrawable = R.drawable.l_bearoff_glow;
            bigButtonDrawable = R.drawable.l_big_button;
            boardWoodDrawable = R.drawable.l_board_wood;
            boardWoodRDrawable = R.drawable.l_board_wood_r;
            buttonGlowDrawable = R.drawable.l_button_glow;
            checkerDrawable = R.drawable.l_checker;
            cubeGlowDrawable = R.drawable.l_cube_glow;
            diceDrawable = R.drawable.l_dice;
            doublingCubeDrawable = R.drawable.l_doubling_cube;
            meterDrawable = R.drawable.l_meter;
            pieceGlowDrawable = R.drawable.l_piece_glow;
            pointGlowDrawable = R.drawable.l_point_glow;
            popupBackgroundDrawable = R.drawable.l_popup_background;
            smallButtonDrawable = R.drawable.l_small_button;
            splashDrawable = R.drawable.l_splash;
         }

         case 7, 8, 9, 14, 15, 16 -> {
            arrowDrawable = R.drawable.xl_arrow;
            arrowButtonDrawable = R.drawable.xl_arrow_button;
            bearoffDrawable = R.drawable.xl_bearoff;
            bearoffGlowDrawable = R.drawable.xl_bearoff_glow;
            bigButtonDrawable = R.drawable.xl_big_button;
            boardWoodDrawable = R.drawable.xl_board_wood;
            boardWoodRDrawable = R.drawable.xl_board_wood_r;
            buttonGlowDrawable = R.drawable.xl_button_glow;
            checkerDrawable = R.drawable.xl_checker;
            cubeGlowDrawable = R.drawable.xl_cube_glow;
            diceDrawable = R.drawable.xl_dice;
            doublingCubeDrawable = R.drawable.xl_doubling_cube;
            meterDrawable = R.drawable.xl_meter;
            pieceGlowDrawable = R.drawable.xl_piece_glow;
            pointGlowDrawable = R.drawable.xl_point_glow;
            popupBackgroundDrawable = R.drawable.xl_popup_background;
            smallButtonDrawable = R.drawable.xl_small_button;
            splashDrawable = R.drawable.xl_splash;
            // Swaps five ids: 8 and 15 take the xl_1080 set, 7 and 14 the xl_1080s set, and 9 and
            // 16 keep the plain xl ids.
            if (screenCategory == 8 || screenCategory == 15) {
               arrowButtonDrawable      = R.drawable.xl_1080_arrow_button;
               boardWoodDrawable        = R.drawable.xl_1080_board_wood;
               boardWoodRDrawable       = R.drawable.xl_1080_board_wood_r;
               smallButtonDrawable      = R.drawable.xl_1080_small_button;
               splashDrawable  = R.drawable.xl_1080_splash;
            } else if (screenCategory == 7 || screenCategory == 14) {
               arrowButtonDrawable      = R.drawable.xl_1080s_arrow_button;
               boardWoodDrawable        = R.drawable.xl_1080s_board_wood;
               boardWoodRDrawable       = R.drawable.xl_1080s_board_wood_r;
               smallButtonDrawable      = R.drawable.xl_1080s_small_button;
               splashDrawable  = R.drawable.xl_1080s_splash;
            }
         }

         case 10, 17 -> {
            arrowDrawable = R.drawable.xl_1536_arrow;
            arrowButtonDrawable = R.drawable.xl_1536_arrow_button;
            bearoffDrawable = R.drawable.xl_1536_bearoff;
            bearoffGlowDrawable = R.drawable.xl_1536_bearoff_glow;
            bigButtonDrawable = R.drawable.xl_1536_big_button;
            boardWoodDrawable = R.drawable.xl_1536_board_wood;
            boardWoodRDrawable = R.drawable.xl_1536_board_wood_r;
            buttonGlowDrawable = R.drawable.xl_1536_button_glow;
            checkerDrawable = R.drawable.xl_1536_checker;
            cubeGlowDrawable = R.drawable.xl_1536_cube_glow;
            diceDrawable = R.drawable.xl_1536_dice;
            doublingCubeDrawable = R.drawable.xl_1536_doubling_cube;
            meterDrawable = R.drawable.xl_1536_meter;
            pieceGlowDrawable = R.drawable.xl_1536_piece_glow;
            pointGlowDrawable = R.drawable.xl_1536_point_glow;
            popupBackgroundDrawable = R.drawable.xl_popup_background;
            smallButtonDrawable = R.drawable.xl_1536_small_button;
            splashDrawable = R.drawable.xl_1536_splash;
         }

         case 13, 18 -> {
            arrowDrawable = R.drawable.xl_1536_arrow;
            arrowButtonDrawable = R.drawable.xlpc_arrow_button;
            bearoffDrawable = R.drawable.xlpc_bearoff;
            bearoffGlowDrawable = R.drawable.xlpc_bearoff_glow;
            bigButtonDrawable = R.drawable.xl_1536_big_button;
            boardWoodDrawable = R.drawable.xlpc_board_wood;
            boardWoodRDrawable = R.drawable.xlpc_board_wood_r;
            buttonGlowDrawable = R.drawable.xl_1536_button_glow;
            checkerDrawable = R.drawable.xlpc_checker;
            cubeGlowDrawable = R.drawable.xl_1536_cube_glow;
            diceDrawable = R.drawable.xl_1536_dice;
            doublingCubeDrawable = R.drawable.xl_1536_doubling_cube;
            meterDrawable = R.drawable.xl_1536_meter;
            pieceGlowDrawable = R.drawable.xlpc_piece_glow;
            pointGlowDrawable = R.drawable.xlpc_point_glow;
            popupBackgroundDrawable = R.drawable.xl_popup_background;
            smallButtonDrawable = R.drawable.xlpc_small_button;
            splashDrawable = R.drawable.xl_1536_splash;
         }

         default -> {
            arrowDrawable = R.drawable.s_arrow;
            arrowButtonDrawable = R.drawable.s_arrow_button;
            bearoffDrawable = R.drawable.s_bearoff;
            bearoffGlowDrawable = R.drawable.s_bearoff_glow;
            bigButtonDrawable = R.drawable.s_big_button;
            boardWoodDrawable = R.drawable.s_board_wood;
            boardWoodRDrawable = R.drawable.s_board_wood_r;
            buttonGlowDrawable = R.drawable.s_button_glow;
            checkerDrawable = R.drawable.s_checker;
            cubeGlowDrawable = R.drawable.s_cube_glow;
            diceDrawable = R.drawable.s_dice;
            doublingCubeDrawable = R.drawable.s_doubling_cube;
            meterDrawable = R.drawable.s_meter;
            pieceGlowDrawable = R.drawable.s_piece_glow;
            pointGlowDrawable = R.drawable.s_point_glow;
            popupBackgroundDrawable = R.drawable.s_popup_background;
            smallButtonDrawable = R.drawable.s_small_button;
            splashDrawable = R.drawable.s_splash;
         }
      }

      // These categories reuse the layout of a screen half their size and double it
      switch (screenCategory) {
         // Each doubled category reuses one layout: 6 uses 2, 11 uses 4, 12 uses 5, 14 uses 7, 15
         // uses 8, 16 uses 9, 17 uses 10 and 18 uses 13.
         case 11, 12, 14, 15, 16, 17, 18, 6 -> {
            doubleScale = true;
            scaleFactor = 2;
         }

         default -> {
            doubleScale = false;
            scaleFactor = 1;
         }
      }

      // All doubled categories get xl_popup_background. For 6, 11 and 12 this replaces the m_ and
      // l_ ids set above; 14 to 18 already had it.
      if (scaleFactor > 1) {
         switch (screenCategory) {
            case 6, 11, 12, 14, 15, 16, 17, 18 -> popupBackgroundDrawable = R.drawable.xl_popup_background;
         }
      }

      // Multiplies each listed measurement by scaleFactor. A new measurement needs its own line
      // here, or it stays at base scale in doubled categories. Drawable ids, sizeClass,
      // screenCategory and the locals are not in the list.
      if (doubleScale) {
         borderGap     = (int) (borderGap * scaleFactor);
         boardWidth   = (int) (boardWidth * scaleFactor);
         boardHeight  = (int) (boardHeight * scaleFactor);
         innerWidth       = (int) (innerWidth * scaleFactor);
         innerHeight      = (int) (innerHeight * scaleFactor);
         padding       = (int) (padding * scaleFactor);
         innerPadding  = (int) (innerPadding * scaleFactor);
         headerHeight  = (int) (headerHeight * scaleFactor);
         footerHeight  = (int) (footerHeight * scaleFactor);
         rowHeight     = (int) (rowHeight * scaleFactor);
         cellInset     = (int) (cellInset * scaleFactor);
         tileStep    = (int) (tileStep * scaleFactor);
         panelX          = (int) (panelX * scaleFactor);
         panelY         = (int) (panelY * scaleFactor);
         panelWidth       = (int) (panelWidth * scaleFactor);
         panelSpace  = (int) (panelSpace * scaleFactor);
         markerSize        = (int) (markerSize * scaleFactor);
         markerBase   = (int) (markerBase * scaleFactor);
         markerHeight         = (int) (markerHeight * scaleFactor);
         pipSize          = (int) (pipSize * scaleFactor);
         pipHeight       = (int) (pipHeight * scaleFactor);
         diceX         = (int) (diceX * scaleFactor);
         diceY         = (int) (diceY * scaleFactor);
         pipX          = (int) (pipX * scaleFactor);
         cubeCenterY       = (int) (cubeCenterY * scaleFactor);
         cubeLowerY         = (int) (cubeLowerY * scaleFactor);
         cubeUpperY         = (int) (cubeUpperY * scaleFactor);
         titleX         = (int) (titleX * scaleFactor);
         titleY = (int) (titleY * scaleFactor);
         titleWidth   = (int) (titleWidth * scaleFactor);
         titleSpace  = (int) (titleSpace * scaleFactor);
         chipSize        = (int) (chipSize * scaleFactor);
         tableWidth  = (int) (tableWidth * scaleFactor);
         tableY     = (int) (tableY * scaleFactor);
         tableHeight   = (int) (tableHeight * scaleFactor);
         tableGap = (int) (tableGap * scaleFactor);
         tableInnerHeight   = (int) (tableInnerHeight * scaleFactor);
         tableBorder = (int) (tableBorder * scaleFactor);
         dieSize       = (int) (dieSize * scaleFactor);
         leftBoundary         = (int) (leftBoundary * scaleFactor);
         rightBoundary    = (int) (rightBoundary * scaleFactor);
         midLine     = (int) (midLine * scaleFactor);
         topRowY        = (int) (topRowY * scaleFactor);
         bottomRowY   = (int) (bottomRowY * scaleFactor);
         dieMargin        = (int) (dieMargin * scaleFactor);
         pointStep        = (int) (pointStep * scaleFactor);
         dieAreaWidth    = (int) (dieAreaWidth * scaleFactor);
         dieInset      = (int) (dieInset * scaleFactor);
         // The remainders double too, so oddRemainder reads 0 or 2 in doubled categories.
         oddRemainder      = (int) (oddRemainder * scaleFactor);
         zeroRemainder = (int) (zeroRemainder * scaleFactor);
         fileRankSpan2   = (int) (fileRankSpan2 * scaleFactor);
         fileThickness2  = (int) (fileThickness2 * scaleFactor);
         fileSpacing2    = (int) (fileSpacing2 * scaleFactor);
         arrowX       = (int) (arrowX * scaleFactor);
         arrowY       = (int) (arrowY * scaleFactor);
         arrowWidth  = (int) (arrowWidth * scaleFactor);
         arrowHeight = (int) (arrowHeight * scaleFactor);
         sliderWidth   = (int) (sliderWidth * scaleFactor);
         sliderThickness  = (int) (sliderThickness * scaleFactor);
         sliderX    = (int) (sliderX * scaleFactor);
         sliderY    = (int) (sliderY * scaleFactor);
         viewWidth   = (int) (viewWidth * scaleFactor);
         viewHeight  = (int) (viewHeight * scaleFactor);
         sliderOffset = (int) (sliderOffset * scaleFactor);
         sliderInset = (int) (sliderInset * scaleFactor);
         sliderLength = (int) (sliderLength * scaleFactor);
         sliderCenter = (int) (sliderCenter * scaleFactor);
         boardTop  = (int) (boardTop * scaleFactor);
         markerSpacing = (int) (markerSpacing * scaleFactor);
         markerInset  = (int) (markerInset * scaleFactor);
         markerGap    = (int) (markerGap * scaleFactor);
         stepSquare   = (int) (stepSquare * scaleFactor);
         mirrorX      = (int) (mirrorX * scaleFactor);
         centerLeft   = (int) (centerLeft * scaleFactor);
         rightEdge    = (int) (rightEdge * scaleFactor);
         zeroOffset   = (int) (zeroOffset * scaleFactor);
         cellMargin   = (int) (cellMargin * scaleFactor);
         pointWidth   = (int) (pointWidth * scaleFactor);
         pointHeight  = (int) (pointHeight * scaleFactor);
         cellExtent   = (int) (cellExtent * scaleFactor);
         pointGap   = (int) (pointGap * scaleFactor);
         leftPanel        = (int) (leftPanel * scaleFactor);
         arrowLeftX  = (int) (arrowLeftX * scaleFactor);
         arrowRightX = (int) (arrowRightX * scaleFactor);
         arrowLeftInner   = (int) (arrowLeftInner * scaleFactor);
         arrowRightInner  = (int) (arrowRightInner * scaleFactor);
         centerY      = (int) (centerY * scaleFactor);
         cellWidth  = (int) (cellWidth * scaleFactor);
         cellHeight    = (int) (cellHeight * scaleFactor);
         stripWidth   = (int) (stripWidth * scaleFactor);
         stripHeight  = (int) (stripHeight * scaleFactor);
         discWidth    = (int) (discWidth * scaleFactor);
         discHeight   = (int) (discHeight * scaleFactor);
         barOffset    = (int) (barOffset * scaleFactor);
         topPadding   = (int) (topPadding * scaleFactor);
         barLength    = (int) (barLength * scaleFactor);
         bottomPadding = (int) (bottomPadding * scaleFactor);
         barThickness = (int) (barThickness * scaleFactor);
         barCenter      = (int) (barCenter * scaleFactor);
         labelX    = (int) (labelX * scaleFactor);
         barRemain      = (int) (barRemain * scaleFactor);
         labelY    = (int) (labelY * scaleFactor);
         labelSize   = (int) (labelSize * scaleFactor);
         secondBarCenter     = (int) (secondBarCenter * scaleFactor);
         secondBarRemain    = (int) (secondBarRemain * scaleFactor);
         trackLength    = (int) (trackLength * scaleFactor);
         innerTop      = (int) (innerTop * scaleFactor);
         trackThickness    = (int) (trackThickness * scaleFactor);
         innerBottom      = (int) (innerBottom * scaleFactor);
         stripTotal         = (int) (stripTotal * scaleFactor);
         stripOffset      = (int) (stripOffset * scaleFactor);
         innerStart       = (int) (innerStart * scaleFactor);
         edgeInset      = (int) (edgeInset * scaleFactor);
         innerHalf         = (int) (innerHalf * scaleFactor);
         edgeStep      = (int) (edgeStep * scaleFactor);
         innerMid            = (int) (innerMid * scaleFactor);
         contentX = (int) (contentX * scaleFactor);
         sliderTrack  = (int) (sliderTrack * scaleFactor);
         contentWidth   = (int) (contentWidth * scaleFactor);
         buttonSize   = (int) (buttonSize * scaleFactor);
         buttonInset  = (int) (buttonInset * scaleFactor);
         contentOriginX  = (int) (contentOriginX * scaleFactor);
         panelHeight  = (int) (panelHeight * scaleFactor);
         contentSpan = (int) (contentSpan * scaleFactor);
         iconSize = (int) (iconSize * scaleFactor);
         iconPad = (int) (iconPad * scaleFactor);
         dialogX         = (int) (dialogX * scaleFactor);
         dialogY         = (int) (dialogY * scaleFactor);
         dialogWidth        = (int) (dialogWidth * scaleFactor);
         dialogHeight       = (int) (dialogHeight * scaleFactor);
         menuItemWidth     = (int) (menuItemWidth * scaleFactor);
         menuItemHeight    = (int) (menuItemHeight * scaleFactor);
         menuSpacing       = (int) (menuSpacing * scaleFactor);
         menuInset         = (int) (menuInset * scaleFactor);
         buttonWidth       = (int) (buttonWidth * scaleFactor);
         buttonGap         = (int) (buttonGap * scaleFactor);
         buttonPanelWidth  = (int) (buttonPanelWidth * scaleFactor);
         buttonPanelHeight = (int) (buttonPanelHeight * scaleFactor);
         paddingLarge      = (int) (paddingLarge * scaleFactor);
         separatorGap      = (int) (separatorGap * scaleFactor);
         separatorHeight   = (int) (separatorHeight * scaleFactor);
         dialogPad         = (int) (dialogPad * scaleFactor);
         listTop           = (int) (listTop * scaleFactor);
         dialogInnerWidth  = (int) (dialogInnerWidth * scaleFactor);
         listLeft          = (int) (listLeft * scaleFactor);
         listBottom        = (int) (listBottom * scaleFactor);
         listRight = (int) (listRight * scaleFactor);
         listLastY         = (int) (listLastY * scaleFactor);
         dialogPadRight    = (int) (dialogPadRight * scaleFactor);
         listHeightAdj     = (int) (listHeightAdj * scaleFactor);
         dialogInnerRight  = (int) (dialogInnerRight * scaleFactor);
         listOffset        = (int) (listOffset * scaleFactor);
         listGroupY        = (int) (listGroupY * scaleFactor);
         listEndY          = (int) (listEndY * scaleFactor);
         menuX             = (int) (menuX * scaleFactor);
         marginH      = (int) (marginH * scaleFactor);
         marginV   = (int) (marginV * scaleFactor);
         buttonHeight           = (int) (buttonHeight * scaleFactor);
         panelHeaderHeight           = (int) (panelHeaderHeight * scaleFactor);
         offerColumnInset             = (int) (offerColumnInset * scaleFactor);
         buttonTextSize          = (int) (buttonTextSize * scaleFactor);
         panelRowHeight          = (int) (panelRowHeight * scaleFactor);
         abortColumnInset           = (int) (abortColumnInset * scaleFactor);
         panelButtonGap           = (int) (panelButtonGap * scaleFactor);
         lineOffset       = (int) (lineOffset * scaleFactor);
         resultColumnInset            = (int) (resultColumnInset * scaleFactor);
         offerLabelWidth          = (int) (offerLabelWidth * scaleFactor);
         resultLabelWidth         = (int) (resultLabelWidth * scaleFactor);
         resultButtonWidth          = (int) (resultButtonWidth * scaleFactor);
         resultExtraButtonWidth            = (int) (resultExtraButtonWidth * scaleFactor);
         panelFooterHeight           = (int) (panelFooterHeight * scaleFactor);
         baseSize          = (int) (baseSize * scaleFactor);
         rowTextSize            = (int) (rowTextSize * scaleFactor);
         cardX         = (int) (cardX * scaleFactor);
         cardY         = (int) (cardY * scaleFactor);
         cardWidth         = (int) (cardWidth * scaleFactor);
         cardHeight         = (int) (cardHeight * scaleFactor);
         hintX            = (int) (hintX * scaleFactor);
         hintY            = (int) (hintY * scaleFactor);
         hintGap          = (int) (hintGap * scaleFactor);
         hintLine          = (int) (hintLine * scaleFactor);
         hintSpan   = (int) (hintSpan * scaleFactor);
         hintMarginTop            = (int) (hintMarginTop * scaleFactor);
         hintMarginBottom             = (int) (hintMarginBottom * scaleFactor);
         margin         = (int) (margin * scaleFactor);
         markerWidth       = (int) (markerWidth * scaleFactor);
         cardTop           = (int) (cardTop * scaleFactor);
         cardPad         = (int) (cardPad * scaleFactor);
         cardInner   = (int) (cardInner * scaleFactor);
         cardTitleY       = (int) (cardTitleY * scaleFactor);
         cardContentY     = (int) (cardContentY * scaleFactor);
         cardBodyY         = (int) (cardBodyY * scaleFactor);
         cardHeaderY         = (int) (cardHeaderY * scaleFactor);
         cardFooterGap   = (int) (cardFooterGap * scaleFactor);
         separator         = (int) (separator * scaleFactor);
         contentMargin         = (int) (contentMargin * scaleFactor);
         contentRight      = (int) (contentRight * scaleFactor);
         contentBottom           = (int) (contentBottom * scaleFactor);
         contentHalf       = (int) (contentHalf * scaleFactor);
         panelOffsetX         = (int) (panelOffsetX * scaleFactor);
         panelOffsetY         = (int) (panelOffsetY * scaleFactor);
         trayTotalWidth        = (int) (trayTotalWidth * scaleFactor);
         totalHeight         = (int) (totalHeight * scaleFactor);
         panelOffsetY2         = (int) (panelOffsetY2 * scaleFactor);
         totalHeightAlt          = (int) (totalHeightAlt * scaleFactor);
         trayPadX           = (int) (trayPadX * scaleFactor);
         trayPadY         = (int) (trayPadY * scaleFactor);
         trayBodyWidth         = (int) (trayBodyWidth * scaleFactor);
         trayBodyHeight         = (int) (trayBodyHeight * scaleFactor);
         trayNotchWidth         = (int) (trayNotchWidth * scaleFactor);
         traySpacing      = (int) (traySpacing * scaleFactor);
         trayNotch      = (int) (trayNotch * scaleFactor);
         contentOffsetY      = (int) (contentOffsetY * scaleFactor);
         headerInset            = (int) (headerInset * scaleFactor);
         headerInsetY         = (int) (headerInsetY * scaleFactor);
         labelBottom           = (int) (labelBottom * scaleFactor);
         labelHeight           = (int) (labelHeight * scaleFactor);
         labelInset            = (int) (labelInset * scaleFactor);
         // Doubled last. Every centering above used the base design size, so doubling dialogX,
         // cardX and the panel offsets matches centering on the doubled size whenever the base
         // difference is even.
         designWidth     = (int)(designWidth * scaleFactor);
         designHeight   = (int)(designHeight * scaleFactor);
         sideGap      = (int)(sideGap * scaleFactor);
      }

      // Uses the doubled design size. With fitToScreen set, a 2000x1200 screen in category 9 gets
      // min(2000 / 1920, 1200 / 1128), about 1.042.
      if (fitToScreen)
         fitScale = Math.min(width / (float) designWidth, height / (float) designHeight);
      else
         fitScale = 1;
      // The int cast applies before the division by 2. With fitScale 1, a 1920x1200 screen in
      // category 9 gets offsetY (1200 - 1128) / 2 = 36; a 320x240 screen falls to category 1 and
      // gets offsetX (320 - 480) / 2 = -80.
      offsetX = (int) (width - designWidth * fitScale) / 2;
      offsetY = (int) (height - designHeight * fitScale) / 2;
   }

   /**
    * Returns the highest index, 1 to 18, whose entry fits inside the screen on both the long and
    * the short side, whatever the orientation. It never returns 0.
    */
   public static int classifyScreen(int width, int height) {
      int rotatedWidth, rotatedHeight;
      int index;

      // rotatedWidth takes the short side and rotatedHeight the long side, so 1080x1920 and
      // 1920x1080 give the same index.
      if (width >= height) {
         rotatedWidth  = height;
         rotatedHeight = width;
      }
      else {
         rotatedWidth  = width;
         rotatedHeight = height;
      }

      // Screens slightly shorter than 800 or 1600 on the long side count as the full size
      if (rotatedWidth == 480 && rotatedHeight >= 790 && rotatedHeight < 800)
         rotatedHeight = 800;
      // A 960x1590 screen becomes 960x1600 and matches entry 6 (1600x960); without this it would
      // fall to entry 5 (1280x752).
      if (rotatedWidth == 960 && rotatedHeight >= 1580 && rotatedHeight < 1600)
         rotatedHeight = 1600;

      // Scans from the last entry down and stops at the first fit. At 1920x1080, entry 9 fails on
      // 1080 < 1128 and entry 8 matches; at 2560x1600, entry 13 fails on 1600 < 1688 and entry 12
      // matches.
      index = screenSizes.length - 1;
      while (index > 0) {
         if (rotatedHeight >= screenSizes[index][0] && rotatedWidth >= screenSizes[index][1])
            break;
         index--;
      }
      // Screens smaller than every reference size use the smallest one
      if (index == 0)
         index = 1;

      return index;
   }

   /**
    * Tells whether reference entry sizeIndex covers at least 95% of the screen on both sides, in
    * either orientation. sizeIndex is used directly as an index, so it must be 0 to 18 or the
    * array access throws. Each 95% figure is rounded to the nearest pixel. A 1920x1080 screen
    * needs 1824x1026, so entry 8 (1920x1080) passes and entry 7 (1794x1080) does not. Entry 0
    * passes only a 0x0 screen.
    */
   public static boolean fitsScreen(int sizeIndex, int width, int height) {
      int rotatedWidth, rotatedHeight, scalingThreshold, downScale;

      // The same orientation step as classifyScreen, with a strict test; a square screen takes the
      // else branch, which gives the same sides.
      if (height < width) {
         rotatedWidth = height;
         rotatedHeight = width;
      }
      else {
         rotatedWidth = width;
         rotatedHeight = height;
      }

      // The reference size must be at least 95% of the screen size
      scalingThreshold  = (int) (rotatedHeight * 0.95f + 0.5f);
      // 95% of each side, rounded to the nearest pixel. The comparison below uses >=, so an exact
      // match passes.
      downScale = (int) (rotatedWidth * 0.95f + 0.5f);

      // No 790 to 799 adjustment is made here, but the margin covers that range: a 792x480 screen
      // needs 752x456, which entry 2 (800x480) meets.
      return screenSizes[sizeIndex][0] >= scalingThreshold
          && screenSizes[sizeIndex][1] >= downScale;
   }

   /**
    * Each value is rounded on its own, so a sum of scaled values can differ from the scaled sum:
    * at 1.5, 11 and 13 give 17 + 20 = 37, while 24 gives 36.
    */
   private static int scaleDimension(final int value, final float multiplier) {
      // Rounds the product to the nearest pixel, halves up: 11 at 1.5 gives 17, 15 at 1.4 gives 21
      // and -7 at 1.0 gives -7.
      return Math.round(value * multiplier);
   }
}
