package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

/**
 * Geometry tests, text wrapping and resource streams.
 */
public final class Collision {
   private static Random random = new Random();

   /**
    * Splits text at line breaks and wherever the next character would pass width.
    */
   public static String[] wrapText(String text, int width, TextRenderer renderer) {
      Vector lines = new Vector();
      StringBuffer line = new StringBuffer();
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         if (c == '\n') {
            lines.addElement(line.toString());
            line.setLength(0);
            continue;
         }

         // Only a non-empty line is broken, so a single character wider than width still gets a
         // line of its own.
         if (line.length() > 0 && renderer.stringWidth(line.toString() + c) > width) {
            lines.addElement(line.toString());
            line.setLength(0);
         }

         line.append(c);
      }

      // The last line is always added: empty text gives one empty line, and a trailing newline
      // gives a trailing empty line.
      lines.addElement(line.toString());
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   public static DataInputStream openStream(String name) throws IOException {
      // Names are resolved from the jar root.
      InputStream in = Collision.class.getResourceAsStream("/" + name);
      if (in == null) {
         throw new IOException("missing " + name);
      }

      return new DataInputStream(in);
   }

   public static byte[] readBytes(String name) throws IOException {
      DataInputStream in = openStream(name);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[512];
      int n;
      while ((n = in.read(buffer)) > 0) {
         out.write(buffer, 0, n);
      }
      in.close();
      return out.toByteArray();
   }

   public static int randomIndex(int n) {
      // Result is 0 to n - 1; n of 0 throws ArithmeticException.
      return Math.abs(random.nextInt() % n);
   }

   /**
    * True when the rectangles (x1, y1, w1, h1) and (x2, y2, w2, h2) overlap.
    */
   public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      // Touching edges do not count: (0, 0, 10, 10) and (10, 0, 5, 5) do not overlap.
      return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
   }

   /**
    * True when the second rectangle lies inside the first.
    */
   public static boolean contains(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      // Sharing an edge still counts as inside.
      return x2 >= x1 && y2 >= y1 && x2 + w2 <= x1 + w1 && y2 + h2 <= y1 + h1;
   }

   public static boolean withinRadius(int x1, int y1, int x2, int y2, int r) {
      int dx = x1 - x2;
      int dy = y1 - y2;
      // Inclusive: a point exactly r away is within.
      return dx * dx + dy * dy <= r * r;
   }
}
