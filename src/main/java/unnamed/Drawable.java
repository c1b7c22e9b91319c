package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A unit on the map: heroes, soldiers, enemies and decorations.
 */
public interface Drawable {
   /**
    * Unit kinds written to the save.
    */
   byte[] kinds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 15};

   /**
    * x and y are screen coordinates; Game adds the HUD offset before calling.
    */
   void draw(Graphics g, int x, int y);

   int getWorldX();

   int getWorldY();

   byte getState();

   byte getKind();

   boolean isDead();

   void update();

   AnimSprite getSprite();

   void onEvent(byte type, byte hitKind, int[] values);

   /**
    * Game sorts by this value to draw units back to front, lowest first.
    */
   int getPrevY();

   void setPaused(boolean paused);

   void drawMarker(Graphics g, int x, int y);

   void setTarget(Drawable target);

   /**
    * Game squares this for the targeting range around the home point.
    */
   byte getRadius();

   int getTileX();

   int getTileY();

   int getHomeX();

   int getHomeY();

   void addSpeed(int amount);

   void setStunned(boolean stunned);

   void showEffect(String name);

   int getLevel();

   void setLabel(String label);

   String getLabel();
}
