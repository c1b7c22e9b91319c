package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A skill animation shown at a map point; the play loop draws everything in Game.effects.
 */
public final class FloatEffect {
   private AnimSprite sprite;
   private int x;
   private int y;

   /**
    * Construction alone registers the effect; startLevel and releaseAssets replace the list.
    */
   public FloatEffect(AnimSprite sprite, int x, int y) {
      this.sprite = sprite;
      this.x = x;
      this.y = y;
      Game.effects.addElement(this);
   }

   public final void draw(Graphics g) {
      this.sprite.draw(g, Game.toScreenX(this.x), Game.toScreenY(this.y), Game.loadImage(this.sprite.imageName, Game.imageCache));
   }
}
