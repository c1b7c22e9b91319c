/*
 * Builds the achievements screen: a tinted header showing the game title, a two-tab row, and under
 * it a list of the player's unlocked and locked achievements. The achievement split is kept in
 * static vectors, so it is computed once and reused by later instances. The friends tab is built
 * lazily. The first time it is opened, FriendsLoadThread fills friendItems in the background and
 * swaps the lists. update routes left/right keys to the tabs and all keys to whichever list is
 * showing, and onItemEvent reacts to tab changes and friend selection.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class AchievementsScreen extends Screen {
   public ListView myList;
   public ListView friendsList;
   /**
    * Static, so these vectors outlive the screen and are shared with FriendsLoadThread;
    * friendItems stays null until the first friends load.
    */
   public static Vector unlockedItems;
   public static Vector lockedItems;
   public static Vector friendItems;
   private Panel header;
   private ListView tabs;
   private Image starIcon = null;
   private Image lockIcon = null;
   /**
    * Running y position where the next component is placed; it starts at top and grows past the
    * header and the tab row.
    */
   private int contentY;

   public AchievementsScreen() {
      this.starIcon = UiUtil.loadImage("/res/star.png");
      this.lockIcon = UiUtil.loadImage("/res/lock-open.png");
      // Split the achievements into unlocked and locked ones on first use
      if (lockedItems == null || unlockedItems == null) {
         Vector all;
         int count = (all = GameCenter.loadAchievements()).size();
         lockedItems = new Vector();
         unlockedItems = new Vector();

         // Unlocked achievements go to unlockedItems and the rest to lockedItems, each keeping the
         // loaded order.
         for(int i = 0; i < count; ++i) {
            Achievement achievement;
            if (!(achievement = (Achievement)all.elementAt(i)).unlocked) {
               lockedItems.addElement(achievement);
            } else {
               unlockedItems.addElement(achievement);
            }
         }
      }

      this.font = Fonts.small;
      // Layout runs top-down, so each component is placed at contentY and then contentY is
      // advanced by its height.
      this.contentY = this.top;
      this.header = new TintedCanvasPanel(this.contentY, this.width);
      this.addComponent(this.header);
      this.header.setBackground(UiUtil.loadImage(GameCenter.bannerPath));
      RichText title;
      (title = new RichText()).font = Fonts.large;
      title.paddingX = 20;
      title.appendStyledText(GameCenter.title, 4158986);
      this.header.setContent(title);
      this.contentY = this.contentY + this.header.height;
      // The first tab is the player's own achievements and the second is friends; the row is 25
      // pixels high, which is why contentY is advanced by 25 just below.
      this.tabs = this.createTabs("我的成就", "好友成就", 25, this.contentY);
      this.tabs.listener = this;
      this.tabs.active = false;
      this.contentY += 25;
      // Only the player's list is built here; the friends list does not exist until that tab is
      // chosen.
      this.buildMyList();
      this.addComponent(this.myList);
      this.myList.active = true;
      this.myList.resetFocus();
   }

   private void buildMyList() {
      this.myList = new ListView();
      this.myList.setScreenHeight(screenHeight);
      this.myList.active = false;
      // The list fills whatever height is left under the tab row: with top 20, contentY 80 and
      // height 300 it gets 300 - 60 = 240.
      this.myList.setBounds(0, this.contentY, this.width, this.height - (this.contentY - this.top));
      // Unlocked entries are added first and locked ones after them, so list indices follow that
      // order.
      int count = unlockedItems.size();

      int i;
      Achievement achievement;
      for(i = 0; i < count; ++i) {
         achievement = (Achievement)unlockedItems.elementAt(i);
         Panel item;
         (item = new Panel()).selectable = true;
         item.setBackground(Skin.itemBackground);
         item.width = this.myList.width;
         RichText text;
         (text = new RichText()).lineSpacing = (byte)(screenHeight / 40);
         text.paddingY = 2;
         text.paddingX = 2;
         text.font = Fonts.small;
         text.bordered = false;
         item.setContent(text);
         // An unlocked entry shows the name in bold, a star with the points, the wrapped
         // description, then the lock icon with the formatted unlock time.
         text.appendStyledText(achievement.name, 0).font = Fonts.bold;
         text.appendIcon(new IconElement(0, this.starIcon));
         text.appendText(new StringBuffer().append(achievement.points).toString(), 0);
         UiUtil.appendWrapped(text, achievement.description, text.width, 0);
         text.appendIcon(new IconElement(0, this.lockIcon));
         text.appendText(UiUtil.formatTime(achievement.unlockTime), 0);
         text.active = false;
         text.layout(0);
         item.setContent(text);
         this.myList.addItem(item);
         item.setContent(text);
      }

      count = lockedItems.size();

      for(i = 0; i < count; ++i) {
         achievement = (Achievement)lockedItems.elementAt(i);
         Panel item;
         (item = new Panel()).selectable = true;
         // Locked entries use their own background and show only the name and description.
         item.setBackground(Skin.lockedItemBackground);
         item.width = this.myList.width;
         RichText text;
         (text = new RichText()).lineSpacing = (byte)(screenHeight / 40);
         text.paddingY = 2;
         text.paddingX = 2;
         text.font = Fonts.small;
         text.bordered = false;
         item.setContent(text);
         text.appendStyledText(achievement.name, 0).font = Fonts.bold;
         UiUtil.appendWrapped(text, achievement.description, text.width, 0);
         item.setContent(text);
         this.myList.addItem(item);
         item.setContent(text);
         text.active = false;
         text.layout(0);
      }

   }

   private void buildFriendList() {
      // A new ListView is made on every call, so each visit to the friends tab rebuilds it from
      // friendItems.
      this.friendsList = new ListView();
      this.friendsList.listener = this;
      this.friendsList.setScreenHeight(screenHeight);
      this.friendsList.active = false;
      this.friendsList.setBounds(0, this.contentY, this.width, this.height - (this.contentY - this.top));
      int count = friendItems.size();
      System.out.println(new StringBuffer("..........num:").append(count).toString());

      for(int i = 0; i < count; ++i) {
         FriendInfo friend = (FriendInfo)friendItems.elementAt(i);
         Panel item;
         (item = new Panel()).selectable = true;
         item.setBackground(Skin.itemBackground);
         item.width = this.friendsList.width;
         RichText text;
         (text = new RichText()).lineSpacing = (byte)(screenHeight / 40);
         text.paddingY = 2;
         text.paddingX = 2;
         text.font = Fonts.small;
         text.bordered = false;
         item.setContent(text);
         text.appendStyledText(friend.nickname, 0).font = Fonts.bold;
         System.out.println(friend.nickname);
         text.appendIcon(new IconElement(0, this.starIcon));
         text.appendText(new StringBuffer().append(friend.points).toString(), 0);
         item.setContent(text);
         this.friendsList.addItem(item);
         item.setContent(text);
         text.active = false;
         text.layout(0);
      }

      // With no friends, a single placeholder item keeps the list from being empty.
      if (count == 0) {
         this.friendsList.addItem(UiUtil.emptyListItem(this.friendsList.width, (byte)(screenHeight / 40)));
      }

   }

   public final void update() {
      super.update();
      // Right and left first go to the tab row, which may switch tabs. The same key then also
      // reaches the visible list.
      if (Input.action == Canvas.RIGHT || Input.action == Canvas.LEFT) {
         this.tabs.active = true;
         this.tabs.handleInput();
      }

      // Only the list under the selected tab receives input; the friends list is not there until
      // FriendsLoadThread has built it.
      if (this.tabs.selectedIndex == 0) {
         this.myList.handleInput();
      } else if (this.friendsList != null) {
         this.friendsList.handleInput();
      }

      // Action 98 sets the navigator's screen id to 0, while action 99 closes through
      // GameCenter.exit.
      if (Input.action == 98) {
         GameCenter.navigator.screenId = 0;
      } else if (Input.action == 99) {
         GameCenter.exit();
      }

   }

   public final void onItemEvent(Object source, int index) {
      super.onItemEvent(source, index);
      // A tab change swaps which list sits in components and is active, so only one list is drawn
      // and focused at a time.
      if (source == this.tabs) {
         if (this.tabs.selectedIndex == 0) {
            this.components.removeElement(this.friendsList);
            this.components.addElement(this.myList);
            this.friendsList.active = false;
            this.myList.active = true;
         } else if (friendItems == null) {
            // Friends are loaded in the background the first time the tab is opened
            GameCenter.showLoading();
            (new FriendsLoadThread(this)).start();
         } else {
            this.buildFriendList();
            this.components.removeElement(this.myList);
            this.components.addElement(this.friendsList);
            this.friendsList.active = true;
            this.myList.active = false;
            this.friendsList.listener = this;
            this.friendsList.resetFocus();
         }

         // The tab row is switched off again after each change; update turns it back on only for
         // left/right keys, so other keys reach only the list.
         this.tabs.active = false;
      } else if (source == this.friendsList) {
         System.out.println("......1");
         // The selected index maps straight into friendItems because buildFriendList adds one item
         // per friend in the same order.
         FriendInfo friend = (FriendInfo)friendItems.elementAt(this.friendsList.selectedIndex);
         FriendListScreen.userName = friend.userName;
         FriendListScreen.friendName = friend.nickname;
         System.out.println("......user");
         GameCenter.navigator.screenId = 10;
      }

   }

   /**
    * Static entry point that lets FriendsLoadThread run the private buildFriendList on a given
    * screen.
    */
   static void rebuildFriends(AchievementsScreen screen) {
      screen.buildFriendList();
   }
}
