package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/**
 * J14 through the MIDlet in MicroEmulator (the center's loop stopped, frames stepped here), then
 * the server's rules.
 */
public class GameCenterTest {

   /** The current Displayable once the display shows want (setCurrent is queued), or after 2 s. */
   private static Displayable shown(Displayable want) throws Exception {
      Display display = Display.getDisplay(Harness.game.midlet);
      for (int i = 0; i < 400 && display.getCurrent() != want; i++) {
         Thread.sleep(5);
      }
      return display.getCurrent();
   }

   /** Starts the center over the game and steps its frames by hand from here on. */
   private static Displayable open() throws Exception {
      Harness.boot();
      Displayable game = shown(Harness.game);
      GameBridge.start();
      assertSame(GameCenter.navigator, shown(GameCenter.navigator));
      Thread loop = GameCenter.navigator.thread;
      GameCenter.pause();
      loop.join();
      frame();
      return game;
   }

   /** One frame, then the loader threads it started finish. */
   private static void frame() throws Exception {
      GameCenter.navigator.frame();
      while (GameCenter.navigator.loading) {
         Thread.sleep(5);
      }
   }

   /** A key, then a frame to build the screen it may have chosen. */
   private static Screen key(int code) throws Exception {
      assertTrue(GameCenter.handleKey(code));
      frame();
      frame();
      return GameCenter.navigator.screen;
   }

   @Test
   public void j14BrowseTheCenterAndLeave() throws Exception {
      Displayable game = open();
      GameBridge.sendEvent(1, 1);
      assertEquals(2, ((ListScreen) GameCenter.navigator.screen).list.items.size());

      AchievementsScreen achievements = (AchievementsScreen) key(-5);
      assertTrue(((Achievement) AchievementsScreen.myItems.elementAt(0)).unlocked);
      assertFalse(((Achievement) AchievementsScreen.otherItems.elementAt(0)).unlocked);
      assertEquals(8, achievements.myList.items.size());

      key(-4);
      Vector friends = AchievementsScreen.friendItems;
      assertEquals(2, friends.size());
      assertEquals("lily", ((FriendInfo) friends.elementAt(0)).userName);
      key(-3);
      key(-4);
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
      assertEquals("player", ((FriendInfo) DualListScreen.secondData.elementAt(1)).userName);
      assertTrue(boards.components.contains(boards.secondList));

      key(-7);
      assertFalse(GameBridge.isRunning());
      assertSame(Harness.game, game);
      assertSame(game, shown(game));
   }

   @Test
   public void endlessScoreUploadsFromTheScoreScreen() throws Exception {
      Harness.boot();
      if (GameBridge.isRunning()) {
         GameCenter.exit();
      }
      // The game's canvas is painted once by the display when shown; let that pass first.
      shown(Harness.game);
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
      GameCenter.server = new CenterServer("/center.txt");
   }

   @Test
   public void failingLoadShowsErrorAndHidesLoading() throws Exception {
      open();
      GameCenter.navigator.screenId = 2;
      frame();
      CenterServer server = GameCenter.server;
      GameCenter.server = null;
      GameCenter.showLoading();
      Thread load = new ListSwapThread((DualListScreen) GameCenter.navigator.screen);
      load.start();
      load.join();
      GameCenter.server = server;
      assertEquals(GameCenter.errorText, GameCenter.navigator.error);
      assertFalse(GameCenter.navigator.loading);
      key(-5);
      assertNull(GameCenter.navigator.error);
      GameCenter.exit();
   }

   @Test
   public void unlockedFirstThenLocked() throws Exception {
      open();
      GameBridge.sendEvent(3, 1);
      key(-5);
      Vector all = GameCenter.loadAchievements();
      assertEquals(all.size(), AchievementsScreen.myItems.size() + AchievementsScreen.otherItems.size());
      for (int i = 0; i < AchievementsScreen.myItems.size(); i++) {
         assertTrue(((Achievement) AchievementsScreen.myItems.elementAt(i)).unlocked);
      }
      for (int i = 0; i < AchievementsScreen.otherItems.size(); i++) {
         assertFalse(((Achievement) AchievementsScreen.otherItems.elementAt(i)).unlocked);
      }
      GameCenter.exit();
   }

   private static Achievement find(CenterServer server, String user, String name) {
      Vector all = server.achievements(user);
      for (int i = 0; i < all.size(); i++) {
         if (((Achievement) all.elementAt(i)).name.equals(name)) {
            return (Achievement) all.elementAt(i);
         }
      }
      return null;
   }

   @Test
   public void eventPastThresholdUnlocks() {
      CenterServer server = new CenterServer("/center.txt");
      String veteran = "\u8001\u5175";
      server.sendEvent("player", 1, 2);
      assertTrue(find(server, "player", "\u521d\u6218\u544a\u6377").unlocked);
      assertFalse(find(server, "player", veteran).unlocked);
      long before = System.currentTimeMillis();
      server.sendEvent("player", 1, 1);
      assertTrue(find(server, "player", veteran).unlocked);
      assertTrue(find(server, "player", veteran).unlockTime >= before);
      assertFalse(find(server, "tom", "\u4e58\u80dc\u8ffd\u51fb").unlocked);
   }

   @Test
   public void friendPointsAreTheSumOfUnlockedPoints() {
      CenterServer server = new CenterServer("/center.txt");
      server.sendEvent("tom", 2, 1);
      Vector friends = server.friends("player");
      assertEquals("player", ((FriendInfo) friends.elementAt(0)).userName);
      assertEquals(35, ((FriendInfo) friends.elementAt(1)).points);
      assertEquals(30, ((FriendInfo) friends.elementAt(2)).points);
      assertEquals(0, ((FriendInfo) friends.elementAt(0)).points);
   }

   @Test
   public void leaderboardKeepsBestPerUserHighestFirst() {
      CenterServer server = new CenterServer("/center.txt");
      server.submit("endless", "player", 500);
      server.submit("endless", "player", 300);
      server.submit("endless", "tom", 1500);
      Vector rows = server.scores("endless");
      assertEquals(3, rows.size());
      int[] expected = {1500, 1200, 500};
      String[] users = {"tom", "lily", "player"};
      for (int i = 0; i < 3; i++) {
         assertEquals(expected[i], ((FriendInfo) rows.elementAt(i)).points);
         assertEquals(users[i], ((FriendInfo) rows.elementAt(i)).userName);
      }
   }
}
