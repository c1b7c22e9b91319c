package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The menu jobs, driven through the MIDlet with key presses and frames, in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

   private static void toMenu() {
      Game.changeState((byte) 1);
      Harness.frames(6);
   }

   /** Moves the main-menu cursor to a position and chooses it. */
   private static void choose(int position) throws Exception {
      toMenu();
      Field field = MenuScreen.class.getDeclaredField("mainMenuIndex");
      field.setAccessible(true);
      // The position must be one the cursor reaches by pressing -2, or this loop never ends.
      while (field.getInt(null) != position) {
         Harness.press(-2);
      }
      Harness.press(-5);
   }

   private static boolean destroyed(MIDlet midlet) throws Exception {
      Field field = MIDlet.class.getDeclaredField("destroyed");
      field.setAccessible(true);
      boolean value = field.getBoolean(midlet);
      // The flag is cleared after reading, so the next check only sees a new destroy.
      field.setBoolean(midlet, false);
      Harness.keepContext();
      return value;
   }

   private static int scrollPage() throws Exception {
      Field field = MenuScreen.class.getDeclaredField("scrollPage");
      field.setAccessible(true);
      return field.getInt(Harness.game.menu);
   }

   /** The sound player's current player, or null. */
   private static Object player() throws Exception {
      Field field = SoundPlayer.class.getDeclaredField("player");
      field.setAccessible(true);
      return field.get(Harness.game.soundPlayer);
   }

   @Test
   public void j1StartThroughLogoLoadingAndTitleToMenu() throws Exception {
      Harness.boot();
      assertEquals(0, Game.state);
      Harness.frames(11);
      Harness.press(-6);
      assertTrue(Game.soundOn);
      assertNotNull(player());
      Harness.frames(8);
      assertEquals(25, Game.state);
      Harness.frames(100);
      assertEquals(6, Game.state);
      Harness.frames(3);
      assertEquals(6, Game.state);
      Harness.press(56);
      assertEquals(1, Game.state);
   }

   @Test
   public void j2MainMenuEntries() throws Exception {
      // Each pair is a cursor position and the state that choosing it leads to.
      int[][] entries = {{0, 26}, {4, 3}, {5, 4}, {6, 5}, {7, 18}};
      for (int i = 0; i < entries.length; i++) {
         choose(entries[i][0]);
         assertEquals(entries[i][1], Game.state);
      }

      // Position 2 starts the bridged game, and exit must stop it again.
      choose(2);
      assertTrue(GameBridge.isRunning());
      GameCenter.exit();
      assertFalse(GameBridge.isRunning());
      // The display paints the game's canvas once when it is shown again; let that pass.
      Thread.sleep(300);

      MIDlet midlet = Harness.game.midlet;
      // Positions 3 and 1 both destroy the MIDlet.
      choose(3);
      assertTrue(destroyed(midlet));
      choose(1);
      assertTrue(destroyed(midlet));
   }

   @Test
   public void j3SoundPageSwitchesAndMusicFollowsStateAndLevel() throws Exception {
      Game.changeState((byte) 3);
      Harness.press(-7);
      assertFalse(Game.soundOn);
      // Either soft key on the sound page returns to state 1; only the sound flag differs.
      assertEquals(1, Game.state);
      Game.changeState((byte) 3);
      Harness.press(-6);
      assertTrue(Game.soundOn);
      assertEquals(1, Game.state);
      assertEquals(0, Harness.game.soundPlayer.track);

      Game.changeState((byte) 2);
      Game.levelIndex = 3;
      MenuScreen.updateMusic();
      assertEquals(3, Harness.game.soundPlayer.track);
      Game.changeState((byte) 25);
      MenuScreen.updateMusic();
      // In state 25 the track is -1, so no music plays there.
      assertEquals(-1, Harness.game.soundPlayer.track);
      // Later tests expect level 0.
      Game.levelIndex = 0;
   }

   @Test
   public void j4HelpAndAboutPageAndGoBack() throws Exception {
      choose(5);
      Harness.frames(1);
      Harness.press(-2);
      assertEquals(1, scrollPage());
      Harness.press(-2);
      // A second -2 leaves the page at 1, so scrolling stops there.
      assertEquals(1, scrollPage());
      Harness.press(-1);
      assertEquals(0, scrollPage());
      Harness.press(-7);
      assertEquals(1, Game.state);

      choose(6);
      Harness.press(-7);
      assertEquals(1, Game.state);
      Game.changeState((byte) 24);
      Harness.press(-7);
      // From state 24 the same key goes to 11, not to the menu.
      assertEquals(11, Game.state);
   }

   @Test
   public void j5ExitScreen() throws Exception {
      choose(7);
      Harness.press(-7);
      assertEquals(1, Game.state);
      choose(7);
      Harness.press(-6);
      assertTrue(Harness.game.menu.exitConfirmed);
      Harness.press(-7);
      assertTrue(destroyed(Harness.game.midlet));
      Harness.press(-6);
      assertTrue(destroyed(Harness.game.midlet));
      // Later tests expect the exit screen unconfirmed.
      Harness.game.menu.exitConfirmed = false;
   }

   @Test
   public void j6ModeSelectStoryMenuIntroAndEndlessIntro() throws Exception {
      choose(0);
      Harness.press(-5);
      assertEquals(27, Game.state);
      assertTrue(Game.isMode(Game.modeStory));
      Harness.press(-5);
      assertEquals(20, Game.state);
      assertEquals(1, Harness.game.soundPlayer.track);
      assertTrue(Harness.game.restartRequested);
      Harness.press(-7);
      assertEquals(20, Game.state);
      Harness.press(-7);
      assertEquals(29, Game.state);
      assertEquals(0, Harness.game.soundPlayer.track);

      // intro pages also scroll on their own to level select
      Game.changeState((byte) 20);
      // The cap of 2000 frames keeps a stuck intro from hanging the run.
      for (int i = 0; i < 2000 && Game.state == 20; i++) {
         Harness.frames(1);
      }
      assertEquals(29, Game.state);

      // with a save, new game asks first and continue goes to level select
      Game.levelIndex = 2;
      Harness.game.menu.saveGame();
      Game.levelIndex = 0;
      Game.changeState((byte) 26);
      Harness.press(-5);
      // With a save present, new game asks first, so the second -5 is needed before state 27.
      Harness.press(-5);
      assertEquals(27, Game.state);
      Harness.press(-6);
      assertEquals(20, Game.state);
      Game.changeState((byte) 26);
      Harness.press(-5);
      Harness.press(-2);
      Harness.press(-5);
      assertEquals(29, Game.state);
      assertTrue(Game.isMode(Game.saveSlotKey));
      // Later tests must start without a save.
      RecordStore.deleteRecordStore("N73tafang");

      Game.changeState((byte) 26);
      Harness.press(-2);
      Harness.press(-5);
      assertEquals(28, Game.state);
      assertTrue(Game.isMode(Game.modeEndless));
      Harness.press(-7);
      assertEquals(15, Game.state);
      // Endless play uses the last level.
      assertEquals(Game.levelNames.length - 1, Game.levelIndex);
      Game.levelIndex = 0;
      Game.changeState((byte) 28);
      for (int i = 0; i < 2000 && Game.state == 28; i++) {
         Harness.frames(1);
      }
      assertEquals(Game.levelNames.length - 1, Game.levelIndex);
   }

   @Test
   public void j7LevelSelectWrapsAndRefusesLockedLevels() throws Exception {
      Game.setMode(Game.modeStory);
      Game.setStartMode(Game.modeStart);
      Game.changeState((byte) 29);
      Harness.frames(1);
      // Choosing after -3 is refused; -4 then brings the cursor back to level 0, which opens.
      Harness.press(-3);
      Harness.press(-5);
      assertEquals(29, Game.state);
      Harness.press(-4);
      Harness.press(-5);
      assertEquals(15, Game.state);
      assertEquals(0, Game.levelIndex);
   }

   @Test
   public void keyPressActsInOneFrameOnly() throws Exception {
      Game.changeState((byte) 6);
      Harness.press(-6);
      assertEquals(1, Game.state);
      Harness.frames(10);
      assertEquals(1, Game.state);
      // After the frames no key is still held, so the press acted only once.
      assertFalse(Game.anyPressed());
   }
}
