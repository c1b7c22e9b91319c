package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A row or header: a background image with a RichText over it. It grows to fit its content.
 */
class Panel extends Widget {
   boolean selectable;
   private Image background;
   private RichText content;

   Panel() {
      this(0, 0);
   }

   Panel(int top, int width) {
      this.y = top;
      this.width = width;
   }

   void setBackground(Image image) {
      this.background = image;
      // Height only ever grows; it ends up as the largest of the image height and the content
      // height.
      if (image != null && image.getHeight() > this.height) {
         this.height = image.getHeight();
      }
   }

   void setContent(RichText content) {
      this.content = content;
      // The content takes the panel's width, so the width must be set before this call.
      content.width = this.width;
      if (content.height > this.height) {
         this.height = content.height;
      }
   }

   void fillBackground(Graphics g, int colour) {
      g.setColor(colour);
      g.fillRect(this.x, this.y, this.width, this.height);
   }

   public void paintIdle(Graphics g) {
      if (this.background != null) {
         g.drawImage(this.background, this.x, this.y, Graphics.LEFT | Graphics.TOP);
      }

      if (this.content != null) {
         this.content.x = this.x;
         this.content.y = this.y;
         this.content.paint(g);
         // Content height is measured again on each paint, and the panel grows to match it.
         if (this.content.height > this.height) {
            this.height = this.content.height;
         }
      }
   }

   public void paintSelected(Graphics g) {
      this.paintIdle(g);
      g.setColor(0x3f760a);
      // Two one-pixel rectangles make a two-pixel border inside the panel's bounds.
      g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
      g.drawRect(this.x + 1, this.y + 1, this.width - 3, this.height - 3);
   }
}
