/*
 * Starts its own MIDlet and opens Verlassen, item 7, which shows screen 8 with its question in
 * menuLabels[9]. "Nein" returns to the menu with the same MIDlet running; "Ja" ends it, seen as
 * MIDletBridge's current MIDlet changing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 8: Verlassen asks first; "Nein" returns, "Ja" ends the MIDlet. */
public class QuitTest extends Phone {

   @Test
   public void job08VerlassenAsksThenEndsTheMidlet() {
      start();
      toMenu();
      open(7);
      assertEquals(8, GameCanvas.screenState);
      assertEquals("Willst du das Spiel verlassen?", canvas.menuLabels[9]);
      command(GameCanvas.noCommand);
      waitFor("the menu", () -> GameCanvas.screenState == 2);
      assertSame(midlet, MIDletBridge.getCurrentMIDlet());

      open(7);
      command(GameCanvas.yesCommand);
      waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
   }
}
