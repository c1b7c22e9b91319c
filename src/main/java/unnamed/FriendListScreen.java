package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The unlocked achievements of the friend chosen on the friends' tab.
 */
final class FriendListScreen extends Screen {
   /**
    * Both must be set before construction: userName selects the achievements, friendName goes in
    * the header.
    */
   static String userName;
   static String friendName;
   private ListView list;

   FriendListScreen() {
      this.font = Fonts.small;
      int contentY = this.top + this.addHeader(friendName + "\u7684\u6210\u5c31", this.top).height;
      this.list = new ListView();
      this.list.setScreenHeight(screenHeight);
      this.list.setBounds(0, contentY, this.width, this.height - (contentY - this.top));
      Image star = UiUtil.loadImage("/res/star.png");
      // Fetched synchronously in the constructor.
      Vector all = GameCenter.server.achievements(userName);
      for (int i = 0; i < all.size(); ++i) {
         Achievement achievement = (Achievement) all.elementAt(i);
         // Locked achievements are left out entirely.
         if (achievement.unlocked) {
            Panel item = new Panel();
            item.selectable = true;
            item.setBackground(Skin.itemBackground);
            item.width = this.width;
            RichText text = new RichText();
            // Spacing scales with screen height: 320 pixels gives 8.
            text.lineSpacing = (byte) (screenHeight / 40);
            text.paddingY = 2;
            text.paddingX = 2;
            text.font = Fonts.small;
            text.bordered = false;
            item.setContent(text);
            text.appendStyledText(achievement.name, 0).font = Fonts.bold;
            text.appendIcon(new IconElement(0, star));
            text.appendText(new StringBuffer().append(achievement.points).toString(), 0);
            UiUtil.appendWrapped(text, achievement.description, text.width, 0);
            text.appendText(UiUtil.formatTime(achievement.unlockTime), 0);
            text.layout(0);
            item.setContent(text);
            this.list.addItem(item);
         }
      }

      // With nothing unlocked, one placeholder row is shown.
      if (this.list.items.size() == 0) {
         this.list.addItem(UiUtil.emptyListItem(this.width, (byte) (screenHeight / 40)));
      }

      this.addComponent(this.list);
      // Active from the start, so handleInput acts on it in the first frame.
      this.list.active = true;
      this.list.resetFocus();
   }

   public void update() {
      super.update();
      this.list.handleInput();
      if (Input.action == 98) {
         GameCenter.navigator.screenId = 0;
      } else if (Input.action == 99) {
         GameCenter.exit();
      }
   }
}
