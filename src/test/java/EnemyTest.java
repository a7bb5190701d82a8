/*
 * Plays the broom fight of level 1 and Prince Charming's fight at level 2's end through Phone's
 * helpers, then checks a broom's touch. The tests run in name order on one MIDlet started once, so
 * each begins on the screen the last one left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 12 and 14: the potion against the enemies, and winning; then what touching an enemy costs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EnemyTest extends Phone {

   @BeforeClass
   public static void startGame() {
      start();
      toMenu();
   }

   @Test
   public void job12BroomIsEnchantedWithThePotion() {
      newGame(1);
      walkTo(9);
      Enemy broom = canvas.enemies[2];
      waitFor("the broom to attack", () -> broom.state == 9);
      // Enemy.update writes 7 into the broom's own column every frame, so its column() is 10 (posX
      // 180 to 199), and it attacks once Level.column reaches 8.
      assertEquals("it stands in the way", 7, Level.tiles[10]);
      press(KEY_0);
      waitFor("the potion", () -> Player2.fighting);
      press(KEY_5);
      press(KEY_5);
      waitFor("two spells", () -> broom.hp == 0);
      // Two spells bring hp to 0 but leave the broom standing, so a third press is needed before
      // it falls.
      assertEquals("not below 0: it still stands", 9, broom.state);
      press(KEY_5);
      waitFor("the broom to fall", () -> broom.state == 10);
      assertEquals(100, GameCanvas.score);
      assertEquals(1, Level.tiles[10]);
      walkTo(11);
   }

   @Test
   public void job14PrinceCharmingFallsThenTheGameIsWonAndTheScoreSaved() {
      newGame(0);
      walkToDeath();
      againAt(112);
      walkUntil("the potion message", () -> GameCanvas.screenState == 25);
      command(GameCanvas.selectCommand);
      playing();
      drownInLevelTwo();
      againAt(90);
      Enemy prince = canvas.enemies[0];
      // grounded drops to 0 once Enemy.update has moved him to the player's column and blocked it,
      // so the fight has begun.
      waitFor("Prince Charming to fight", () -> prince.grounded == 0);
      // Each blow costs 5, so with health 5 and two lives his next blow that lands takes a life
      // and shows the retry screen, not Game Over.
      Player2.lives = 2;
      Player2.health = 5;
      waitFor("his last blow", () -> GameCanvas.screenState == 20);
      again();
      press(KEY_0);
      // After a spell he stays in a hit state (4 or 5) until Enemy.update sets him back to 2, so
      // each press first waits for him to fight again.
      while (prince.state != 10) {
         waitFor("him to stand", () -> prince.state == 2 || prince.state == 3 || prince.state == 10);
         press(KEY_5);
         frames(1);
      }
      int score = GameCanvas.score;
      assertTrue(score >= 700);
      walkUntil("the end", () -> GameCanvas.screenState == 28);
      command(GameCanvas.selectCommand);
      waitFor("the High Score form", () -> display().getCurrent() == midlet.highScoreForm);
      midlet.nameField.setString("ANNA");
      command(new Command("Sichern", Command.OK, 0));
      waitFor("the table", () -> GameCanvas.screenState == 5 && display().getCurrent() == canvas);
      assertEquals("ANNA", canvas.highScoreNames[0]);
      assertEquals(score, canvas.highScoreScores[0]);
      menu();
   }

   @Test
   public void ruleTouchingAnAttackingBroomCostsHealthThenALife() {
      newGame(1);
      walkUntil("the hurt reaction", () -> Player2.state == 6);
      assertTrue(Player2.health < 50);
      waitFor("no health left", () -> GameCanvas.screenState == 20);
      assertEquals(2, Player2.lives);
   }
}
