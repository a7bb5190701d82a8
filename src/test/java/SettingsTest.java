/*
 * Starts the MIDlet twice with MicroEmulator's file record stores, so the second run reads what
 * the first wrote: a score saved directly and the sound choice toggled in Einstellungen, item 5.
 * Asserting 1 - sound expects the toggled value whether sound began as 0 or 1. Reset, the second
 * settings entry, then empties the table.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 6: Einstellungen; the sound choice and a score of an earlier game stay in record stores on file. */
public class SettingsTest extends Phone {

   @Test
   public void job06SoundChoiceStaysAndResetEmptiesTheHighScores() {
      start("--rms", "file");
      toMenu();
      canvas.saveScore(0, "ABC", 70);
      open(5);
      byte sound = canvas.soundOn;
      command(GameCanvas.selectCommand);
      waitFor("Sound an/aus to toggle", () -> canvas.soundOn != sound);

      start("--rms", "file");
      assertEquals("the choice at the next start", 1 - sound, canvas.soundOn);
      assertEquals("ABC", canvas.highScoreNames[0]);
      assertEquals(70, canvas.highScoreScores[0]);
      toMenu();
      open(5);
      press(DOWN);
      waitFor("Reset High Scores", () -> canvas.settingsIndex == 1);
      command(GameCanvas.selectCommand);
      waitFor("the high scores", () -> GameCanvas.screenState == 5);
      assertEquals("***", canvas.highScoreNames[0]);
      assertEquals(0, canvas.highScoreScores[0]);
      menu();
   }
}
