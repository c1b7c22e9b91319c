package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map enemy with two behaviours: kind 14 moves straight toward an exit target, every other kind
 * follows a waypoint path; kinds 9 and 17 also drive body animations from state and facing.
 */
public final class Enemy implements Drawable {
   private byte kind;
   public short speed;
   public int[][] rows;
   public int[][] path;
   private int spawnCount = 1;
   public String spriteName;
   public String imageName;
   private AnimSprite bodySprite;
   private byte facing;
   private int nextX;
   private int nextY;
   public int waypointIndex;
   public int posX;
   public int posY;
   private int targetX;
   private int targetY;
   private byte state;
   private byte stateOffset;
   public short reward;
   public boolean dead;
   public int health;
   public short maxHealth;
   private boolean visible;
   private byte facingOffset;
   private int lastY;
   private int moveAccum;
   private byte frame;
   private boolean paused;
   private long timerStart;
   private byte timerMode = -1;
   private byte hitCount;
   private int timerDuration;
   private AnimSprite effectSprite;
   private AnimSprite labelSprite;
   private boolean stunned;
   private int timerAmount;
   private String label;

   public Enemy(byte kind, String spriteName, String imageName, byte flags, short maxHealth, short reward, short speed) {
      this.kind = kind;
      this.spriteName = spriteName;
      this.imageName = imageName;
      this.frame = (byte)-1;
      this.reward = reward;
      this.visible = true;
      this.dead = false;
      this.maxHealth = maxHealth;
      this.health = maxHealth;
      this.moveAccum = 0;
      this.speed = speed;
   }

   /**
    * Spawns a live copy of a template enemy; the template itself only carries data and has no
    * sprite or position.
    */
   public Enemy(Enemy other) {
      this.kind = other.kind;
      // stateOffset is the number of animations per state, so animation index = state *
      // stateOffset + direction; kind 9 has four directions, kind 17 two.
      if(this.kind == 17) {
         this.stateOffset = 2;
      }

      if(this.kind == 9) {
         this.stateOffset = 4;
      }

      this.spriteName = other.spriteName;
      this.imageName = other.imageName;
      if(this.spriteName != null) {
         this.bodySprite = new AnimSprite(Game.loadSpriteData(this.spriteName, Game.imageCache), this.imageName);
      }

      this.frame = other.frame;
      // spawn in the middle of a random start cell
      int cell = Collision.randomIndex(TileMap.spawnCells.length);
      // Cells store row in [0] and column in [1]; adding half a tile centres the enemy, e.g.
      // column 3 with 16-pixel tiles gives x = 56.
      this.posX = TileMap.spawnCells[cell][1] * TileMap.tileWidth + (TileMap.tileWidth >> 1);
      this.posY = TileMap.spawnCells[cell][0] * TileMap.tileHeight + (TileMap.tileHeight >> 1);
      this.reward = other.reward;
      this.visible = true;
      this.dead = false;
      this.health = this.maxHealth = other.maxHealth;
      this.facing = (byte)1;
      // setState must run after bodySprite and facing are set, because kinds 9 and 17 dereference
      // bodySprite there.
      this.setState((byte)0);
      this.label = other.label;
      this.setState((byte)0);
      this.moveAccum = 0;
      this.speed = other.speed;
      // Non-14 kinds reuse the path belonging to the spawn cell, so pathTable must have one entry
      // per start cell.
      if(this.kind != 14) {
         this.path = Game.pathTable[cell];
         return;
      }

      int exit = Collision.randomIndex(TileMap.exitCells.length);
      // Exit targets are tile corners, not centres, unlike the spawn position.
      this.targetX = TileMap.exitCells[exit][1] * TileMap.tileWidth;
      this.targetY = TileMap.exitCells[exit][0] * TileMap.tileHeight;
   }

   public final void draw(Graphics g, int x, int y) {
      if(this.dead) {
         return;
      }

      if(this.visible) {
         boolean onScreen;
         if(this.bodySprite != null) {
            int box = this.bodySprite.currentFrame();
            int[] rect = this.bodySprite.getFrameBounds(box, x, y);
            // Visible if the box overlaps the screen with the arguments in either order, so
            // containment in either direction counts.
            onScreen = Collision.intersects(0, 0, Game.gameWidth, Game.gameHeight, rect[0], rect[1], rect[2], rect[3]) || Collision.contains(0, 0, Game.gameWidth, Game.gameHeight, rect[0], rect[1], rect[2], rect[3]);
         } else {
            Image image = Game.loadImage(this.imageName, Game.imageCache);
            int width = image.getWidth();
            int height = image.getHeight();
            onScreen = Collision.intersects(x, y, width, height, 0, 0, Game.gameWidth, Game.gameHeight) || Collision.contains(x, y, width, height, 0, 0, Game.gameWidth, Game.gameHeight);
         }

         if(this.bodySprite != null) {
            Image image;
            if(this.frame != -1) {
               image = Game.loadFrameImage(this.bodySprite.imageName, Game.imageCache, this.frame);
            } else {
               image = Game.loadImage(this.bodySprite.imageName, Game.imageCache);
            }

            this.bodySprite.draw(g, x, y, image, onScreen, true, Game.moveScale);
            // health bar above the sprite
            g.setColor(0);
            g.drawLine(x - 10, y - 40, x + 10, y - 40);
            g.setColor(65280);
            // Bar spans 20 pixels at full health: (health*2)*10/maxHealth, e.g. 5 of 10 health
            // gives a 10-pixel green line; maxHealth of zero would divide by zero.
            g.drawLine(x - 10, y - 40, x - 10 + (this.health << 1) * 10 / this.maxHealth, y - 40);
            if(this.labelSprite != null) {
               this.labelSprite.draw(g, x, y - 35, Game.loadImage(this.labelSprite.imageName, Game.imageCache), onScreen, true, Game.moveScale);
            }
         } else if(onScreen) {
            g.drawImage(Game.loadImage(this.imageName, Game.imageCache), x, y, 20);
         }
      }

      if(this.effectSprite != null) {
         // Effect is drawn twice, offset 2 pixels left and right, and regardless of visibility.
         this.effectSprite.draw(g, x - 2, y + 2, Game.loadImage(this.effectSprite.imageName, Game.imageCache), true, true, Game.moveScale);
         this.effectSprite.draw(g, x + 2, y + 2, Game.loadImage(this.effectSprite.imageName, Game.imageCache), true, true, Game.moveScale);
      }
   }

   public final byte getState() {
      return this.state;
   }

   public final int getWorldX() {
      return this.posX;
   }

   public final int getWorldY() {
      return this.posY;
   }

   public final byte getKind() {
      return this.kind;
   }

   public final boolean isDead() {
      return this.dead;
   }

   /**
    * State 0 walks, 1 is the hit reaction, 2 is dying; only kind 9 without "_qi" in its image
    * name gets the bomb effect on dying.
    */
   private void setState(byte newState) {
      this.state = newState;
      if(this.kind == 9) {
         this.bodySprite.setAnimation(newState * this.stateOffset + this.facing);
         if(newState == 2 && this.imageName.indexOf("_qi") == -1) {
            this.effectSprite = new AnimSprite(Game.loadSpriteData("bomb.sprite", Game.imageCache), "bomb.png");
            this.effectSprite.setAnimation(0);
         }
      }

      if(this.kind == 17) {
         this.bodySprite.setAnimation(newState * this.stateOffset + this.facingOffset);
      }
   }

   /**
    * Removes this enemy from the wave; when the last one goes the wave ends and, outside the
    * active mode, the level outcome and game state depend on the wave reached.
    */
   public final void finishWalk() {
      dead = true;
      Game.enemyCount--;
      Game.spawnState = 4;
      if(Game.isMode(Game.modeEndless)) {
         Game.kills++;
      }

      // Clamped to 0 so an enemy finished twice cannot drive the count negative.
      if(Game.enemyCount <= 0) {
         Game.enemyCount = 0;
         Game.waveRunning = false;
         if(!Game.isMode(Game.modeEndless)) {
            if(!Game.enemiesToSpawn) {
               Game.levelWon = true;
               Game.levelEnded = true;
            }

            if(Game.stageType != 6 && Game.waveIndex == Game.waveCount / 2 && Game.heroRow == 0) {
               Game.gameState = 3;
            }

            if(Game.waveIndex >= Game.waveCount - 1) {
               Game.gameState = 4;
               return;
            }
         } else if(Game.waveIndex >= Game.waveCount - 2) {
            Game.endCountdown = 40;
         }
      }
   }

   public final void update() {
      if(dead || paused) {
         return;
      }

      // Speed is divided by moveScale here and the kind-14 step again below, so a larger moveScale
      // slows these enemies quadratically.
      int step = speed / Game.moveScale;
      if(kind == 14) {
         // heads straight for the exit target
         int dx = targetX - posX >> 1;
         int dy = targetY - posY >> 1;
         int stepX;
         if(dx < 0) {
            stepX = -step;
         } else {
            stepX = step;
         }

         int stepY;
         if(dy < 0) {
            stepY = -step;
         } else {
            stepY = step;
         }

         posX += stepX / Game.moveScale;
         posY += stepY / Game.moveScale;
         // Within 5 pixels of the exit target on both axes the enemy has arrived, as at the last
         // waypoint of a path.
         if(Math.abs(targetX - posX) <= 5 && Math.abs(targetY - posY) <= 5) {
            Game.lives--;
            finishWalk();
            if(Game.lives <= 0) {
               Game.enemiesSpawning = false;
               Game.gameState = 7;
            }
         }
      } else {
         // A zero step would stall a moving sprite, so it is raised to 1 unless a stun holds the
         // enemy still.
         if(step <= 0 && !stunned && bodySprite.frameAdvanced) {
            step = 1;
         }

         // Capped at 13 pixels per update so a fast enemy cannot jump past a waypoint cell.
         int move = Math.min(step, 13);
         if(stunned) {
            move = 0;
         }

         switch(state) {
         case 0:
         case 1:
            // A path of zero or one cell means the enemy is already at its end.
            if(path.length <= 1) {
               waypointIndex = path.length - 1;
               Game.lives--;
               finishWalk();
               if(Game.lives <= 0) {
                  Game.enemiesSpawning = false;
                  Game.gameState = 7;
               }
               break;
            }

            nextX = Game.columnOf(posX);
            nextY = Game.rowOf(posY);
            // Waypoints are [row, column] like the spawn cells; axes are compared in grid units
            // while movement is in pixels.
            int[] waypoint = path[waypointIndex + 1];
            if(nextX < waypoint[1]) {
               posX += move;
               facing = (byte)1;
               facingOffset = (byte)1;
               // Re-applying the state refreshes the animation for the new facing; vertical turns
               // do this only for kind 9, since kind 17 has no up/down animations.
               setState(state);
            } else if(nextX > waypoint[1]) {
               posX -= move;
               facing = (byte)0;
               facingOffset = (byte)0;
               setState(state);
            }

            if(nextY < waypoint[0]) {
               posY += move;
               facing = (byte)3;
               if(kind == 9) {
                  setState(state);
               }
            } else if(nextY > waypoint[0]) {
               posY -= move;
               facing = (byte)2;
               if(kind == 9) {
                  setState(state);
               }
            }

            if(state == 1 && bodySprite.isFinished()) {
               setState((byte)0);
            }

            // The waypoint counts as reached as soon as the enemy is anywhere inside its cell, not
            // at the centre.
            if(nextX == waypoint[1] && nextY == waypoint[0]) {
               waypointIndex++;
               // Reaching the last waypoint ends the walk; waypointIndex is clamped so
               // path[waypointIndex + 1] is never read again.
               if(waypointIndex >= path.length - 1) {
                  waypointIndex = path.length - 1;
                  Game.lives--;
                  finishWalk();
                  if(Game.lives <= 0) {
                     Game.enemiesSpawning = false;
                     Game.gameState = 7;
                  }
               }
            }
            break;
         case 2:
            // Kind 9 with a bomb effect pays out when the effect finishes; kind 9 "_qi" pays when
            // the body animation finishes instead, so each pays once.
            if(kind == 9 && effectSprite != null && effectSprite.isFinished()) {
               effectSprite = null;
               finishWalk();
               Game.gold += reward;
               MenuScreen.resourceLoader.showFloatingText(new StringBuffer().append("获得:").append(reward).append("资源!").toString(), MenuScreen.halfScreenWidth, (short)100, -6881534);
            }

            if(bodySprite.isFinished()) {
               visible = false;
               if(kind == 9 && imageName.indexOf("_qi") != -1) {
                  finishWalk();
                  Game.gold += reward;
                  MenuScreen.resourceLoader.showFloatingText(new StringBuffer().append("获得:").append(reward).append("资源!").toString(), MenuScreen.halfScreenWidth, (short)100, -6881534);
               }
            }

            if(kind == 17 && bodySprite.isFinished()) {
               finishWalk();
               Game.gold += reward;
               MenuScreen.resourceLoader.showFloatingText(new StringBuffer().append("获得:").append(reward).append("资源!").toString(), MenuScreen.halfScreenWidth, (short)100, -6881534);
            }
            break;
         default:
            break;
         }
      }

      if(timerMode != -1) {
         // Mode 0 just expires; mode 1 also takes timerAmount back off moveAccum when it expires.
         // durationSeconds * 1000 is int arithmetic.
         if(timerMode == 0 && System.currentTimeMillis() - timerStart > timerDuration * 1000) {
            timerMode = -1;
         }

         if(timerMode == 1 && System.currentTimeMillis() - timerStart >= timerDuration * 1000) {
            moveAccum -= timerAmount;
            timerMode = -1;
         }
      }

      lastY = posY;
   }

   public final AnimSprite getSprite() {
      return this.bodySprite;
   }

   /**
    * Every damage type applies damage[0] only while in state 0, so hits during the hit reaction or
    * dying are dropped; health is clamped at 0 and triggers dying.
    */
   public final void onEvent(byte damageType, byte hitKind, int[] damage) {
      if(this.dead) {
         return;
      }

      if(this.paused) {
         return;
      }

      switch(damageType) {
      case 0:
         switch(hitKind) {
         case 1:
            if(this.state == 0) {
               this.setState((byte)1);
               this.health -= damage[0];
               if(this.health <= 0) {
                  this.health = 0;
                  this.setState((byte)2);
               }
            }
            break;
         default:
            break;
         }
         return;
      case 1:
         switch(hitKind) {
         case 1:
         case 2:
            if(this.state == 0) {
               this.setState((byte)1);
               this.health -= damage[0];
               if(this.health <= 0) {
                  this.health = 0;
                  this.setState((byte)2);
               }
            }
            break;
         default:
            break;
         }
         return;
      case 2:
         switch(hitKind) {
         case 1:
            if(this.state == 0) {
               this.setState((byte)1);
               this.health -= damage[0];
               if(this.health <= 0) {
                  this.health = 0;
                  this.setState((byte)2);
               }
            }
            break;
         default:
            break;
         }
         return;
      case 3:
         switch(hitKind) {
         case 1:
         case 2:
            if(this.state == 0) {
               this.setState((byte)1);
               this.health -= damage[0];
               if(this.health <= 0) {
                  this.health = 0;
                  this.setState((byte)2);
               }
            }
            return;
         default:
            return;
         }
      case 4:
      case 5:
      case 6:
      case 7:
         switch(hitKind) {
         case 1:
            if(this.state == 0) {
               this.setState((byte)1);
               this.health -= damage[0];
               if(this.health <= 0) {
                  this.health = 0;
                  this.setState((byte)2);
               }
            }
            break;
         default:
            break;
         }
         return;
      case 11:
         if(this.state == 0) {
            this.setState((byte)1);
            this.health -= damage[0];
            if(this.health <= 0) {
               this.health = 0;
               this.setState((byte)2);
               return;
            }
         }
         break;
      default:
         break;
      }
   }

   public final int getPrevY() {
      return this.lastY;
   }

   public final void setPaused(boolean paused) {
      this.paused = paused;
      if(this.bodySprite != null) {
         this.bodySprite.setPaused(paused);
      }
   }

   /**
    * Draws the shadow under kind 9 and 17 sprites; "tanke" sprites use a wider shadow when facing
    * left or right.
    */
   public final void drawMarker(Graphics g, int x, int y) {
      switch(this.kind) {
      case 9:
         if(this.imageName.indexOf("tanke") != -1) {
            if(this.facing != 2 && this.facing != 3) {
               g.drawImage(Game.loadImage("d_yz.png", Game.imageCache), x, y - 3, 3);
               return;
            }

            g.drawImage(Game.loadImage("x_yz.png", Game.imageCache), x, y - 2, 3);
            return;
         }

         g.drawImage(Game.loadImage("x_yz.png", Game.imageCache), x, y, 3);
         break;
      case 17:
         g.drawImage(Game.loadImage("x_yz.png", Game.imageCache), x, y, 3);
         return;
      default:
         break;
      }
   }

   public final void setTarget(Drawable other) {}

   public final byte getRadius() {
      return 0;
   }

   public final int getTileX() {
      return 0;
   }

   public final int getTileY() {
      return 0;
   }

   public final void setFrozen(boolean frozen) {}

   public final void setCooldown(int cooldown) {}

   public final void setSlow(int slow) {}

   public final void setHidden(boolean hidden) {}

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
      moveAccum += amount;
   }

   public final void setStunned(boolean stunned) {
      this.stunned = stunned;
      if(stunned) {
         labelSprite = new AnimSprite(Game.loadSpriteData(Game.currentFighter.skillA + ".sprite", Game.imageCache), Game.currentFighter.skillA + ".png");
         return;
      }

      labelSprite = null;
   }

   public final void showEffect(String spriteBase) {
      if(spriteBase != null) {
         labelSprite = new AnimSprite(Game.loadSpriteData(spriteBase + ".sprite", Game.imageCache), spriteBase + ".png");
         return;
      }

      labelSprite = null;
   }

   public final void countHits(int delta) {
      if(delta >= 0) {
         hitCount++;
         return;
      }

      hitCount--;
   }

   /**
    * type is not stored; the timer always starts in mode 0.
    */
   public final void startTimer(byte type, long start, int amount, int durationSeconds) {
      timerStart = start;
      timerMode = 0;
      timerAmount = amount;
      timerDuration = durationSeconds;
   }

   public final void setLaneOffset(int offset) {}

   public final int getLevel() {
      return 0;
   }

   public final int getHealBonus() {
      return 0;
   }

   public final void setLabel(String text) {
      label = text;
   }

   public final String getLabel() {
      return label;
   }

   public final boolean isAlive() {
      return true;
   }

   public final void kill(boolean silent) {
      dead = true;
   }

   public final int getScore() {
      return 0;
   }

   public final int getMultiplier() {
      return 0;
   }

   public final int getPriority(byte type) {
      return 0;
   }
}
