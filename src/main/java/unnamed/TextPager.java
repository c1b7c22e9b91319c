package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Splits a text into lines that fit width and pages of lines that fit height. Pages are
 * numbered from 1.
 */
public final class TextPager {
   private String[] lines;
   private int linesPerPage;

   public TextPager(String text, int width, int height, int lineGap, Font font) {
      Vector list = new Vector();
      StringBuffer line = new StringBuffer();
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         // A line's first character is always taken even when it is wider than width, so every
         // character lands on some line.
         if (c != '\n' && (line.length() == 0 || font.stringWidth(line.toString() + c) <= width)) {
            line.append(c);
            continue;
         }

         list.addElement(line.toString());
         line.setLength(0);
         if (c != '\n') {
            line.append(c);
         }
      }

      // The last line is always added. Empty text gives one empty line, and a trailing newline
      // gives a final empty line.
      list.addElement(line.toString());
      this.lines = new String[list.size()];
      list.copyInto(this.lines);
      // Gaps sit only between lines: height 100, gap 10 and font height 20 give 110 / 30 = 3
      // lines, and never fewer than 1.
      this.linesPerPage = Math.max(1, (height + lineGap) / (font.getHeight() + lineGap));
   }

   public final int pageCount() {
      return (this.lines.length + this.linesPerPage - 1) / this.linesPerPage;
   }

   public final String[] getPage(int page) {
      // page must be 1 to pageCount(). Outside that range, the array sizes or bounds are invalid
      // and this throws.
      int start = (page - 1) * this.linesPerPage;
      int count = Math.min(this.linesPerPage, this.lines.length - start);
      String[] result = new String[count];
      System.arraycopy(this.lines, start, result, 0, count);
      return result;
   }
}
