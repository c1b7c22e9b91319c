package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one MIDI track at a time. Any failure (no audio device, missing track) is caught and the
 * game goes on silently.
 */
public final class SoundPlayer {
   private Player player;
   /**
    * -1 is "no track". play(-1, ...) does nothing while no track is current, because it equals
    * this value.
    */
   int track = -1;
   private int trackCount;

   public final void init(int menuTracks, int gameTracks) {
      this.trackCount = menuTracks + gameTracks;
   }

   /**
    * Tracks 0 to trackCount - 1 are trackN.mid; any other number is the logo jingle. A track
    * that could not start is still the current one, so it is not retried until another plays.
    */
   public final void play(int track, boolean loop) {
      // Asking for the current track again does not restart it.
      if (track == this.track) {
         return;
      }

      this.stop();
      this.track = track;
      try {
         String name = track >= 0 && track < this.trackCount ? "/track" + track + ".mid" : "/logo.mid";
         InputStream in = this.getClass().getResourceAsStream(name);
         this.player = Manager.createPlayer(in, "audio/midi");
         // -1 loops forever; 1 plays once.
         this.player.setLoopCount(loop ? -1 : 1);
         this.player.start();
      } catch (Throwable e) {
         this.player = null;
      }
   }

   public final void stop() {
      try {
         if (this.player != null) {
            this.player.close();
         }
      } catch (Throwable e) {
      }

      // Cleared even when close fails, so the next play always starts fresh.
      this.player = null;
      this.track = -1;
   }
}
