/*
 * A fixed-position scene object. It draws either an animated sprite or one static image, and
 * reports itself through the Drawable interface. Most interface members are empty or return
 * constants. What it actually tracks is its world position, the y it had at its last update, a
 * pause flag shared with its animation, a label, a press counter, and a disposed flag that stops
 * drawing and updating.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteItem implements Drawable {
   private int x;
   private int y;
   private AnimSprite animation;
   /**
    * Constant value returned by getKind.
    */
   private byte layer = 16;
   private int prevY;
   private String imagePath;
   private String spritePath;
   /**
    * -1 means no single frame is chosen, so the animation's full image is used.
    */
   private byte selectedFrame;
   private boolean enabled;
   private boolean disposed;
   private boolean paused;
   private String label;
   private byte pressCount;

   public SpriteItem(byte kind, String spritePath, String imagePath, byte variant, short x, short y) {
      this.spritePath = spritePath;
      this.imagePath = imagePath;
      // Without sprite data the item is a plain image; with it, the animation is built from that
      // data and the image path.
      if (this.spritePath == null) {
         this.imagePath = imagePath;
      } else {
         this.animation = new AnimSprite(Game.loadSpriteData(this.spritePath, Game.imageCache), imagePath);
      }

      // The image path is loaded in both cases, not only for static items.
      Game.loadImage(this.imagePath, Game.imageCache);
      this.selectedFrame = -1;
      this.x = x;
      this.y = y;
      this.enabled = true;
      this.disposed = false;
   }

   public final void draw(Graphics graphics, int x, int y) {
      if (!this.disposed) {
         if (this.enabled) {
            // Only draw what overlaps the screen
            boolean onScreen;
            if (this.animation != null) {
               int frame = this.animation.currentFrame();
               // Frame bounds are tested against the screen rectangle (0, 0, gameWidth,
               // gameHeight), with either overlap or containment counting as on screen.
               int[] bounds = this.animation.getFrameBounds(frame, x, y);
               onScreen = Collision.intersects(0, 0, Game.gameWidth, Game.gameHeight, bounds[0], bounds[1], bounds[2], bounds[3])
                     || Collision.contains(0, 0, Game.gameWidth, Game.gameHeight, bounds[0], bounds[1], bounds[2], bounds[3]);
            } else {
               Image image = Game.loadImage(this.imagePath, Game.imageCache);
               int imageWidth = image.getWidth();
               int imageHeight = image.getHeight();
               // The test rectangle matches the anchor used below: a 20x30 image at (50, 100)
               // covers (40, 70) to (60, 100).
               onScreen = Collision.intersects(x - (imageWidth >> 1), y - imageHeight, imageWidth, imageHeight, 0, 0, Game.gameWidth, Game.gameHeight)
                     || Collision.contains(x - (imageWidth >> 1), y - imageHeight, imageWidth, imageHeight, 0, 0, Game.gameWidth, Game.gameHeight);
            }

            if (this.animation != null) {
               Image image;
               if (this.selectedFrame != -1) {
                  image = Game.loadFrameImage(this.animation.imageName, Game.imageCache, this.selectedFrame);
               } else {
                  image = Game.loadImage(this.animation.imageName, Game.imageCache);
               }

               // The animation is drawn whether or not it is on screen, and it is told which case
               // applies; a static image is skipped when off screen.
               this.animation.draw(graphics, x, y, image, onScreen, true, 1);
            } else if (onScreen) {
               // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so (x, y) is the bottom centre
               // of the image.
               graphics.drawImage(Game.loadImage(this.imagePath, Game.imageCache), x, y, 33);
            }

         }
      }
   }

   public final byte getState() {
      return 0;
   }

   public final int getWorldX() {
      return this.x;
   }

   public final int getWorldY() {
      return this.y;
   }

   public final byte getKind() {
      return this.layer;
   }

   public final boolean isDead() {
      return this.disposed;
   }

   public final void update() {
      // prevY is frozen while the item is paused or disposed.
      if (!this.disposed && !this.paused) {
         this.prevY = this.y;
      }
   }

   public final AnimSprite getSprite() {
      return this.animation;
   }

   public final void onEvent(byte type, byte code, int[] args) {
   }

   public final int getPrevY() {
      return this.prevY;
   }

   /**
    * Pausing is passed on to the animation so both stay in step.
    */
   public final void setPaused(boolean paused) {
      this.paused = paused;
      if (this.animation != null) {
         this.animation.setPaused(paused);
      }

   }

   public final void drawMarker(Graphics graphics, int x, int y) {
   }

   public final void setTarget(Drawable target) {
   }

   public final byte getRadius() {
      return 0;
   }

   public final int getTileX() {
      return 0;
   }

   public final int getTileY() {
      return 0;
   }

   public final void setFrozen(boolean frozen) {
   }

   public final void setCooldown(int cooldown) {
   }

   public final void setSlow(int slow) {
   }

   public final void setHidden(boolean hidden) {
   }

   public final boolean isFrozen() {
      return false;
   }

   public final int getHomeX() {
      return 0;
   }

   public final int getHomeY() {
      return 0;
   }

   public final void addSpeed(int amount) {
   }

   public final void setStunned(boolean stunned) {
   }

   public final void showEffect(String text) {
   }

   public final void startTimer(byte type, long duration, int value, int interval) {
   }

   public final void setLaneOffset(int offset) {
   }

   public final int getLevel() {
      return 0;
   }

   public final int getHealBonus() {
      return 0;
   }

   public final boolean isAlive() {
      return true;
   }

   /**
    * The argument is ignored; after this call draw and update do nothing and isDead returns true.
    */
   public final void dispose(boolean immediate) {
      this.disposed = true;
   }

   public final void setLabel(String label) {
      this.label = label;
   }

   public final String getLabel() {
      return this.label;
   }

   public final int getScore() {
      return 0;
   }

   public final int getMultiplier() {
      return 0;
   }

   public final int getFrameValue(byte index) {
      return 0;
   }

   public final void adjustPressCount(int delta) {
      // The count moves by exactly one whatever the size of delta, and since it is a byte it wraps
      // past 127 to -128.
      if (delta >= 0) {
         ++this.pressCount;
      } else {
         --this.pressCount;
      }

   }
}
