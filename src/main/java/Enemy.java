import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An enemy that stands in the player's way: kind 1 is a broom of level 1,
 * kind 0 Prince Charming at the end of level 2.
 * Broom states: 6 waiting, 9 attacking. Prince states: 0 and 6 waiting, 1 walking,
 * 2 and 3 fighting, 4 and 5 hit (facing left, right). 10 is defeated.
 */
public class Enemy {

   public GameCanvas game;
   public int kind;
   public int posX;   // world x in pixels: on screen at GameCanvas.scrollX + posX
   public int width;
   public int hp;
   public byte state;
   public byte frameIndex = 0;
   public byte grounded = 1;
   public byte groundTile = 1;   // the ground of the column the prince blocks, given back when he leaves it
   public boolean facingRight = false;

   public Enemy(int x, byte startState, int enemyKind, GameCanvas parent) {
      this.game = parent;
      this.kind = enemyKind;
      // a broom is placed in pixels, the prince by column
      this.posX = enemyKind == 0 ? x * 20 : x;
      this.width = enemyKind == 0 ? 30 : 20;
      this.hp = enemyKind == 0 ? 5 : 4;
      this.state = startState;
   }

   /**
    * Column of the left edge, counted from 1: posX 190 gives 190 / 20 + 1 = 10.
    */
   public int column() {
      return this.posX / 20 + 1;
   }

   public void update() {
      // frameIndex runs 0 to 7, so an attacking broom tries to hit once every 8 updates, when it
      // wraps to 0.
      this.frameIndex = (byte)((this.frameIndex + 1) % 8);
      if (this.kind == 1) {
         // a broom attacks once the player comes within two columns
         if (Level.column >= this.column() - 2) {
            this.state = 9;
            if (this.frameIndex == 0) {
               this.hitPlayer();
            }
         } else {
            this.state = 6;
         }

         // Written on every update, so the broom's column stays blocked while it is in play.
         Level.tiles[this.column()] = 7;
      } else if (this.state == 0 || this.state == 6 || this.state == 1) {
         if (this.grounded == 0) {
            // he leaves the column he blocked (the player went back, or started again)
            Level.tiles[this.column()] = this.groundTile;
            this.grounded = 1;
         }
         this.state = 1;
         if (this.column() <= Level.column + 1) {
            // in front of the player: he stands in the way and fights
            this.posX = Level.column * 20;
            this.grounded = 0;
            this.state = 2;
            this.frameIndex = 0;
            // Saved before the column is blocked, so the ground can be given back when he leaves
            // it.
            this.groundTile = Level.tiles[this.column()];
            Level.tiles[this.column()] = 7;
         } else if (Level.tiles[this.column() - 1] == 1 && Level.tiles[this.column() - 2] == 1) {
            // he walks on plain ground only, leaving the player a column to land on
            this.posX -= 4;
         }
      } else if (this.column() > Level.column + 2) {
         // the player has gone back: walk after him
         this.state = 1;
      } else if (this.state == 4 || this.state == 5) {
         // A hit lasts 4 updates, then he fights again from frame 0.
         if (this.frameIndex > 3) {
            this.state = 2;
            this.frameIndex = 0;
         }
      } else if (this.frameIndex >= 6) {
         // He swaps between 2 and 3 every 6 updates and strikes only on entering 3.
         this.state = this.state == 2 ? (byte)3 : (byte)2;
         this.frameIndex = 0;
         if (this.state == 3) {
            this.hitPlayer();
         }
      }
   }

   // touching the enemy costs health, as Background's stone and cat do
   public void hitPlayer() {
      Hitbox playerBox = new Hitbox(Player2.baseX + 5, Player2.playerY + 5, 16, 46);
      if (!playerBox.intersects(new Hitbox(GameCanvas.scrollX + this.posX, GameCanvas.playerY + 110, this.width, 50))) {
         return;
      }

      Player2.stateTimer = 0;
      if (Player2.state != 2) {
         Player2.state = 6;
      } else {
         Player2.hurt = true;
      }

      // 5 per touch: from the 50 a game starts with, ten touches empty it.
      Player2.health -= 5;
      if (Player2.health <= 0) {
         this.game.removeCommand(GameCanvas.pauseCommand);
         this.game.addCommand(GameCanvas.selectCommand);
         // With a life left, go to the retry screen (20) and restart at the checkpoint; otherwise
         // to Game Over (27).
         if (Player2.lives > 1) {
            GameCanvas.screenState = 20;
            --Player2.lives;
            GameCanvas.loadingTimer = 1;
            Level.restartColumn = Level.checkpoint;
            this.game.level.savedVineIndex = Player2.hitIndex;
         } else {
            GameCanvas.elapsedTime = GameCanvas.endTime - GameCanvas.startTime;
            GameCanvas.screenState = 27;
         }
      }
   }

   public void render(Graphics g) {
      int x = GameCanvas.scrollX + this.posX;
      // Skipped when fully off the 176 pixel wide screen.
      if (x < -80 || x > 176) {
         return;
      }

      if (this.state == 10) {
         g.drawImage(GameCanvas.frogImage, x, GameCanvas.playerY + 160 - GameCanvas.frogImage.getHeight() + 5, 20);
         return;
      }

      Image image;
      int frame = 0;
      if (this.kind == 1) {
         image = Background.broomImages[this.state == 9 ? this.frameIndex / 4 % 2 : 0];
      } else if (this.state == 2 || this.state == 3) {
         image = this.facingRight ? Background.princeFightFlippedImage : Background.princeFightImage;
         frame = this.state - 2;
      } else {
         image = this.facingRight ? Background.princeWalkFlippedImage : Background.princeWalkImage;
         frame = this.state == 1 ? this.frameIndex / 2 % 2 : 0;
      }

      // A prince sheet holds two frames side by side; a broom image holds one.
      int frameWidth = image.getWidth() / (this.kind == 1 ? 1 : 2);
      int y = GameCanvas.playerY + 160 - image.getHeight();
      g.setClip(x, y, frameWidth, image.getHeight());
      // Shifted left by one frame width so the clip shows only the chosen frame; anchor 20 is TOP
      // | LEFT.
      g.drawImage(image, x - frame * frameWidth, y, 20);
      // Restores the full 176 x 208 screen clip for whatever is drawn next.
      g.setClip(0, 0, 176, 208);
   }
}
