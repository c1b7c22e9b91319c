package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game center's canvas and loop: builds the screen screenId names and runs it a frame at a
 * time.
 */
final class Navigator extends Canvas implements Runnable {
   int screenId;
   Screen screen;
   volatile boolean loading;
   String error;
   Thread thread;
   private int shownId = -1;
   private int key;

   Navigator() {
      this.setFullScreenMode(true);
      // Set before any Screen is built, because the Screen constructor reads it.
      Screen.screenHeight = this.getHeight();
   }

   public void run() {
      while (this.thread == Thread.currentThread()) {
         this.frame();
         this.repaint();
         try {
            // About 16 frames a second, plus the time each frame takes.
            Thread.sleep(60);
         } catch (InterruptedException e) {
            return;
         }
      }
   }

   /**
    * One frame: build the screen when screenId changed; then the latched key closes the error
    * box, or (unless loading) reaches the screen as Input.action during its update.
    */
   void frame() {
      // A new screen is built only when the id changes; setting the same id keeps the current
      // screen.
      if (this.screenId != this.shownId) {
         this.shownId = this.screenId;
         if (this.screenId == 1) {
            this.screen = new AchievementsScreen();
         } else if (this.screenId == 2) {
            this.screen = new DualListScreen();
         } else if (this.screenId == 10) {
            this.screen = new FriendListScreen();
         } else {
            // Any other id, 0 included, gives the home screen.
            this.screen = new ListScreen();
         }
      }

      // keyPressed runs on the UI thread and keeps only the last key, so of several keys between
      // frames only the last one counts.
      int pressed = this.key;
      this.key = 0;
      if (this.error != null) {
         // Any key closes the error box and is used up by doing so.
         if (pressed != 0) {
            this.error = null;
         }
      } else if (!this.loading) {
         // Key codes -6 and -7 become Input's soft-key actions 98 and 99; every other key goes
         // through getGameAction.
         Input.action = pressed == -6 ? 98 : pressed == -7 ? 99 : pressed == 0 ? 0 : this.getGameAction(pressed);
         this.screen.update();

         Input.action = 0;
      }
   }

   protected void keyPressed(int keyCode) {
      this.key = keyCode;
   }

   protected void paint(Graphics g) {
      int w = this.getWidth();
      int h = this.getHeight();
      g.setColor(0xffffff);
      g.fillRect(0, 0, w, h);
      // Copied to a local because the frame thread may replace the screen during the paint.
      Screen shown = this.screen;
      if (shown != null) {
         shown.paint(g);
      }

      // Screens may leave the clip narrowed; the boxes must draw over the whole canvas.
      g.setClip(0, 0, w, h);
      if (this.loading) {
         this.drawBox(g, "\u52a0\u8f7d\u4e2d...");
      }

      if (this.error != null) {
         this.drawBox(g, this.error);
      }
   }

   private void drawBox(Graphics g, String text) {
      Font font = Fonts.small;
      // At most 8 pixels narrower than the canvas; longer text can run past the box's edges.
      int boxWidth = Math.min(this.getWidth() - 8, font.stringWidth(text) + 16);
      int boxHeight = font.getHeight() + 16;
      int boxX = (this.getWidth() - boxWidth) / 2;
      int boxY = (this.getHeight() - boxHeight) / 2;
      g.setColor(0x3f760a);
      g.fillRect(boxX, boxY, boxWidth, boxHeight);
      g.setColor(0xffffff);
      g.setFont(font);
      g.drawString(text, this.getWidth() / 2, boxY + 8, Graphics.HCENTER | Graphics.TOP);
   }
}
