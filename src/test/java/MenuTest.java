/*
 * Walks the main menu of one MIDlet started by startGame: the splash and title, moving the
 * selection, the help, controls, high-score and credits screens, and the pause. The tests run in
 * name order; job01 reaches the menu itself and each test ends back on it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Form;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1 to 5, 7 and 15: the start, the main menu, its screens and the pause. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends Phone {

   @BeforeClass
   public static void startGame() {
      start();
   }

   @Test
   public void job01SplashThenTitleThenMenu() {
      waitFor("the title", () -> GameCanvas.screenState == 1);
      assertNull("the splash's logo is let go", GameCanvas.logoImage);
      assertNotNull(GameCanvas.titleImage);
      toMenu();
      assertEquals("Neues Spiel", canvas.menuLabels[canvas.menuSelection]);
   }

   @Test
   public void job02JoystickMovesTheSelectionWithoutFortsetzen() {
      // UP at the first item leaves the selection there, so the DOWN after it lands on 2; it does
      // not go below item 1 while no game is paused.
      press(UP);
      press(DOWN);
      waitFor("the selection to move", () -> canvas.menuSelection == 2);
      for (int i = 0; i < 6; i++) {
         press(DOWN);
      }
      waitFor("the last item", () -> canvas.menuSelection == 7);
      // One DOWN more at the last item and then seven UPs must still end on item 1.
      press(DOWN);
      for (int i = 0; i < 7; i++) {
         press(UP);
      }
      waitFor("the first item", () -> canvas.menuSelection == 1);
      open(2);
      // Items 2 to 7 open screens numbered one above them: 3 here, then 4, 5, 7 and 8 in the other
      // tests.
      assertEquals(3, GameCanvas.screenState);
      menu();
   }

   @Test
   public void job03HilfeTurnsItsTwoPages() {
      open(2);
      assertEquals(3, GameCanvas.screenState);
      assertEquals(0, GameCanvas.pageIndex);
      press(DOWN);
      waitFor("the second page", () -> GameCanvas.pageIndex == 1);
      press(UP);
      waitFor("the first page", () -> GameCanvas.pageIndex == 0);
      menu();
   }

   @Test
   public void job04SpielSteuerungTurnsItsTwoPages() {
      open(3);
      assertEquals(4, GameCanvas.screenState);
      press(DOWN);
      waitFor("the second page", () -> GameCanvas.pageIndex == 1);
      menu();
   }

   @Test
   public void job05HighScoresShowsTheEmptyTable() {
      open(4);
      assertEquals(5, GameCanvas.screenState);
      for (int i = 0; i < 5; i++) {
         assertEquals("***", canvas.highScoreNames[i]);
         assertEquals(0, canvas.highScoreScores[i]);
      }
      menu();
   }

   @Test
   public void job07ImpressumShowsTheCredits() {
      open(6);
      assertEquals(7, GameCanvas.screenState);
      menu();
   }

   @Test
   public void job15PauseAndHidingOpenTheMenuWithFortsetzen() {
      open(1);
      command(GameCanvas.selectCommand);
      waitFor("level 1", () -> GameCanvas.screenState == 11 && canvas.delayTicks == 0);
      command(GameCanvas.pauseCommand);
      waitFor("the menu", () -> GameCanvas.screenState == 2);
      assertEquals("Fortsetzen", canvas.menuLabels[canvas.menuSelection]);
      command(GameCanvas.selectCommand);
      waitFor("the game to go on", () -> GameCanvas.screenState == 11);

      // Showing another Displayable hides the canvas, as an incoming call would, and the game
      // drops to the menu as after Pause, with fromPause set to 1.
      midlet.display.setCurrent(new Form("Anruf"));
      waitFor("the menu", () -> GameCanvas.screenState == 2);
      assertEquals(1, canvas.fromPause);
   }
}
