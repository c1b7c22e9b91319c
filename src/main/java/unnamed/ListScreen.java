package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * The center's home: the sections the server offers, each opening its screen. The toolbar's
 * button loads them again.
 */
final class ListScreen extends Screen {
   static Vector sections;
   ListView list;
   Toolbar toolbar;
   private int contentY;

   ListScreen() {
      this.font = Fonts.small;
      // Content starts below the header and, after the next step, below the 25-pixel toolbar.
      this.contentY = this.top + this.addHeader(GameCenter.title, this.top).height;
      this.toolbar = new Toolbar(this.contentY, this.width, 25, "\u5237\u65b0");
      // Focus starts on the refresh button, not on the list.
      this.toolbar.actionButton.active = true;
      this.addComponent(this.toolbar);
      this.contentY += 25;
      // While loading, Navigator skips update(), so no key reaches this screen.
      GameCenter.showLoading();
      (new GameStartThread(this)).start();
   }

   /**
    * Rows of {screen id, title}.
    */
   static void reloadData() {
      // Only the first call asks the server; later calls reuse the static list.
      if (sections == null) {
         sections = GameCenter.server.sections();
      }
   }

   static void buildList(ListScreen screen) {
      screen.list = new ListView();
      screen.list.listener = screen;
      screen.list.setScreenHeight(screenHeight);
      for (int i = 0; i < sections.size(); ++i) {
         // Column 1 is the shown title; column 0 holds the id that onItemEvent parses.
         screen.addRow(screen.list, ((String[]) sections.elementAt(i))[1], null);
      }
   }

   static void layoutList(ListScreen screen) {
      screen.list.setBounds(0, screen.contentY, screen.width, screen.height - (screen.contentY - screen.top));
   }

   public void update() {
      super.update();
      if (!this.toolbar.actionButton.active) {
         // UP on the first row, or with no row selected, moves focus back to the toolbar.
         if (Input.action == Canvas.UP && this.list.selectedIndex <= 0) {
            this.list.active = false;
            this.toolbar.actionButton.active = true;
         } else {
            this.list.handleInput();
         }
      } else if (Input.action == Canvas.DOWN) {
         this.toolbar.actionButton.active = false;
         this.list.active = true;
      } else if (Input.action == Canvas.FIRE) {
         // The old list is removed before the reload, so it is not painted while the data loads.
         this.components.removeElement(this.list);
         GameCenter.showLoading();
         (new GameStartThread(this)).start();
      }

      if (Input.action == 98) {
         GameCenter.navigator.screenId = 0;
      } else if (Input.action == 99) {
         GameCenter.exit();
      }
   }

   public void onItemEvent(Object source, int index) {
      super.onItemEvent(source, index);
      // Column 0 must be a decimal integer, or parseInt throws.
      GameCenter.navigator.screenId = Integer.parseInt(((String[]) sections.elementAt(index))[0]);
   }
}
