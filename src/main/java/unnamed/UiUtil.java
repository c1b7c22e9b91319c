package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Image;

final class UiUtil {
   /**
    * Returns null when the image cannot be read.
    */
   static Image loadImage(String path) {
      try {
         // Any Exception, such as a missing resource, gives null. Errors still propagate.
         return Image.createImage(path);
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Appends text on new lines, broken wherever the next character would pass width less the
    * padding.
    */
   static void appendWrapped(RichText target, String text, int width, int color) {
      // With width 100 and paddingX 4, pieces stay within 92 pixels, except a single character
      // that is wider on its own.
      int room = width - 2 * target.paddingX;
      int start = 0;
      for (int end = 1; end <= text.length(); ++end) {
         // Measures the piece plus the next character, so the cut falls before the character that
         // would overflow. Pieces are never empty, and empty text appends nothing.
         if (end == text.length() || target.font.substringWidth(text, start, end + 1 - start) > room) {
            target.appendStyledText(text.substring(start, end), color);
            start = end;
         }
      }
   }

   /**
    * Local time in the default time zone, as year-month-day hour:minute.
    */
   static String formatTime(long time) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date(time));
      StringBuffer text = new StringBuffer();
      text.append(calendar.get(Calendar.YEAR)).append('-');
      // Calendar months start at 0.
      pad(text, calendar.get(Calendar.MONTH) + 1).append('-');
      pad(text, calendar.get(Calendar.DAY_OF_MONTH)).append(' ');
      pad(text, calendar.get(Calendar.HOUR_OF_DAY)).append(':');
      return pad(text, calendar.get(Calendar.MINUTE)).toString();
   }

   private static StringBuffer pad(StringBuffer text, int value) {
      // Values under 10 get a leading zero: 7 becomes 07.
      return text.append(value < 10 ? "0" : "").append(value);
   }

   /**
    * The row an empty list shows.
    */
   static Panel emptyListItem(int width, byte spacing) {
      Panel item = new Panel();
      item.width = width;
      RichText text = new RichText();
      text.lineSpacing = spacing;
      text.paddingX = 2;
      text.paddingY = 2;
      text.font = Fonts.small;
      text.bordered = false;
      item.setContent(text);
      text.appendStyledText("\u6682\u65e0\u5185\u5bb9", 0);
      text.layout(0);
      item.setContent(text);
      return item;
   }
}
