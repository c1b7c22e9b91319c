package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Placed soldiers and traps (kinds 4-8, 10, 11, 15).
 */
public final class Soldier implements Drawable {
   public byte type;
   public int level0StatA;
   public int level0StatB;
   public int level0Bonus;
   public int level1StatA;
   public int level1StatB;
   public int level1Bonus;
   private byte kind;
   private String label;
   private AnimSprite sprite;
   private int tileX;
   private int tileY;
   private boolean dead;

   public Soldier(Soldier other) {
      this.kind = other.kind;
      this.label = other.label;
   }

   public final void setStats(int attack, int rate) {
   }

   public final void applyLevel0Bonus(int bonus) {
   }

   public final void applyLevel1Bonus(int bonus) {
   }

   public final void setTileX(int x) {
      this.tileX = x;
   }

   public final void setTileY(int y) {
      this.tileY = y;
   }

   public final void draw(Graphics g, int x, int y) {
   }

   public final int getWorldX() {
      return 0;
   }

   public final int getWorldY() {
      return 0;
   }

   public final byte getState() {
      return 0;
   }

   public final byte getKind() {
      return this.kind;
   }

   public final boolean isDead() {
      return this.dead;
   }

   public final void update() {
   }

   public final AnimSprite getSprite() {
      return this.sprite;
   }

   public final void onEvent(byte type, byte hitKind, int[] values) {
   }

   public final int getPrevY() {
      return 0;
   }

   public final void setPaused(boolean paused) {
   }

   public final void drawMarker(Graphics g, int x, int y) {
   }

   public final void setTarget(Drawable target) {
   }

   public final byte getRadius() {
      return 0;
   }

   public final int getTileX() {
      return this.tileX;
   }

   public final int getTileY() {
      return this.tileY;
   }

   public final int getScreenX() {
      return 0;
   }

   public final int getScreenY() {
      return 0;
   }

   public final void addOffsetX(int amount) {
   }

   public final void onNotify(boolean show) {
   }

   public final void showEffect(String name) {
   }

   public final int getFrame() {
      return this.type;
   }

   public final void setLabel(String label) {
      this.label = label;
   }

   public final String getLabel() {
      return this.label;
   }
}
