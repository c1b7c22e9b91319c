package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The home screen's bar with its one button.
 */
final class Toolbar extends Widget {
   TextButton actionButton = new TextButton();

   Toolbar(int y, int width, int height, String label) {
      this.y = y;
      this.width = width;
      this.height = height;
      this.actionButton.text = label;
      this.actionButton.font = Fonts.small;
      // The middle third of the bar, inset 2 pixels at top and bottom: a 240 by 30 bar gives a
      // button at x 80, 80 wide and 26 high.
      this.actionButton.x = width / 3;
      this.actionButton.y = y + 2;
      this.actionButton.width = width / 3;
      this.actionButton.height = height - 4;
   }

   public void paintIdle(Graphics g) {
      g.setColor(0xd5d5d5);
      g.fillRect(this.x, this.y, this.width, this.height);
      this.actionButton.paint(g);
   }
}
