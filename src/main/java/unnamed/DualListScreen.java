package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Leaderboards: first the server's boards, then the chosen board's scores, best first. Fire on
 * the scores loads them again.
 */
final class DualListScreen extends Screen {
   static Vector firstData;
   static Vector secondData;
   ListView firstList;
   ListView secondList;
   private int contentY;

   DualListScreen() {
      this.font = Fonts.small;
      // Both lists start below the header.
      this.contentY = this.top + this.addHeader("\u6392\u884c\u699c", this.top).height;
      // Shown before the thread starts, so it covers the thread's work.
      GameCenter.showLoading();
      (new ItemActivateThread(this)).start();
   }

   /**
    * Boards as {name, title}.
    */
   static void loadFirstData() {
      // The board list is fetched once and kept in a static that later screens reuse.
      if (firstData == null) {
         firstData = GameCenter.server.boards();
      }
   }

   /**
    * The scores of the board selected in the first list.
    */
   static void loadSecondData(DualListScreen screen) {
      // Sends the selected board's name ([0]); the title ([1]) is only displayed. firstList must
      // already be built.
      secondData = GameCenter.server.scores(((String[]) firstData.elementAt(screen.firstList.selectedIndex))[0]);
   }

   static void buildFirstList(DualListScreen screen) {
      screen.firstList = screen.newList();
      for (int i = 0; i < firstData.size(); ++i) {
         screen.addRow(screen.firstList, ((String[]) firstData.elementAt(i))[1], null);
      }
   }

   static void buildSecondList(DualListScreen screen) {
      screen.secondList = screen.newList();
      for (int i = 0; i < secondData.size(); ++i) {
         FriendInfo row = (FriendInfo) secondData.elementAt(i);
         // Rank is 1-based: the third row reads "3. " and the nickname.
         screen.addRow(screen.secondList, new StringBuffer().append(i + 1).append(". ").append(row.nickname).toString(), new StringBuffer("  ").append(row.points).toString());
      }

      // An empty board still shows one placeholder row.
      if (secondData.size() == 0) {
         screen.secondList.addItem(UiUtil.emptyListItem(screen.width, (byte) (screenHeight / 40)));
      }
   }

   private ListView newList() {
      ListView list = new ListView();
      list.setScreenHeight(screenHeight);
      list.setBounds(0, this.contentY, this.width, this.height - (this.contentY - this.top));
      return list;
   }

   public void update() {
      super.update();
      // Keys go to the board list until the scores list exists and is active.
      if (this.secondList == null || !this.secondList.active) {
         this.firstList.handleInput();
      } else if (Input.action == Canvas.FIRE) {
         GameCenter.showLoading();
         (new ItemSwapThread(this)).start();
      } else {
         this.secondList.handleInput();
      }

      // Checked after the lists handle input, so these actions work whichever list is active.
      if (Input.action == 98) {
         GameCenter.navigator.screenId = 0;
      } else if (Input.action == 99) {
         GameCenter.exit();
      }
   }

   /**
    * A board was chosen in the first list.
    */
   public void onItemEvent(Object source, int index) {
      // super runs first; then the chosen board's scores load on a thread.
      super.onItemEvent(source, index);
      GameCenter.showLoading();
      (new ListSwapThread(this)).start();
   }
}
