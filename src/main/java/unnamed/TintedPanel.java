/*
 * Paints a fixed background colour over the panel area, then lets Panel draw its content on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TintedPanel extends Panel {
   TintedPanel(int top, int width) {
      super(top, width);
   }

   public final void paint(Graphics graphics) {
      this.fillBackground(graphics, 15527148);
      super.paint(graphics);
   }
}
