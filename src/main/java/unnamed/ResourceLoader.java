package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Preloads the title and main-menu art, and draws the floating texts shown in play.
 */
public final class ResourceLoader {
   private Vector texts = new Vector();

   public ResourceLoader(MenuScreen menu) {
   }

   public final void load() {
      String[] images = {"menubg.png", "menustr.png", "gamename.png", "menu_kuang.png", "ui_fire.png"};
      for (int i = 0; i < images.length; i++) {
         Game.loadImage(images[i], Game.cache);
      }

      Game.loadAnim("gamename", Game.cache);
      Game.loadAnim("menu_kuang", Game.cache);
   }

   /**
    * The text rises from (x, y) and fades out over about a second.
    */
   public final void showFloatingText(String text, short x, short y, int argb) {
      // The data holds {x, y, argb, age in frames}.
      this.texts.addElement(new Object[]{text, new int[]{x, y, argb, 0}});
   }

   public final void draw(Graphics g) {
      // The list is walked backwards, so removing the current entry does not skip the next one.
      for (int i = this.texts.size() - 1; i >= 0; i--) {
         Object[] entry = (Object[]) this.texts.elementAt(i);
         int[] data = (int[]) entry[1];
         // Alpha falls linearly with age: 0 gives 255, 5 gives 170, and 14 gives 17. The entry is
         // removed at 15, so alpha never reaches 0.
         int alpha = 255 - data[3] * 255 / 15;
         // The text rises 2 pixels per frame, up to 28 pixels. The computed alpha replaces the
         // alpha byte of argb.
         MenuScreen.textRenderer.drawText(g, (String) entry[0], data[0], data[1] - data[3] * 2, 3, alpha << 24 | data[2] & 0xffffff);
         if (++data[3] >= 15) {
            this.texts.removeElementAt(i);
         }
      }
   }
}
