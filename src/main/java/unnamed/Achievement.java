package unnamed;

/**
 * One achievement as the server defines it: reaching threshold in the sum of the values sent
 * with event tag unlocks it.
 */
final class Achievement {
   String name;
   String description;
   int points;
   int tag;
   int threshold;
   /**
    * FriendListScreen lists only unlocked achievements, and shows unlockTime through
    * UiUtil.formatTime.
    */
   boolean unlocked;
   long unlockTime;

   Achievement(String name, String description, int points, int tag, int threshold) {
      this.name = name;
      this.description = description;
      this.points = points;
      this.tag = tag;
      this.threshold = threshold;
   }
}
