/*
 * Draws a side-scrolling level for two game modes and runs the obstacles that can hurt the player.
 * loadLevel picks a tile row and a list of {object type, column} pairs by mode and level, loads or
 * drops the mode-specific images, and builds thin vertical hitboxes at vine columns. drawLevel
 * then paints, each frame, the backdrop, the objects of the active mode and the tile row on top.
 * Most images and the cat timers are static, so they are shared by every instance and outlive a
 * new level load. Objects sit 20 px per column; tile-row entries are 40 px apart.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * loadLevel must run before the draw methods, because the constructor does not store its canvas
 * and only loadLevel sets gameCanvas and the layout arrays.
 */
public class Background {

    public GameCanvas gameCanvas;
    /**
     * Static, so the constructor's null check loads it once for all instances; drawLevel draws it
     * for tile entries 1 and 2.
     */
    public static Image bgBack1;
    /**
     * loadLevel fills slots 0 and 1 in mode 1 and sets them back to null in any other mode.
     */
    public static Image[] broomImages = new Image[3];
    public static Image cattyImage;
    public static Image magicImage;
    /**
     * Drawn at the type-15 end marker in mode 1; kept only while the canvas is in mode 1.
     */
    public Image levelOverImage;
    /**
     * Drawn at the type-15 end marker in mode 2; kept only while the canvas is in mode 2.
     */
    public Image gameOverImage;
    public Image treeSmallImage;
    public Image treeBigImage;

    /**
     * Instance field, so every new instance loads it again; drawBackdrop draws two copies side by
     * side.
     */
    public Image bgImage;
    public Image greenTopImage;
    public Image blocksImage;
    public Image vineImage;
    public static Image mushroomImage;
    public Image lotusImage;
    public static Image whatIsItImage;
    public static Image stoneImage;
    public static Image stoneFlippedImage;
    public static Image princeWalkImage;
    public static Image princeFightImage;
    public static Image princeWalkFlippedImage;
    public static Image princeFightFlippedImage;
    public static Image hornImage;
    
    public static Image[] ropeImages = new Image[2];   // 0 = rope, 1 = rope_round
    /**
     * Added to the y of every rope segment in drawRopes; this class never changes it from 0.
     */
    public int ropeY = 0;
    
    /**
     * Holds up to 10 boxes; hitboxCount counts the filled slots. The layouts shown give 3 in each
     * mode (columns 74, 76, 78 in mode 1; 23, 25, 27 in mode 2).
     */
    public Hitbox[] hitboxes = new Hitbox[10];
    public byte hitboxCount = 0;
    public int[] stageValues = new int[6];
    public boolean[] stageFlags = new boolean[6];
    /**
     * Cat throw cycle, advanced by 4 per drawn frame: 0, 4, ..., 60, 64, then back to 0, since
     * only values above 60 wrap.
     */
    public static int cycleTimer = 0;
    /**
     * Set after the cat's ball hits and cleared when cycleTimer is 0 or 4, so each throw cycle
     * does damage at most once.
     */
    public boolean hitCooldown = false;
    /**
     * Static, so a defeated cat stays defeated across later loadLevel calls.
     */
    public static boolean catDefeated = false;
    /**
     * One entry per 40-px slot of the ground row: 0 draws nothing, 1 and 2 both draw bgBack1.
     * loadLevel replaces this array.
     */
    public byte[] tileTypes = new byte[70];
    /**
     * Rows are {object type, column}; the draw methods switch on the type (1 ground, 2 surface, 3
     * or 10 vine, 4 mushroom, 5 and 6 small tree, 7 big tree, 8 lotus, 12 stone thrower, 15 end
     * marker, 16 cat).
     */
    public int[][] layoutMap;
    /**
     * Rows are {type, column} too; drawRopes draws a rope for each type-12 row.
     */
    public int[][] specialLayout;
    /**
     * 118 in mode 1 and 122 in mode 2; no method here reads it.
     */
    public int endColumn;
    public byte leftColumn = 0;
    public byte rightColumn = 0;
    public byte scrollColumn = 1;
    public byte unusedState = 0;
    public byte pendingMode = 0;
    /**
     * Stone thrower phase: 0 idle, 1 long arc for a distant player, 2 short arc for a near one.
     */
    public static byte catState = 0;
    /**
     * Stone position relative to the thrower's column; reset to 0 when a throw ends.
     */
    public static int stoneOffsetX = 0;
    public static int stoneOffsetY = 0;
    /**
     * Frames since the throw began; a throw ends when it reaches 55.
     */
    public static byte stoneTimer = 0;
    /**
     * Taken from the thrower's column when a throw starts from idle, then lowered by 1 every 4
     * frames of the throw.
     */
    public int lastColumn = 0;
    public byte hitFlag = 0;
    /**
     * The stone keeps falling only while playerY+65+stoneOffsetY stays below this; refreshed to
     * playerY+240 every 4 throw frames.
     */
    public int fallLimitY = 0;
    /**
     * Set for a single frame while the player has landed 1 or 2 hits near the thrower; selects the
     * raised thrower pose.
     */
    public byte warningFlag = 0;
    public byte pauseFlag = 0;
    public byte spareFlag = 0;
    public byte idleFlag = 0;
    /**
     * Horizontal offset of the backdrop copies; drawBackdrop wraps it by 128 px.
     */
    public int bgScrollX = 0;
    public int bgY = 0;
     
     /**
      * Loads the images both modes use. An exception stops the sequence, leaving the failed image
      * and every later one in the list null, and is swallowed; the canvas argument is not stored.
      */
     public Background(GameCanvas gameCanvas) 
     {
      try 
      {
	// Static images are only loaded when still null, so later instances reuse the ones already in
	// memory.
	if (bgBack1==null) bgBack1=Image.createImage("/BG1");
	if (bgImage==null) bgImage=Image.createImage("/BG");
	if (greenTopImage==null) greenTopImage=Image.createImage("/greenTop");
	if (blocksImage==null) blocksImage=Image.createImage("/blocks");
	if (vineImage==null) vineImage=Image.createImage("/vein");
	if (mushroomImage==null) mushroomImage=Image.createImage("/mushroom");
	if (treeSmallImage==null) treeSmallImage=Image.createImage("/Obstacles/treeSmall");
	if (treeBigImage==null) treeBigImage=Image.createImage("/Obstacles/treeBig");
	if (lotusImage==null) lotusImage=Image.createImage("/lotus");
	if (ropeImages[0] == null) ropeImages[0] = Image.createImage("/rope");
	if (ropeImages[1] == null) ropeImages[1] = Image.createImage("/rope_round");
	if (stoneImage == null) stoneImage = Image.createImage("/enemy/stone");
	if (stoneFlippedImage == null) stoneFlippedImage = Image.createImage("/enemy/stonef");
	System.out.println("all images loaded");
      } catch (Exception e) {}
     }
	
    /**
     * Mode 1 and 2 pick the layout; any other mode, or a level outside 0 to 2, leaves the previous
     * arrays in place. Image choice follows gameCanvas.gameMode, but hitbox building follows the
     * mode argument, so both must agree.
     */
    public void loadLevel(GameCanvas gc, int mode, byte level) 
    {
     System.out.println("Came here");
     // Kept for the draw methods, which read the scroll, player and level state through it.
     gameCanvas=gc;
     if (mode==1) 
      {
       endColumn=118;
      switch(level)
      {
       case 0:
        // Levels 1 and 2 reuse this row with more entries set to 0, which drawLevel leaves empty.
        tileTypes=new byte[]{1, 2, 1, 2, 1, 2, 1, 0, 0, 0, 0, 2, 1, 1, 2, 1, 2, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 1, 2, 1, 0, 0, 0, 0, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2,
                            1, 2, 1, 2, 1, 2, 1, 2, 2, 1};
         break;

    case 1: tileTypes=new byte[]{1, 2, 1, 2, 1, 2, 1, 0, 0, 0, 0, 2, 1, 0, 2, 1, 2, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                     0, 0, 0, 0, 0, 1, 2, 1, 0, 0, 0, 0, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2,
                                     1, 2, 1, 2, 1, 2, 1, 2, 2, 1};
break;   
    case 2: tileTypes=new byte[]{1, 2, 0, 2, 1, 0, 1, 0, 0, 0, 0, 2, 1, 0, 2, 1, 2, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                     0, 0, 0, 0, 0, 1, 2, 1, 0, 0, 0, 0, 2, 1, 2, 1, 0, 1, 0, 1, 2, 1, 2, 0, 2, 0, 2, 1, 2, 1, 2,
                                     1, 2, 1, 2, 1, 2, 1, 2, 2, 1};
break;
      }
       // entries are {object type, column}
       layoutMap=new int[][]{{0, 0},{4, 12}, {5, 16}, {5, 15},
                  {5, 19}, {5, 18}, {5, 20}, {12, 25}, {10, 24},
                  {7, 32}, {5, 30}, {5, 31}, {7, 33}, {5, 34},
                  {5, 35}, {1, 39}, {5, 42}, {5, 41}, {1, 47},
                  {1, 46}, {5, 52}, {5, 51}, {5, 50}, {1, 53},
                  {5, 56}, {8, 58}, {8, 62}, {7, 70}, {7, 69},
                  {1, 68}, {1, 71}, {10, 74}, {10, 76}, {10, 78},
                  {5, 82}, {7, 83}, {1, 84}, {1, 85}, {1, 86},
                  {5, 87}, {15, 117}};
       // Row 7 is {12, 25}; in levels 0 and 1 it becomes a plain type-5 tree, so only level 2 has
       // the stone thrower.
       if (level!=2) layoutMap[7][0]=5;
       
        // A single rope, at column 95, drawn by drawRopes.
        specialLayout = new int[][]
        {{12, 95},

        };
	}
     else if (mode == 2) 
     {
         endColumn = 122;

         switch(level)
      {
       case 0: tileTypes=new byte[]{1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 0, 0, 0, 1, 2, 1, 2, 0, 0, 0, 0, 0, 1, 2, 1, 2, 1,
                                2, 0, 2, 1, 2, 1, 2, 1, 1, 0, 0, 0, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2,
                                1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1,
                                2, 1, 2, 1, 2, 1, 2, 1, 2, 1};
               break;
        case 1: tileTypes=new byte[]{1, 2, 1, 0, 1, 2, 1, 2, 1, 2, 1, 0, 0, 0, 1, 2, 0, 2, 0, 0, 0, 0, 0, 1, 2, 1, 2, 1,
                                     2, 0, 2, 1, 2, 0, 2, 1, 0, 0, 0, 0, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 0, 1, 2, 1, 2,
                                     1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1,
                                     2, 1, 2, 1, 2, 1, 2, 1, 2, 1};  
        break;
        case 2: tileTypes=new byte[]{1, 2, 0, 2, 0, 2, 1, 2, 1, 2, 1, 0, 0, 0, 1, 2, 0, 2, 0, 0, 0, 0, 0, 1, 2, 0, 2, 1,
                                     2, 0, 2, 1, 2, 0, 2, 1, 0, 0, 0, 0, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 0, 2, 1, 0, 1, 2, 1, 2,
                                     0, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1,
                                     2, 1, 2, 1, 2, 1, 2, 1, 2, 1}; 
        break;
      }
      // Same {object type, column} format as mode 1; the groups are spaced by column.
      layoutMap = new int[][]
        {{1,16},{1,17},{16,13},{1,18},{1,19},{1,20},{3,23},{3,25},{3,27},

         {5,37},
        
            {8,39},{8,42},
        
            {4,48},{5,49},{7,50},{5,51},
        
            {4,63},
        
            {5,75},{5,74},
        
            {5,78},{4,82},{5,83},
            
            {1,84},{1,85},{5,85},

            {5,114},{5,113},{7,115},

            {15,121}};
            
       // Row 2 is the cat {16, 13}; levels 0 and 1 turn it into type 0, which matches no branch in
       // drawStageTwo, so only level 2 draws the cat.
       if (level!=2) layoutMap[2][0]=0;
       // A single rope, at column 88.
       specialLayout = new int[][]
            {{12,88}};

       }
        // An exception from any image load skips every later step here, including the hitbox
        // rebuild, and is swallowed.
        try {
       /*
        * Images needed by the current game mode are loaded, the others released.
        */
       
       if (gameOverImage == null && gameCanvas.gameMode==2) {
	gameOverImage = Image.createImage("/game_over");
	} else if (gameCanvas.gameMode!=2) { gameOverImage= null;
        }
       if (levelOverImage == null && gameCanvas.gameMode==1) {
	levelOverImage = Image.createImage("/lev_over");
	} else if (gameCanvas.gameMode!=1) { levelOverImage= null;
        }

       if (whatIsItImage == null && gameCanvas.gameMode==1) {
	 whatIsItImage= Image.createImage("/enemy/what_is_it");
	} else if (gameCanvas.gameMode!=1) { whatIsItImage=null; }
       
       if (cattyImage == null  && gameCanvas.gameMode==2) {
	    cattyImage=Image.createImage("/enemy/catty");
	   } else if (gameCanvas.gameMode!=2) { cattyImage=null; }

       // Only broom0 and broom1 are loaded; the resource name is built from the index.
       for(int i=0; i<2; i++) {
	    if (broomImages[i] == null && gameCanvas.gameMode==1) {
	    broomImages[i]=Image.createImage("/enemy/broom"+i+"");
	    } else if (gameCanvas.gameMode!=1) { broomImages[i]=null; }
	   }

       if (princeFightImage==null && gameCanvas.gameMode==2) {
            princeFightImage = Image.createImage("/enemy/Princefight");
            } else if (gameCanvas.gameMode!=2) { princeFightImage=null;}
       if (princeFightFlippedImage==null && gameCanvas.gameMode==2) {
            princeFightFlippedImage = Image.createImage("/enemy/Princefightf");
            } else if (gameCanvas.gameMode!=2) { princeFightFlippedImage=null;}
       if (princeWalkImage==null  && gameCanvas.gameMode==2) {
            princeWalkImage = Image.createImage("/enemy/Princewalk");
            } else if (gameCanvas.gameMode!=2) { princeWalkImage=null;}
       if (princeWalkFlippedImage==null && gameCanvas.gameMode==2) {
            princeWalkFlippedImage = Image.createImage("/enemy/Princewalkf");
            } else if (gameCanvas.gameMode!=2) { princeWalkFlippedImage=null;}

       if (gameCanvas.gameMode==1) { if (magicImage == null) {
           magicImage=Image.createImage("/magic"); } }
        else { magicImage=null; }

		// Restarting at slot 0 lets repeated loads rebuild the list instead of appending to it.
		hitboxCount = 0;

	if(mode == 1){
    		for(int i = 0; i < layoutMap.length; i++){
			// Each mode-1 vine in columns 74 to 78 gets a 4-px-wide, 120-px-tall box at world x
			// 4+column*20; column 76 gives x = 1524.
			if(layoutMap[i][0] == 10 && layoutMap[i][1] >= 74 && layoutMap[i][1] <= 78){
				hitboxes[hitboxCount] = new Hitbox(4 + layoutMap[i][1] * 20, 0, 4, 120, gc);
				hitboxCount++;
			}
		}
    }

	if(mode == 2){
    		for(int i = 0; i < layoutMap.length; i++){
			// Mode 2 does the same for type-3 vines in columns 23 to 27; column 25 gives x = 504.
			if(layoutMap[i][0] == 3 && layoutMap[i][1] >= 23 && layoutMap[i][1] <= 27){
                    		hitboxes[hitboxCount] = new Hitbox(4 + layoutMap[i][1] * 20, 0, 4, 120, gc);
				hitboxCount++;
			}
		}
    	    }
         } catch (Exception e) {}
    }

    /**
     * Draw order is backdrop, objects, then the tile row over them. An exception while drawing
     * objects ends that object pass for the frame and is swallowed, but the tile row is still
     * drawn.
     */
    public void drawLevel(Graphics g) 
    {
	drawBackdrop(g);

	try {
         if (gameCanvas.gameMode==1)
           { drawStageOne(g); }
         else { drawStageTwo(g); }
        } catch (Exception e) { }
 // Window of tile entries around scrollColumn, clamped to 0 and 120; with scrollColumn 1 it runs
 // from 0 up to but not including 11.
 leftColumn=(byte) (scrollColumn-5);
 if (leftColumn<0) leftColumn=0;
 rightColumn=(byte) (scrollColumn+10);
 if (rightColumn>120) rightColumn=120;
	for (int i=leftColumn; i<rightColumn; i++) 
	 {
	   switch(tileTypes[i]) 
	    {
	     // Anchor 20 is Graphics.TOP|LEFT, as in every drawImage here; entries 1 and 2 draw the
	     // same image at the same spot.
	     case 1: g.drawImage(bgBack1, gameCanvas.scrollX+i*40, gameCanvas.playerY+160, 20); break;
	     case 2: g.drawImage(bgBack1, gameCanvas.scrollX+i*40, gameCanvas.playerY+160, 20);
             
	     }
	 }
       
     }
	

    /**
     * Draws each mode-1 object near the player's column and runs the stone thrower's throw,
     * collision and defeat. The cull test uses scrollX, while several types draw with
     * level.scrollOffset instead.
     */
    public void drawStageOne(Graphics g) 
    {
    for (byte i=0; i<layoutMap.length; i++)//draw based on object type
     {
      // With the player at column 20, only objects in columns 17 to 29 pass.
      if (layoutMap[i][1]<=gameCanvas.level.column-4 || layoutMap[i][1]>=gameCanvas.level.column+10) continue;//only objects near the player column
      // Reset per object because several branches below leave a narrow clip in place.
      g.setClip(0,0,176,208);//DefaultClip
      int drawX=gameCanvas.scrollX+layoutMap[i][1]*20;
      int offsetY=0;//local offset of y
      int offsetX=0;//local offset of x
      // drawX between -31 and 176 keeps off-screen blocks from being drawn; 176 is the screen
      // width used throughout.
      if (layoutMap[i][0]==1 && drawX>-31 && drawX<176)//ground
      {
        // Columns 39, 46, 47 and 53 sit 23 px lower and 68 and 71 sit 5 px lower; all other ground
        // uses offset 0.
        switch(layoutMap[i][1])
          {
        case 39:
        case 46:
        case 47:
        case 53:
                offsetY=23;break;
        case 68:
        case 71:
                offsetY=5;break;
             }
      g.drawImage(blocksImage, gameCanvas.scrollX+layoutMap[i][1]*20, gameCanvas.playerY+offsetY+160-blocksImage.getHeight(), 20);
      // Before column 84 a block gets one green top; from 84 on a second block is stacked over it,
      // overlapping 6 px, and the top sits on that one.
      if (layoutMap[i][1]<84) g.drawImage(greenTopImage, gameCanvas.scrollX+layoutMap[i][1]*20-5, gameCanvas.playerY+offsetY+160-blocksImage.getHeight()-10, 20);
      else {
          g.drawImage(blocksImage,  gameCanvas.scrollX+layoutMap[i][1]*20, gameCanvas.playerY+offsetY+160-(2*blocksImage.getHeight())+6, 20);
          g.drawImage(greenTopImage, gameCanvas.scrollX+layoutMap[i][1]*20-5, gameCanvas.playerY+offsetY+160-(2*blocksImage.getHeight())-10+6, 20);
             }
     }

    if (layoutMap[i][0]==2 && drawX>-31 && drawX<176)//surface
        {
          // Each clip limits the block to a 31x32 window, so two cut pieces stack 20 px apart; the
          // full-screen clip is restored before the green top.
          g.setClip(gameCanvas.scrollX+layoutMap[i][1]*20-20,gameCanvas.playerY+160-20,31,32);//Area being cut
          g.drawImage(blocksImage, gameCanvas.scrollX+layoutMap[i][1]*20-20, gameCanvas.playerY+160-20, 20);
          g.setClip(gameCanvas.scrollX+layoutMap[i][1]*20-20,gameCanvas.playerY+160-20-20,31,32);
          g.drawImage(blocksImage, gameCanvas.scrollX+layoutMap[i][1]*20-20, gameCanvas.playerY+160-20-20, 20);
          g.setClip(0,0,gameCanvas.screenWidth,(gameCanvas.screenHeight));
          g.drawImage(greenTopImage, gameCanvas.scrollX+(layoutMap[i][1]*20-10)-20, gameCanvas.playerY+160-10-40+4, 20);
        }
    
    if (layoutMap[i][0]==4 && drawX>-50 && drawX<176)//mushroom
       {

        switch(layoutMap[i][1])
          {
             case 46: offsetY=-8;break;
          }

        // Bottom-aligned at playerY+160, shifted 10 px left; column 46 is raised 8 px.
        g.drawImage(mushroomImage, gameCanvas.level.scrollOffset+layoutMap[i][1]*20-10, gameCanvas.playerY+160-mushroomImage.getHeight()+offsetY, 20);
             }

    if (layoutMap[i][0]==5)//trees
       {
    // Cases fall through where no break follows: 15 and 18 end at offsetX -5, 16 at -10, and 30
    // passes through 35 and 31, ending with offsetY -15 and offsetX -4.
    switch(layoutMap[i][1])
          {
             case 15:offsetX=-5;
             case 18:offsetX=-5;break;
             case 16:offsetX=-10;
             case 19:offsetX=-10;break;
             case 20:offsetX=-14;break;
             case 25:
             case 82:
             case 87:offsetY=-15;offsetX-=5;
                    break;
             case 30:offsetY-=15;
             case 35:offsetX=-4;
             case 31:
             case 34:offsetY=-15;break;
             case 42:offsetX+=5;break;
             case 56:offsetX-=5;break;
             }
        // The tree's bottom sits at playerY+175 plus offsetY.
        g.drawImage(treeSmallImage, gameCanvas.level.scrollOffset+layoutMap[i][1]*20+offsetX, gameCanvas.playerY+180+offsetY-treeSmallImage.getHeight()-5, 20);
        g.setClip(0,0,178,208);
        // A tree at column 25 comes from the thrower entry, changed either in loadLevel or on
        // defeat. On difficulty above 1 a frog sits on it; below 2, tile 25 is marked 3, the same
        // mark the thrower code treats as cleared.
        if (layoutMap[i][1]==25 && gameCanvas.difficulty>1) g.drawImage(gameCanvas.frogImage, gameCanvas.scrollX+layoutMap[i][1]*20+5, gameCanvas.playerY+160-(2*gameCanvas.frogImage.getHeight())+9, 20);
       if (layoutMap[i][1]==25 && gameCanvas.difficulty<2) {
        if (gameCanvas.level.tiles[layoutMap[i][1]] != 3) {
        gameCanvas.level.tiles[(layoutMap[i][1])] = 3; }
         }
         }
    
       if (layoutMap[i][0]==6 && drawX>-57 && drawX<176)//clipped small tree
        {
        // Only a 57x37 window of the tree image is shown, then the full-screen clip is restored.
        g.setClip(gameCanvas.level.scrollOffset+layoutMap[i][1]*20,gameCanvas.playerY+180-treeSmallImage.getHeight()-22+0,57,37);//Area being cut
        g.drawImage(treeSmallImage, gameCanvas.level.scrollOffset+layoutMap[i][1]*20+0, gameCanvas.playerY+180-treeSmallImage.getHeight()-22+0, 20);
        g.setClip(0,0,gameCanvas.screenWidth,(gameCanvas.screenHeight));
         }

        if (layoutMap[i][0]==7)//treesBig
        {
        // Bottom-aligned 8 px below playerY+160.
        g.drawImage(treeBigImage,gameCanvas.level.scrollOffset+layoutMap[i][1]*20, gameCanvas.playerY+160-treeBigImage.getHeight()+8, 20);
         }

       if (layoutMap[i][0]==8 && drawX>-34 && drawX<176)//lotus
        {
        g.drawImage(lotusImage, gameCanvas.level.scrollOffset+layoutMap[i][1]*20, gameCanvas.playerY+175-lotusImage.getHeight(), 20);
         }
	 // Draws a full vine from playerY, then a second copy clipped to a 10x65 strip that extends it
	 // downward; the clip is reset at the end of the loop.
	 if (layoutMap[i][0]==10)//vine
	{
                g.setClip(0,0,178,208);
		g.drawImage(vineImage, gameCanvas.level.scrollOffset+layoutMap[i][1]*20, gameCanvas.playerY, 20);
		g.setClip(gameCanvas.level.scrollOffset+layoutMap[i][1]*20,gameCanvas.playerY+vineImage.getHeight()-20,10,65);
	 g.drawImage(vineImage, gameCanvas.level.scrollOffset+layoutMap[i][1]*20,gameCanvas.playerY+vineImage.getHeight()-35,20);
        }

       // Skipped entirely once the thrower's tile is marked 3.
       if (layoutMap[i][0]==12)//stone thrower, cleared once flagged 3
{
 if (gameCanvas.level.tiles[layoutMap[i][1]] != 3) {
// Defeat needs the player within two columns before the thrower (23 to 25 for column 25), at least
// 3 hits in a row and variant 0; it scores 100 and turns the entry into a tree.
if (gameCanvas.level.column>=layoutMap[i][1]-2 && gameCanvas.level.column<=layoutMap[i][1] && gameCanvas.player.hitsInRow>=3 && gameCanvas.player.variant==0){
    gameCanvas.score+=100;
    layoutMap[i][0]= 5;
    gameCanvas.level.tiles[layoutMap[i][1]] = 3;
}
else if(gameCanvas.level.column>=layoutMap[i][1]-2 && gameCanvas.level.column<=layoutMap[i][1] && (gameCanvas.player.hitsInRow > 0 && gameCanvas.player.hitsInRow<3 && gameCanvas.player.variant==0 && gameCanvas.player.state==5)){
    warningFlag=1;
}
else warningFlag=0;
// For a thrower at 25 this covers columns 12 to 24 once the hint has been shown: 12 to 21 gives
// the long arc, 22 to 24 the short one. The phase is rechecked every frame, so an approaching
// player switches the arc mid-throw.
if (gameCanvas.level.column>layoutMap[i][1]-14 && gameCanvas.level.column<layoutMap[i][1] && gameCanvas.hintShown){
    if (catState==0) 
       lastColumn=layoutMap[i][1];
    if (gameCanvas.level.column>layoutMap[i][1]-14 && gameCanvas.level.column<layoutMap[i][1]-3) catState=1;
    else catState=2;
}
 if (catState==1 || catState==2){ 
  if (catState == 1)//far away
  {
   // Long arc: the stone moves 5 px left every frame, rises 2 px per frame for frames 0 to 7, then
   // falls 2 px per frame while above fallLimitY, and the throw resets at frame 55 after 275 px.
   if (stoneTimer<4) { stoneOffsetX-=5; stoneOffsetY-=2; }
   else if (stoneTimer>=4 && stoneTimer<8) { stoneOffsetX-=5; stoneOffsetY-=2; }
   else if (stoneTimer>=8 && stoneTimer<14) { stoneOffsetX-=5; stoneOffsetY+=2; }
   else if (stoneTimer>=14 && stoneTimer<55) { stoneOffsetX-=5; if (gameCanvas.playerY+40+stoneOffsetY+25<fallLimitY) stoneOffsetY+=2; }
   else { catState=0; stoneTimer=0; stoneOffsetX=0; stoneOffsetY=0; hitFlag=0; }
  }
  else//near
  {
   // Short arc: one 4 px rise, then a 4 px fall per frame under the same limit, with the same 5 px
   // leftward step and reset.
   if (stoneTimer<1) { stoneOffsetX-=5; stoneOffsetY-=4; }
   else if (stoneTimer>=1 && stoneTimer<55) { stoneOffsetX-=5; if (gameCanvas.playerY+40+stoneOffsetY+25<fallLimitY)  stoneOffsetY+=4; }
   else { catState=0; stoneTimer=0; stoneOffsetX=0; stoneOffsetY=0; hitFlag=0; }
  }
  
  // Incremented after a reset too, so an idle thrower holds stoneTimer at 1 and the next throw
  // starts from frame 1.
  stoneTimer++;
  if (stoneTimer%4==0)
  {
   lastColumn--;
   fallLimitY=gameCanvas.playerY+240;
  }
  // No damage while the canvas is resetting; hitFlag allows one hit per throw and is cleared only
  // when the throw resets.
  if (!gameCanvas.resetting)
  {
	if (hitFlag==0)
	 {
        // The player box is 22x40 and the stone box 9x12, both from the same positions the sprites
        // are drawn at.
        Hitbox playerBox = new Hitbox(Player2.baseX+3, Player2.playerY+5, 22, 40);
        if(playerBox.intersects(new Hitbox((gameCanvas.scrollX+layoutMap[i][1]*20)-2+stoneOffsetX, gameCanvas.playerY+100+stoneOffsetY, 9, 12))){
            // Each stone hit costs 10 health.
            gameCanvas.player.health = gameCanvas.player.health - 10;
            hitFlag=1;
	 // A player in state 2 keeps that state and is flagged hurt; any other state becomes 6.
	 // stateTimer restarts either way.
	 if (gameCanvas.player.state != 2)
         gameCanvas.player.state=6;
	 else if (gameCanvas.player.state==2)
	 gameCanvas.player.hurt=true;
	 gameCanvas.player.stateTimer=0;
	 // At zero health the pause command is swapped for select; with more than one life the level
	 // restarts from the checkpoint, otherwise the elapsed time is stored and screen 27 is set.
	 if (gameCanvas.player.health <= 0){//game over
				gameCanvas.removeCommand(gameCanvas.pauseCommand);
				gameCanvas.addCommand(gameCanvas.selectCommand);
			    if(gameCanvas.player.lives > 1) {
                                    gameCanvas.screenState = 20;/*Player died, resetting*/
                                    gameCanvas.player.lives--;
                                    gameCanvas.loadingTimer = 1;
                                    gameCanvas.level.restartColumn = gameCanvas.level.checkpoint;
                                    } else {
					gameCanvas.elapsedTime = gameCanvas.endTime - gameCanvas.startTime;
				
				gameCanvas.screenState = 27;
					}
			}//game over
	  }
	}
  }
	// Drawn 2 px higher than the normal pose, and cleared right after so the flag only lasts the
	// frame it was set for.
	if (warningFlag==1)
  {
   g.setClip(gameCanvas.scrollX+layoutMap[i][1]*20,gameCanvas.playerY+110-2,16,44);
   g.drawImage(whatIsItImage, gameCanvas.scrollX+(layoutMap[i][1]*20), gameCanvas.playerY+110-2, 20);
   warningFlag=0;
  }
  else
  {
   // The thrower sprite is clipped to 16 px; from stoneTimer 2 on it is drawn 16 px further left,
   // so the clip shows the image's next 16-px section.
   g.setClip(gameCanvas.scrollX+(layoutMap[i][1]*20),gameCanvas.playerY+110,16,44);
   if (stoneTimer<2) g.drawImage(whatIsItImage, gameCanvas.scrollX+(layoutMap[i][1]*20), gameCanvas.playerY+110, 20);
   else g.drawImage(whatIsItImage, gameCanvas.scrollX+(layoutMap[i][1]*20)-16, gameCanvas.playerY+110, 20);
   g.setClip(0,0,178,208);
   // The stone alternates between its two images, with the unflipped one on every third frame.
   if (stoneTimer%3==0) g.drawImage(stoneImage, gameCanvas.scrollX+(layoutMap[i][1]*20)+stoneOffsetX, gameCanvas.playerY+100+stoneOffsetY, 20);
   else g.drawImage(stoneFlippedImage, gameCanvas.scrollX+(layoutMap[i][1]*20)+stoneOffsetX, gameCanvas.playerY+100+stoneOffsetY, 20);
  }
  }
 else//idle: thrower holding the stone
 {
  // Idle pose uses a 21-px clip, and the stone is drawn 7 px into the thrower's hand.
  g.setClip(gameCanvas.scrollX+(layoutMap[i][1]*20),gameCanvas.playerY+110,21,44);
  g.drawImage(whatIsItImage, gameCanvas.scrollX+(layoutMap[i][1]*20), gameCanvas.playerY+110, 20);
  g.setClip(0,0,gameCanvas.screenWidth,(gameCanvas.screenHeight));
  g.drawImage(stoneImage, gameCanvas.scrollX+(layoutMap[i][1]*20)+7+stoneOffsetX, gameCanvas.playerY+100+stoneOffsetY, 20);
 }
  g.setClip(0,0,178,208);
  // The tree is drawn after the thrower so it covers the sprite's lower part.
  g.drawImage(treeSmallImage, gameCanvas.level.scrollOffset+layoutMap[i][1]*20-6, gameCanvas.playerY+160-treeSmallImage.getHeight(), 20);
 }
}

      if (layoutMap[i][0]==15 && drawX>-31 && drawX<176)//end of level
        {
        // Bottom-aligned at playerY+160.
        g.drawImage(levelOverImage, gameCanvas.level.scrollOffset+layoutMap[i][1]*20, gameCanvas.playerY+160-levelOverImage.getHeight(), 20);
         }

       g.setClip(0,0,178,208);

       }
  }

  /**
   * Draws each mode-2 object near the player's column and runs the cat's thrown ball, its damage
   * and the cat's defeat. Object culling and offsets follow the same rules as drawStageOne.
   */
  public void drawStageTwo(Graphics g) 
  {
    for (byte i=0; i<layoutMap.length; i++)//draw based on object type
     {
      if (layoutMap[i][1]<=gameCanvas.level.column-4 || layoutMap[i][1]>=gameCanvas.level.column+10) continue;//only objects near the player column
      g.setClip(0,0,176,208);
      int drawX=gameCanvas.scrollX+layoutMap[i][1]*20;
      int offsetY=0;
      int offsetX=0;
      if (layoutMap[i][0]==1 && drawX>-31 && drawX<176) // Ground
      {
          
        // Columns 16, 17 and 20 sit 5 px lower, and 18, 19, 84 and 85 sit 4 px higher.
        switch(layoutMap[i][1])
          {
        case 16:
        case 17: offsetY=5;break;
        case 20:offsetY=5;break;
        case 18:
        case 19: offsetY=-4;break;
        case 84:
        case 85:offsetY=-4;break;
             }
      g.drawImage(blocksImage, gameCanvas.scrollX+layoutMap[i][1]*20, gameCanvas.playerY+offsetY+160-blocksImage.getHeight(), 20);
      // Ground from column 18 on, except 20, gets a second block stacked over the first with green
      // tops at both levels; 16, 17 and 20 get one block and one top.
      if (layoutMap[i][1]>=18 && layoutMap[i][1]!=20)
              {
              g.drawImage(blocksImage, gameCanvas.scrollX+layoutMap[i][1]*20, gameCanvas.playerY+offsetY+160-(2*blocksImage.getHeight())+4+6, 20);
              
             g.drawImage(greenTopImage, gameCanvas.scrollX+layoutMap[i][1]*20-5, gameCanvas.playerY+offsetY+160-(2*blocksImage.getHeight())-10+4+6, 20);
           g.drawImage(greenTopImage, gameCanvas.scrollX+layoutMap[i][1]*20-5, gameCanvas.playerY+offsetY+160-3, 20);
             }
        else g.drawImage(greenTopImage, gameCanvas.scrollX+layoutMap[i][1]*20-5, gameCanvas.playerY+offsetY+160-blocksImage.getHeight()-10, 20);
     }
    if (layoutMap[i][0]==16) // DrawCat
{
 // Once defeated, a frog is drawn in the cat's place and nothing else runs.
 if (catDefeated){
     g.drawImage(gameCanvas.frogImage, gameCanvas.scrollX+layoutMap[i][1]*20-5, gameCanvas.playerY+160-gameCanvas.frogImage.getHeight()+5, 20);
 }
 else {
 // While the cat is alive the tile just before it (tiles[12] for column 13) is set to 7 every
 // frame; defeat sets it to 1.
 gameCanvas.level.tiles[(layoutMap[i][1]-1)] = 7;
 // A 25x32 clip shows one section of the cat image; it is drawn 25 px further left while
 // cycleTimer is 55 or less, and unshifted at 56, 60 and 64.
 g.setClip(gameCanvas.scrollX+layoutMap[i][1]*20-20,gameCanvas.playerY+160-cattyImage.getHeight(),25,32);
 if (cycleTimer<5){ 
	hitCooldown = false;
	}
 if (cycleTimer>55) g.drawImage(cattyImage, gameCanvas.scrollX+layoutMap[i][1]*20-20, gameCanvas.playerY+160-cattyImage.getHeight(), 20);
 else g.drawImage(cattyImage, gameCanvas.scrollX+layoutMap[i][1]*20-20-25, gameCanvas.playerY+160-cattyImage.getHeight(), 20);
  g.setClip(0,0,178,208);

 // The ball moves 1 px left per timer unit, 4 px per frame, and starts dropping after 45; at
 // cycleTimer 64 it is 64 px left and 19 px down.
 int ballOffset = (cycleTimer<45 ? 0:cycleTimer-45);
 // Timer values are multiples of 4, so the unflipped ball shows at 0, 12, 24, 36, 48 and 60; the
 // flipped one is drawn 2 px lower.
 if (cycleTimer%3 == 0) g.drawImage(stoneImage, gameCanvas.scrollX+(layoutMap[i][1]*20)-20-cycleTimer, gameCanvas.playerY+160-cattyImage.getHeight()+5+ballOffset, 20); 
 else g.drawImage(stoneFlippedImage, gameCanvas.scrollX+(layoutMap[i][1]*20)-20-cycleTimer, gameCanvas.playerY+160-cattyImage.getHeight()+5+ballOffset+2, 20); 
  
	// Uses a narrower 16x46 player box than the stone thrower check, against a 12x12 ball.
	Hitbox playerBox = new Hitbox(Player2.baseX+5, Player2.playerY+5, 16, 46);
	if(playerBox.intersects(new Hitbox((gameCanvas.scrollX+layoutMap[i][1]*20)-20 - cycleTimer, gameCanvas.playerY+160-cattyImage.getHeight()+5+ballOffset, 12, 12))) {
	if(!hitCooldown) {
		Player2.stateTimer = 0;
		if (Player2.state != 2)
		Player2.state=6;
		else if (Player2.state==2)
		Player2.hurt=true;
		// Each ball hit costs 5 health, once per throw cycle because of hitCooldown.
		gameCanvas.player.health -= 5;
		if (gameCanvas.player.health <= 0){//game over
				gameCanvas.removeCommand(gameCanvas.pauseCommand);
				gameCanvas.addCommand(gameCanvas.selectCommand);
			    if(gameCanvas.player.lives > 1) {
                                    gameCanvas.screenState = 20;/*Player died, resetting*/
                                    gameCanvas.player.lives--;
                                    gameCanvas.loadingTimer = 1;
                                    gameCanvas.level.restartColumn = gameCanvas.level.checkpoint;
				    // Unlike the stone thrower's death path, this one also saves the player's hit
				    // index for the restart.
				    gameCanvas.level.savedVineIndex = gameCanvas.player.hitIndex;
                                    } else {
					gameCanvas.elapsedTime = gameCanvas.endTime - gameCanvas.startTime;
				
				gameCanvas.screenState = 27;
					}
			}

		hitCooldown = true;
			}
	}
	
  // The player must stand one to three columns before the cat (10 to 12 for column 13) with at
  // least 3 hits in a row and variant 0; this scores 200.
  if (gameCanvas.level.column>=layoutMap[i][1]-3 && gameCanvas.level.column<layoutMap[i][1] && gameCanvas.player.hitsInRow>=3 && gameCanvas.player.variant==0){
        gameCanvas.score+=200;
        catDefeated=true;
  gameCanvas.level.tiles[(layoutMap[i][1]-1)] = 1;
  }
 // Advanced after the hit check, so the values seen in a frame run 0 to 64.
 cycleTimer = (cycleTimer>60 ? 0 : cycleTimer+4);
 }
 g.setClip(0,0,178,208);
}
 //DrawCat End


    if (layoutMap[i][0]==2 && drawX>-31 && drawX<176)//surface
        {
          g.setClip(gameCanvas.scrollX+layoutMap[i][1]*20-20,gameCanvas.playerY+160-20,31,32);//Area being cut
          g.drawImage(blocksImage, gameCanvas.scrollX+layoutMap[i][1]*20-20, gameCanvas.playerY+160-20, 20);
          g.setClip(gameCanvas.scrollX+layoutMap[i][1]*20-20,gameCanvas.playerY+160-20-20,31,32);
          g.drawImage(blocksImage, gameCanvas.scrollX+layoutMap[i][1]*20-20, gameCanvas.playerY+160-20-20, 20);
          g.setClip(0,0,gameCanvas.screenWidth,(gameCanvas.screenHeight));
          g.drawImage(greenTopImage, gameCanvas.scrollX+(layoutMap[i][1]*20-10)-20, gameCanvas.playerY+160-10-40+4, 20);
        }
    // Same two-part vine as type 10 in mode 1; the clip is reset at the end of the loop.
    if (layoutMap[i][0]==3 && drawX>-31 && drawX<176)//vines
	{
		g.drawImage(vineImage, gameCanvas.level.scrollOffset+layoutMap[i][1]*20, gameCanvas.playerY, 20);
		g.setClip(gameCanvas.level.scrollOffset+layoutMap[i][1]*20,gameCanvas.playerY+vineImage.getHeight()-20,10,65);
		g.drawImage(vineImage,gameCanvas.level.scrollOffset+layoutMap[i][1]*20,gameCanvas.playerY+vineImage.getHeight()-35,20);
	 }


    if (layoutMap[i][0]==4 && drawX>-31 && drawX<176)//mushroom
       {
        switch(layoutMap[i][1])
          {
             case 46:offsetY=-8;break;
         }
        g.drawImage(mushroomImage, gameCanvas.level.scrollOffset+layoutMap[i][1]*20-10, gameCanvas.playerY+160-mushroomImage.getHeight()+offsetY, 20);
             }

    // Column 49 sets offsetX -8 and falls through to offsetY -15; 51 and 83 get (-5, -15) and 85
    // gets (8, -15).
    if (layoutMap[i][0]==5 && drawX>-57 && drawX<176)//trees
       {
    switch(layoutMap[i][1])
          {
             case 37:offsetX=-5;break;
             case 78:offsetX=-5;break;
             case 49:offsetX=-8;
             case 113:
             case 114:offsetY=-15;break;
             case 51:
             case 83:offsetY=-15;offsetX=-5;break;
             case 85: offsetY=-15; offsetX=8; break;
             }
        g.drawImage(treeSmallImage, gameCanvas.level.scrollOffset+layoutMap[i][1]*20+offsetX, gameCanvas.playerY+180+offsetY-treeSmallImage.getHeight()-5, 20);
        g.setClip(0,0,gameCanvas.screenWidth,(gameCanvas.screenHeight));
       }

       if (layoutMap[i][0]==6 && drawX>-57 && drawX<176)//clipped small tree with green tops
        {
        // The tree is clipped to a 57x37 window, then three green tops are drawn over its base.
        g.setClip(gameCanvas.level.scrollOffset+layoutMap[i][1]*20,gameCanvas.playerY+180-treeSmallImage.getHeight()-22,57,37);//Area being cut
        g.drawImage(treeSmallImage, gameCanvas.level.scrollOffset+layoutMap[i][1]*20, gameCanvas.playerY+180-treeSmallImage.getHeight()-22, 20);
        g.setClip(0,0,gameCanvas.screenWidth,(gameCanvas.screenHeight));
        g.drawImage(greenTopImage, gameCanvas.level.scrollOffset+layoutMap[i][1]*20+18-18, gameCanvas.playerY+180-20, 20);
         g.drawImage(greenTopImage, gameCanvas.level.scrollOffset+layoutMap[i][1]*20-18, gameCanvas.playerY+180-30, 20);
          g.drawImage(greenTopImage, gameCanvas.level.scrollOffset+layoutMap[i][1]*20+36-18, gameCanvas.playerY+180-30, 20);
       }

       if (layoutMap[i][0]==7 && drawX>-31 && drawX<176)//treesBig
        {
        g.drawImage(treeBigImage,gameCanvas.level.scrollOffset+layoutMap[i][1]*20, gameCanvas.playerY+160-treeBigImage.getHeight()+8, 20);
         }

       if (layoutMap[i][0]==8 && drawX>-34 && drawX<176)//lotus
        {
        g.drawImage(lotusImage, gameCanvas.level.scrollOffset+layoutMap[i][1]*20, gameCanvas.playerY+175-lotusImage.getHeight(), 20);
         }

	 if (layoutMap[i][0]==15 && drawX>-31 && drawX<176)//end of level
        {
        // Mode 2 ends on the game-over image instead of the level-over one.
        g.drawImage(gameOverImage, gameCanvas.level.scrollOffset+layoutMap[i][1]*20, gameCanvas.playerY+160-gameOverImage.getHeight(), 20);
         }

         g.setClip(0,0,176,208);
    }
  }

    /**
     * Draws a rope for each type-12 entry: eight segments 24 px apart (192 px) at column*20+15,
     * starting at playerY+ropeY-15, plus a round end at playerY+160 hidden while player state is
     * 7. Column 95 puts the segments at scrollX+1915.
     */
    public void drawRopes(Graphics g) {
    for (byte i=0; i<specialLayout.length; i++) {
		if (specialLayout[i][0] == 12){
		for (byte j = 0; j < 8; j++) {
			g.drawImage(ropeImages[0], gameCanvas.scrollX+specialLayout[i][1]*20+15, gameCanvas.playerY+ropeY+j*24-15, 20);	}
		if (gameCanvas.player.state!=7) g.drawImage(ropeImages[1], gameCanvas.scrollX+specialLayout[i][1]*20, gameCanvas.playerY+160, 20);	
		}
   }
  } // drawRopes

    public void drawBackdrop(Graphics g) {
        // Fills a 30-px band of color 0x33 just below the backdrop image, whose top sits at
        // bgY+36.
        g.setColor(0x33);
        g.fillRect(0,  bgY-24+70-10+bgImage.getHeight(), 176, 30);
	g.drawImage(bgImage, bgScrollX, bgY-24+70-10, 20);
	g.drawImage(bgImage, bgScrollX+bgImage.getWidth(),bgY-24+70-10, 20);
	// Wraps bgScrollX by 128 px: with variant 0 it is moved back up by 128 once it reaches -128,
	// otherwise down by 128 once it reaches 0.
	if (gameCanvas.player.variant==0)
	{
	if (bgScrollX<=-128) bgScrollX+=128;
        }
	 else if (bgScrollX>=0) bgScrollX-=128;
    }

}
