package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A column of rows, or a row of tabs when horizontal. The selected item is the active one.
 */
final class ListView extends Widget {
   Vector items = new Vector();
   /**
    * -1 means no item is selected.
    */
   int selectedIndex = -1;
   Screen listener;
   boolean horizontal;
   private int firstShown;
   private int screenHeight;

   void setBounds(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   /**
    * Rows are never painted below this line.
    */
   void setScreenHeight(int height) {
      this.screenHeight = height;
   }

   void addItem(Widget item) {
      this.items.addElement(item);
   }

   void select(int index) {
      this.selectedIndex = index;
      for (int i = 0; i < this.items.size(); ++i) {
         ((Widget) this.items.elementAt(i)).active = i == index;
      }

      // select() only scrolls up; scrolling down happens in paintIdle, which knows the row
      // heights.
      if (index >= 0 && index < this.firstShown) {
         this.firstShown = index;
      }
   }

   /**
    * Selects the first selectable item and scrolls to the top.
    */
   void resetFocus() {
      this.firstShown = 0;
      // When nothing is selectable, this selects -1 and every item becomes inactive.
      this.select(this.nextSelectable(-1, 1));
   }

   /**
    * While active: up/down (left/right for tabs) move the selection; a tab change, and fire on a
    * row, tell the listener.
    */
   void handleInput() {
      if (!this.active) {
         return;
      }

      int action = Input.action;
      int step = 0;
      if (action == (this.horizontal ? Canvas.LEFT : Canvas.UP)) {
         step = -1;
      } else if (action == (this.horizontal ? Canvas.RIGHT : Canvas.DOWN)) {
         step = 1;
      }

      if (step != 0) {
         int next = this.nextSelectable(this.selectedIndex, step);
         // At either end next is -1, so the selection stays where it is and never wraps.
         if (next >= 0) {
            this.select(next);
            if (this.horizontal) {
               // Tabs report every move; rows report only on FIRE.
               this.listener.onItemEvent(this, next);
            }
         }
      } else if (action == Canvas.FIRE && !this.horizontal && this.selectedIndex >= 0 && this.listener != null) {
         this.listener.onItemEvent(this, this.selectedIndex);
      }
   }

   private int nextSelectable(int from, int step) {
      for (int i = from + step; i >= 0 && i < this.items.size(); i += step) {
         Object item = this.items.elementAt(i);
         // Items that are not Panels, such as tab buttons, are always selectable.
         if (!(item instanceof Panel) || ((Panel) item).selectable) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Lays the items out and paints them; a column scrolls so that the selected row shows, using
    * the row heights of the last paint.
    */
   public void paintIdle(Graphics g) {
      int count = this.items.size();
      // Rows never extend past the screen height, even when the list's own height is larger.
      int bottom = Math.min(this.y + this.height, this.screenHeight);
      if (this.selectedIndex >= 0 && !this.horizontal) {
         int used = 0;
         for (int i = this.firstShown; i <= this.selectedIndex; ++i) {
            used += ((Widget) this.items.elementAt(i)).height;
         }

         // Drops rows from the top until the selected one fits. With room 100, rows of 40 and
         // index 3 selected from row 0: used 160, then 120, then 80, so firstShown becomes 2.
         while (used > bottom - this.y && this.firstShown < this.selectedIndex) {
            used -= ((Widget) this.items.elementAt(this.firstShown++)).height;
         }
      }

      // The caller's clip is saved and restored at the end, so later components paint unclipped.
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      g.clipRect(this.x, this.y, this.width, bottom - this.y);
      int rowY = this.y;
      // Stops once a row would start at or below bottom; a row that only partly fits is clipped.
      for (int i = this.horizontal ? 0 : this.firstShown; i < count && rowY < bottom; ++i) {
         Widget item = (Widget) this.items.elementAt(i);
         if (this.horizontal) {
            // Tabs share the width equally. With 240 pixels and 2 tabs, each is 120 wide, at x and
            // x + 120.
            item.x = this.x + i * this.width / count;
            item.y = this.y;
            item.width = this.width / count;
            item.height = this.height;
         } else {
            item.x = this.x;
            item.y = rowY;
         }

         item.paint(g);
         if (!this.horizontal) {
            // Heights are read after painting, because a Panel can grow while it paints.
            rowY += item.height;
         }
      }

      g.setClip(clipX, clipY, clipWidth, clipHeight);
   }
}
