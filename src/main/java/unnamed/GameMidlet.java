package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the game once and shows its canvas.
 */
public final class GameMidlet extends MIDlet {
   Game game;

   /**
    * startApp runs again after every pauseApp; the game is built only on the first call, and later
    * calls resume it.
    */
   protected final void startApp() {
      if (this.game == null) {
         GameBridge.initMidlet(this);
         this.game = new Game(this);
         this.game.menu = new MenuScreen(this.game);
         Display.getDisplay(this).setCurrent(this.game);
         new Thread(this.game).start();
         return;
      }

      GameBridge.resumeGame();
      MenuScreen.updateMusic();
   }

   protected final void pauseApp() {
      // Sound stops on every pause, whatever the game state.
      this.game.soundPlayer.stop();
      GameBridge.pauseGame();
      if (Game.state == 2) {
         this.game.pause();
      }
   }

   protected final void destroyApp(boolean unconditional) {
      GameBridge.destroyMidlet(this);
   }
}
