package unnamed;

import java.util.Iterator;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host in this JVM, stops its loop and steps
 * frames by hand.
 */
final class Harness {
   static Game game;
   static Graphics g;
   private static MIDletContext context;

   static Game boot() throws Exception {
      // Booted once per JVM. Later calls reuse the game, so tests share its static state.
      if (game == null) {
         // A 240 by 320 device, with the system class loader so the tests and the MIDlet see the
         // same classes.
         Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320", "unnamed.GameMidlet"});
         context = MIDletBridge.getMIDletContext();
         game = ((GameMidlet) context.getMIDlet()).game;
         // The loop leaves at its next check; the wait below makes sure it has.
         game.running = false;
         Thread.sleep(200);
         while (loopRunning()) {
            Thread.sleep(20);
         }
         // A repaint the loop asked for last may still be queued on the display's event thread:
         // let it pass now, so that no frame but those stepped here runs from now on.
         game.serviceRepaints();
         g = Image.createImage(Game.gameWidth, Game.gameHeight).getGraphics();
      }
      return game;
   }

   /**
    * True while the MIDlet's own loop thread is still in Game.run.
    */
   private static boolean loopRunning() {
      // A Game.run frame on any thread's stack means the loop has not left yet.
      Iterator stacks = Thread.getAllStackTraces().values().iterator();
      while (stacks.hasNext()) {
         StackTraceElement[] stack = (StackTraceElement[]) stacks.next();
         for (int i = 0; i < stack.length; i++) {
            if (stack[i].getClassName().equals(Game.class.getName()) && stack[i].getMethodName().equals("run")) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * After the MIDlet has left, keeps its resources loadable for the next steps.
    */
   static void keepContext() {
      MIDletBridge.setThreadMIDletContext(context);
   }

   static void frames(int n) {
      for (int i = 0; i < n; i++) {
         // One frame is one paint onto an offscreen image of the game's size.
         game.paint(g);
      }
   }

   static void press(int key) {
      // Each key is followed by a frame, so its effect shows before the asserts.
      game.keyPressed(key);
      frames(1);
   }
}
