/*
 * Background worker behind the friends tab of AchievementsScreen. It loads the friend list once
 * into the shared static vector, drops the current user from it, rebuilds the screen's friends
 * list, and swaps it in for the player's list. Finally it hides the loading indicator that
 * onItemEvent showed before starting the thread.
 */
package unnamed;

final class FriendsLoadThread extends Thread {
   private AchievementsScreen screen;

   FriendsLoadThread(AchievementsScreen screen) {
      this.screen = screen;
   }

   public final void run() {
      // The null check means a later run reuses the loaded friends and only rebuilds the list.
      if (AchievementsScreen.friendItems == null) {
         AchievementsScreen.friendItems = GameCenter.loadFriends();
         System.out.println(".................1");
         if (AchievementsScreen.friendItems != null) {
            int count = AchievementsScreen.friendItems.size();

            // Leave the current user out of the friend list
            for(int i = 0; i < count; ++i) {
               // Only the first entry matching the current user name is removed; the break is
               // needed because the removal shifts later elements and count is not updated.
               if (((FriendInfo)AchievementsScreen.friendItems.elementAt(i)).userName.equals(GameCenter.currentUser.userName)) {
                  AchievementsScreen.friendItems.removeElementAt(i);
                  break;
               }
            }
         }

         System.out.println(".................2");
      }

      // This does the same swap as the onItemEvent branch for already loaded friends.
      AchievementsScreen.rebuildFriends(this.screen);
      this.screen.components.removeElement(this.screen.myList);
      this.screen.components.addElement(this.screen.friendsList);
      this.screen.friendsList.active = true;
      this.screen.myList.active = false;
      this.screen.friendsList.listener = this.screen;
      this.screen.friendsList.resetFocus();
      GameCenter.hideLoading();
   }
}
