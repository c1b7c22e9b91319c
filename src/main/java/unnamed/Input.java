package unnamed;

/**
 * The key of the current center frame as a game action (1 up, 2 left, 5 right, 6 down, 8 fire,
 * 98 left soft, 99 right soft), or 0.
 */
final class Input {
   /**
    * Navigator sets this only around a screen's update and sets it back to 0 afterwards.
    */
   static int action;
}
