package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the center's UI parts. An active widget is the selected one.
 */
abstract class Widget {
   /**
    * Both default to 0; Toolbar sets only y.
    */
   int x;
   int y;
   int width;
   int height;
   Font font;
   String text;
   boolean active;

   public void paint(Graphics g) {
      if (this.active) {
         this.paintSelected(g);
      } else {
         this.paintIdle(g);
      }
   }

   /**
    * Widgets without a selected look draw the same either way.
    */
   public void paintSelected(Graphics g) {
      this.paintIdle(g);
   }

   public abstract void paintIdle(Graphics g);
}
