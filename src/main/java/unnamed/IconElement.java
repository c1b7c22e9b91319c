package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image in the flow of a RichText, margin pixels after the element before it.
 */
final class IconElement {
   /**
    * The margin counts in the element's width; the image is drawn at the right end of it.
    */
   int margin;
   Image image;

   IconElement(int margin, Image image) {
      this.margin = margin;
      this.image = image;
   }
}
