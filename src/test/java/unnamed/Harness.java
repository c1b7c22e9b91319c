package unnamed;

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
      if (game == null) {
         Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320", "unnamed.GameMidlet"});
         context = MIDletBridge.getMIDletContext();
         game = ((GameMidlet) context.getMIDlet()).game;
         game.running = false;
         Thread.sleep(200);
         g = Image.createImage(Game.gameWidth, Game.gameHeight).getGraphics();
      }
      return game;
   }

   /**
    * After the MIDlet has left, keeps its resources loadable for the next steps.
    */
   static void keepContext() {
      MIDletBridge.setThreadMIDletContext(context);
   }

   static void frames(int n) {
      for (int i = 0; i < n; i++) {
         game.paint(g);
      }
   }

   static void press(int key) {
      game.keyPressed(key);
      frames(1);
   }
}
