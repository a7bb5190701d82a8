import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real GameMidlet in MicroEmulator's headless launcher, presses its keys
 * and soft keys, and waits for the game to show what they do.
 */
public class Phone {

   // the phone's keys as MicroEmulator sends them
   public static final int UP = -1, DOWN = -2;
   public static final int KEY_0 = 48, KEY_2 = 50, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56;

   public static GameMidlet midlet;
   public static GameCanvas canvas;

   public static GameCanvas start(String... options) {
      // start() may run more than once in one JVM; waiting for a new instance keeps the old one
      // from being taken.
      Object before = MIDletBridge.getCurrentMIDlet();
      String[] args = new String[options.length + 2];
      System.arraycopy(options, 0, args, 0, options.length);
      args[options.length] = "--usesystemclassloader";
      // The MIDlet class name comes after every option.
      args[options.length + 1] = "GameMidlet";
      Headless.main(args);
      waitFor("the MIDlet starts", () -> MIDletBridge.getCurrentMIDlet() instanceof GameMidlet && MIDletBridge.getCurrentMIDlet() != before);
      midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
      canvas = midlet.canvas;
      return canvas;
   }

   static DisplayAccess display() {
      return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
   }

   public static void hold(int key) {
      display().keyPressed(key);
   }

   public static void release(int key) {
      display().keyReleased(key);
   }

   public static void press(int key) {
      hold(key);
      release(key);
   }

   /** A soft key: the command reaches the screen shown, between two frames. */
   public static void command(Command command) {
      // The screen is taken now, not when the command later runs.
      Displayable shown = display().getCurrent();
      // Run on the display thread, between two frames.
      midlet.display.callSerially(() -> display().commandAction(command, shown));
   }

   public static void waitFor(String what, BooleanSupplier condition) {
      // Each wait gives up after 30 seconds.
      long end = System.currentTimeMillis() + 30000;
      while (!condition.getAsBoolean()) {
         assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
         // frames(0) sleeps 0 ms: the condition is polled as fast as the thread is given time.
         frames(0);
      }
   }

   /** Lets the game run for about that many frames of play (100 ms each). */
   public static void frames(int count) {
      try {
         // 100L keeps the multiplication in long arithmetic.
         Thread.sleep(count * 100L);
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
   }

   /** From the title to the main menu, once its loading bar is full. */
   public static void toMenu() {
      // An animTick of 150 means the loading bar is full.
      waitFor("the title's loading bar", () -> GameCanvas.screenState == 1 && canvas.animTick >= 150);
      command(GameCanvas.startCommand);
      waitFor("the main menu", () -> GameCanvas.screenState == 2);
   }

   /** Moves the menu's selection with the joystick to the item and opens it with "Auswahl". */
   public static void open(int item) {
      // One step per press; waiting for each move keeps presses from being lost.
      while (canvas.menuSelection != item) {
         int selection = canvas.menuSelection;
         press(selection < item ? DOWN : UP);
         waitFor("the selection to move", () -> canvas.menuSelection != selection);
      }
      command(GameCanvas.selectCommand);
      waitFor("menu item " + item + " to open", () -> GameCanvas.screenState != 2);
   }

   /** "Pause": from a game back to the main menu, with "Fortsetzen". */
   public static void pause() {
      // Only from a running level (screen 11); otherwise the menu is already shown.
      if (GameCanvas.screenState == 11) {
         playing();
         command(GameCanvas.pauseCommand);
         waitFor("the menu", () -> GameCanvas.screenState == 2);
      }
   }

   /** "Neues Spiel" at a difficulty (0 Leicht, 1 Mittel, 2 Schwer), through the story to level 1. */
   public static void newGame(int difficulty) {
      pause();
      open(1);
      for (int i = 0; i < difficulty; i++) {
         press(KEY_8);
      }
      waitFor("the difficulty", () -> GameCanvas.difficulty == difficulty);
      command(GameCanvas.selectCommand);
      playing();
   }

   /** Waits until the level is played and takes keys. */
   public static void playing() {
      waitFor("the level", () -> GameCanvas.screenState == 11 && canvas.delayTicks == 0);
   }

   public static void standing() {
      // Leaving the level screen counts too, so a death does not wait out the timeout.
      waitFor("the player to stand", () -> GameCanvas.screenState != 11
            || Player2.state == 1 && Player2.airTime == 0 && canvas.player.standing == 1);
   }

   /** Walks right, pressing 6 again whenever the player stands, until the condition holds. */
   public static void walkUntil(String what, BooleanSupplier done) {
      waitFor(what, () -> {
         // 6 is held only while the player stands; it is released once the condition holds.
         if (GameCanvas.screenState == 11 && Player2.state == 1 && canvas.player.standing == 1) {
            hold(KEY_6);
         }
         return done.getAsBoolean();
      });
      release(KEY_6);
   }

   public static void walkTo(int column) {
      walkUntil("column " + column, () -> Level.column >= column);
      standing();
   }

   /** Walks right until a life is lost. */
   public static void walkToDeath() {
      walkUntil("Versuche es noch einmal!", () -> GameCanvas.screenState == 20);
   }

   /** Running jumps, 2 and then 6 at the top of the jump, until the player reaches the column. */
   public static void jumpTo(int column) {
      waitFor("column " + column, () -> {
         press(KEY_2);
         // An airTime of 4 is the top of the jump, where 6 turns it into a running jump.
         waitFor("the top of the jump", () -> Player2.airTime >= 4);
         press(KEY_6);
         standing();
         return Level.column >= column;
      });
   }

   /** From level 2's start up the raised ground (3, then 4) and into the water at column 22. */
   public static void drownInLevelTwo() {
      walkTo(15);
      jumpTo(16);
      walkTo(17);
      jumpTo(18);
      walkToDeath();
   }

   /** "Auswahl" on the retry screen: "Laden...", then play goes on at Level.restartColumn. */
   public static void again() {
      command(GameCanvas.selectCommand);
      playing();
   }

   /** The retry screen, as if the last checkpoint were at the column. */
   public static void againAt(int column) {
      // Set before "Auswahl", which reads it.
      Level.restartColumn = column;
      again();
   }

   /** "Menü": back to the main menu. */
   public static void menu() {
      command(GameCanvas.menuCommand);
      waitFor("the menu", () -> GameCanvas.screenState == 2);
   }
}
