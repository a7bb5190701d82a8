/*
 * Runs a small MIDP side-scrolling game as one Canvas that paints every screen, reads keys and
 * soft-key commands, and holds most of the play state. A thread started in the constructor calls
 * repaint in an endless loop, and paint dispatches on the static screenState, so each screen's
 * draw method is also that screen's per-frame logic and often changes screenState itself. Key
 * callbacks and commandAction, which turns soft-key commands into codes -6 and -7, switch screens
 * as well; during play they route to handleGameKey, which changes Player2's shared state.
 * advanceFrame and retreatFrame move scrollX, Level.column and the background together one step at
 * a time. High scores and the sound flag are kept in RMS record stores, and menu texts can be
 * replaced from a '~'-separated resource.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameCanvas extends Canvas implements Runnable, CommandListener {
   public Background world;
   public static Player2 player;
   public Level level;
   public MusicPlayer sound;
   public Thread loop;
   public static Image bgImage;
   public static Image logoImage;
   public static Image frogImage;
   public static Image titleImage;
   public static Image hornImage;
   public static Image hornFlippedImage;
   public static Image padImage;
   /**
    * Captured once in the constructor; several screens still fill or clip a fixed 176×208 area
    * instead of these values.
    */
   public int screenWidth = 0;
   public int screenHeight = 0;
   /**
    * Index into menuLabels of the highlighted menu row; keyPressed keeps it in 1..7, or 0..7 when
    * fromPause is 1, since row 0 is only drawn from a paused game.
    */
   public byte menuSelection = 1;
   /**
    * Y offset of the highlighted row, recomputed inside drawMenu after the highlight has been
    * drawn, so the box trails a new selection by one frame.
    */
   public int menuCursorY = 0;
   /**
    * Set to 1 by the select key on the menu; the next drawMenu turns it into a delayTicks step and
    * then runs the chosen item.
    */
   public byte selectConfirmed = 0;
   /**
    * Frames since the menu selection last moved, capped at 15; the selected label is hidden on odd
    * counts up to 10, which makes it blink briefly.
    */
   public byte blinkTimer = 0;
   /**
    * Screen selector read by paint and keyPressed: 0 splash, 1 title, 2 menu, 3 help, 4 controls,
    * 5 high scores, 6 settings, 7 credits, 8 quit prompt, 10 story, 11 play, 12 and 20 retry, 21
    * difficulty, 25 end of stage one, 27 game over, 28 game completed, 30 loading.
    */
   public static int screenState = 0;
   public byte settingsIndex = 0;
   /**
    * 1 plays music, 0 is silent; toggled on the settings screen and persisted through saveSound.
    */
   public byte soundOn = 1;
   /**
    * World scroll in pixels: advanceFrame subtracts 4, retreatFrame adds 4 and resetGame sets it
    * back to 0.
    */
   public static int scrollX = 0;
   /**
    * Vertical offset added to every ground height computed in updatePosition; resetGame sets it to
    * 0.
    */
   public static int playerY = 0;
   /**
    * Raised by 100 for each stage-one enemy defeated and by 500 for the stage-two enemy; compared
    * with the fifth high score when the game is completed.
    */
   public static int score = 0;
   public static int lastSelected = -1;
   /**
    * Ten entries are allocated, but only indices 0 to 4 are loaded, drawn, shifted and saved.
    */
   public String[] highScoreNames = new String[10];
   public int[] highScoreScores = new int[10];
   public int textY = 0;
   public int lineHeight = 12;
   /**
    * drawGame updates and renders all 21 slots every frame, so loadLevel must have filled each of
    * them first; both layouts do.
    */
   public Obstacles[] obstacles = new Obstacles[21];
   /**
    * Stage one uses slots 2 and 3, stage two uses slot 0; an enemy state of 10 marks it as
    * defeated.
    */
   public Enemy[] enemies = new Enemy[4];
   /**
    * Frame counter for the loading overlay of state 30; counts up to 10 and wraps to 0, which
    * starts play.
    */
   public static int loadingTimer;
   public GameMidlet midlet;
   public boolean resetting = false;
   /**
    * Sub-column scroll counter: it runs 1..11 going forward and -1..-11 going back, skipping 0,
    * and advanceFrame and retreatFrame step Level.column at fixed values of it.
    */
   public byte animPhase = 1;
   public byte resetFlag = 0;
   /**
    * Sleep of the repaint loop in milliseconds; run overwrites it on every pass with 100 during
    * play and 0 otherwise.
    */
   public static int frameDelay = 0;
   /**
    * 1 for the first stage, 2 for the second; raised when the stage-one end screen is confirmed
    * and set back to 1 when stage two is finished.
    */
   public static int gameMode = 1;
   public static boolean hintShown = false;
   public static Command startCommand;
   public static Command selectCommand;
   public static Command menuCommand;
   public static Command pauseCommand;
   public static Command backCommand;
   public static Command yesCommand;
   public static Command noCommand;
   public byte walkDirection;
   /**
    * 1 when the menu was opened from a running game, which adds the continue row 0 and shifts the
    * other rows down by 8 pixels.
    */
   public byte fromPause = 0;
   public int groundY = 175;
   public byte titleShown = 0;
   /**
    * Countdown lowered by tickCountdown whenever a screen calls it; drawMenu treats any value of 1
    * or more as the signal to run the confirmed item.
    */
   public byte delayTicks = 0;
   /**
    * Rows 0..7 are the menu items and row 9 is the quit prompt drawn by drawMessage; loadText can
    * overwrite entries in this order.
    */
   public String[] menuLabels = new String[]{
      "Fortsetzen", "Neues Spiel", "Hilfe", "Spiel-Steuerung", "High Scores", "Einstellungen", "Impressum", "Verlassen", "Press Joystick", "Willst du das Spiel verlassen?", "Ja", "Nein"
   };
   /**
    * Page 0 or 1 of the help and controls screens; code -2 moves to page 1 and -1 back to page 0.
    */
   public static int pageIndex = 0;
   /**
    * Frames the story screen has been shown; the text scrolls while it is below 100 and play
    * starts at 120.
    */
   public int storyTimer = 0;
   public byte firstRun = 1;
   public static long endTime;
   public static long startTime = 0L;
   /**
    * Set from endTime - startTime in advanceFrame when the end column of stage two is reached.
    */
   public static long elapsedTime;
   public int nextGroundY = 175;
   /**
    * 0 to 2, picked on the difficulty screen and passed to the Level and Background loaders; in
    * stage one any nonzero value brings the two enemies into play.
    */
   public static byte difficulty = 0;
   public int animTick = 0;
   public int[] cornerX = {0, 176, 176, 0};
   public int[] cornerY = {0, 0, 208, 208};

   public byte wasPressed = 0;
   public byte pendingStep = 0;
   public byte repeatFlag = 0;

   /**
    * Loads saved scores, the sound flag and the label file before the repaint thread starts, then
    * builds the player, level, background and music objects. loadLevel is not called here, so
    * obstacles and enemies stay null until a difficulty is confirmed; images that fail to load
    * leave their static fields null.
    */
   public GameCanvas(GameMidlet midlet) {
      this.midlet = midlet;
      this.screenWidth = this.getWidth();
      this.screenHeight = this.getHeight();
      this.loadHighScores();
      this.loadSettings();
      this.loadText();
      this.setCommandListener(this);
      this.loop = new Thread(this);
      this.loop.start();
      player = new Player2(this);
      this.level = new Level(this, 1);
      this.world = new Background(this);
      this.sound = new MusicPlayer(this);

      try {
         logoImage = Image.createImage("/iglogo");
         frogImage = Image.createImage("/frog");
         padImage = Image.createImage("/pad");
      } catch (Exception e) {
      }

      // updatePosition reads Level.tiles at Level.column, so it has to run after the Level above
      // exists.
      screenState = 0;
      this.updatePosition();
   }

   /**
    * Fills the enemy and obstacle slots for the current gameMode, then returns; any other gameMode
    * changes nothing. Stage one also clears Background's stone and cat counters and creates
    * enemies 2 and 3, while stage two creates enemy 0 and clears Background.catDefeated. Slots
    * from a previous stage are overwritten, not cleared, so every slot drawGame reads for the
    * current mode must be assigned here.
    */
   public void loadLevel() {
      if (gameMode == 1) {
         Background.stoneTimer = 0;
         Background.stoneOffsetX = 0;
         Background.stoneOffsetY = 0;
         Background.catState = 0;
         this.enemies[2] = new Enemy(195, (byte)6, 1, this);
         this.enemies[3] = new Enemy(220, (byte)6, 1, this);
         this.obstacles[0] = new Obstacles(14, 110);
         this.obstacles[1] = new Obstacles(15, 115);
         this.obstacles[2] = new Obstacles(16, 125);
         this.obstacles[3] = new Obstacles(17, 130);
         this.obstacles[4] = new Obstacles(31, 115);
         this.obstacles[5] = new Obstacles(32, 103);
         this.obstacles[6] = new Obstacles(33, 100);
         this.obstacles[7] = new Obstacles(39, 120);
         this.obstacles[8] = new Obstacles(41, 115);
         this.obstacles[9] = new Obstacles(43, 125);
         this.obstacles[10] = new Obstacles(48, 120);
         this.obstacles[11] = new Obstacles(50, 115);
         this.obstacles[12] = new Obstacles(51, 120);
         this.obstacles[13] = new Obstacles(58, 123);
         this.obstacles[14] = new Obstacles(60, 115);
         this.obstacles[15] = new Obstacles(62, 120);
         this.obstacles[16] = new Obstacles(72, 112);
         this.obstacles[17] = new Obstacles(88, 115);
         this.obstacles[18] = new Obstacles(77, 112);
         this.obstacles[19] = new Obstacles(82, 110);
         this.obstacles[20] = new Obstacles(114, 120);
      } else if (gameMode == 2) {
         this.enemies[0] = new Enemy(95, (byte)6, 0, this);
         obstacles[0] = new Obstacles(22, 90);
         obstacles[1] = new Obstacles(22, 115);
         obstacles[2] = new Obstacles(32, 125);
         obstacles[3] = new Obstacles(34, 130);
         obstacles[4] = new Obstacles(31, 100);
         obstacles[5] = new Obstacles(32, 103);
         obstacles[6] = new Obstacles(33, 100);
         obstacles[7] = new Obstacles(39, 120);
         obstacles[8] = new Obstacles(41, 115);
         obstacles[9] = new Obstacles(43, 125);
         obstacles[10] = new Obstacles(48, 120);
         obstacles[11] = new Obstacles(50, 115);
         obstacles[12] = new Obstacles(51, 120);
         obstacles[13] = new Obstacles(58, 123);
         obstacles[14] = new Obstacles(60, 115);
         obstacles[15] = new Obstacles(62, 120);
         obstacles[16] = new Obstacles(72, 112);
         obstacles[17] = new Obstacles(74, 115);
         obstacles[18] = new Obstacles(77, 112);
         obstacles[19] = new Obstacles(82, 110);
         obstacles[20] = new Obstacles(84, 100);
         Background.catDefeated = false;
      }
   }

   /**
    * Each draw method both paints and advances its screen's counters, so one repaint is also one
    * frame of logic; a state without a case, such as 22, paints nothing.
    */
   public void paint(Graphics g) {
      switch(screenState) {
      case 0:
         this.drawSplash(g);
         break;
      case 1:
         this.drawTitle(g);
         break;
      case 2:
         this.drawMenu(g);
         this.drawHeaderLine(g);
         break;
      case 3:
         this.drawIntro(g);
         this.drawHeaderLine(g);
         break;
      case 4:
         this.drawControls(g);
         this.drawHeaderLine(g);
         break;
      case 5:
         this.drawHighScores(g);
         this.drawHeaderLine(g);
         break;
      case 6:
         this.drawSettings(g);
         this.drawHeaderLine(g);
         break;
      case 7:
         this.drawCredits(g);
         this.drawHeaderLine(g);
         break;
      case 8:
         this.drawMessage(g);
         break;
      case 10:
         this.drawStory(g);
         break;
      case 11:
         this.drawGame(g);
         break;
      case 12:
         g.setColor(0);
         g.fillRect(0, 0, 176, 208);
         // falls through to the retry screen
      case 20:
         hintShown = false;
         this.drawRetry(g);
         break;
      case 21:
         this.drawDifficulty(g);
         this.drawHeaderLine(g);
         break;
      case 25:
         this.drawPotionMessage(g);
         break;
      case 27:
      case 28:
         this.drawGameOver(g);
         break;
      case 30:
         this.drawGame(g);
         g.translate(0, 0);
         g.setColor(0);
         g.fillRect(0, 0, 176, 208);
         g.setColor(0xFFFFFF);
         g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
         g.drawString("Laden...", this.screenWidth / 2, this.screenHeight - 7, 17);
         // Counts 1 to 10 over ten frames and wraps to 0 on the eleventh, which hands over to
         // play; drawGame above still runs its per-frame updates on each of those frames.
         loadingTimer = loadingTimer < 10 ? ++loadingTimer : 0;
         if (loadingTimer == 0) {
            screenState = 11;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Shows the scrolling story before play starts. The text rises one pixel per frame for the
    * first 100 frames and is visible only through a 65-pixel clip under the pad image; at frame
    * 120 play begins without any key press.
    */
   public void drawStory(Graphics g) {
      g.setColor(0);
      if (this.storyTimer < 100) {
         this.textY = -30 - this.storyTimer + 20;
      }

      this.lineHeight = 12;
      byte line = 4;

      try {
         g.drawImage(this.world.bgImage, 0, 0, 20);
      } catch (Exception e) {
         System.out.println("error");
      }

      // The full clip is restored before drawing the pad image so the whole image shows, then
      // narrowed to the text band below it.
      g.setClip(0, 0, 176, 208);
      this.delayTicks = 4;
      this.tickCountdown();
      g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
      g.drawImage(padImage, 0, 20, 20);
      g.setClip(0, 20, this.getWidth(), 65);
      g.setColor(0xFFFFFF);
      g.drawString("Du hast den Esel ", this.screenWidth / 2, this.textY + this.lineHeight * line, 17);
      line = (byte)(line + 1);
      g.drawString("gerettet! Jetzt musst ", this.screenWidth / 2, this.textY + this.lineHeight * line, 17);
      line = (byte)(line + 1);
      g.drawString("du dich gegen Prinz", this.screenWidth / 2, this.textY + this.lineHeight * line, 17);
      line = (byte)(line + 1);
      g.drawString("Charming durchsetzen,", this.screenWidth / 2, this.textY + this.lineHeight * line, 17);
      line = (byte)(line + 1);
      g.drawString("der dir Fiona wegnehmen", this.screenWidth / 2, this.textY + this.lineHeight * line, 17);
      line = (byte)(line + 1);
      g.drawString("will. Aber zuerst musst", this.screenWidth / 2, this.textY + this.lineHeight * line, 17);
      line = (byte)(line + 1);
      g.drawString("du den Zaubertrank ", this.screenWidth / 2, this.textY + this.lineHeight * line, 17);
      line = (byte)(line + 1);
      g.drawString("finden, der dich", this.screenWidth / 2, this.textY + this.lineHeight * line, 17);
      line = (byte)(line + 1);
      g.drawString("verwandelt. So kannst", this.screenWidth / 2, this.textY + this.lineHeight * line, 17);
      line = (byte)(line + 1);
      g.drawString("Du die Liebe Fionas", this.screenWidth / 2, this.textY + this.lineHeight * line, 17);
      line = (byte)(line + 1);
      g.drawString("zur\u00fcck gewinnen!", this.screenWidth / 2, this.textY + this.lineHeight * line, 17);
      g.setClip(0, 0, 176, 208);
      ++this.storyTimer;
      // Ends the story the same way a select key does in state 10: reset, play state, a 7-tick
      // delay, music off, and the pause command in place of select.
      if (this.storyTimer >= 120) {
         this.storyTimer = 0;
         this.resetGame();
         screenState = 11;
         this.delayTicks = 7;
         this.sound.stopMusic();
         this.removeCommand(selectCommand);
         this.addCommand(pauseCommand);
      }

   }

   /**
    * Draws one play frame shifted 60 pixels up, updating obstacles and active enemies as it goes.
    * Later draws cover earlier ones: level, obstacles, enemies, ropes, then the player and the HUD
    * on top.
    */
   public void drawGame(Graphics g) {
      g.translate(0, -60);
      this.updatePosition();
      this.world.drawLevel(g);

      for(int i = 0; i < 21; ++i) {
         this.obstacles[i].update();
         this.obstacles[i].render(g);
      }

      int i;
      // In stage one both enemies exist at every difficulty but are neither updated nor drawn at
      // difficulty 0.
      if (gameMode == 1 && difficulty != 0) {
         for(i = 2; i < 4; ++i) {
            // A defeated enemy (state 10) is still rendered but no longer updated.
            if (this.enemies[i].state != 10) {
               this.enemies[i].update();
            }

            this.enemies[i].render(g);
         }
      } else if (gameMode == 2) {
         for(i = 0; i < 1; ++i) {
            // The single stage-two enemy starts moving only once Level.column is past 85.
            if (this.enemies[i].state != 10 && Level.column > 85) {
               this.enemies[i].update();
            }

            this.enemies[i].render(g);
         }
      }

      this.world.drawRopes(g);
      this.player.draw(g);
      this.player.drawHud(g);
      this.tickCountdown();
   }

   public void drawRetry(Graphics g) {
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(0);
      g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      g.drawString("Versuche es noch", this.screenWidth / 2, this.screenHeight / 2 - 20, 17);
      g.drawString("einmal!", this.screenWidth / 2, this.screenHeight / 2, 17);
   }

   /**
    * State 28 is a finished game; any other state shown here (27) is a failed one, with a
    * different sentence for each stage. Each sentence is cut into lines at fixed character
    * offsets.
    */
   public void drawGameOver(Graphics g) {
      String message;
      if (screenState == 28) {
         message = "Du hast das Spiel geschafft!";
      } else {
         message = gameMode == 1 ? "Du hast den Zaubertrank nicht getrunken!" : "Du hast Prince Charming nicht besiegt!";
      }

      g.setColor(255, 255, 255);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(0);
      g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      if (screenState == 28) {
         g.drawString("Game Over!!", this.screenWidth / 2, this.screenHeight / 2 - 50, 17);
         // Offsets are positions in these exact sentences: 12 splits the completion line after its
         // third word, and the failure lines break at 12/24 for stage one and 15/30 for stage two.
         // New wording needs new offsets, and a sentence shorter than the last offset makes
         // substring throw.
         g.drawString(message.substring(0, 12).trim(), this.screenWidth / 2, this.screenHeight / 2 - 30, 17);
         g.drawString(message.substring(12), this.screenWidth / 2, this.screenHeight / 2 - 10, 17);
      } else if (gameMode == 1) {
         g.drawString("Game Over!!", this.screenWidth / 2, this.screenHeight / 2 - 50, 17);
         g.drawString(message.substring(0, 12).trim(), this.screenWidth / 2, this.screenHeight / 2 - 30, 17);
         g.drawString(message.substring(12, 24), this.screenWidth / 2, this.screenHeight / 2 - 10, 17);
         g.drawString(message.substring(24), this.screenWidth / 2, this.screenHeight / 2 + 10, 17);
      } else {
         g.drawString("Game Over!!", this.screenWidth / 2, this.screenHeight / 2 - 50, 17);
         g.drawString(message.substring(0, 15).trim(), this.screenWidth / 2, this.screenHeight / 2 - 30, 17);
         g.drawString(message.substring(15, 30), this.screenWidth / 2, this.screenHeight / 2 - 10, 17);
         g.drawString(message.substring(30), this.screenWidth / 2, this.screenHeight / 2 + 10, 17);
      }

      g.drawString("Score : " + score, this.screenWidth / 2, this.screenHeight / 2 + 30, 17);
   }

   /**
    * Shown in state 25 when the end column of stage one is reached; confirming it in keyPressed
    * loads stage two.
    */
   public void drawPotionMessage(Graphics g) {
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(0);
      g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      g.drawString("Du hast den ", this.screenWidth / 2, this.screenHeight / 2 - 45, 17);
      g.drawString("Zaubertrank. Jetzt", this.screenWidth / 2, this.screenHeight / 2 - 25, 17);
      g.drawString("musst du weiter", this.screenWidth / 2, this.screenHeight / 2 - 5, 17);
      g.drawString("und Prinz Charming", this.screenWidth / 2, this.screenHeight / 2 + 15, 17);
      g.drawString("herausfordern!", this.screenWidth / 2, this.screenHeight / 2 + 30, 17);
   }

   /**
    * Holds for 20 frames, then frees the logo, loads the title image, moves to the title screen
    * and offers the start command; animTick is reset so the title's loading bar starts from 0.
    */
   public void drawSplash(Graphics g) {
      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      g.setColor(0);
      g.drawString("s", 0, 2, 20);
      g.setColor(255, 0, 0);
      g.drawString("naxo", 7, 2, 20);
      g.drawString("krispo", this.screenWidth - 40, 2, 20);
      g.drawImage(logoImage, 0, 18, 20);
      ++this.animTick;
      if (this.animTick >= 20) {
         logoImage = null;

         try {
            titleImage = Image.createImage("/title");
         } catch (Exception e) {
         }

         screenState = 1;
         this.animTick = 0;
         this.addCommand(startCommand);
      }

   }

   /**
    * Starts the title music once per run, guarded by titleShown, and draws a loading bar over the
    * title image until animTick passes 150.
    */
   public void drawTitle(Graphics g) {
      if (this.titleShown == 0) {
         if (this.soundOn == 1) {
            this.sound.playTitleMusic();
         }

         this.titleShown = 1;
      }

      g.drawImage(titleImage, 0, 0, 20);
      // Past 150 the bar is no longer drawn and animTick loops 151..300, so it stays at or above
      // 150 and keyPressed keeps accepting select on this screen.
      if (this.animTick > 150) {
         if (this.animTick > 300) {
            this.animTick = 151;
         } else {
            ++this.animTick;
         }
      } else {
         g.setColor(181, 197, 20);
         // The fill grows one pixel per frame (animTick rises by 2, width is animTick / 2) and
         // reaches the 75-pixel outline width when animTick is 150.
         g.fillRect(28, this.screenHeight - 20, this.animTick / 2, 4);
         g.setColor(128, 64, 0);
         g.drawRect(28, this.screenHeight - 20, 75, 4);
         g.drawRect(27, this.screenHeight - 21, 76, 6);
         this.animTick += 2;
      }

   }

   /**
    * Draws the main menu while no item is confirmed, and on the frame after confirmation runs the
    * chosen item by changing screenState and the soft-key commands.
    */
   public void drawMenu(Graphics g) {
      // Horn images are loaded lazily here and reused by the difficulty and settings screens,
      // which are reached only from this menu.
      if (hornImage == null) {
         try {
            hornImage = Image.createImage("/horn");
         } catch (Exception e) {
         }
      }

      if (hornFlippedImage == null) {
         try {
            hornFlippedImage = Image.createImage("/hornf");
         } catch (Exception e) {
         }
      }

      g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
      int rowHeight = 13;
      g.setColor(0);
      // Once an item is confirmed the menu is not repainted, so the last drawn frame stays on
      // screen until the action below runs.
      if (this.selectConfirmed == 0) {
         g.setColor(255, 255, 255);
         g.fillRect(0, 0, this.screenWidth, this.screenHeight);
         g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
         g.setColor(0);
         g.drawString("s", 0, 2, 20);
         g.setColor(255, 0, 0);
         g.drawString("naxo", 7, 2, 20);
         g.drawString("krispo", this.screenWidth - 40, 2, 20);
         int offsetY;
         byte firstItem;
         // "Fortsetzen" is only offered when the menu was opened from a running game
         if (this.fromPause == 0) {
            offsetY = 0;
            firstItem = 1;
         } else {
            // With the continue row present, row 0 is drawn at y 25 and row 1 at 38; without it,
            // row 1 is drawn at y 30.
            offsetY = 8;
            firstItem = 0;
         }

         for(byte item = firstItem; item < 8; ++item) {
            if (item == this.menuSelection) {
               g.setColor(0);
               // Box top is menuCursorY + 11, with the horns at menuCursorY + 5 and + 7, all using
               // the cursor value from the previous frame.
               g.drawRoundRect(this.screenWidth / 2 - 50, 8 + this.menuCursorY - 3 + 10 - 4, 100, 15, 19, 20);
               g.drawImage(hornImage, this.screenWidth / 2 - 48, this.menuCursorY + 10 - 5, 17);
               g.drawImage(hornFlippedImage, this.screenWidth / 2 + 48, this.menuCursorY + 10 - 3, 17);
               // Updated only after the box was drawn, which is why the box reaches a new row one
               // frame late.
               this.menuCursorY = offsetY + rowHeight * item;
               g.setColor(181, 197, 20);
               g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
               if (this.blinkTimer < 15) {
                  ++this.blinkTimer;
               }
            } else if (this.menuCursorY == rowHeight * item) {
               g.setColor(181, 197, 20);
               g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
            } else {
               g.setColor(0);
               g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
            }

            if (item == this.menuSelection) {
               // Hides the selected label on odd counts until the count passes 10, after which it
               // stays visible; confirming sets the count to 15 so it stops blinking.
               if (this.blinkTimer % 2 == 0 || this.blinkTimer > 10) {
                  g.drawString(this.menuLabels[item], this.screenWidth / 2, offsetY + 17 + rowHeight * item, 17);
               }
            } else {
               g.drawString(this.menuLabels[item], this.screenWidth / 2, offsetY + 17 + rowHeight * item, 17);
            }
         }
      }

      if (this.selectConfirmed == 1) {
         ++this.delayTicks;
      }

      // Runs the chosen item on the first frame delayTicks is 1 or more; every branch leaves state
      // 2, so it does not run again on the next frame. Images used only by earlier screens are
      // dropped before switching.
      if (this.delayTicks >= 1) {
         if (titleImage != null) {
            titleImage = null;
         }

         if (bgImage != null) {
            bgImage = null;
         }

         if (logoImage != null) {
            logoImage = null;
         }

         this.selectConfirmed = 0;
         // Continue: back to play with the player stopped and standing, so a key held when pausing
         // does not keep it walking.
         if (this.menuSelection == 0) {
            screenState = 11;
            this.fromPause = 0;
            this.menuSelection = 1;
            Player2.stopRequested = 1;
            if (this.player.moveState != 3) {
               this.player.moveState = 3;
            }

            this.player.standing = 1;
         } else if (this.menuSelection == 1) {
            Background.hornImage = null;
            Background.princeFightImage = null;
            this.fromPause = 0;
            Player2.lives = 3;
            frameDelay = 50;
            this.delayTicks = 4;
            gameMode = 1;
            hintShown = false;
            score = 0;
            difficulty = 0;
            screenState = 21;
            this.repaint();
            this.serviceRepaints();
         } else if (this.menuSelection == 2) {
            // Help and controls get both the menu and back commands; commandAction removes both
            // when leaving these screens.
            this.removeCommand(selectCommand);
            this.addCommand(menuCommand);
            this.addCommand(backCommand);
            screenState = 3;
            pageIndex = 0;
         } else if (this.menuSelection == 3) {
            this.removeCommand(selectCommand);
            this.addCommand(menuCommand);
            this.addCommand(backCommand);
            pageIndex = 0;
            screenState = 4;
         } else if (this.menuSelection == 4) {
            this.removeCommand(selectCommand);
            this.addCommand(menuCommand);
            screenState = 5;
         } else if (this.menuSelection == 5) {
            screenState = 6;
         } else if (this.menuSelection == 6) {
            this.removeCommand(selectCommand);
            this.addCommand(menuCommand);
            screenState = 7;
         } else if (this.menuSelection == 7) {
            // The quit prompt swaps select for yes and no, which commandAction turns into -6 and
            // -7.
            this.removeCommand(selectCommand);
            this.addCommand(yesCommand);
            this.addCommand(noCommand);
            screenState = 8;
         }
      }

   }

   /**
    * Draws one of two pages of key help chosen by pageIndex.
    */
   public void drawControls(Graphics g) {
      this.lineHeight = 13;
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(0);
      this.textY = 25;
      byte line = 0;
      g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      g.drawString("" + this.menuLabels[3], this.screenWidth / 2, 5, 17);
      if (pageIndex == 0) {
         g.drawString("Tasten         Aktion", 5, this.textY + this.lineHeight * line, 20);
         g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
         line = (byte)(line + 2);
         g.drawString("   2  -     Springen", 5, this.textY + this.lineHeight * line, 20);
         line = (byte)(line + 1);
         g.drawString("   4  -     Links Laufen/", 5, this.textY + this.lineHeight * line, 20);
         line = (byte)(line + 1);
         g.drawString("                 Springen", 5, this.textY + this.lineHeight * line, 20);
         line = (byte)(line + 1);
         g.drawString("   6  -     Rechts Laufen/", 5, this.textY + this.lineHeight * line, 20);
         line = (byte)(line + 1);
         g.drawString("                 Springen", 5, this.textY + this.lineHeight * line, 20);
         // An arrow pointing down near the bottom on page 0, or up near the top on page 1, appears
         // during even seconds of the system clock and shows which way the other page lies.
         if (System.currentTimeMillis() / 1000L % 2L == 0L) {
            g.setColor(0, 0, 0);
            g.drawLine(120, 120, 125, 115);
            g.drawLine(120, 120, 115, 115);
            g.drawLine(120, 119, 124, 115);
            g.drawLine(120, 119, 116, 115);
         }
      } else {
         g.drawString("Tasten         Aktion", 5, this.textY + this.lineHeight * line, 20);
         g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
         line = (byte)(line + 1);
         g.drawString("   0  -     Trank ziehen/", 5, this.textY + this.lineHeight * line, 20);
         line = (byte)(line + 1);
         g.drawString("              wegstecken", 5, this.textY + this.lineHeight * line, 20);
         line = (byte)(line + 1);
         g.drawString("   5  -     Gegner ", 5, this.textY + this.lineHeight * line, 20);
         line = (byte)(line + 1);
         g.drawString("             verzaubern", 5, this.textY + this.lineHeight * line, 20);
         line = (byte)(line + 1);
         g.drawString("Rechter  ", 5, this.textY + this.lineHeight * line, 20);
         line = (byte)(line + 1);
         g.drawString("Men\u00fcknopf- Zur\u00fcck zum ", 5, this.textY + this.lineHeight * line - 3, 20);
         line = (byte)(line + 1);
         g.drawString("                   Men\u00fc ", 10, this.textY + this.lineHeight * line - 3, 20);
         if (System.currentTimeMillis() / 1000L % 2L == 0L) {
            g.setColor(0, 0, 0);
            g.drawLine(120, 11, 125, 16);
            g.drawLine(120, 11, 115, 16);
            g.drawLine(120, 12, 124, 16);
            g.drawLine(120, 12, 116, 16);
         }
      }

      this.tickCountdown();
   }

   /**
    * Lowers delayTicks by one and never below zero; most screens call it once per frame, so a
    * delay set elsewhere drains one tick per frame.
    */
   public void tickCountdown() {
      if (this.delayTicks > 0) {
         --this.delayTicks;
      }

   }

   /**
    * Draws the two help pages of story text, paged and marked with the same blinking arrows as the
    * controls screen.
    */
   public void drawIntro(Graphics g) {
      this.lineHeight = 14;
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      this.textY = 20;
      byte line = 0;
      g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      g.setColor(0);
      g.drawString("" + this.menuLabels[2], this.screenWidth / 2, 3, 17);
      g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
      if (pageIndex == 0) {
         g.drawString("Du hast den Esel", 3, this.textY + this.lineHeight * line, 20);
         line = (byte)(line + 1);
         g.drawString("gerettet! Jetzt ", 3, this.textY + this.lineHeight * line, 20);
         line = (byte)(line + 1);
         g.drawString("musst du dich gegen ", 3, this.textY + this.lineHeight * line, 20);
         line = (byte)(line + 1);
         g.drawString("Prinz Charming ", 3, this.textY + this.lineHeight * line, 20);
         line = (byte)(line + 1);
         g.drawString("durchsetzen, der ", 3, this.textY + this.lineHeight * line, 20);
         line = (byte)(line + 1);
         g.drawString("dir Fiona  wegnehmen ", 3, this.textY + this.lineHeight * line, 20);
         line = (byte)(line + 1);
         g.drawString("will. Aber zuerst", 3, this.textY + this.lineHeight * line, 20);
         if (System.currentTimeMillis() / 1000L % 2L == 0L) {
            g.setColor(0, 0, 0);
            g.drawLine(120, 120, 125, 115);
            g.drawLine(120, 120, 115, 115);
            g.drawLine(120, 119, 124, 115);
            g.drawLine(120, 119, 116, 115);
         }
      } else {
         g.drawString("musst du den", 3, this.textY + this.lineHeight * line, 20);
         line = (byte)(line + 1);
         g.drawString("Zaubertrank finden,", 3, this.textY + this.lineHeight * line, 20);
         line = (byte)(line + 1);
         g.drawString("der dich verwandelt.", 3, this.textY + this.lineHeight * line, 20);
         line = (byte)(line + 1);
         g.drawString("So kannst Du die", 3, this.textY + this.lineHeight * line, 20);
         line = (byte)(line + 1);
         g.drawString("Liebe Fionas ", 3, this.textY + this.lineHeight * line, 20);
         line = (byte)(line + 1);
         g.drawString("zur\u00fcck gewinnen!", 3, this.textY + this.lineHeight * line, 20);
         if (System.currentTimeMillis() / 1000L % 2L == 0L) {
            g.setColor(0, 0, 0);
            g.drawLine(120, 11, 125, 16);
            g.drawLine(120, 11, 115, 16);
            g.drawLine(120, 12, 124, 16);
            g.drawLine(120, 12, 116, 16);
         }
      }

      this.tickCountdown();
   }

   /**
    * Lists the five stored entries, 15 pixels apart from y 40.
    */
   public void drawHighScores(Graphics g) {
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      this.textY = 40;
      g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      g.setColor(0);
      g.drawString("" + this.menuLabels[4], this.screenWidth / 2, 4, 17);
      g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      g.drawString("No. Name          Score", 3, 21, 20);
      g.setColor(0);

      for(int i = 0; i < 5; ++i) {
         g.setColor(0);
         // Right-aligned at x 15 so the rank numbers share a right edge.
         g.drawString("" + (i + 1) + ".", 15, 40 + i * 15, Graphics.TOP | Graphics.RIGHT);
         g.drawString("" + this.highScoreNames[i], 25, 40 + i * 15, Graphics.TOP | Graphics.LEFT);
         g.setColor(0);
         g.drawString(":", 70, 40 + i * 15 - 1, Graphics.TOP | Graphics.LEFT);
         g.drawString("  " + this.highScoreScores[i], 80, 40 + i * 15, Graphics.TOP | Graphics.LEFT);
         // Runs once per row, so delayTicks drops by up to five per frame on this screen.
         this.tickCountdown();
      }

   }

   /**
    * Compares the static score with the table and returns the first slot holding a strictly lower
    * score, or -1 when score is 0 or beats nothing. Entries from that slot on move down one place
    * and are saved; the old fifth entry is lost and the returned slot is not written here. For
    * scores 500, 300, 200, 100, 0 and a score of 250 it returns 2 and the table becomes 500, 300,
    * 200, 200, 100.
    */
   public int findScoreSlot(int value) {
      for(int slot = 0; slot < 5; ++slot) {
         if (this.highScoreScores[slot] < score && score != 0) {
            for(int i = 4; i > slot; --i) {
               this.highScoreNames[i] = this.highScoreNames[i - 1];
               this.highScoreScores[i] = this.highScoreScores[i - 1];
               this.saveScore(i, this.highScoreNames[i], this.highScoreScores[i]);
            }

            return slot;
         }
      }

      return -1;
   }

   /**
    * Each slot has its own record store, "my" plus the slot index, holding one record
    * "name:points". The first save adds the record, which gets ID 1 in a new store; later saves
    * overwrite record 1. Store errors are ignored and the entry is then not saved.
    */
   public void saveScore(int slot, String name, int points) {
      try {
         RecordStore store = RecordStore.openRecordStore("my" + slot, true);
         String entry = name + ":" + points;
         byte[] bytes = entry.getBytes();
         if (store.getNumRecords() == 0) {
            store.addRecord(bytes, 0, bytes.length);
         } else {
            store.setRecord(1, bytes, 0, bytes.length);
         }

         store.closeRecordStore();
      } catch (RecordStoreNotFoundException e) {
      } catch (RecordStoreException e) {
      }

   }

   /**
    * Keeps the sound flag as a one-record store in the form "1:" or "0:", the layout loadSettings
    * parses.
    */
   public void saveSound(int sound) {
      try {
         RecordStore store = RecordStore.openRecordStore("settings", true);
         String entry = sound + ":";
         byte[] bytes = entry.getBytes();
         if (store.getNumRecords() == 0) {
            store.addRecord(bytes, 0, bytes.length);
         } else {
            store.setRecord(1, bytes, 0, bytes.length);
         }

         store.closeRecordStore();
      } catch (RecordStoreNotFoundException e) {
      } catch (RecordStoreException e) {
      }

   }

   /**
    * Reads the flag when the settings store has exactly one record, else defaults to 1; on any
    * error soundOn keeps its current value.
    */
   public void loadSettings() {
      try {
         RecordStore store = RecordStore.openRecordStore("settings", true);
         if (store.getNumRecords() == 1) {
            byte[] record = store.getRecord(1);
            String text = new String(record);
            this.soundOn = (byte)Integer.parseInt(text.substring(0, text.lastIndexOf(':')));
         } else {
            this.soundOn = 1;
         }

         store.closeRecordStore();
      } catch (Exception e) {
      }

   }

   /**
    * Fills slots 0..4 from their record stores; an empty store gives "***" with 0, and an error
    * leaves that slot unchanged. Opening with create set to true means a missing store is created
    * empty.
    */
   public void loadHighScores() {
      for(int i = 0; i < 5; ++i) {
         try {
            RecordStore store = RecordStore.openRecordStore("my" + i, true);
            if (store.getNumRecords() == 1) {
               byte[] record = store.getRecord(1);
               String text = new String(record);
               int separator = text.lastIndexOf(':');
               // Splits at the last colon, so a name that contains colons stays whole: "A:B:120"
               // gives name "A:B" and score 120.
               this.highScoreNames[i] = text.substring(0, separator);
               this.highScoreScores[i] = Integer.parseInt(text.substring(separator + 1));
            } else {
               this.highScoreNames[i] = "***";
               this.highScoreScores[i] = 0;
            }

            store.closeRecordStore();
         } catch (Exception e) {
         }
      }

   }

   /**
    * The highlight box and horns follow difficulty: with difficulty 1 the box top is at y 53, the
    * horns at 49 and the label baseline at 58.
    */
   public void drawDifficulty(Graphics g) {
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(0);
      g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      g.drawString("Schwierigkeitsstufen", this.screenWidth / 2, 4, 17);
      short top = 30;
      g.setColor(0);
      g.drawRoundRect(this.screenWidth / 2 - 40, top + difficulty * 15 - 2 + 10, 80, 15, 25, 25);
      g.drawImage(hornImage, this.screenWidth / 2 - 42, top + difficulty * 15 - 6 + 10, 17);
      g.drawImage(hornFlippedImage, this.screenWidth / 2 + 42, top + difficulty * 15 - 6 + 10, 17);
      g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));

      for(byte level = 0; level < 3; ++level) {
         if (difficulty == level) {
            g.setColor(181, 197, 20);
         } else {
            g.setColor(0);
         }

         String label;
         if (level == 0) {
            label = "Leicht";
         } else if (level == 1) {
            label = "Mittel";
         } else {
            label = "Schwer";
         }

         g.drawString(label, this.screenWidth / 2, top + 10 + level * 15 + 3, 17);
      }

   }

   /**
    * Three rows at y 30, 50 and 70; the highlight box sits at 27 + settingsIndex * 20.
    */
   public void drawSettings(Graphics g) {
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      this.textY = 40;
      String soundLabel;
      if (this.soundOn == 0) {
         soundLabel = "aus";
      } else {
         // Trailing space gives both sound labels the same width in the monospace font.
         soundLabel = "an ";
      }

      g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      g.setColor(0);
      g.drawString("" + this.menuLabels[5], this.screenWidth / 2, 4, 17);
      g.setColor(0);
      g.drawRoundRect(this.screenWidth / 2 - 55 - 5, 30 + this.settingsIndex * 20 - 3, 116, 17, 25, 25);
      g.drawImage(hornImage, this.screenWidth / 2 - 55 - 5, 30 + this.settingsIndex * 20 - 6, 17);
      g.drawImage(hornFlippedImage, this.screenWidth / 2 + 60, 30 + this.settingsIndex * 20 - 6, 17);
      g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      if (this.settingsIndex == 0) {
         g.setColor(181, 197, 20);
      } else {
         g.setColor(0);
      }

      g.drawString("Sound " + soundLabel, this.screenWidth / 2, 30, 17);
      if (this.settingsIndex == 1) {
         g.setColor(181, 197, 20);
      } else {
         g.setColor(0);
      }

      g.drawString("Reset High Scores", this.screenWidth / 2, 50, 17);
      if (this.settingsIndex == 2) {
         g.setColor(181, 197, 20);
      } else {
         g.setColor(0);
      }

      g.drawString("Men\u00fc", this.screenWidth / 2, 70, 17);
      this.tickCountdown();
   }

   /**
    * lineHeight is not set here, so the line spacing follows whatever value the last text screen
    * left (12, 13 or 14).
    */
   public void drawCredits(Graphics g) {
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      this.textY = 25;
      byte line = 0;
      g.setColor(0);
      g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      g.drawString("" + this.menuLabels[6], this.screenWidth / 2, 4, 17);
      g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
      g.setColor(0);
      g.drawString("Shrek2, v1.1.3", 5, this.textY + this.lineHeight * line, 20);
      line = (byte)(line + 1);
      g.drawString("05/2004,", 5, this.textY + this.lineHeight * line, 20);
      line = (byte)(line + 1);
      g.drawString("Shrek \u00ae DreamWorks ", 5, this.textY + this.lineHeight * line, 20);
      line = (byte)(line + 1);
      g.drawString("L.L.C. Shrek 2 TM", 5, this.textY + this.lineHeight * line, 20);
      line = (byte)(line + 1);
      g.drawString("and \u00a9 2004 ", 5, this.textY + this.lineHeight * line, 20);
      line = (byte)(line + 1);
      g.drawString("Dreamworks L.L.C. ", 5, this.textY + this.lineHeight * line, 20);
      this.tickCountdown();
   }

   /**
    * Splits the quit prompt at character 14, which falls after a word in the built-in text; a
    * replacement from loadText shorter than 14 characters makes substring throw.
    */
   public void drawMessage(Graphics g) {
      g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(0);
      g.drawString(this.menuLabels[9].substring(0, 14), this.screenWidth / 2, this.screenHeight / 2 - 10, 17);
      g.drawString(this.menuLabels[9].substring(14), this.screenWidth / 2, this.screenHeight / 2 + 10, 17);
      this.tickCountdown();
   }

   /**
    * Remaps digit keys to direction codes, and during play stops the player on release.
    */
   public void keyReleased(int keyCode) {
      if (keyCode == -5) {
         return;
      }

      // Codes 1 and 50 become -1, 2 and 52 become -3, 5 and 54 become -4, 6 and 56 become -2;
      // keyRepeated uses the same mapping.
      switch(keyCode) {
      case 1:
      case 50:
         keyCode = -1;
         break;
      case 2:
      case 52:
         keyCode = -3;
         break;
      case 5:
      case 54:
         keyCode = -4;
         break;
      case 6:
      case 56:
         keyCode = -2;
         break;
      default:
         break;
      }

      if (this.player != null && this.player.standing != 1 && keyCode != -3 && keyCode != 52 && keyCode == -4 && keyCode == 54) {
         Player2.stopRequested = 1;
         if (this.player.moveState != 3) {
            this.player.moveState = 3;
         }

         this.player.standing = 1;
      }

      // Releasing any key during play leaves the player standing with moveState 0; a direction key
      // additionally requests a stop and sets moveState to 3.
      if (screenState == 11) {
         this.player.standing = 1;
         this.player.moveState = 0;
         if (keyCode == -1 || keyCode == -2 || keyCode == -3 || keyCode == -4) {
            Player2.stopRequested = 1;
            if (this.player.moveState != 3) {
               this.player.moveState = 3;
            }

            this.player.standing = 1;
         }

         this.repeatFlag = 0;
      }
   }

   /**
    * Grey separator under the title row of the menu-style screens.
    */
   public void drawHeaderLine(Graphics g) {
      g.setColor(142, 142, 142);
      g.drawLine(0, 20, this.screenWidth, 20);
   }

   /**
    * The platform calls hideNotify when the canvas leaves the screen; during play this opens the
    * pause menu with continue selected and repaints it at once.
    */
   public void hideNotify() {
      if (screenState == 11) {
         this.removeCommand(pauseCommand);
         this.addCommand(selectCommand);
         this.fromPause = 1;
         screenState = 2;
         this.menuCursorY = 0;
         this.menuSelection = 0;
         this.repaint();
         this.serviceRepaints();
      }
   }

   /**
    * Central key handler: remaps codes, then acts according to screenState. commandAction,
    * keyRepeated and the soft keys all arrive here.
    */
   public void keyPressed(int keyCode) {
      System.out.println("se " + keyCode);
      if (keyCode == -5) {
         return;
      }

      // During play the raw codes -1..-4 are dropped before remapping, so movement comes from the
      // digit keys, which the switch below turns into -1..-4.
      if (screenState == 11 && keyCode > -5 && keyCode <= -1) {
         return;
      }

      // Outside play, 1, 2, 5 and 6 become -1, -3, -4 and -2 while 50 and 56 stay digit codes;
      // during play 50 and 56 become -1 and -2; 52 and 54 always become -3 and -4.
      switch(keyCode) {
      case 1:
         if (screenState != 11) {
            keyCode = -1;
         }
         break;
      case 2:
         if (screenState != 11) {
            keyCode = -3;
         }
         break;
      case 5:
         if (screenState != 11) {
            keyCode = -4;
         }
         break;
      case 6:
         if (screenState != 11) {
            keyCode = -2;
         }
         break;
      case 50:
         if (screenState == 11) {
            keyCode = -1;
         }
         break;
      case 52:
         keyCode = -3;
         break;
      case 54:
         keyCode = -4;
         break;
      case 56:
         if (screenState == 11) {
            keyCode = -2;
         }
         break;
      default:
         break;
      }

      if (this.player != null && this.player.standing != 1 && keyCode != -3 && keyCode != 52 && keyCode == -4 && keyCode == 54) {
         Player2.stopRequested = 1;
         if (this.player.moveState != 3) {
            this.player.moveState = 3;
         }

         this.player.standing = 1;
      }

      switch(screenState) {
      case 0:
      case 30:
         break;
      case 1:
         // The title accepts select only after the loading bar is full (animTick of 150 or more).
         if ((keyCode == -6 || keyCode == 32 || keyCode == -5) && this.selectConfirmed != 1) {
            if (this.animTick >= 150) {
               this.removeCommand(startCommand);
               this.addCommand(selectCommand);
               titleImage = null;
               screenState = 2;
               this.menuSelection = 1;
               // 13 is one row height with no offset, the row of item 1, which is selected above.
               this.menuCursorY = 13;

               try {
                  this.sound.stopMusic();
               } catch (Exception e) {
               }
            }
         }
         break;
      case 2:
         if ((keyCode == -6 || keyCode == 32 || keyCode == -5) && this.selectConfirmed != 1) {
            // Only marks the choice; drawMenu runs it on the next frame, and the continue item
            // already swaps select for pause here.
            this.selectConfirmed = 1;
            this.blinkTimer = 15;
            if (this.menuSelection == 0) {
               this.removeCommand(selectCommand);
               this.addCommand(pauseCommand);
               this.fromPause = 0;
            }
         } else if (keyCode == -2) {
            if (this.menuSelection < 7) {
               ++this.menuSelection;
               this.blinkTimer = 0;
            }
         } else if (keyCode == -1) {
            // The upper bound is row 1 normally and row 0 when the menu was opened from a paused
            // game.
            if (this.fromPause == 0 && this.menuSelection > 1) {
               --this.menuSelection;
               this.blinkTimer = 0;
            } else if (this.fromPause == 1 && this.menuSelection > 0) {
               --this.menuSelection;
               this.blinkTimer = 0;
            }
         }
         break;
      case 3:
      case 4:
         // Select or the menu command (sent as -6) returns to the menu; up and down switch between
         // the two pages.
         if (keyCode == -6 || keyCode == 32 || keyCode == -5) {
            screenState = 2;
            break;
         }

         if (keyCode == -1) {
            if (pageIndex == 1) {
               pageIndex = 0;
            }
         } else if (keyCode == -2 && pageIndex == 0) {
            pageIndex = 1;
         }
         break;
      case 5:
      case 7:
         if (keyCode == -6 || keyCode == 32 || keyCode == -5) {
            screenState = 2;
         }
         break;
      case 6:
         if (keyCode == -1) {
            if (this.settingsIndex > 0) {
               --this.settingsIndex;
            }
         } else if (keyCode == -2) {
            if (this.settingsIndex < 2) {
               ++this.settingsIndex;
            }
         } else if (keyCode == -6 || keyCode == 32 || keyCode == -5) {
            // Row 0 toggles and saves sound, row 1 clears the high scores and shows the empty
            // table, row 2 returns to the menu.
            if (this.settingsIndex == 0) {
               if (this.soundOn == 0) {
                  this.soundOn = 1;
               } else {
                  this.soundOn = 0;
               }

               this.saveSound(this.soundOn);
            } else if (this.settingsIndex == 2) {
               screenState = 2;
            } else if (this.settingsIndex == 1) {
               this.removeCommand(selectCommand);
               this.addCommand(menuCommand);
               try {
                  // loadHighScores opened my0..my4 with create set to true, so those stores exist
                  // here; loading again afterwards recreates them empty, which gives every shown
                  // slot the default entry.
                  for(int index = 0; index < 10; ++index) {
                     RecordStore.deleteRecordStore("my" + index);
                  }
               } catch (Exception e) {
               }

               this.loadHighScores();
               lastSelected = -1;
               screenState = 5;
            }
         }
         break;
      case 8:
         // -6 comes from the yes command and quits through the midlet; -7 comes from no.
         if (keyCode == -6) {
            this.midlet.quitApp();
         } else if (keyCode == -7) {
            screenState = 2;
         }
         break;
      case 10:
         // A key skips the rest of the story and starts play the same way drawStory does at frame
         // 120.
         if (keyCode == -6 || keyCode == 32 || keyCode == -5) {
            this.removeCommand(selectCommand);
            this.addCommand(pauseCommand);
            this.firstRun = 1;
            screenState = 11;
            this.resetGame();
            this.delayTicks = 7;
            this.sound.stopMusic();
         }
         break;
      case 11:
         // -7 opens the pause menu with continue selected; while Player2.state is 4, other keys
         // are ignored.
         if (keyCode == -7) {
            this.fromPause = 1;
            screenState = 2;
            this.menuCursorY = 0;
            this.menuSelection = 0;
         } else if (Player2.state != 4) {
            this.handleGameKey(keyCode);
         }
         break;
      case 20:
         if (keyCode == -6 || keyCode == 32 || keyCode == -5 || keyCode == 53) {
            this.resetGame();
            Background.stoneTimer = 0;
            Background.stoneOffsetX = 0;
            Background.stoneOffsetY = 0;
            Background.cycleTimer = 0;
            Background.catState = 0;
            // resetting keeps advanceFrame from starting a drop while fast-forwarding. From column
            // 2 with animPhase 1, each column takes five calls, so a restart column of 40 needs
            // 190 calls before the two extra ones.
            this.resetting = true;

            // scroll forward to the level's restart column
            while(Level.column < Level.restartColumn) {
               this.advanceFrame();
            }

            this.advanceFrame();
            this.advanceFrame();
            this.resetting = false;
            this.removeCommand(selectCommand);
            this.addCommand(pauseCommand);
            // Shows the loading overlay for about eleven frames before play resumes.
            screenState = 30;
            if (gameMode == 1) {
               // Chooses which of world.hitboxes the player uses from the restart point: in stage
               // one a restart column of 80 gives 2 and one of 40 gives 0.
               Player2.hitIndex = Level.restartColumn < 74 ? (byte)0 : (byte)2;
            } else {
               Player2.hitIndex = Level.restartColumn < 23 ? (byte)0 : (byte)2;
            }
         }
         break;
      case 21:
         // Order matters: the Level for the chosen difficulty must exist before loadLevel and the
         // Background load, and resetGame needs the enemies loadLevel creates.
         if (keyCode == -6 || keyCode == 32 || keyCode == -5 || keyCode == 53) {
            screenState = 10;
            this.level = new Level(this, difficulty);
            this.loadLevel();
            this.world.loadLevel(this, 1, difficulty);
            this.resetGame();
            if (this.soundOn == 1) {
               this.sound.stopMusic();
               this.sound.playIntroMusic();
            }
         } else if (keyCode == 50 || keyCode == -1) {
            if (difficulty > 0) {
               --difficulty;
            }
         } else if (keyCode == 56 || keyCode == -2) {
            if (difficulty < 2) {
               ++difficulty;
            }
         }
         break;
      case 22:
         if (keyCode == -6 || keyCode == 32 || keyCode == -5 || keyCode == 53) {
            screenState = 2;
            this.menuCursorY = 0;
         }
         break;
      case 25:
         if (keyCode == -6 || keyCode == 32 || keyCode == -5 || keyCode == 53) {
            // Confirming after stage two returns to the menu; after stage one it loads stage two
            // and resumes play, and both paths end with resetGame.
            if (gameMode == 2) {
               screenState = 2;
               this.menuCursorY = 0;
            } else {
               // Each block locks the object this.level refers to on entry: the first the Level
               // being replaced, the second the new one.
               synchronized(this.level) {
                  ++gameMode;
                  this.level = new Level(this, difficulty);
                  this.loadLevel();
               }

               synchronized(this.level) {
                  this.world.loadLevel(this, 2, difficulty);
                  screenState = 11;
               }

               this.removeCommand(selectCommand);
               this.addCommand(pauseCommand);
            }

            this.resetGame();
         }
         break;
      case 27:
      case 28:
         if (keyCode == -6 || keyCode == 32 || keyCode == -5 || keyCode == 53) {
            this.menuCursorY = 0;
            // Only a completed game (state 28) whose score beats the fifth stored entry opens the
            // name form; a failed game never enters the table.
            if (score > this.highScoreScores[4] && score > 0 && screenState == 28) {
               this.removeCommand(selectCommand);
               this.midlet.showHighScoreForm();
            } else {
               screenState = 2;
            }
         }
         break;
      default:
         break;
      }
   }

   /**
    * Forwards held keys to keyPressed after the same remapping keyReleased uses.
    */
   public void keyRepeated(int keyCode) {
      if (keyCode == -5) {
         return;
      }

      switch(keyCode) {
      case 1:
      case 50:
         keyCode = -1;
         break;
      case 2:
      case 52:
         keyCode = -3;
         break;
      case 5:
      case 54:
         keyCode = -4;
         break;
      case 6:
      case 56:
         keyCode = -2;
         break;
      default:
         break;
      }

      if (this.player != null && this.player.standing != 1 && keyCode != -3 && keyCode != 52 && keyCode == -4 && keyCode == 54) {
         Player2.stopRequested = 1;
         if (this.player.moveState != 3) {
            this.player.moveState = 3;
         }

         this.player.standing = 1;
      }

      // Digit keys were already turned into -1..-4 above, and keyPressed returns early for those
      // codes during play, so held movement keys do not repeat through this path; 48 still reaches
      // handleGameKey.
      if (screenState == 11) {
         // Attack and fire codes are not repeated, so each attack needs a fresh press.
         if (keyCode != 53 && keyCode != 32 && keyCode != -5) {
            if (keyCode == 52 && Player2.state == 2) {
               return;
            }

            if (keyCode == -1 && keyCode == -2 && keyCode == -3 && keyCode == -4) {
               if (this.player.standing == 1) {
                  this.keyPressed(keyCode);
               }
            } else {
               this.keyPressed(keyCode);
            }
         }
      } else if (screenState == 2 && (keyCode != 32 || keyCode != 53 || keyCode != -5)) {
         // On the menu, holding a key keeps moving the selection; repeatFlag records that a repeat
         // happened and keyReleased clears it during play.
         this.keyPressed(keyCode);
         this.repeatFlag = 1;
      }
   }

   /**
    * Turns one play key into changes of Player2's state. Left and right turn or walk, up climbs or
    * jumps, down climbs down, 0 toggles fighting and 5 attacks enemies within reach.
    */
   public void handleGameKey(int keyCode) {
      if (this.player != null && this.player.standing != 1 && keyCode != -3 && keyCode != 52 && keyCode == -4 && keyCode == 54) {
         Player2.stopRequested = 1;
         if (this.player.moveState != 3) {
            this.player.moveState = 3;
         }

         this.player.standing = 1;
      }

      // Any key handled during play marks the hint as shown; paint clears the flag on the retry
      // screen.
      hintShown = true;
      // No input is taken during a running jump, except in state 3, where up and down move the
      // player vertically.
      if (this.player.runningJump != 1 || Player2.state == 3) {
         if (keyCode != -1 && keyCode != 50) {
            if (keyCode != -2 && keyCode != 56) {
               if (keyCode != -3 && keyCode != 52) {
                  if (keyCode != -4 && keyCode != 54) {
                     // 0 (code 48) switches fighting mode on or off and restarts the player's idle
                     // count.
                     if (keyCode == 48) {
                        Player2.fighting = !Player2.fighting;
                        this.player.idleTicks = 0;
                     } else if (keyCode == 53 && this.player.attackCooldown == 0 && Player2.fighting && Player2.state != 2 && Player2.state != 3) {
                        this.player.previousState = Player2.state;
                        Player2.state = 5;
                        this.player.attackCooldown = 0;
                        int i;
                        if (gameMode == 1) {
                           for(i = 2; i < 4; ++i) {
                              // Only a stage-one enemy in state 9 that is close enough takes
                              // damage: Player2.baseX has to be left of the enemy's right edge
                              // plus 20 in world coordinates.
                              if (this.enemies[i].state == 9 && Player2.state != 6 && Player2.baseX < scrollX + this.enemies[i].posX + this.enemies[i].width + 20) {
                                 this.enemies[i].hp -= 2;
                              }

                              // Checked for both enemies on every attack; the state 10 test keeps
                              // the 100 points from being added again for an enemy already
                              // defeated.
                              if (this.enemies[i].hp < 0) {
                                 if (this.enemies[i].state != 10) {
                                    score += 100;
                                 }

                                 // Marks the tile just after the defeated enemy as 1, the value
                                 // advanceFrame and retreatFrame record as a checkpoint: posX 200
                                 // sets tile 11.
                                 Level.tiles[this.enemies[i].posX / 20 + 1] = 1;
                                 this.enemies[i].state = 10;
                              }
                           }
                        } else if (gameMode == 2) {
                           for(i = 0; i < 1; ++i) {
                              // An airborne stage-two enemy in state 2 or 3 loses 1 hp per hit and
                              // is set to a hit state by facing; a grounded one is hit only when
                              // the two boxes below overlap, and then loses 2 hp.
                              if (this.enemies[i].grounded == 0) {
                                 if (this.enemies[i].state == 3 || this.enemies[i].state == 2) {
                                    --this.enemies[i].hp;
                                    this.enemies[i].state = this.enemies[i].facingRight ? (byte)5 : (byte)4;
                                    if (this.enemies[i].hp < 0) {
                                       if (this.enemies[i].state != 10) {
                                          // Stage-two defeat scores 500 once, for the same reason
                                          // as the state 10 test above.
                                          score += 500;
                                       }

                                       // The enemy's column gets its groundTile value back when it
                                       // is defeated.
                                       Level.tiles[this.enemies[i].column()] = this.enemies[i].groundTile;
                                       this.enemies[i].state = 10;
                                    }

                                    this.enemies[i].frameIndex = 0;
                                 }
                              } else {
                                 // Player box 60×46 at its feet offset, enemy box 45×53; both are
                                 // built in world coordinates from scrollX and the enemy's
                                 // position.
                                 Hitbox playerBox = new Hitbox(Player2.baseX + 5, Player2.playerY + 5, 60, 46);
                                 Hitbox enemyBox = new Hitbox(scrollX + this.enemies[i].posX + this.enemies[i].width + 5, playerY + 124, 45, 53);
                                 if (playerBox.intersects(enemyBox)) {
                                    if (Player2.baseX < scrollX + this.enemies[i].posX + this.enemies[i].width + 20) {
                                       this.enemies[i].hp -= 2;
                                    }

                                    if (this.enemies[i].hp < 0) {
                                       Level.tiles[this.enemies[i].posX / 20 + 1] = 1;
                                       this.enemies[i].state = 10;
                                    }
                                 }
                              }
                           }
                        }

                        // Counts attacks from 0 to 3 and wraps; advanceFrame and retreatFrame also
                        // reset it whenever the column changes.
                        ++this.player.hitsInRow;
                        if (this.player.hitsInRow >= 4) {
                           this.player.hitsInRow = 0;
                        }
                     }
                  } else if (Player2.state == 1 && Level.column < this.world.endColumn) {
                     if (Player2.variant == 1) {
                        Player2.variant = 0;
                        this.player.moveState = 1;
                     } else {
                        Player2.state = 1;
                        this.walkDirection = 2;
                        this.player.standing = 0;
                        Player2.stopRequested = 0;
                     }
                  } else if (Player2.state == 2) {
                     if (Player2.variant == 0 && this.player.runningJump != 1 && Level.column < this.world.endColumn) {
                        this.player.runningJump = 1;
                        Player2.airTime = 0;
                     }
                  } else if (Player2.state == 3) {
                     if (Player2.variant == 0) {
                        Player2.state = 2;
                        this.player.runningJump = 1;
                        Player2.airTime = 0;
                        this.player.stepCount = 4;
                     } else {
                        Player2.variant = 0;
                        this.player.moveState = 1;
                        Player2.state = 2;
                        this.player.runningJump = 1;
                        Player2.airTime = 0;
                        this.player.stepCount = 4;
                     }
                  }
               } else if (Player2.state == 1 && Level.column > 2) {
                  if (Player2.variant == 0) {
                     Player2.variant = 1;
                     this.player.moveState = 1;
                  } else {
                     Player2.state = 1;
                     this.player.standing = 0;
                     Player2.stopRequested = 0;
                     this.walkDirection = 1;
                  }
               } else if (Player2.state == 2) {
                  if (Player2.variant == 1 && Level.column > 2 && this.player.runningJump != 1) {
                     this.player.runningJump = 1;
                     Player2.airTime = 0;
                  }
               } else if (Player2.state == 3) {
                  if (Player2.variant == 1) {
                     Player2.state = 2;
                     this.player.runningJump = 1;
                     Player2.airTime = 0;
                     this.player.stepCount = 4;
                  } else {
                     Player2.variant = 1;
                     this.player.moveState = 1;
                     Player2.state = 2;
                     this.player.runningJump = 1;
                     Player2.airTime = 0;
                     this.player.stepCount = 4;
                  }
               }
            } else if (Player2.state == 3) {
               Player2.playerY += 8;
               --this.player.bobCounter;
               if (Player2.playerY >= this.world.hitboxes[Player2.hitIndex].y + this.world.hitboxes[Player2.hitIndex].height) {
                  Player2.state = 2;
                  this.player.stepCount = 12;
                  Player2.airTime = 0;
               }
            }
         } else if (Player2.state == 3) {
            // Up in state 3 raises the player 8 pixels per press and stops at y 64.
            if (Player2.playerY > 64) {
               Player2.playerY -= 8;
               ++this.player.bobCounter;
            }
         } else if (Player2.state == 1 || Player2.state == 0 || Player2.state == 6) {
            Player2.state = 2;
         }
      }

   }

   /**
    * Scrolls the play area one step forward: 4 pixels for the world and level, 2 for the
    * background. Every fifth call from a fresh start crosses a tile column (5 × 4 = 20 pixels, the
    * tile size set in resetGame), which also checks for a checkpoint, the end of the stage and
    * gaps under the player.
    */
   public void advanceFrame() {
      scrollX -= 4;
      this.world.bgScrollX -= 2;
      ++this.animPhase;
      this.level.scrollOffset -= 4;
      // Skipping 0 keeps the counter in the same 1..11 and -1..-11 bands that retreatFrame uses,
      // so a column is crossed at matching points in both directions.
      if (this.animPhase == 0) {
         ++this.animPhase;
      }

      // Starting at animPhase 1, calls give 2, 3, 4, 5, 6, and the column steps on the fifth call;
      // the next step is at 11, and -5 and 1 cover a start from a negative phase after moving
      // back.
      if (this.animPhase == -5 || this.animPhase == 1 || this.animPhase == 6 || this.animPhase == 11) {
         Level.column++;
         // A column of tile 1 that has just been left behind becomes the checkpoint.
         if (Level.tiles[Level.column - 1] == 1) {
            Level.checkpoint = (byte)(Level.column - 1);
         }

         this.player.hitsInRow = 0;
         this.updatePosition();
         // Reaching column 30 sets Level.finishColumn to 30.
         if (Level.column == 30) {
            Level.finishColumn = 30;
         }

         // At the end column the pause command becomes select; stage one shows the end-of-stage
         // screen, stage two records the elapsed time, resets gameMode to 1 and shows the
         // completion screen.
         if (Level.column >= this.world.endColumn) {
            this.removeCommand(pauseCommand);
            this.addCommand(selectCommand);
            if (gameMode == 1) {
               screenState = 25;
            } else {
               elapsedTime = endTime - startTime;
               gameMode = 1;
               screenState = 28;
            }
         }
      }

      // Tile -1 under the player starts a drop (state 7) unless the player is jumping or a retry
      // is being fast-forwarded; baseX is aligned to the column and the rope is raised 45 pixels.
      if (Level.tiles[Level.column] == -1 && Player2.state != 2 && !this.resetting) {
         Player2.state = 7;
         this.player.dropTimer = 0;
         Player2.baseX = scrollX + Level.column * 20 - 5;
         this.world.ropeY -= 45;
      }

      // Advances the background column once per two tile columns (ten calls) and wraps the counter
      // back to 1.
      if (this.animPhase == 11) {
         ++this.world.scrollColumn;
         this.animPhase = 1;
      }

      this.player.frameDirty = 1;
   }

   /**
    * Mirror of advanceFrame for moving back: the same step sizes in the opposite direction, with
    * the checkpoint taken from the column just left behind.
    */
   public void retreatFrame() {
      scrollX += 4;
      this.world.bgScrollX += 2;
      --this.animPhase;
      this.level.scrollOffset += 4;
      if (this.animPhase == 0) {
         --this.animPhase;
      }

      // Starting at 1, the next call skips 0 and lands on -1, which crosses a column at once;
      // further steps come at -6 and -11, and 5 covers moving back from a positive phase.
      if (this.animPhase == -1 || this.animPhase == -6 || this.animPhase == 5 || this.animPhase == -11) {
         Level.column--;
         this.player.hitsInRow = 0;
         this.updatePosition();
         if (Level.tiles[Level.column + 1] == 1) {
            Level.checkpoint = (byte)(Level.column + 1);
         }
      }

      // Moving back starts a drop only while walking (state 1).
      if (Level.tiles[Level.column] == -1 && Player2.state == 1 && !this.resetting) {
         Player2.state = 7;
         this.world.ropeY -= 45;
         this.player.dropTimer = 0;
      }

      if (this.animPhase == -11) {
         --this.world.scrollColumn;
         this.animPhase = -1;
      }

      this.player.frameDirty = 1;
   }

   /**
    * Maps tile codes to ground heights for the current column and for the next one in the facing
    * direction (variant 0 looks right, 1 looks left); any code not listed gives the base 175, and
    * every height is shifted by playerY. Example: variant 0, tiles[column + 1] of 4 and playerY 0
    * give nextGroundY 136.
    */
   public void updatePosition() {
      if (Level.tiles[Level.column] == 0) {
         this.groundY = 250 + playerY;
      } else if (Level.tiles[Level.column] == 3) {
         this.groundY = 156 + playerY;
      } else if (Level.tiles[Level.column] == 4) {
         this.groundY = 136 + playerY;
      } else if (Level.tiles[Level.column] == 5) {
         this.groundY = 115 + playerY;
      } else if (Level.tiles[Level.column] == 6) {
         this.groundY = 95 + playerY;
      } else if (Level.tiles[Level.column] == 7) {
         this.groundY = 95 + playerY;
      } else {
         this.groundY = 175 + playerY;
      }

      if (Player2.variant == 0) {
         if (Level.tiles[Level.column + 1] == 0) {
            this.nextGroundY = 250 + playerY;
         } else if (Level.tiles[Level.column + 1] == 3) {
            this.nextGroundY = 156 + playerY;
         } else if (Level.tiles[Level.column + 1] == 4) {
            this.nextGroundY = 136 + playerY;
         } else if (Level.tiles[Level.column + 1] == 5) {
            this.nextGroundY = 115 + playerY;
         } else if (Level.tiles[Level.column + 1] == 6) {
            this.nextGroundY = 95 + playerY;
         } else if (Level.tiles[Level.column + 1] == 7) {
            this.nextGroundY = 95 + playerY;
         } else {
            this.nextGroundY = 175 + playerY;
         }
      } else if (Level.tiles[Level.column - 1] == 0) {
         this.nextGroundY = 195 + playerY;
      } else if (Level.tiles[Level.column - 1] == 3) {
         this.nextGroundY = 156 + playerY;
      } else if (Level.tiles[Level.column - 1] == 4) {
         this.nextGroundY = 136 + playerY;
      } else if (Level.tiles[Level.column - 1] == 5) {
         this.nextGroundY = 115 + playerY;
      } else if (Level.tiles[Level.column - 1] == 6) {
         this.nextGroundY = 95 + playerY;
      } else {
         this.nextGroundY = 175 + playerY;
      }

   }

   /**
    * Restores a fresh attempt at the current stage: column 2, player on the ground facing right
    * with full health, all scrolling at zero. Score, lives, gameMode and difficulty are kept, and
    * defeated enemies (state 10) stay defeated; the others go back to state 6 in stage one or 0 in
    * stage two. level, player, world and the current stage's enemy slots must already exist.
    */
   public void resetGame() {
      this.storyTimer = 0;
      this.firstRun = 1;
      this.resetting = false;
      scrollX = 0;
      playerY = 0;
      this.groundY = 175;
      this.resetFlag = 0;
      this.animPhase = 1;
      this.menuCursorY = 0;
      this.level.scrollOffset = 0;
      this.level.baseY = 190;
      this.level.tileSize = 20;
      Level.column = 2;
      Player2.variant = 0;
      Player2.state = 1;
      this.player.previousState = 0;
      Player2.baseX = 25;
      Player2.playerY = 120;
      this.player.moveState = 1;
      Player2.airTime = 0;
      this.player.runningJump = 0;
      this.player.frameDirty = 0;
      this.player.drownTimer = 0;
      Player2.hitIndex = 0;
      this.player.bobCounter = 0;
      this.player.standing = 1;
      this.player.mayCatchVine = 1;
      this.world.bgScrollX = 0;
      this.world.bgY = 0;
      this.world.scrollColumn = 1;
      this.world.ropeY = -15;
      Player2.health = 50;
      Player2.fighting = false;
      int i;
      if (gameMode == 1) {
         for(i = 2; i < 4; ++i) {
            if (this.enemies[i].state != 10) {
               this.enemies[i].state = 6;
            }
         }
      } else if (gameMode == 2) {
         for(i = 0; i < 1; ++i) {
            if (this.enemies[i].state != 10) {
               this.enemies[i].state = 0;
            }
         }
      }

      this.updatePosition();
   }

   /**
    * Replaces menuLabels entries in order from a text resource, leaving the built-in texts when
    * the resource is missing. Text after the last '~' is discarded, and a thirteenth entry throws
    * out of bounds, which the catch below handles after the first twelve have been stored.
    */
   public void loadText() {
      try {
         InputStream in = this.getClass().getResourceAsStream("/All_Text_Eng.txt");
         if (in != null) {
            String text = "";
            byte index = 0;
            byte[] buffer = new byte[1];

            // entries are separated by '~'
            while(in.read(buffer) != -1) {
               if ((new String(buffer)).equals("~")) {
                  this.menuLabels[index++] = text;
                  text = "";
                  continue;
               }

               // Each byte is turned into text on its own with the platform's default encoding.
               text = text + new String(buffer);
            }

            in.close();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Asks for a repaint, then sleeps 100 ms during play and 0 elsewhere; repaint only schedules
    * paint, so the game runs at the speed paint is actually served.
    */
   public final void run() {
      while(true) {
         frameDelay = screenState == 11 ? 100 : 0;
         this.repaint();

         try {
            Thread.sleep(frameDelay);
         } catch (Exception e) {
         }
      }
   }

   /**
    * Turns soft-key commands into key codes: start, select, menu and yes become -6, back, pause
    * and no become -7, and the commands on screen are swapped to fit the screen that follows.
    */
   public void commandAction(Command command, Displayable displayable) {
      if (command == startCommand || command == selectCommand) {
         this.keyPressed(-6);
      }

      // The menu command on help or controls also removes the back command those screens added.
      if (command == menuCommand && screenState != 3 && screenState != 4) {
         this.removeCommand(menuCommand);
         this.addCommand(selectCommand);
         this.keyPressed(-6);
      } else if (command == menuCommand && (screenState == 3 || screenState == 4)) {
         this.removeCommand(menuCommand);
         this.removeCommand(backCommand);
         this.addCommand(selectCommand);
         this.keyPressed(-6);
      }

      if (command == backCommand) {
         this.removeCommand(backCommand);
         this.keyPressed(-7);
      }

      if (command == pauseCommand) {
         this.removeCommand(pauseCommand);
         this.addCommand(selectCommand);
         this.keyPressed(-7);
      }

      if (command == yesCommand) {
         this.keyPressed(-6);
      }

      if (command == noCommand) {
         this.removeCommand(yesCommand);
         this.removeCommand(noCommand);
         this.addCommand(selectCommand);
         this.keyPressed(-7);
      }

   }

   static {
      // All commands share type OK and priority 0; the screens decide which ones are shown at a
      // time.
      startCommand = new Command("Anfang", Command.OK, 0);
      selectCommand = new Command("Auswahl", Command.OK, 0);
      menuCommand = new Command("Men\u00fc", Command.OK, 0);
      pauseCommand = new Command("Pause", Command.OK, 0);
      backCommand = new Command("", Command.OK, 0);
      yesCommand = new Command("Ja", Command.OK, 0);
      noCommand = new Command("Nein", Command.OK, 0);
   }
}
