package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text runs and icons that flow left to right and wrap to the next line when the width is used.
 */
final class RichText extends Widget {
   int paddingX;
   int paddingY;
   byte lineSpacing;
   boolean bordered = true;
   private Vector elements = new Vector();

   /**
    * Starts a new line; the caller may change the returned run's font.
    */
   TextSpan appendStyledText(String text, int color) {
      // A run made here breaks the line before itself, unless it already starts a line.
      TextSpan span = new TextSpan(text, color, this.font, true);
      this.elements.addElement(span);
      return span;
   }

   void appendText(String text, int color) {
      this.elements.addElement(new TextSpan(text, color, this.font, false));
   }

   void appendIcon(IconElement icon) {
      this.elements.addElement(icon);
   }

   /**
    * Measures the text as laid out top pixels below y.
    */
   void layout(int top) {
      // layout() counts the top offset in the height; paintIdle() does not.
      this.height = top + this.flow(null);
   }

   public void paintIdle(Graphics g) {
      // The height is set again from the actual paint, which follows any change of width since
      // layout().
      this.height = this.flow(g);
      if (this.bordered) {
         g.setColor(0x3f760a);
         g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
      }
   }

   /**
    * Places every element, drawing it when g is not null; returns the height used.
    */
   private int flow(Graphics g) {
      int left = this.paddingX;
      int lineY = this.paddingY;
      int lineHeight = 0;
      for (int i = 0; i < this.elements.size(); ++i) {
         Object element = this.elements.elementAt(i);
         int w;
         int h;
         boolean newLine = false;
         TextSpan span = null;
         Image image = null;
         if (element instanceof IconElement) {
            image = ((IconElement) element).image;
            w = ((IconElement) element).margin + image.getWidth();
            h = image.getHeight();
         } else {
            span = (TextSpan) element;
            w = span.font.stringWidth(span.text);
            h = span.font.getHeight();
            newLine = span.newLine;
         }

         // Never breaks before the first element of a line, so an element wider than the line is
         // not split and runs past the edge.
         if (left > this.paddingX && (newLine || left + w > this.width - this.paddingX)) {
            // lineSpacing goes between lines only, not after the last one.
            lineY += lineHeight + this.lineSpacing;
            left = this.paddingX;
            lineHeight = 0;
         }

         if (g != null) {
            if (span != null) {
               g.setFont(span.font);
               g.setColor(span.color);
               g.drawString(span.text, this.x + left, this.y + lineY, Graphics.LEFT | Graphics.TOP);
            } else {
               g.drawImage(image, this.x + left + w - image.getWidth(), this.y + lineY, Graphics.LEFT | Graphics.TOP);
            }
         }

         left += w;
         if (h > lineHeight) {
            lineHeight = h;
         }
      }

      // With paddingY 10 and one line of font height 14, the height is 10 + 14 + 10 = 34.
      return lineY + lineHeight + this.paddingY;
   }
}
