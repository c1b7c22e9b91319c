package unnamed;

/**
 * Track counts: the menu tracks come first, then the in-game tracks.
 */
public interface SoundIds {
   int MENU = 2;
   /**
    * Changing either count moves LOGO, which is 6 with these values.
    */
   int GAME = 4;
   /**
    * The logo jingle: a number past the tracks, apart from SoundPlayer's -1 for no track.
    */
   int LOGO = MENU + GAME;
}
