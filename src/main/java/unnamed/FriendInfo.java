package unnamed;

/**
 * A user with a number: the sum of the points of the user's unlocked achievements, or the score
 * of a leaderboard row.
 */
final class FriendInfo {
   String userName;
   String nickname;
   /**
    * DualListScreen prints it in the row's second column after two spaces.
    */
   int points;

   FriendInfo(String userName, String nickname, int points) {
      this.userName = userName;
      this.nickname = nickname;
      this.points = points;
   }
}
