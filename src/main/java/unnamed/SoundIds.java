package unnamed;

/**
 * Track counts: the menu tracks come first, then the in-game tracks.
 */
public interface SoundIds {
   int MENU = 2;
   int GAME = 4;
}
