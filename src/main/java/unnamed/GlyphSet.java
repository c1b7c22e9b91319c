package unnamed;

/**
 * A 1-bit bitmap font: wide glyphs (size by size) for the characters listed in the wide .s
 * file, narrow glyphs (narrowWidth by size) for those in the narrow one.
 */
public final class GlyphSet {
   public int size;
   public int narrowWidth;
   private String wideChars;
   private String narrowChars;
   private byte[] wideBits;
   private byte[] narrowBits;

   public GlyphSet(int size, int narrowWidth, String wideData, String narrowData, String wideList, String narrowList) {
      this.size = size;
      this.narrowWidth = narrowWidth;
      this.wideChars = readText(wideList);
      this.narrowChars = readText(narrowList);
      this.wideBits = readBytes(wideData);
      this.narrowBits = readBytes(narrowData);
   }

   public final boolean isWide(char c) {
      // A character in neither list counts as wide if it is above 127; a character in both lists
      // is wide.
      return this.wideChars.indexOf(c) != -1 || this.narrowChars.indexOf(c) == -1 && c > 127;
   }

   public final int charWidth(char c) {
      return this.isWide(c) ? this.size : this.narrowWidth;
   }

   /**
    * The glyph's rows, each (width + 7) / 8 bytes with the leftmost pixel in the high bit; null
    * for a character the font does not hold.
    */
   public final byte[] glyph(char c) {
      boolean wide = this.isWide(c);
      int index = (wide ? this.wideChars : this.narrowChars).indexOf(c);
      if (index == -1) {
         return null;
      }

      // Rows are padded to whole bytes. With size 12 and narrowWidth 6, a narrow glyph is 1 × 12 =
      // 12 bytes and a wide glyph is 2 × 12 = 24 bytes.
      int length = (this.charWidth(c) + 7 >> 3) * this.size;
      byte[] rows = new byte[length];
      // Glyphs lie back to back in the order of their list, so the index-th glyph starts at index
      // × length.
      System.arraycopy(wide ? this.wideBits : this.narrowBits, index * length, rows, 0, length);
      return rows;
   }

   private static String readText(String name) {
      try {
         return new String(readBytes(name), "UTF-8");
      } catch (Exception e) {
         return "";
      }
   }

   private static byte[] readBytes(String name) {
      try {
         return Collision.readBytes(name);
      } catch (Exception e) {
         return new byte[0];
      }
   }
}
