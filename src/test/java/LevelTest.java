/*
 * Plays games with Phone's helpers and checks starting one, walking and jumping, losing lives to
 * water, the rope and a blocked column, vines, level 1's end and Game Over. The tests run in name
 * order on one MIDlet; most die early with walkToDeath and then pick the restart column with
 * againAt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 9, 10, 11 and 13: a new game, play, losing a life, level 1's end; then the rules of the ground. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest extends Phone {

   @BeforeClass
   public static void startGame() {
      start();
      toMenu();
   }

   @Test
   public void job09NewGameAtTheChosenDifficulty() {
      pause();
      open(1);
      assertEquals(21, GameCanvas.screenState);
      press(KEY_8);
      press(KEY_8);
      press(UP);
      press(DOWN);
      waitFor("Schwer", () -> GameCanvas.difficulty == 2);
      command(GameCanvas.selectCommand);
      waitFor("the story", () -> GameCanvas.screenState == 10);
      playing();
      assertEquals(1, GameCanvas.gameMode);
      assertEquals(2, Level.column);
      // LEVEL_ONE's Schwer string has '7' at index 25, so this column is blocked from the start.
      assertEquals("the stone thrower stands in the way on Schwer", 7, Level.tiles[25]);
   }

   @Test
   public void job10WalkTurnAndJumpForCoins() {
      newGame(0);
      walkTo(4);
      press(KEY_4);
      waitFor("the turn", () -> Player2.variant == 1);
      press(KEY_6);
      waitFor("the turn back", () -> Player2.variant == 0);
      assertEquals("the first press turns", 4, Level.column);
      walkTo(13);
      press(KEY_2);
      press(KEY_6);
      waitFor("the running jump", () -> Player2.state == 2);
      standing();
      // Index 14 of the Leicht string is '0', water, so landing at 15 or beyond shows the jump
      // cleared it.
      assertTrue("over the water at 14", Level.column >= 15);
      assertTrue("a coin is 10", GameCanvas.score >= 10 && GameCanvas.score % 10 == 0);
      assertEquals(3, Player2.lives);
   }

   @Test
   public void job11WaterCostsALifeAndPlayGoesOnAtTheCheckpoint() {
      newGame(0);
      walkToDeath();
      assertEquals(2, Player2.lives);
      assertEquals("the last plain ground passed", 13, Level.restartColumn);
      again();
      assertEquals(13, Level.column);
      assertEquals(50, Player2.health);
      assertEquals(2, Player2.lives);
   }

   @Test
   public void job13LevelOnesEndThenLevelTwo() {
      newGame(0);
      walkToDeath();
      againAt(112);
      hold(KEY_6);
      waitFor("the potion message", () -> GameCanvas.screenState == 25);
      release(KEY_6);
      assertEquals("the magic potion", 200, GameCanvas.score);
      command(GameCanvas.selectCommand);
      playing();
      assertEquals(2, GameCanvas.gameMode);
      assertEquals(2, Level.column);
      assertEquals(0, Level.tiles[22]);
      // loadLevel goes through callSerially so it runs between frames, as Phone.command does for
      // soft keys.
      midlet.display.callSerially(() -> canvas.world.loadLevel(canvas, 2, GameCanvas.difficulty));
      frames(2);
      assertTrue("level 2 loaded again keeps its end of level", canvas.world.gameOverImage != null);

      drownInLevelTwo();
      againAt(29);
      walkTo(31);
      press(KEY_2);
      // Lives went from 3 to 2 in level 1's water and to 1 in level 2's water at 22, so the pickup
      // brings them back to 2.
      waitFor("the life pickup", () -> Player2.lives == 2);
   }

   @Test
   public void ruleRopeTrapHangsAndCostsALife() {
      newGame(0);
      walkToDeath();
      againAt(93);
      walkToDeath();
      assertEquals("hanging", 7, Player2.state);
      // The first death left two lives; hanging on the rope takes one more.
      assertEquals(1, Player2.lives);
      again();
      // Play resumes at 94, not at the 93 set by againAt, so walking past it moved the restart
      // column on.
      assertEquals("the plain ground before the rope", 94, Level.column);
   }

   @Test
   public void ruleBlockedColumnStopsTheWalkUntilTheStoneThrowerFalls() {
      newGame(2);
      walkToDeath();
      againAt(22);
      walkTo(24);
      hold(KEY_6);
      frames(10);
      release(KEY_6);
      // Holding 6 for about a second moves nothing: column 25 holds 7, so the walk stops at 24.
      assertEquals(24, Level.column);
      press(KEY_0);
      for (int i = 0; i < 3; i++) {
         press(KEY_5);
      }
      waitFor("the stone thrower to fall", () -> Level.tiles[25] == 3);
      assertEquals(100, GameCanvas.score);
   }

   @Test
   public void ruleVinesAreClimbedAndLeftWithAJump() {
      newGame(0);
      walkToDeath();
      againAt(71);
      // the fall into the water left its jump steps counted: the first jump only hops
      press(KEY_2);
      waitFor("the hop", () -> Player2.state == 2);
      standing();
      press(KEY_2);
      press(KEY_6);
      waitFor("the first vine", () -> Player2.state == 3);
      int y = Player2.playerY;
      press(KEY_2);
      press(KEY_2);
      // Each press of 2 climbs 8 pixels, so two presses end 16 above y and one press of 8 brings
      // the player back to y minus 8.
      waitFor("climbing up", () -> Player2.playerY == y - 16);
      press(KEY_8);
      waitFor("climbing down", () -> Player2.playerY == y - 8);
      press(KEY_6);
      waitFor("the next vine", () -> Player2.hitIndex == 1 && Player2.state == 3);
   }

   @Test
   public void ruleNoLifeLeftIsGameOverThenTheMenu() {
      newGame(0);
      walkToDeath();
      again();
      walkToDeath();
      again();
      // With one life left after two deaths, the third ends the game instead of showing the retry
      // screen.
      walkUntil("Game Over", () -> GameCanvas.screenState == 27);
      command(GameCanvas.selectCommand);
      waitFor("the menu", () -> GameCanvas.screenState == 2);
   }
}
