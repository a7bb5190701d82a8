/*
 * Draws the HUD and the player, and runs the player's per-frame state machine on top of a shared
 * GameCanvas. The `state` field selects the behaviour in draw(): 0 and 1 handle the ground, 2 the
 * air, 3 clinging to a world hitbox, 4 and 7 are countdowns that end in a lost life or screenState
 * 27, 5 is an attack and 6 is a short reaction. draw() both renders and advances the state, so it
 * must run once per frame. It calls adjustPath() for ground movement and updateState() for
 * airborne physics and vine catching. Most fields are static and are read and written through
 * `this`, so every instance shares them.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Player2 {

   public GameCanvas gameCanvas;
   public Hitbox hitbox;
   
   /**
    * Lives left. A finished state 4 or 7 countdown lowers this only while it is above 1; with one
    * life left it is not lowered, and screenState becomes 27 instead.
    */
   public static byte lives = 3;
   /**
    * Facing flag. 0 selects the normal sheets and advanceFrame(), and any other value selects the
    * flipped sheets and retreatFrame(). updateState() handles only 0 and 1.
    */
   public static byte variant = 0;
   /**
    * Key for the switch in draw(). Values outside 0 to 7 draw nothing.
    */
   public static int state = 1;
   public int previousState = 0;
   /**
    * Screen x of the sprite. The hitbox x is derived from it each frame as baseX minus the canvas
    * scrollX.
    */
   public static int baseX = 25;
   /**
    * Sprite top in screen pixels, where a larger value is lower. State 1 snaps it to 120, 108 or
    * 96 according to the tile height.
    */
   public static int playerY = 120;
   /**
    * drawHud() shows one dot for each 5 points, so 50 gives 10 dots. The dots turn red at 20 or
    * below.
    */
   public static int health = 50;
   public static boolean enabled = false;
   
   /**
    * Sprite sheets. Most are drawn shifted left behind a clip rectangle, so only one frame of the
    * strip shows.
    */
   public static Image walkImage;
   public static Image jumpImage;
   public static Image hangImage;
   public static Image lifeImage;
   public static Image climbImage;
   public static Image fightImage;
   public static Image fightWalkImage;
   public static Image fightHurtImage;
   public static Image prizeImage;
   
   public static Image walkFlippedImage;
   public static Image jumpFlippedImage;
   public static Image fightFlippedImage;
   public static Image fightWalkFlippedImage;
   public static Image fightHurtFlippedImage;
   public static Image drownFlippedImage;
   public static Image drown1FlippedImage;
   public static Image hangFlippedImage;
   public static Image reactionFlippedImage;
   public static Image fight1FlippedImage;
   
   public static Image drownImage;
   public static Image drown1Image;
   public static Image reactionImage;
   public static Image fight1Image;
   
   /**
    * In state 3 its parity picks one of two 18 px climb frames. In a fall, while it is positive,
    * the player drops 3 px per tick instead of 4 and it counts down.
    */
   public int bobCounter = 0;
   public int idleTicks = 0;
   public int attackCooldown = 0;
   /**
    * Tick counter for state 6. It is incremented before the test, so ticks 1 to 3 stay in state 6
    * and the fourth tick returns to state 1.
    */
   public static int stateTimer = 0;
   /**
    * Selects the fight sprite sheets in states 0, 1, 2 and 6.
    */
   public static boolean fighting = false;
   /**
    * One-shot flag for state 2. It draws the reaction pose for a single frame and is then cleared.
    */
   public static boolean hurt = false;
   /**
    * Walk animation counter. It runs from 2 to 9 and wraps to 1, and half of it picks a 27 px
    * column.
    */
   public byte moveState = 1;
   /**
    * Ticks spent in the air. updateState() increments it. The standing-jump rise happens only
    * while it is from 2 to 4, and a vine can be caught only when it is not 0.
    */
   public static byte airTime = 0;
   /**
    * When 1, the jump also carries the player two frames per tick and uses stepCount for the rise.
    */
   public byte runningJump = 0;
   public byte unusedState = 0;
   /**
    * 0 means walking and 1 means standing. The two branches of state 1 test only these two values.
    */
   public byte standing = 1;
   /**
    * A request to stop walking. It takes effect only on a frame boundary, when moveState is a
    * multiple of 4.
    */
   public static byte stopRequested = 0;
   /**
    * Toggles between 0 and 1 while walking in fight mode, and selects a 56 px frame of
    * fightWalkImage.
    */
   public byte fightFrame = 0;
   /**
    * When it equals 3, the second attack frame in state 5 is drawn from fightImage rather than
    * from fight1Image.
    */
   public byte hitsInRow = 0;
   /**
    * Frame counter for state 5. Frames 0 and 1 are drawn, then the player returns to state 1.
    */
   public byte stateFrame = 0;
   /**
    * Counter for state 7. Its parity picks one of two 36 px hang frames, and it ends the state at
    * 40.
    */
   public byte dropTimer = 0;
   /**
    * Counter for state 4. drownTimer/3%3 cycles the 11 px bubble frame 0,0,0,1,1,1,2,2,2, and the
    * state ends at 20.
    */
   public byte drownTimer = 0;
   /**
    * Makes the frame shift on walking off an edge happen once per fall. It also makes the running
    * jump's extra 4 px rise happen once per jump. Landing resets it to 0.
    */
   public byte reactionDone = 0;
   public byte columnOffset = 0;
   public byte frameDirty = 0;
   /**
    * Index into world.hitboxes of the current vine. It moves by one when a neighbouring vine is
    * caught and is copied to level.savedVineIndex when a life is lost.
    */
   public static byte hitIndex = 0;
   /**
    * Vine x minus the player hitbox x, minus 10, truncated to a byte. State 3 draws at this offset
    * so the sprite lines up with the vine.
    */
   public byte hitOffset = 0;
   /**
    * While 1, the vine at hitIndex itself can be caught. Catching any vine clears it, and landing
    * sets it back to 1.
    */
   public byte mayCatchVine = 1;
   /**
    * Counts running-jump ticks. The player rises while it is below 3 and is carried forward while
    * it is below 12. A walk-off sets it to 13 so there is no carry.
    */
   public byte stepCount = 0;

   /**
    * Loads every sheet, then links the player to the canvas. An exception in loading is caught
    * with an empty handler, so the constructor still goes on to set gameCanvas and the hitbox.
    */
   public Player2(GameCanvas canvas)
   {
      try
      {
         this.walkImage = Image.createImage("/walk");
         this.walkFlippedImage = Image.createImage("/walkf");
         this.jumpImage = Image.createImage("/jump");
         this.jumpFlippedImage = Image.createImage("/jumpf");
         this.fightImage = Image.createImage("/fight/fight");
         this.fightFlippedImage = Image.createImage("/fight/fightf");
         this.fightWalkImage = Image.createImage("/fight/fightwalk");
         this.fightWalkFlippedImage = Image.createImage("/fight/fightwalkf");
         this.fightHurtImage = Image.createImage("/fight_hurt");
         this.fightHurtFlippedImage = Image.createImage("/fight_hurtf");
         this.drownImage = Image.createImage("/drown");
         this.drownFlippedImage = Image.createImage("/drownf");
         this.drown1Image = Image.createImage("/drown1");
         this.drown1FlippedImage = Image.createImage("/drown1f");
         this.hangImage = Image.createImage("/hang");
         this.hangFlippedImage = Image.createImage("/hangf");
         this.reactionImage = Image.createImage("/reaction");
         this.reactionFlippedImage = Image.createImage("/reactionf");
         this.fight1Image = Image.createImage("/fight/fight1");
         this.fight1FlippedImage = Image.createImage("/fight/fight1f");
         this.lifeImage = Image.createImage("/life");
         this.climbImage = Image.createImage("/Climb");
         this.prizeImage = Image.createImage("/prize");
      }
      catch(Exception e)
      {

      }

      this.gameCanvas = canvas;
      // A 30x50 box starting at the spawn position. draw() overwrites its x and y each frame.
      this.hitbox = new Hitbox(this.baseX, this.playerY, 30, 50, canvas);
   }

   /**
    * Draws the bottom status bar. It resets the clip to a fixed 176x208, so it does not depend on
    * the clip left by draw().
    */
   public void drawHud(Graphics graphics)
   {
      graphics.setClip(0, 0, 176, 208);

      graphics.setColor(0);
      graphics.fillRect(0, 175, this.gameCanvas.screenWidth, 15);

      if(health <= 20)
      {
         graphics.setColor(255, 0, 0);
      }
      else
      {
         graphics.setColor(0, 255, 0);
      }

      // Dot i is placed at x = 5 + 5i. For example, health 23 gives 4 dots at x 5, 10, 15 and 20.
      for(byte i = 0; i < health / 5; i ++)
      {
         graphics.fillRoundRect(5 + (i * 5), 179, 3, 3, 4, 4);
      }

      graphics.setColor(255, 255, 255);
      graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      // Anchor 20 is Graphics.TOP | Graphics.LEFT.
      graphics.drawImage(this.lifeImage, 60, 177, 20);
      graphics.drawString(" x " + lives, this.gameCanvas.screenWidth - 33, 178, Graphics.RIGHT | Graphics.TOP);
      graphics.drawString("" + GameCanvas.score, this.gameCanvas.screenWidth - 2, 178, Graphics.RIGHT | Graphics.TOP);
   }

   /**
    * Renders the player for the current state and also advances that state, moving the canvas
    * scroll and world offsets. It must be called once per frame, after any input handling has set
    * the state.
    */
   public void draw(Graphics graphics)
   {
      // Converts the world position to screen coordinates, using the canvas horizontal scroll and
      // its vertical playerY offset.
      this.hitbox.x = this.baseX - this.gameCanvas.scrollX;
      this.hitbox.y = this.playerY - this.gameCanvas.playerY;

      // no ground under the player: start falling
      if(this.state == 1 && this.playerY + 55 < this.gameCanvas.groundY && !this.gameCanvas.resetting)
      {
         // The view follows the fall by lowering the canvas offset and the background together,
         // but only while the offset is above 0.
         if(this.gameCanvas.playerY > 0)
         {
            this.gameCanvas.playerY -= 2;
            this.gameCanvas.world.bgY -= 2;
         }
         // The fall starts 8 px lower. airTime 7 skips the rising phase, which needs airTime below
         // 5, and stepCount 13 blocks the carry, which needs stepCount below 12.
         this.playerY += 8;
         this.state = 2;
         this.airTime = 7;
         this.stepCount = 13;
         if(this.reactionDone != 1)
         {
            // Facing 0 shifts one frame forward and facing 1 shifts two frames back, once per fall
            // because of reactionDone.
            if(variant == 0)
            {
               this.gameCanvas.advanceFrame();
            }
            else
            {
               this.gameCanvas.retreatFrame();
               this.gameCanvas.retreatFrame();
            }
         }
         this.reactionDone = 1;
      }

      // The sprite bottom (playerY + 40) has reached y 190 over a tile of 0. The state != 4 test
      // makes the music switch happen only once.
      if(this.playerY + 40 >= 190 && this.gameCanvas.level.tiles[this.gameCanvas.level.column] == 0 && !this.gameCanvas.resetting && this.state != 4)
      {
         this.state = 4;
         if(this.gameCanvas.soundOn == 1)
         {
            this.gameCanvas.sound.stopMusic();
            this.gameCanvas.sound.playLostLifeMusic();
         }
      }

      switch(this.state)
      {
         default:
            break;
         case 0:
            // State 0 shows only the first walk frame, or the fight-walk sheet in fight mode.
            // Shifting the flipped sheet 128 px left brings another frame into the clip.
            if(this.fighting)
            {
               graphics.setClip(this.baseX, this.playerY + 5, 50, 47);
               graphics.drawImage(this.fightWalkImage, this.baseX, this.playerY + 5, 20);
            }
            else
            {
               graphics.setClip(this.baseX, this.playerY + 5, 32, 50);
               if(variant == 0)
               {
                  graphics.drawImage(this.walkImage, this.baseX, this.playerY + 5, 20);
               }
               else
               {
                  graphics.drawImage(this.walkFlippedImage, this.baseX - 128, this.playerY + 5, 20);
               }
            }
            // Each case restores a full-screen clip so later drawing is not cut off.
            graphics.setClip(0, 0, this.gameCanvas.screenWidth, this.gameCanvas.screenHeight);
            break;
         case 1:
         {
            // Snaps the vertical position to the height of the current tile: 1 gives 120, 3 gives
            // 108, 4 gives 96. Any other value keeps playerY.
            switch(this.gameCanvas.level.tiles[this.gameCanvas.level.column])
            {
               default:
                  break;
               case 1:
                  this.playerY = 120;
                  break;
               case 3:
                  this.playerY = 108;
                  break;
               case 4:
                  this.playerY = 96;
            }

            // Fight-mode walking uses two 56 px frames. The flipped sheet and its clip are placed
            // 25 px further left.
            if(this.fighting)
            {
               if(variant == 0)
               {
                  graphics.setClip(this.baseX + 1, this.playerY + 4, 54, 37);
                  graphics.drawImage(this.fightWalkImage, this.baseX - (this.fightFrame * 56), this.playerY + 4, 20);
               }
               else
               {
                  graphics.setClip(this.baseX - 25, this.playerY + 4, 54, 37);
                  graphics.drawImage(this.fightWalkFlippedImage, this.baseX - (this.fightFrame * 56) - 25, this.playerY + 4, 20);
               }
               if(this.standing == 0)
               {
                  this.adjustPath();
                  if(this.fightFrame == 1)
                  {
                     this.fightFrame = 0;
                  }
                  else
                  {
                     this.fightFrame = 1;
                  }
               }
               // This also runs while standing in fight mode, so the counter keeps rising there.
               this.moveState ++;
            }
            else
            {
               // The counter is bumped before drawing, so one cycle draws the values 2 to 9.
               // Halving gives columns 1,1,2,2,3,3,4,4, at 27 px each. The flipped sheet counts
               // down with 4 - moveState/2.
               if(this.standing == 0)
               {
                  this.moveState ++;
                  graphics.setClip(this.baseX, this.playerY + 5, 26, 36);
                  if(variant == 0)
                  {
                     graphics.drawImage(this.walkImage, this.baseX - ((this.moveState / 2) * 27), this.playerY + 5, 20);
                  }
                  else
                  {
                     graphics.drawImage(this.walkFlippedImage, this.baseX - ((4 - this.moveState / 2) * 27), this.playerY + 5, 20);
                  }
                  this.adjustPath();
                  // A stop lands only after moveState 4 or 8. Setting moveState to 0 makes the
                  // next step start on column 0.
                  if(this.stopRequested == 1 && this.moveState % 4 == 0)
                  {
                     this.standing = 1;
                     this.stopRequested = 0;
                     this.moveState = 0;
                  }
                  // At 9, column 4 has just been drawn, and the counter wraps to 1 so the next
                  // tick draws column 1.
                  if(this.moveState >= 9)
                  {
                     this.moveState = 1;
                  }
               }
               else if(this.standing == 1)
               {
                  graphics.setClip(this.baseX, this.playerY + 5, 27, 36);
                  if(variant == 0)
                  {
                     graphics.drawImage(this.walkImage, this.baseX, this.playerY + 5, 20);
                  }
                  else
                  {
                     // The standing pose of the flipped sheet is at column 4, which is 4 x 27 =
                     // 108 px.
                     graphics.drawImage(this.walkFlippedImage, this.baseX - 108, this.playerY + 5, 20);
                  }
               }
            }

            graphics.setClip(0, 0, this.gameCanvas.screenWidth, this.gameCanvas.screenHeight);
            break;
         }
         case 2:
            // The pose is drawn from the values before this tick's physics, because updateState()
            // runs after drawing.
            if(variant == 0)
            {
               if(this.hurt)
               {
                  if(this.fighting)
                  {
                     graphics.drawImage(this.fightHurtImage, this.baseX - 23, this.playerY + 10, 20);
                     graphics.drawImage(this.reactionImage, this.baseX, this.playerY + 7, 20);
                  }
                  else
                  {
                     graphics.drawImage(this.reactionImage, this.baseX, this.playerY + 7, 20);
                  }

                  this.hurt = false;
               }
               else if ((this.airTime == 0 || this.airTime == 1) && this.runningJump == 0)
               {
                  graphics.setClip(this.baseX, this.playerY, 26, 38);
                  graphics.drawImage(this.jumpImage, this.baseX, this.playerY, 20);
               }
               else
               {
                  graphics.setClip(this.baseX, this.playerY, 26, 38);
                  graphics.drawImage(this.jumpImage, this.baseX - 26, this.playerY, 20);
               }
            }
            else
            {
               if(this.hurt)
               {
                  if (this.fighting)
                  {
                     graphics.drawImage(this.fightHurtFlippedImage, this.baseX - 4, this.playerY + 13, 20);
                     graphics.drawImage(this.reactionFlippedImage, this.baseX, this.playerY + 7, 20);
                  }
                  else
                  {
                     graphics.drawImage(this.reactionFlippedImage, this.baseX, this.playerY + 7, 20);
                  }
                  this.hurt = false;
               }
               else if ((this.airTime == 0 || this.airTime == 1) && this.runningJump == 0)
               {
                  graphics.setClip(this.baseX, this.playerY, 26, 38);
                  graphics.drawImage(this.jumpFlippedImage, this.baseX - 52, this.playerY, 20);
               }
               else
               {
                  graphics.setClip(this.baseX, this.playerY, 26, 38);
                  graphics.drawImage(this.jumpFlippedImage, this.baseX - 26, this.playerY, 20);
               }
            }

            graphics.setClip(0, 0, this.gameCanvas.screenWidth, this.gameCanvas.screenHeight);
            // The airborne physics and the vine checks run only in this state. They may switch the
            // state to 1, 3 or 7 for the next frame.
            updateState(graphics);
            break;
         case 3:
            // hitbox.x was set at the top of draw(), so this measures from the vine's x to the
            // player on screen.
            this.hitOffset = (byte) ((this.gameCanvas.world.hitboxes[this.hitIndex].x - this.hitbox.x) - 10);
            if(variant == 0)
            {
               graphics.setClip(this.baseX + this.hitOffset, this.playerY, 18, 39);
               // Both facings use the same unflipped climb sheet, with an 18 px frame chosen by
               // bobCounter parity.
               if(this.bobCounter % 2 == 0)
               {
                  graphics.drawImage(this.climbImage, this.baseX + this.hitOffset, this.playerY, 20);
               }
               else
               {
                  graphics.drawImage(this.climbImage, (this.baseX - 18) + this.hitOffset, this.playerY, 20);
               }
            }
            else
            {
               graphics.setClip(this.baseX + this.hitOffset, this.playerY, 18, 39);
               if(this.bobCounter % 2 == 0)
               {
                  graphics.drawImage(this.climbImage, this.baseX + this.hitOffset, this.playerY, 20);
               }
               else
               {
                  graphics.drawImage(this.climbImage, (this.baseX - 18) + this.hitOffset, this.playerY, 20);
               }
            }

            graphics.setClip(0, 0, this.gameCanvas.screenWidth, this.gameCanvas.screenHeight);
            break;
         case 4:
            if(variant == 0)
            {
               graphics.drawImage(this.drownImage, this.baseX - 43 + 40, this.playerY + 10 - 10, 20);
               graphics.setClip(this.baseX - 43 + 55, this.playerY + 4 - 10, 11, 16);
               // The base drown image is drawn once. A clipped 11x16 window over drown1 cycles
               // three frames, changing every third tick.
               graphics.drawImage(this.drown1Image, this.baseX - 43 + 55 - 11 * (this.drownTimer / 3 % 3), this.playerY + 4 - 10, 20);
            }
            else
            {
               graphics.drawImage(this.drownFlippedImage, this.baseX - 43 + 30, this.playerY + 10 - 10, 20);
               graphics.setClip(this.baseX - 43 + 45, this.playerY + 4 - 10, 11, 16);
               graphics.drawImage(this.drown1FlippedImage, this.baseX - 43 + 45 - 11 * (this.drownTimer / 3 % 3), this.playerY + 4 - 10, 20);
            }
            this.drownTimer ++;
            graphics.setClip(0, 0, this.gameCanvas.screenWidth, this.gameCanvas.screenHeight);
            // After 20 ticks, pause is replaced by select. With more than one life left, a life is
            // spent and the level restarts from its checkpoint and saved vine at screenState 20.
            // Otherwise the run time is recorded and screenState becomes 27.
            if(this.drownTimer >= 20)
            {
               this.gameCanvas.removeCommand(this.gameCanvas.pauseCommand);
               this.gameCanvas.addCommand(this.gameCanvas.selectCommand);
               if(this.lives > 1)
               {
                  this.gameCanvas.screenState = 20;

                  --this.lives;

                  this.gameCanvas.loadingTimer = 1;
                  this.gameCanvas.level.restartColumn = this.gameCanvas.level.checkpoint;
                  this.gameCanvas.level.savedVineIndex = this.gameCanvas.player.hitIndex;

                  // This leaves the switch, so the game-over assignments below do not run.
                  break;
               }
               this.gameCanvas.elapsedTime = this.gameCanvas.endTime - this.gameCanvas.startTime;
               this.gameCanvas.screenState = 27;
            }
            break;
         case 5:
            // Frame 0 is the wind-up taken from fightImage. Frame 1 is the strike, which uses
            // fight1Image unless hitsInRow is 3.
            if(this.stateFrame < 1)
            {
               if(variant == 0)
               {
                  graphics.setClip(this.baseX - 15, this.playerY + 3, 49, 38);
                  graphics.drawImage(this.fightImage, this.baseX - 15, this.playerY + 3, 20);
               }
               else
               {
                  graphics.setClip(this.baseX - 5, this.playerY + 3, 49, 85);
                  graphics.drawImage(this.fightFlippedImage, (this.baseX - 5) - 76, this.playerY + 3, 20);
               }
            }
            else if(variant == 0)
            {
               if(hitsInRow == 3)
               {
                  graphics.setClip(this.baseX + 10, this.playerY + 3, 43, 40);
                  graphics.drawImage(this.fightImage, (this.baseX - 50) + 5, this.playerY + 3, 20);
               }
               else
               {
                  graphics.drawImage(this.fight1Image, this.baseX + 5, this.playerY + 3, 20);
               }
            }
            else if(hitsInRow == 3)
            {
               graphics.setClip(this.baseX - 50, this.playerY + 3, 73, 85);
               graphics.drawImage(this.fightFlippedImage, this.baseX - 45, this.playerY + 3, 20);
            }
            else
            {
               graphics.drawImage(this.fight1FlippedImage, this.baseX - 10, this.playerY + 3, 20);
            }

            // The attack lasts two draws: stateFrame goes 0, then 1, then 2, and state returns to
            // 1.
            this.stateFrame ++;
            if (this.stateFrame >= 2)
            {
               this.state = 1;
               this.stateFrame = 0;
            }

            graphics.setClip(0, 0, this.gameCanvas.screenWidth, this.gameCanvas.screenHeight);

            break;
         case 6:
            if(variant == 0)
            {
               if(this.fighting)
               {
                  graphics.drawImage(this.fightHurtImage, this.baseX - 23, this.playerY + 10, 20);
                  graphics.drawImage(this.reactionImage, this.baseX, this.playerY + 7, 20);
               }
               else
               {
                  graphics.drawImage(this.reactionImage, this.baseX, this.playerY + 7, 20);
               }
            }
            else if(this.fighting)
            {
               graphics.drawImage(this.fightHurtFlippedImage, this.baseX - 4, this.playerY + 13, 20);
               graphics.drawImage(this.reactionFlippedImage, this.baseX, this.playerY + 7, 20);
            }
            else
            {
               graphics.drawImage(this.reactionFlippedImage, this.baseX, this.playerY + 7, 20);
            }

            // Example: stateTimer goes from 0 to 1, 2 and 3, keeping state 6, then to 4, which
            // sets state 1 and clears the counters for the next reaction.
            ++this.stateTimer;
            this.state = this.stateTimer > 3 ? 1 : 6;

            if (this.state == 1) {
               this.stateTimer = 0;
               this.stateFrame = 0;
            }
            break;
         case 7:
            if(variant == 0)
            {
               // In facing 0, 7 * variant is 0. The two parities differ only in the clip's top
               // (playerY - 15 or - 13), while the sheet is drawn at - 15 in both.
               if(this.dropTimer % 2 == 0)
               {
                  graphics.setClip(this.baseX + 2 - 7 * variant, this.playerY - 15, 36, 36);
                  graphics.drawImage(this.hangImage, this.baseX - ((dropTimer % 2) * 36) + 2 - 7 * variant, this.playerY - 15, 20);
               }
               else
               {
                  graphics.setClip(this.baseX + 2 - 7 * variant, this.playerY - 13, 36, 36);
                  graphics.drawImage(this.hangImage, this.baseX - ((dropTimer % 2) * 36) + 2 - 7 * variant, this.playerY - 15, 20);
               }
            }
            else
            {
               graphics.setClip(this.baseX - 5, this.playerY - 10, 36, 36);
               graphics.drawImage(this.hangImage, this.baseX - ((dropTimer % 2) * 36) - 5, this.playerY - 10, 20);
            }

            graphics.setClip(0, 0, this.gameCanvas.screenWidth, this.gameCanvas.screenHeight);
            ++this.dropTimer;
            
            // The sprite and world.ropeY rise 5 px per tick until playerY is no longer above 70.
            // For example, starting at 120 gives 10 steps down to 70.
            if(this.playerY > 70)
            {
               this.playerY -= 5;
               this.gameCanvas.world.ropeY -= 5;
            }

            // After 40 ticks this ends exactly like the drowning countdown: a life is spent and
            // the level restarts, or screenState becomes 27 on the last life.
            if(this.dropTimer >= 40)
            {
               this.gameCanvas.removeCommand(this.gameCanvas.pauseCommand);
               this.gameCanvas.addCommand(this.gameCanvas.selectCommand);
               if(this.lives > 1)
               {
                  this.gameCanvas.screenState = 20;

                  --this.lives;

                  this.gameCanvas.loadingTimer = 1;
                  this.gameCanvas.level.restartColumn = this.gameCanvas.level.checkpoint;
                  this.gameCanvas.level.savedVineIndex = this.gameCanvas.player.hitIndex;

                  break;
               }
               this.gameCanvas.elapsedTime = this.gameCanvas.endTime - this.gameCanvas.startTime;
               this.gameCanvas.screenState = 27;
            }
      }
   }

   /**
    * Moves the view one frame toward walkDirection: advanceFrame() when it is 2, retreatFrame()
    * otherwise. It reads the current tile's height against the neighbour in that direction.
    */
   public void adjustPath()
   {
      if(this.gameCanvas.walkDirection == 2)
      {
         // Moving onto an equal or lower tile, or any move while resetting, always advances.
         if(this.gameCanvas.level.tiles[this.gameCanvas.level.column] >= this.gameCanvas.level.tiles[this.gameCanvas.level.column + 1] || this.gameCanvas.resetting)
         {
            this.gameCanvas.advanceFrame();
         }
         else
         {
            // In this branch the tile test is already false. So stepping up onto a higher tile is
            // blocked only while animPhase is one of the listed values, and it advances otherwise.
            if(this.gameCanvas.level.tiles[this.gameCanvas.level.column] >= this.gameCanvas.level.tiles[this.gameCanvas.level.column + 1] || this.gameCanvas.animPhase == -1 || this.gameCanvas.animPhase == -2 || this.gameCanvas.animPhase == -6 || this.gameCanvas.animPhase == -7 || this.gameCanvas.animPhase == 5 || this.gameCanvas.animPhase == 4 || this.gameCanvas.animPhase == 10 || this.gameCanvas.animPhase == 9)
            {
               return;
            }

            this.gameCanvas.advanceFrame();
         }
      }
      else if(this.gameCanvas.level.column > 2)
      {
         if(this.gameCanvas.level.tiles[this.gameCanvas.level.column] >= this.gameCanvas.level.tiles[this.gameCanvas.level.column - 1])
         {
            this.gameCanvas.retreatFrame();
         }
         else
         {
            // This mirrors the forward check, using the previous tile and a different set of
            // animPhase values. There is no resetting shortcut here.
            if (this.gameCanvas.level.tiles[this.gameCanvas.level.column] >= this.gameCanvas.level.tiles[this.gameCanvas.level.column - 1] || this.gameCanvas.animPhase == 6 || this.gameCanvas.animPhase == 7 || this.gameCanvas.animPhase == 1 || this.gameCanvas.animPhase == 2 || this.gameCanvas.animPhase == -4 || this.gameCanvas.animPhase == -5 || this.gameCanvas.animPhase == -10 || this.gameCanvas.animPhase == -9)
            {
               return;
            }

            this.gameCanvas.retreatFrame();
         }
      }

   }

   /**
    * Called once per frame in state 2. It first tries to catch a vine from world.hitboxes, then
    * applies one tick of vertical motion, and on landing chooses between state 1 and state 7. A
    * vine catch sets state 3 but does not return, so the motion below still runs in the same call.
    */
   public void updateState(Graphics graphics)
   {
      if (this.hitIndex < 3)
      {
         this.columnOffset = 0;
      }
      else
      {
         this.columnOffset = 3;
      }

      // Facing 1 looks at the current vine while mayCatchVine is 1, and otherwise at the previous
      // one, stepping hitIndex back if it catches it.
      if (variant == 1 && this.hitIndex >= 0)
      {
         if (this.mayCatchVine == 1)
         {
            if (this.hitbox.intersects(gameCanvas.world.hitboxes[this.hitIndex]) && this.state != 3 && this.airTime != 0)
            {
               this.state = 3;
               this.stepCount = 0;
               this.mayCatchVine = 0;
            }
         }
         else if (this.hitIndex > 0)
         {
            if (this.hitbox.intersects(gameCanvas.world.hitboxes[this.hitIndex - 1]) && this.state != 3 && this.airTime != 0)
            {
               System.out.println("collided");

               this.state = 3;
               hitIndex--;
               this.stepCount = 0;
               this.mayCatchVine = 0;
            }
         }
      }
      else if (variant == 0 && this.hitIndex < gameCanvas.world.hitboxCount - 1)
      {
         if (this.hitbox.intersects(gameCanvas.world.hitboxes[this.hitIndex + 1]) && this.state != 3 && this.airTime != 0)
         {
            this.state = 3;
            this.hitIndex++;
            this.stepCount = 0;
            this.mayCatchVine = 0;
         }
         if (this.mayCatchVine == 1)
         {
            if (this.hitIndex >= 0 && this.hitbox.intersects(gameCanvas.world.hitboxes[this.hitIndex]) && this.state != 3 && this.airTime != 0)
            {
               this.state = 3;
               this.stepCount = 0;
               this.mayCatchVine = 0;
            }
         }
      }

      // For a standing jump, airTime 2, 3 and 4 each raise the sprite 4 px and the canvas offset 2
      // px, so the sprite rises 12 px before the fall starts.
      ++this.airTime;
      if (this.airTime > 1)
      {
         if (this.airTime < 5 && this.runningJump == 0)
         {
            this.gameCanvas.playerY += 2;
            this.gameCanvas.world.bgY += 2;
            this.playerY -= 4;
         }
         else
         {
            if (this.runningJump == 1)
            {
               if (variant == 0)
               {
                  // Both tile comparisons lead to the same two-frame advance, under the same
                  // limits: above nextGroundY, before endColumn, and stepCount below 12.
                  if (this.gameCanvas.level.tiles[this.gameCanvas.level.column] < this.gameCanvas.level.tiles[this.gameCanvas.level.column + 1])
                  {
                     if (this.playerY + 55 < this.gameCanvas.nextGroundY && this.gameCanvas.level.column < this.gameCanvas.world.endColumn && this.stepCount < 12)
                     {
                        for (byte i = 0; i < 2; ++i)
                        {
                           this.gameCanvas.advanceFrame();
                        }
                     }
                  }
                  else if (this.gameCanvas.level.tiles[this.gameCanvas.level.column] >= this.gameCanvas.level.tiles[this.gameCanvas.level.column + 1] && this.playerY + 55 < this.gameCanvas.nextGroundY && this.gameCanvas.level.column < this.gameCanvas.world.endColumn && this.stepCount < 12)
                  {
                     for (byte j = 0; j < 2; ++j)
                     {
                        this.gameCanvas.advanceFrame();
                     }
                  }

                  // A running jump rises for stepCount 0, 1 and 2, the same 12 px as a standing
                  // jump, but counted by stepCount instead of airTime.
                  if (this.stepCount < 3)
                  {
                     this.gameCanvas.playerY += 2;
                     this.gameCanvas.world.bgY += 2;
                     this.playerY -= 4;
                  }

                  ++this.stepCount;
               }
               else
               {
                  // A backward carry stops at column 2, matching the lower bound in adjustPath().
                  if (this.playerY + 55 < this.gameCanvas.nextGroundY && this.gameCanvas.level.column > 2 && this.stepCount < 12)
                  {
                     for (byte i = 0; i < 2; ++i)
                     {
                        this.gameCanvas.retreatFrame();
                     }
                  }

                  if (this.stepCount < 3)
                  {
                     this.gameCanvas.playerY += 2;
                     this.gameCanvas.world.bgY += 2;
                     this.playerY -= 4;
                  }

                  ++this.stepCount;
               }
            }

            // On the first tick with airTime above 1, a running jump inside the column range gets
            // one extra 4 px rise. On that tick the fall and landing checks are skipped.
            if (this.reactionDone == 0 && this.runningJump == 1 && this.gameCanvas.level.column > 2 && this.gameCanvas.level.column < this.gameCanvas.world.endColumn)
            {
               this.gameCanvas.playerY += 2;
               this.gameCanvas.world.bgY += 2;
               this.playerY -= 4;
               this.reactionDone = 1;
            }
            else if (this.playerY + 55 < this.gameCanvas.groundY)
            {
               // The sprite bottom (playerY + 55) is compared with groundY. A positive bobCounter
               // gives a slower 3 px drop without moving the view.
               if (this.bobCounter > 0)
               {
                  this.playerY += 3;
                  --this.bobCounter;
               }
               else
               {
                  if (this.gameCanvas.playerY > 0)
                  {
                     this.gameCanvas.playerY -= 2;
                     this.gameCanvas.world.bgY -= 2;
                  }

                  this.playerY += 4;
               }
            }
            else
            {
               // landed
               this.state = 1;
               // Clears every per-jump counter so the next jump starts fresh.
               this.airTime = 0;
               this.runningJump = 0;
               this.reactionDone = 0;
               this.stepCount = 0;

               // state was just set to 1, so the state != 2 test holds here. A tile of -1 sends
               // the player to state 7 unless the canvas is resetting.
               if(this.gameCanvas.level.tiles[this.gameCanvas.level.column] == -1 && this.state != 2)
               {
                  if(!this.gameCanvas.resetting)
                  {
                     this.state = 7;
                     this.dropTimer = 0;
                     // This places the hitbox x at column * 20 - 5 on screen. For example, column
                     // 10 gives 195.
                     this.baseX = this.gameCanvas.scrollX + (this.gameCanvas.level.column * 20) - 5;
                     this.gameCanvas.world.ropeY -= 55;
                  }
               }
               // Landing re-arms catching of the current vine and leaves the player standing.
               this.mayCatchVine = 1;
               this.standing = 1;
            }
         }
      }
   }
}
