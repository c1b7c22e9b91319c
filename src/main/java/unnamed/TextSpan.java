package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A run of text in a RichText; newLine starts it on a line of its own.
 */
final class TextSpan {
   String text;
   int color;
   /**
    * Each span has its own font, so one RichText can mix fonts.
    */
   Font font;
   boolean newLine;

   TextSpan(String text, int color, Font font, boolean newLine) {
      this.text = text;
      this.color = color;
      this.font = font;
      this.newLine = newLine;
   }
}
