/*
 * Paints a fixed background colour over the panel area, then lets Panel draw its content on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TintedCanvasPanel extends Panel {
   TintedCanvasPanel(int top, int width) {
      super(top, width);
   }

   public final void paint(Graphics graphics) {
      this.fillBackground(graphics, 15527148);
      super.paint(graphics);
   }
}
