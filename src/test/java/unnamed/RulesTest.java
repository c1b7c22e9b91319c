package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The in-game rules under the play jobs: paths, lives, damage and reward, heroes, save and load.
 */
public class RulesTest {

   private static void tiles(String[] rows) {
      // Array widths come from the first row, so a longer later row throws.
      TileMap.tiles = new byte[rows.length][rows[0].length()];
      for (int r = 0; r < rows.length; r++) {
         for (int c = 0; c < rows[r].length(); c++) {
            TileMap.tiles[r][c] = (byte) (rows[r].charAt(c) - '0');
         }
      }
   }

   private static Enemy spawn(String name) {
      // Each enemy is a copy of the cached one; unitCount and enemyCount must follow units.
      Enemy enemy = new Enemy((Enemy) Game.findUnit(name, Game.spriteCache));
      Game.units.addElement(enemy);
      Game.unitCount = Game.units.size();
      Game.enemyCount++;
      return enemy;
   }

   private static void level() throws Exception {
      Harness.boot().startLevel("level0");
      Game.setMode(Game.modeStory);
      Game.changeState((byte) 2);
   }

   @Test
   public void pathsAreShortestAroundWallsOrNone() {
      tiles(new String[]{"22222", "12122", "22221", "22112", "22222"});
      GridPathFinder finder = new GridPathFinder();
      // Arguments are column and row, and path steps are {row, column}. A path holds neither the
      // start nor any cell off tile 2: here 7 steps around the 1s.
      assertEquals(7, finder.findPath(3, 4, 0, 0).length);
      int[][] path = finder.findPath(2, 0, 3, 4);
      assertEquals(7, path.length);
      int[] at = {0, 2};
      for (int i = 0; i < path.length; i++) {
         assertEquals(1, Math.abs(path[i][0] - at[0]) + Math.abs(path[i][1] - at[1]));
         assertEquals(2, TileMap.tiles[path[i][0]][path[i][1]]);
         at = path[i];
      }
      assertArrayEquals(new int[]{4, 3}, at);

      tiles(new String[]{"212", "111", "242"});
      // The row of 1s cuts the start off from the goal, so the result is null.
      assertNull(new GridPathFinder().findPath(1, 0, 1, 2));
   }

   @Test
   public void enemyAtTheExitCostsALifeAndTheLastLifeLoses() throws Exception {
      level();
      int lives = Game.lives;
      Enemy enemy = spawn("huangjin");
      for (int i = 0; i < 5000 && !enemy.isDead(); i++) {
         enemy.update();
      }
      assertEquals(lives - 1, Game.lives);
      assertArrayEquals(TileMap.exitCells[0], new int[]{Game.rowOf(enemy.posY), Game.columnOf(enemy.posX)});
      // With lives left, gameState stays 0; the last life sets it to 7, and the next frame goes to
      // state 25.
      assertEquals(0, Game.gameState);

      Game.lives = 1;
      enemy = spawn("huangjin_qi");
      for (int i = 0; i < 5000 && !enemy.isDead(); i++) {
         enemy.update();
      }
      assertEquals(7, Game.gameState);
      Harness.frames(1);
      assertEquals(25, Game.state);

      level();
      lives = Game.lives;
      // This enemy is never added to units; its own updates still cost a life at the exit.
      enemy = new Enemy(new Enemy((byte) 14, null, "stand.png", (byte) 0, (short) 10, (short) 1, (short) 2));
      for (int i = 0; i < 5000 && !enemy.isDead(); i++) {
         enemy.update();
      }
      assertTrue(enemy.isDead());
      assertEquals(lives - 1, Game.lives);
   }

   @Test
   public void hitsHurtInStateZeroAndDeathPaysTheReward() throws Exception {
      level();
      Game.gold = 0;
      Enemy enemy = spawn("huangjin");
      Soldier soldier = new Soldier((Soldier) Game.findUnit("ji_qiang_bing", Game.spriteCache));
      soldier.setTarget(enemy);
      soldier.update();
      enemy.onEvent((byte) 4, (byte) 1, new int[]{10});
      assertEquals(27, enemy.health);
      // A hit puts the enemy in state 1 until it returns to 0.
      assertEquals(1, enemy.getState());
      for (int i = 0; i < 10 && enemy.getState() != 0; i++) {
         Harness.frames(1);
      }
      enemy.onEvent((byte) 0, (byte) 1, new int[]{27});
      assertEquals(0, enemy.health);
      assertEquals(2, enemy.getState());
      for (int i = 0; i < 30 && Game.units.contains(enemy); i++) {
         Harness.frames(1);
      }
      assertTrue(enemy.isDead());
      // Gold started at 0, so the death paid 8 gold and 8 score.
      assertEquals(8, Game.gold);
      assertEquals(8, Game.score);
   }

   @Test
   public void heroTargetsHitsCastsAndUpgrades() throws Exception {
      level();
      Harness.press(-1);
      Harness.press(-1);
      Harness.press(-5);
      Fighter hero = (Fighter) Game.units.lastElement();
      // Start gold 120 minus 50 for the hero; the upgrade to level 1 costs 40, leaving 30.
      assertEquals(70, Game.gold);
      assertEquals(3, TileMap.tiles[7][7]);
      Harness.press(-5);
      assertSame(hero, Game.currentFighter);
      assertEquals(1, Game.upgradeMode);
      Harness.press(-5);
      assertEquals(1, hero.getLevel());
      assertEquals(30, Game.gold);
      Harness.press(-5);
      // With 30 gold the next upgrade does not happen.
      assertEquals(1, hero.getLevel());

      Enemy enemy = null;
      // This stops once an enemy inside the hero's radius has lost health, one hit of 6.
      for (int i = 0; i < 500 && (enemy == null || enemy.health == enemy.maxHealth); i++) {
         Harness.frames(1);
         Drawable unit = (Drawable) Game.units.elementAt(0);
         if (unit instanceof Enemy && Collision.withinRadius(unit.getWorldX(), unit.getWorldY(), 120, 120, hero.getRadius())) {
            enemy = (Enemy) unit;
         }
      }
      assertEquals(enemy.maxHealth - 6, enemy.health);
      assertEquals(1, hero.getState());

      Harness.press(35);
      for (int i = 0; i < 20 && Game.effects.isEmpty(); i++) {
         Harness.frames(1);
      }
      assertEquals(1, Game.effects.size());
      assertTrue(Game.lastActionTime > 0);
   }

   @Test
   public void saveThenLoadRestoresUnitsTilesGoldAndLevel() throws Exception {
      level();
      // 500 gold covers both the placement and the upgrade.
      Game.gold = 500;
      int[] keys = {-1, -1, -5, 48, 54, -5, -5};
      for (int i = 0; i < keys.length; i++) {
         Harness.press(keys[i]);
      }
      Soldier soldier = (Soldier) Game.units.elementAt(2);
      assertEquals(1, soldier.getLevel());
      assertEquals("ji_qiang_bing_1.png", soldier.getSprite().imageName);
      int gold = Game.gold;
      Harness.game.menu.saveGame();

      Game.levelIndex = 3;
      Harness.game.restartGame();
      // The flag is set only around loadGame, so later code sees it false.
      Harness.game.menu.loadingSaveSlot = true;
      assertTrue(Harness.game.menu.loadGame());
      Harness.game.menu.loadingSaveSlot = false;
      assertEquals(0, Game.levelIndex);
      assertEquals(gold, Game.gold);
      assertEquals(2, Game.unitCount);
      // After loading there are 2 units, so the soldier sits at index 1 here rather than 2.
      Soldier loaded = (Soldier) Game.units.elementAt(1);
      assertEquals(1, loaded.getLevel());
      assertEquals("ji_qiang_bing_1.png", loaded.getSprite().imageName);
      assertEquals(56, loaded.getRadius());
      assertEquals(3, TileMap.tiles[7][7]);
      assertEquals(3, TileMap.tiles[7][8]);
   }
}
