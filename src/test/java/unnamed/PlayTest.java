package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Play through the MIDlet, with key presses and frames, in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

   private static void keys(int[] codes) {
      for (int i = 0; i < codes.length; i++) {
         Harness.press(codes[i]);
      }
   }

   /** The enemies that took the field in the last playOut. */
   private static Vector seen = new Vector();

   /** Frames until play ends; returns the state it went to. A lethal defence kills each enemy as it comes. */
   private static int playOut(boolean lethal) {
      seen.removeAllElements();
      // The cap of 20000 frames keeps a game that never ends from hanging the test.
      for (int i = 0; i < 20000 && Game.state == 2; i++) {
         Harness.frames(1);
         for (int j = 0; j < Game.unitCount; j++) {
            Object unit = Game.units.elementAt(j);
            // Each enemy counts once, on the first frame it appears in units.
            if (unit instanceof Enemy && !seen.contains(unit)) {
               seen.addElement(unit);
               if (lethal) {
                  ((Enemy) unit).onEvent((byte) 0, (byte) 1, new int[]{999});
               }
            }
         }
      }
      return Game.state;
   }

   private static void framesWhile(int state) {
      for (int i = 0; i < 5000 && Game.state == state; i++) {
         Harness.frames(1);
      }
   }

   private static int placed() {
      int n = 0;
      for (int i = 0; i < Game.unitCount; i++) {
         // Every unit that is not an enemy counts as placed.
         n += Game.units.elementAt(i) instanceof Enemy ? 0 : 1;
      }
      return n;
   }

   /** From level select: liubei two rows up from the middle, a spear soldier above it. */
   private static final int[] DEFEND = {-1, -1, -5, 48, -1, -5};

   @Test
   public void j08StoryLevelWonThenLost() throws Exception {
      Harness.boot();
      try {
         RecordStore.deleteRecordStore("N73tafang");
      } catch (Exception e) {
      }
      Game.changeState((byte) 26);
      keys(new int[]{-5, -5, -7, -7, -5});
      Harness.frames(1);
      assertEquals(2, Game.state);
      keys(DEFEND);
      assertEquals(2, placed());
      // Level 0 starts with 120 gold; the two units cost 50 and 30, leaving 40.
      assertEquals(120 - 50 - 30, Game.gold);
      assertEquals(29, playOut(true));
      // Four enemies plus three, all killed on arrival.
      assertEquals(4 + 3, seen.size());
      // The win moves on to level 1 and sets flags to 1.
      assertEquals(1, Game.levelIndex);
      assertEquals(1, Game.flags);
      assertTrue(((Achievement) GameCenter.loadAchievements().elementAt(0)).unlocked);

      // continue resumes level 1 with its own gold and lives
      Game.changeState((byte) 26);
      keys(new int[]{-5, -2, -5, -4, -5});
      Harness.frames(1);
      assertEquals(2, Game.state);
      assertEquals(1, Game.levelIndex);
      // Level 1 has its own start values, 140 gold and 6 lives, not those carried from level 0.
      assertEquals(140, Game.gold);
      assertEquals(6, Game.lives);

      // level 0 again, undefended: five lives, seven enemies
      Game.levelIndex = 0;
      Game.changeState((byte) 15);
      Harness.frames(1);
      assertEquals(25, playOut(false));
      assertEquals(0, Game.lives);
   }

   @Test
   public void j09PauseMenuEntries() throws Exception {
      Game.changeState((byte) 15);
      Harness.frames(30);
      Enemy enemy = (Enemy) Game.units.elementAt(0);
      int y = enemy.posY;
      Harness.press(-6);
      assertEquals(11, Game.state);
      Harness.frames(5);
      Harness.press(-5);
      Harness.frames(5);
      assertEquals(2, Game.state);
      assertTrue(enemy.posY > y);

      keys(new int[]{-6, -2, -2, -2, -5});
      assertEquals(23, Game.state);
      keys(new int[]{-7, -2, -2, -2, -2, -5});
      assertEquals(24, Game.state);
      keys(new int[]{-7, -7});
      assertEquals(2, Game.state);

      keys(DEFEND);
      keys(new int[]{-6, -2, -2, -5});
      assertEquals(2, Game.state);
      assertEquals(0, Game.unitCount);
      // Restarting clears every unit and gives back the level's 120 gold.
      assertEquals(120, Game.gold);

      keys(DEFEND);
      keys(new int[]{-6, -2, -2, -2, -2, -2, -5, -6});
      assertEquals(25, Game.state);
      assertEquals(0, Game.unitCount);
   }

   @Test
   public void j10ContinueAndLoadResumeTheSavedLevel() throws Exception {
      // This relies on j09 ending in state 25.
      framesWhile(25);
      assertEquals(1, Game.state);
      Game.changeState((byte) 26);
      keys(new int[]{-5, -2, -5, -5});
      Harness.frames(1);
      assertEquals(2, Game.state);
      assertEquals(0, Game.levelIndex);
      assertEquals(2, placed());
      assertEquals(40, Game.gold);
      // The save keeps the two placed units and 40 gold; a placed unit's tile reads 3.
      assertEquals(3, TileMap.tiles[7][7]);

      keys(new int[]{48, -1, -1, 54, 54, -5});
      assertEquals(3, placed());
      keys(new int[]{-6, -2, -5});
      Harness.frames(1);
      assertEquals(2, Game.state);
      // Loading drops the unit placed after the save and its cost, leaving 2 units and 40 gold.
      assertEquals(2, placed());
      assertEquals(40, Game.gold);
      assertEquals(1, TileMap.tiles[7][9]);
   }

   @Test
   public void j11EndlessWavesRepeatUntilLost() throws Exception {
      ActivationCanvas.saveInt("fee_sms_sent", 0);
      Game.changeState((byte) 26);
      keys(new int[]{-2, -5, -7});
      Harness.frames(1);
      assertEquals(2, Game.state);
      assertEquals(Game.levelNames.length - 1, Game.levelIndex);
      // liubei at the right edge beside a bend of the road: he kills some enemies, others get through
      keys(new int[]{-1, -4, -4, -4, -4, -4, -4, -4, -5});
      // With 20 lives the enemies that get through can't end play before the waves wrap.
      Game.lives = 20;
      for (int i = 0; i < 20000 && Game.waveIndex < Game.waveCount - 1; i++) {
         Harness.frames(1);
      }
      // After the last wave the index falls back to 0, so the waves repeat.
      for (int i = 0; i < 20000 && Game.waveIndex > 0; i++) {
         Harness.frames(1);
      }
      assertEquals(2, Game.state);
      assertEquals(40, playOut(false));
      assertTrue(Game.score > 0);
      assertEquals(Game.score, Game.totalScore);
      Harness.press(-7);
      assertEquals(25, Game.state);
      RecordStore.deleteRecordStore("fee_sms_sent");
   }

   @Test
   public void j12LastStoryLevelWonEndsTheStory() throws Exception {
      Game.setMode(Game.modeStory);
      Game.levelIndex = 6;
      Game.changeState((byte) 15);
      Harness.frames(1);
      // With 99 lives the last story level is won with no defence.
      Game.lives = 99;
      assertEquals(40, playOut(false));
      framesWhile(40);
      assertEquals(25, Game.state);
      framesWhile(25);
      assertEquals(1, Game.state);
   }
}
