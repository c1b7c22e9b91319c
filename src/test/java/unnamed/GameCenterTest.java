package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/**
 * Browsing the center through the MIDlet in MicroEmulator (the center's loop stopped, frames
 * stepped here), the score upload and a failing load.
 */
public class GameCenterTest {

   /** The current Displayable once the display shows want (setCurrent is queued), or after 2 s. */
   private static Displayable shown(Displayable want) throws Exception {
      Display display = Display.getDisplay(Harness.game.midlet);
      // 400 tries of 5 ms, about 2 s.
      for (int i = 0; i < 400 && display.getCurrent() != want; i++) {
         Thread.sleep(5);
      }
      return display.getCurrent();
   }

   /** Starts the center over the game and steps its frames by hand from here on. */
   private static Displayable open() throws Exception {
      Harness.boot();
      Displayable game = shown(Harness.game);
      // Hands the display to the center.
      GameBridge.start();
      assertSame(GameCenter.navigator, shown(GameCenter.navigator));
      Thread loop = GameCenter.navigator.thread;
      // The center's loop is stopped and joined, so only frames stepped here run.
      GameCenter.pause();
      loop.join();
      frame();
      return game;
   }

   /** One frame, then the loader threads it started finish. */
   private static void frame() throws Exception {
      GameCenter.navigator.frame();
      // Loader threads clear loading when done. Waiting keeps assertions from racing them.
      while (GameCenter.navigator.loading) {
         Thread.sleep(5);
      }
   }

   /** A key, then a frame to build the screen it may have chosen. */
   private static Screen key(int code) throws Exception {
      assertTrue(GameCenter.handleKey(code));
      // The first frame acts on the key; the second builds the screen it chose.
      frame();
      frame();
      return GameCenter.navigator.screen;
   }

   @Test
   public void browseTheCenterAndLeave() throws Exception {
      Displayable game = open();
      GameBridge.sendEvent(1, 1);
      assertEquals(2, ((ListScreen) GameCenter.navigator.screen).list.items.size());

      AchievementsScreen achievements = (AchievementsScreen) key(-5);
      assertTrue(((Achievement) AchievementsScreen.unlockedItems.elementAt(0)).unlocked);
      assertFalse(((Achievement) AchievementsScreen.lockedItems.elementAt(0)).unlocked);
      assertEquals(8, achievements.myList.items.size());

      key(-4);
      Vector friends = AchievementsScreen.friendItems;
      assertEquals(2, friends.size());
      assertEquals("lily", ((FriendInfo) friends.elementAt(0)).userName);
      key(-3);
      key(-4);
      // Opening friends again reuses the loaded vector instead of loading anew.
      assertSame(friends, AchievementsScreen.friendItems);
      assertTrue(achievements.components.contains(achievements.friendsList));

      FriendListScreen friend = (FriendListScreen) key(-5);
      assertEquals("lily", FriendListScreen.userName);
      assertEquals(3, ((ListView) friend.components.elementAt(1)).items.size());

      ListScreen home = (ListScreen) key(-6);
      key(-2);
      DualListScreen boards = (DualListScreen) key(-5);
      assertEquals(1, boards.firstList.items.size());
      key(-5);
      assertTrue(boards.components.contains(boards.secondList));
      assertEquals(800, ((FriendInfo) DualListScreen.secondData.elementAt(1)).points);
      GameBridge.submit("endless", 900, "", "", "");
      key(-5);
      // After the 900 submit and a reload, the player holds index 1.
      assertEquals("player", ((FriendInfo) DualListScreen.secondData.elementAt(1)).userName);
      assertTrue(boards.components.contains(boards.secondList));

      // Leaving the center gives the display back to the game.
      key(-7);
      assertFalse(GameBridge.isRunning());
      assertSame(Harness.game, game);
      assertSame(game, shown(game));
   }

   @Test
   public void endlessScoreUploadsFromTheScoreScreen() throws Exception {
      Harness.boot();
      // The center may still be running from another test; leave it so keys reach the game.
      if (GameBridge.isRunning()) {
         GameCenter.exit();
      }
      // The game's canvas is painted once by the display when shown; let that pass first.
      shown(Harness.game);
      // Lets the display's own paint of the game's canvas pass before frames are stepped.
      Thread.sleep(200);
      Game.setMode(Game.modeEndless);
      Game.totalScore = 2000;
      Game.changeState((byte) 40);
      Harness.press(-6);
      for (int i = 0; i < 400 && !Harness.game.scoreUploaded; i++) {
         Thread.sleep(5);
      }
      assertTrue(Harness.game.scoreUploaded);
      assertFalse(Harness.game.uploading);
      FriendInfo best = (FriendInfo) GameCenter.server.scores("endless").elementAt(0);
      assertEquals("player", best.userName);
      assertEquals(2000, best.points);
      Harness.press(-7);
      assertEquals(25, Game.state);
      // The upload changed the shared server's scores. A fresh server from the resource keeps the
      // other tests independent of this one.
      GameCenter.server = new CenterServer("/center.txt");
   }

   @Test
   public void failingLoadShowsErrorAndHidesLoading() throws Exception {
      open();
      // Screen 2 is the dual list that the loader thread takes.
      GameCenter.navigator.screenId = 2;
      frame();
      CenterServer server = GameCenter.server;
      // A null server makes the load fail inside the thread.
      GameCenter.server = null;
      GameCenter.showLoading();
      // Started and joined here, so the error is set before the asserts.
      Thread load = new ListSwapThread((DualListScreen) GameCenter.navigator.screen);
      load.start();
      load.join();
      GameCenter.server = server;
      assertEquals(GameCenter.errorText, GameCenter.navigator.error);
      assertFalse(GameCenter.navigator.loading);
      // A key clears the error.
      key(-5);
      assertNull(GameCenter.navigator.error);
      GameCenter.exit();
   }
}
