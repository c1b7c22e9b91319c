package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text with a GlyphSet. Glyph images are built once per character and colour and kept in
 * Game.textCache.
 */
public final class TextRenderer {
   private GlyphSet glyphs;

   public TextRenderer(GlyphSet glyphs) {
      this.glyphs = glyphs;
   }

   public final int getLineHeight() {
      // Lines are 3 pixels taller than the glyphs.
      return this.glyphs.size + 3;
   }

   public final int stringWidth(String text) {
      int width = 0;
      for (int i = 0; i < text.length(); i++) {
         width += this.glyphs.charWidth(text.charAt(i));
      }

      return width;
   }

   /**
    * anchor is a Graphics anchor: LEFT, HCENTER or RIGHT with TOP, VCENTER or BOTTOM.
    */
   public final void drawText(Graphics g, String text, int x, int y, int anchor, int argb) {
      // HCENTER is tested first, so an anchor that also has RIGHT is centred.
      if ((anchor & Graphics.HCENTER) != 0) {
         x -= this.stringWidth(text) >> 1;
      } else if ((anchor & Graphics.RIGHT) != 0) {
         x -= this.stringWidth(text);
      }

      if ((anchor & Graphics.VCENTER) != 0) {
         y -= this.glyphs.size >> 1;
      } else if ((anchor & Graphics.BOTTOM) != 0) {
         y -= this.glyphs.size;
      }

      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         Image image = this.glyphImage(c, argb);
         if (image != null) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
         }

         x += this.glyphs.charWidth(c);
      }
   }

   /**
    * Fills the cache for this text and colour without drawing anything.
    */
   public final void cacheGlyphs(String text, int argb) {
      for (int i = 0; i < text.length(); i++) {
         this.glyphImage(text.charAt(i), argb);
      }
   }

   private Image glyphImage(char c, int argb) {
      // Keyed by character and colour, so each colour of a glyph is a separate cached image.
      String key = c + "_" + argb;
      Image image = (Image) Game.textCache.get(key);
      if (image == null) {
         byte[] rows = this.glyphs.glyph(c);
         // A character without a glyph draws nothing but still advances x by charWidth in
         // drawText.
         if (rows == null) {
            return null;
         }

         int width = this.glyphs.charWidth(c);
         // Rows are padded to whole bytes: a width of 10 takes 2 bytes per row.
         int rowBytes = width + 7 >> 3;
         int[] pixels = new int[width * this.glyphs.size];
         for (int row = 0; row < this.glyphs.size; row++) {
            for (int col = 0; col < width; col++) {
               // The high bit is the leftmost pixel. Clear bits stay 0, which with alpha is fully
               // transparent.
               if ((rows[row * rowBytes + (col >> 3)] & 0x80 >> (col & 7)) != 0) {
                  pixels[row * width + col] = argb;
               }
            }
         }

         image = Image.createRGBImage(pixels, width, this.glyphs.size, true);
         Game.textCache.put(key, image);
      }

      return image;
   }

   /**
    * Draws with the Graphics' own font and colour, centred on (cx, cy).
    */
   public static void drawCentered(Graphics g, String text, int cx, int cy) {
      // drawString does not accept VCENTER, so the centre is turned into a top anchor.
      g.drawString(text, cx, cy - (g.getFont().getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
   }
}
