package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The game center: achievements, friends and leaderboards kept by the server, shown on the
 * navigator's canvas while running.
 */
final class GameCenter {
   static FriendInfo currentUser;
   static boolean running;
   static boolean enabled = true;
   static String bannerPath = "/res/banner.png";
   static String title = "\u6e38\u620f\u4e2d\u5fc3";
   static String errorText = "\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
   static Navigator navigator;
   static CenterServer server;
   static MIDlet midlet;
   private static Display display;
   private static Displayable gameScreen;

   /**
    * Must run before start(); start() and the other calls use display and server, which are set
    * only here.
    */
   static void init(MIDlet owner) {
      midlet = owner;
      display = Display.getDisplay(owner);
      server = new CenterServer("/center.txt");
      currentUser = server.login();
   }

   static void destroy(MIDlet owner) {
      // Runs first, because exit() still needs the display to hand the screen back to the game.
      shutdown();
      midlet = null;
      display = null;
   }

   /**
    * Logs in again and shows the home screen over the game; the lists load afresh.
    */
   static void start() {
      if (!enabled) {
         return;
      }

      currentUser = server.login();
      // Clearing the cached lists makes the achievements screen ask the server again.
      AchievementsScreen.unlockedItems = null;
      AchievementsScreen.friendItems = null;
      // Taken before the navigator replaces it, so exit() can restore the game's own screen.
      gameScreen = display.getCurrent();
      running = true;
      navigator = new Navigator();
      display.setCurrent(navigator);
      // Navigator.run loops only while this field names its thread, so clearing or replacing it
      // ends the loop after the current frame.
      navigator.thread = new Thread(navigator);
      navigator.thread.start();
   }

   /**
    * Stops the center and gives the display back to the game.
    */
   static void exit() {
      running = false;
      navigator.thread = null;
      display.setCurrent(gameScreen);
   }

   static void pause() {
      if (running) {
         // The loop stops, but running stays true so resume() can start a new thread on the same
         // navigator.
         navigator.thread = null;
      }
   }

   static void resume() {
      if (running) {
         display.setCurrent(navigator);
         navigator.thread = new Thread(navigator);
         navigator.thread.start();
      }
   }

   /**
    * Leaves the center if it runs and logs out.
    */
   static void shutdown() {
      if (running) {
         // exit() uses the navigator, which only start() creates.
         exit();
      }

      currentUser = null;
   }

   /**
    * A key the game got while the center runs goes to the navigator; returns whether it did.
    */
   static boolean handleKey(int key) {
      if (running) {
         navigator.keyPressed(key);
      }

      // True tells the game that the key was taken and the game should not act on it.
      return running;
   }

   static boolean isAvailable() {
      return enabled && server != null;
   }

   static String getVersion() {
      return server.version;
   }

   static boolean verify(String channelId, int version) {
      return server.verify(channelId, version);
   }

   static boolean isValid(String token) {
      return server.isUser(token);
   }

   /**
    * Sends the current user's score to the leaderboard called name.
    */
   static void submit(String name, int score, String msg, String info, String misc) {
      // msg, info and misc are not sent; only the name, user and score reach the server.
      server.submit(name, currentUser.userName, score);
   }

   static void sendEvent(int tag, int value) {
      server.sendEvent(currentUser.userName, tag, value);
   }

   static Vector loadAchievements() {
      return server.achievements(currentUser.userName);
   }

   /**
    * The current user and the user's friends, each with points.
    */
   static Vector loadFriends() {
      return server.friends(currentUser.userName);
   }

   static void showLoading() {
      navigator.loading = true;
   }

   static void hideLoading() {
      navigator.loading = false;
   }

   static void showError(String text) {
      navigator.error = text;
   }
}
