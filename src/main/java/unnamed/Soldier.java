package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Placed soldiers and traps (kinds 4-8, 10, 11, 15). A soldier stays on its tile and hits its
 * target every few frames; upgrading (level 0 to 1) switches its image from name_0.png to
 * name_1.png and its stats to the level 1 ones.
 */
public final class Soldier implements Drawable {
   /**
    * Callers set this; setStats, applyLevel0 and applyLevel1 never change it.
    */
   public byte level;
   public int level0Attack;
   public int level0Rate;
   public int level0Radius;
   public int level1Attack;
   public int level1Rate;
   public int level1Radius;
   public int cost;
   private byte kind;
   private String name;
   private String label;
   private AnimSprite sprite;
   private int tileX;
   private int tileY;
   private int attack;
   private int rate;
   private int rateBonus;
   private int radius;
   private int cooldown;
   private Drawable target;
   private boolean paused;

   /**
    * A template: attack, frames between attacks and radius at each level; cost pays for placing
    * and for the upgrade.
    */
   public Soldier(byte kind, String name, int attack0, int rate0, int radius0, int attack1, int rate1, int radius1, int cost) {
      this.kind = kind;
      this.name = name;
      this.level0Attack = attack0;
      this.level0Rate = rate0;
      this.level0Radius = radius0;
      this.level1Attack = attack1;
      this.level1Rate = rate1;
      this.level1Radius = radius1;
      this.cost = cost;
   }

   /**
    * Copy of a template. Each placed unit gets its own sprite and starts with the level 0 stats
    * and image.
    */
   public Soldier(Soldier other) {
      this(other.kind, other.name, other.level0Attack, other.level0Rate, other.level0Radius, other.level1Attack, other.level1Rate, other.level1Radius, other.cost);
      this.label = other.label;
      this.sprite = new AnimSprite(Game.loadSpriteData(this.name + ".sprite", Game.imageCache), this.name + "_0.png");
      this.setStats(this.level0Attack, this.level0Rate);
      this.applyLevel0(this.level0Radius);
   }

   public final void setStats(int attack, int rate) {
      this.attack = attack;
      this.rate = rate;
   }

   public final void applyLevel0(int radius) {
      this.radius = radius;
      this.sprite.imageName = this.name + "_0.png";
   }

   public final void applyLevel1(int radius) {
      this.radius = radius;
      this.sprite.imageName = this.name + "_1.png";
   }

   public final void setTileX(int x) {
      this.tileX = x;
   }

   public final void setTileY(int y) {
      this.tileY = y;
   }

   public final void draw(Graphics g, int x, int y) {
      this.sprite.draw(g, x, y, Game.loadImage(this.sprite.imageName, Game.imageCache), true, true, 2);
   }

   public final int getWorldX() {
      // The centre of its tile: tile x 2 with 16-pixel tiles gives 2 * 16 + 8 = 40.
      return this.tileX * TileMap.tileWidth + (TileMap.tileWidth >> 1);
   }

   public final int getWorldY() {
      return this.tileY * TileMap.tileHeight + (TileMap.tileHeight >> 1);
   }

   /**
    * 1 while it has a target, else 0.
    */
   public final byte getState() {
      return (byte) (this.target == null ? 0 : 1);
   }

   public final byte getKind() {
      return this.kind;
   }

   /**
    * Nothing attacks soldiers.
    */
   public final boolean isDead() {
      return false;
   }

   /**
    * Hits the target when the cooldown has run out, then waits rate frames (less while a hero's
    * skill speeds it up through addSpeed).
    */
   public final void update() {
      // A paused unit neither counts down nor hits, so its cooldown resumes where it stopped.
      if (this.paused) {
         return;
      }

      // The cooldown also runs down without a target, so a new target can be hit as soon as the
      // wait is over.
      if (this.cooldown > 0) {
         this.cooldown--;
      } else if (this.target != null) {
         this.target.onEvent(this.kind, (byte) 1, new int[]{this.attack});
         // With rate 10 and a bonus of -4, the cooldown is 6: six frames of counting down, then a
         // hit on the next frame.
         this.cooldown = this.rate + this.rateBonus;
      }
   }

   public final AnimSprite getSprite() {
      return this.sprite;
   }

   /**
    * Nothing attacks soldiers: hits are ignored.
    */
   public final void onEvent(byte type, byte hitKind, int[] values) {
   }

   /**
    * Soldiers never move, so the previous position is always the tile centre.
    */
   public final int getPrevY() {
      return this.getWorldY();
   }

   public final void setPaused(boolean paused) {
      this.paused = paused;
      this.sprite.setPaused(paused);
   }

   public final void drawMarker(Graphics g, int x, int y) {
      g.drawImage(Game.loadImage("x_yz.png", Game.imageCache), x, y, Graphics.HCENTER | Graphics.VCENTER);
   }

   public final void setTarget(Drawable target) {
      this.target = target;
   }

   public final byte getRadius() {
      // Cast to byte: a radius outside -128 to 127 wraps.
      return (byte) this.radius;
   }

   public final int getTileX() {
      return this.tileX;
   }

   public final int getTileY() {
      return this.tileY;
   }

   public final int getHomeX() {
      return this.getWorldX();
   }

   public final int getHomeY() {
      return this.getWorldY();
   }

   /**
    * Adds to the wait between hits. A negative amount shortens it.
    */
   public final void addSpeed(int amount) {
      this.rateBonus += amount;
   }

   /**
    * Heroes' stuns are for enemies; soldiers ignore them, as heroes do.
    */
   public final void setStunned(boolean stunned) {
   }

   public final void showEffect(String name) {
   }

   public final int getLevel() {
      return this.level;
   }

   public final void setLabel(String label) {
      this.label = label;
   }

   public final String getLabel() {
      return this.label;
   }
}
