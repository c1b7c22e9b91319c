package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays the animations of a SpriteSheetData. Each frame entry draws one box of the image at an
 * offset from the draw point; the frame header holds the frame's bounds from the draw point.
 */
public final class AnimSprite {
   public String imageName;
   /**
    * True after a draw call that moved to the next entry.
    */
   public boolean frameAdvanced;
   private SpriteSheetData data;
   private int animation;
   private int entry;
   private int ticks;
   private boolean paused;

   public AnimSprite(SpriteSheetData data, String imageName) {
      this.data = data;
      this.imageName = imageName;
   }

   public final int currentFrame() {
      short[] anim = this.data.animations[this.animation];
      // Animation rows: [1] is the entry count, [2] == 1 means each entry takes two shorts, and
      // frame numbers start at [4]. Example: with [2] == 1, entry 3 reads anim[10].
      return anim[4 + (anim[2] == 1 ? this.entry << 1 : this.entry)];
   }

   public final int[] getFrameBounds(int frame, int x, int y) {
      short[] frameData = this.data.frames[frame];
      // Frame header [4..7] holds the bounds as x and y offsets from the draw point, then width
      // and height.
      return new int[]{x + frameData[4], y + frameData[5], frameData[6], frameData[7]};
   }

   /**
    * Setting the animation already playing does not restart it.
    */
   public final void setAnimation(int animation) {
      if (animation != this.animation) {
         this.animation = animation;
         this.entry = 0;
         this.ticks = 0;
      }
   }

   /**
    * True while the last entry is showing, on every loop.
    */
   public final boolean isFinished() {
      return this.entry == this.data.animations[this.animation][1] - 1;
   }

   public final void setPaused(boolean paused) {
      this.paused = paused;
   }

   public final void draw(Graphics g, int x, int y, Image image) {
      this.draw(g, x, y, image, true, true, 1);
   }

   /**
    * Paints the current entry when visible, then moves to the next entry every delay calls;
    * without loop it stays on the last entry.
    */
   public final void draw(Graphics g, int x, int y, Image image, boolean visible, boolean loop, int delay) {
      if (visible) {
         this.draw(g, this.currentFrame(), x, y, image, true);
      }

      this.frameAdvanced = false;
      // Ticks count only while advancing is allowed, so a paused or finished non-looping sprite
      // keeps its count. Example: delay 3 moves one entry every third call.
      if (!this.paused && (loop || !this.isFinished()) && ++this.ticks >= delay) {
         this.ticks = 0;
         // Wrapping to entry 0 happens only with loop, because isFinished stops the advance
         // otherwise.
         this.entry = (this.entry + 1) % this.data.animations[this.animation][1];
         this.frameAdvanced = true;
      }
   }

   /**
    * Paints one fixed frame without advancing.
    */
   public final void draw(Graphics g, int frame, int x, int y, Image image, boolean visible) {
      // A null image draws nothing rather than failing.
      if (!visible || image == null) {
         return;
      }

      short[] frameData = this.data.frames[frame];
      // The frame header takes 8 shorts and [1] is the part count; each part is 4 shorts: box
      // index, x offset, y offset, transform.
      int index = 8;
      for (int i = 0; i < frameData[1]; i++) {
         short[] box = this.data.boxes[frameData[index]];
         // The box holds the source rectangle in the image: x, y, width, height.
         g.drawRegion(image, box[0], box[1], box[2], box[3], frameData[index + 3], x + frameData[index + 1], y + frameData[index + 2], Graphics.TOP | Graphics.LEFT);
         index += 4;
      }
   }
}
